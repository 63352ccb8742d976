/*
 * Restores a finished AccleratorSYNCActivity round to its starting state when clicked. It clears
 * the result flags, shows the life icons, updates the life counter and its stored copy, and
 * measures the tapped view against the life icon row. It then strips lane tiles, overlays and
 * icons from gameLayout, resets score, speed and progress, and sets running again.
 */
package com.lorlenor.tiles.game;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Resets a finished round so it can be played again. Each restart lowers
 * MyiApplication.lives by one and writes the new value to the song database.
 */
public final class RestartClickListener implements View.OnClickListener {
    private AccleratorSYNCActivity activity;

    public RestartClickListener(AccleratorSYNCActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The flags are reset first, so the game-over and record states of the last round do not
        // carry over.
        activity.resumeState = 1;
        activity.gameOver = false;
        activity.newRecord = false;
        activity.bestImproved = false;
        activity.totalBeats = 0;
        int count = MyiApplication.gameLifeIcons.size();

        // setVisibility(0) is View.VISIBLE, so every view in gameLifeIcons is shown again.
        for (int index = 0; index < count; ++index) {
            View lifeView = (View) ((List<View>) MyiApplication.gameLifeIcons).get(index);
            lifeView.setVisibility(0);
        }

        // At fewer than 6 lives, the icon at index lives - 1 switches to life_null; for example, 3
        // lives marks the icon at index 2.
        if (MyiApplication.lives < 6) {
            ((ImageView) MyiApplication.gameLifeIcons.get(MyiApplication.lives - 1)).setBackgroundResource(R.drawable.life_null);
        }

        // The decrement comes after the icon update, so the index above uses the count from before
        // this restart.
        --MyiApplication.lives;
        // openOrCreateDatabase creates the file under the app's files directory if it is missing,
        // and the file is closed right after the single update.
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(this.activity.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + MyiApplication.songDatabaseName, (SQLiteDatabase.CursorFactory) null);
        // The stored value is not the plain number but the decremented count as a string passed
        // through xorTransform with argument 1.
        database.execSQL("update hh set ll=? where _id=0",
                new Object[]{MyiApplication.xorTransform(String.valueOf(MyiApplication.lives), 1)});
        database.close();

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];
        // lifeIndex is min(lives, 5) - 1: 3 lives gives 2, and 8 lives gives 4.
        int lifeIndex = 5;
        if (MyiApplication.lives < lifeIndex) {
            lifeIndex = MyiApplication.lives;
        }

        lifeIndex -= 1;
        // Offset from the tapped view to the life icon
        int iconX = activity.goldIconLeft + lifeIndex * activity.lifeIconSize;
        // Example: goldIconLeft 100, lifeIconSize 40 and lifeIndex 2 put the icon at x 180, so a
        // view at x 300 gives offsetX 120.
        int offsetX = viewX - iconX;
        int offsetY = viewY - activity.goldIconTop;
        count = MyiApplication.gameLifeIcons.size();

        // Life icons, overlays and both lane lists are detached here, but only finishedTiles,
        // rightLaneTiles and leftLaneTiles are cleared; gameLifeIcons and overlayViews keep their
        // entries.
        for (int index = 0; index < count; ++index) {
            View lifeView = (View) MyiApplication.gameLifeIcons.get(index);
            activity.gameLayout.removeView(lifeView);
        }

        count = activity.overlayViews.size();

        for (int index = 0; index < count; ++index) {
            View overlayView = (View) ((ArrayList<View>) activity.overlayViews).get(index);
            activity.gameLayout.removeView(overlayView);
        }

        count = activity.rightLaneTiles.size();

        for (int index = 0; index < count; ++index) {
            GameTile tile = (GameTile) activity.rightLaneTiles.get(index);
            activity.gameLayout.removeView(tile);
        }
        count = activity.finishedTiles.size();

        for (int index = 0; index < count; ++index) {
            GameTile tile = (GameTile) activity.finishedTiles.get(index);
            activity.gameLayout.removeView(tile);
        }

        activity.finishedTiles.clear();
        count = activity.tileViews.size();

        // tileViews stay attached and are only hidden, so they take no layout space until shown
        // again.
        for (int index = 0; index < count; ++index) {
            GameTile tile = (GameTile) activity.tileViews.get(index);
            tile.setVisibility(View.GONE);
        }

        activity.rightLaneTiles.clear();
        count = activity.leftLaneTiles.size();

        for (int index = 0; index < count; ++index) {
            GameTile tile = (GameTile) activity.leftLaneTiles.get(index);
            activity.gameLayout.removeView(tile);
        }

        count = activity.leftLaneTiles.size();

        for (int index = 0; index < count; ++index) {
            GameTile tile = (GameTile) activity.leftLaneTiles.get(index);
            activity.gameLayout.removeView(tile);
        }

        activity.leftLaneTiles.clear();
        activity.tileA.setImageBitmap(AccleratorSYNCActivity.emptyBitmap(activity));
        this.activity.setViewBackground(activity.tileA, null);
        activity.createTapAnimation(0);
        activity.currentScore = 0;
        // Integer division: bpm 120 gives 6, bpm 90 gives 4, and any bpm below 20 gives 0.
        activity.livesLeft = activity.bpm / 20;
        activity.speedText.setText(String.valueOf(activity.livesLeft));
        activity.scoreText.setText("0");
        activity.tapCount = 0;
        activity.comboCount = 0;
        activity.missCount = 0;
        activity.progressBar.setProgress(activity.comboCount);
        activity.hitCount = 0;
        activity.touchStartA = 0L;
        activity.touchStartC = 0L;
        // These statics are shared across instances, so they go back to their start values;
        // speedTickNanos returns to initialScaledTickDuration.
        AccleratorSYNCActivity.sInstanceCount = 0;
        AccleratorSYNCActivity.sLevelCount = 0;
        GameConfig.speedTickNanos = GameConfig.initialScaledTickDuration;
        activity.elapsedTime = 0L;
        activity.running = true;
        TranslateAnimation animation = new TranslateAnimation(0.0F, (float) offsetX, 0.0F, (float) offsetY);
        animation.setDuration(800L);
        animation.setFillEnabled(true);
        animation.setFillBefore(true);
    }
}
