/*
 * Handles a click that spends one life and restarts the round on the activity passed to the
 * constructor. onClick blanks the icon of the life being spent, decrements the shared life count
 * and writes it to the song database. It then removes every life icon, overlay and tile view from
 * the activity root, empties the tile lists, and zeroes the score, grade counters, timing fields
 * and static beat indices. running is set true only after all of that reset, and the return
 * animation is built last from the clicked view's screen position.
 */
package com.lorlenor.tiles.game;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import java.util.List;

// 点击事件监听：消耗一条生命并重置游戏状态
public final class ResetClickListener implements View.OnClickListener {
    private Acclerator_FulledSYNCActivity activity;

    public ResetClickListener(Acclerator_FulledSYNCActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {

        activity.gameState = 1;
        activity.gameEnded = false;
        activity.newRecord = false;
        activity.newBestScore = false;
        activity.spawnOffset = 0;
        for (View icon : (List<View>) MyiApplication.gameLifeIcons) {
            icon.setVisibility(View.VISIBLE);
        }
        // Blanks the icon of the life being spent before the count drops: with 3 lives, icon 2
        // gets the empty image; with 6 or more, no icon changes.
        if (MyiApplication.lives < 6) {
            ((ImageView) MyiApplication.gameLifeIcons.get(MyiApplication.lives - 1)).setBackgroundResource(R.drawable.life_null);
        }
        MyiApplication.lives--;
        // The new count goes through xorTransform with key 1 into column ll of row _id 0 in table
        // hh, in the database file named by songDatabaseName under the app's files directory.
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(activity.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + MyiApplication.songDatabaseName, null);
        database.execSQL("update hh set ll='" + MyiApplication.xorTransform(String.valueOf(MyiApplication.lives), 1) + "' where _id=0");
        database.close();
        int[] location = new int[2];
        v.getLocationOnScreen(location);

        // The slot index is the remaining lives capped at 5, minus 1. E.g. 3 lives, lifeSize 60
        // and lifeStartX 40 give slot 2 at x 160, so a click at x 400 gives offsetX 240.
        int lifeSlot = (MyiApplication.lives < 5 ? MyiApplication.lives : 5) - 1;
        int offsetX = location[0] - (lifeSlot * activity.lifeSize + activity.lifeStartX);
        int offsetY = location[1] - activity.lifeY;
        for (View historyB2 : (List<View>) MyiApplication.gameLifeIcons) {
            activity.root.removeView(historyB2);
        }
        for (View lifeIcon : (List<View>) activity.overlays) {
            activity.root.removeView(lifeIcon);
        }
        for (GameTile tile : (List<GameTile>) activity.fallingNotes) {
            activity.root.removeView(tile);
        }
        for (GameTile tile : (List<GameTile>) activity.judgedNotes) {
            activity.root.removeView(tile);
        }
        activity.judgedNotes.clear();
        for (GameTile tile : (List<GameTile>) activity.lifeViews) {
            tile.setVisibility(View.GONE);
        }
        activity.fallingNotes.clear();
        for (int index = 0; index < activity.tiles.size(); index++) {
            activity.root.removeView(activity.tiles.get(index));
        }
        for (GameTile tile : activity.tiles) {
            activity.root.removeView(tile);
        }
        activity.tiles.clear();
        activity.flashRight.setImageBitmap(Acclerator_FulledSYNCActivity.nullBitmap(activity));
        activity.setTileDrawable(activity.flashRight, null);
        activity.createTileAnimation(0);
        activity.score = 0;
        // Integer division: bpm 130 starts remaining at 6.
        activity.remaining = activity.bpm / 20;
        activity.speedText.setText(String.valueOf(activity.remaining));
        activity.scoreText.setText("0");
        activity.perfectCount = 0;
        activity.goodCount = 0;
        activity.okCount = 0;
        activity.progressBar.setProgress(activity.level1TotalCount);
        activity.lastBeatTime = 0L;
        activity.lastTime = 0L;
        Acclerator_FulledSYNCActivity.eventIndex = 0;
        Acclerator_FulledSYNCActivity.beatIndex = 0;
        GameConfig.speedTickNanos = GameConfig.initialScaledTickDuration;
        activity.nowNanos = 0L;

        activity.running = true;

        // Translates from the view's own position by (offsetX, offsetY) over 800 ms; fill-before
        // keeps the start transform applied until the animation begins.
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, (float) offsetX, 0.0f, (float) offsetY);
        translateAnimation.setDuration(800L);
        translateAnimation.setFillEnabled(true);
        translateAnimation.setFillBefore(true);
    }
}
