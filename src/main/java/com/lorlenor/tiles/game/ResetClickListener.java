package com.lorlenor.tiles.game;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

// 点击事件监听：消耗一条生命并重置游戏状态
public final class ResetClickListener implements View.OnClickListener {
    private Acclerator_FulledSYNCActivity activity;

    public ResetClickListener(Acclerator_FulledSYNCActivity activity) {
        this.activity = activity;
    }

    /**
     * Spends one life, saves the new count, then clears the board and resets score, counters and
     * progress.
     */
    @Override
    public final void onClick(View v) {

        activity.state = 1;
        activity.pause = false;
        activity.ov = false;
        activity.finished = false;
        activity.countdown = 0;
        for (View historyB : MyiApplication.historyB) {
            historyB.setVisibility(View.VISIBLE);
        }
        // Counts of 6 or more have no icon to blank. With 3 lives the icon at index 2 turns to
        // life_null before the count drops to 2.
        if (MyiApplication.unusedCountA < 6) {
            ((ImageView) MyiApplication.historyB.get(MyiApplication.unusedCountA - 1)).setBackgroundResource(R.drawable.life_null);
        }
        MyiApplication.unusedCountA--;
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(activity.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + MyiApplication.SongNumberConvert, null);
        // The count is stored after xorTransform with argument 1 in row _id 0 of table hh. Code
        // that reads it back has to apply the matching transform.
        database.execSQL("update hh set ll='" + MyiApplication.xorTransform(String.valueOf(MyiApplication.unusedCountA), 1) + "' where _id=0");
        database.close();
        int[] location = new int[2];
        v.getLocationOnScreen(location);

        // The slot is capped at 4. With 2 lives, x at 500, isizes 60 and lifeStartX 40, offsetX is
        // 500 - (1*60 + 40) = 400.
        int lifeSlot = (MyiApplication.unusedCountA < 5 ? MyiApplication.unusedCountA : 5) - 1;
        int offsetX = location[0] - (lifeSlot * activity.isizes + activity.lifeStartX);
        int offsetY = location[1] - activity.isizess;
        for (View historyB2 : MyiApplication.historyB) {
            activity.gameLayout.removeView(historyB2);
        }
        for (View lifeIcon : activity.lifeIcons) {
            activity.gameLayout.removeView(lifeIcon);
        }
        for (NoteTile tile : activity.tilesToRemove) {
            activity.gameLayout.removeView(tile);
        }
        for (NoteTile tile : activity.missedTiles) {
            activity.gameLayout.removeView(tile);
        }
        activity.missedTiles.clear();
        // Hidden tiles are only set to GONE. They stay in the layout and in their list.
        for (NoteTile tile : activity.hiddenTiles) {
            tile.setVisibility(View.GONE);
        }
        activity.tilesToRemove.clear();
        for (int index = 0; index < activity.tiles.size(); index++) {
            activity.gameLayout.removeView(activity.tiles.get(index));
        }
        for (NoteTile tile : activity.tiles) {
            activity.gameLayout.removeView(tile);
        }
        activity.tiles.clear();
        activity.flashRight.setImageBitmap(activity.getFrameBitmap());
        activity.setTileDrawable(activity.flashRight, null);
        activity.resetLanes(0);
        activity.score = 0;
        // Integer division: 250 notes require 12 hits.
        activity.requiredHits = activity.totalNotes / 20;
        activity.requiredTS.setText(String.valueOf(activity.requiredHits));
        activity.scoreText.setText("0");
        activity.perfectCount = 0;
        activity.goodCount = 0;
        activity.okCount = 0;
        activity.progressBar.setProgress(activity.initialProgress);
        activity.lastTapTime = 0L;
        activity.previousTapTime = 0L;
        Acclerator_FulledSYNCActivity.progress = 0;
        Acclerator_FulledSYNCActivity.progressIndex = 0;
        // The static lane count goes back to its starting value, together with the static progress
        // fields above.
        GameConfig.lanesPerRow = GameConfig.startColorIndex;
        activity.lastTapTimes = 0L;

        activity.flashRients = true;

        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, (float) offsetX, 0.0f, (float) offsetY);
        translateAnimation.setDuration(800L);
        translateAnimation.setFillEnabled(true);
        translateAnimation.setFillBefore(true);
    }
}
