/*
 * Resets a round when the watched animation ends. It removes life icons, game views and tile views
 * from gameLayout, hides hit tiles, and clears two of the tile lists. It then restores the score,
 * counters, timing and tick length so that the next round starts from zero. The finished flag
 * limits the reset to one run per listener, even if onAnimationEnd fires again.
 */
package com.lorlenor.tiles.game;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;

import java.util.Iterator;

final class GameResetListener implements Animation.AnimationListener {
    private boolean finished;
    private TryAgainClickListener owner;

    GameResetListener(TryAgainClickListener gameOwner) {
        this.owner = gameOwner;
        this.finished = false;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Clear the board and reset the round state only once
        if (!this.finished) {
            this.finished = true;

            Iterator iterator;
            View view;
            // The removal sits in the for-update clause, so it runs after each view is fetched. An
            // empty list removes nothing.
            for (iterator = MyiApplication.gameLifeIcons.iterator(); iterator.hasNext();
                    this.owner.activity.gameLayout.removeView((View) view)) {
                view = (View) iterator.next();
            }

            for (iterator = this.owner.activity.gameViews.iterator(); iterator.hasNext();
                    this.owner.activity.gameLayout.removeView(view)) {
                view = (View) iterator.next();
            }

            for (iterator = this.owner.activity.rightTiles.iterator(); iterator.hasNext();
                    this.owner.activity.gameLayout.removeView((View) iterator.next())) {
            }

            for (iterator = this.owner.activity.finishedTiles.iterator(); iterator.hasNext();
                    this.owner.activity.gameLayout.removeView((View) iterator.next())) {
            }

            // Only finishedTiles and rightTiles are cleared here. gameViews and the life icon list
            // keep their entries after their views leave the layout.
            this.owner.activity.finishedTiles.clear();

            GameTile tile;
            for (iterator = this.owner.activity.hitTiles.iterator(); iterator.hasNext();
                    tile.setVisibility(8)) {
                tile = (GameTile) iterator.next();
            }

            this.owner.activity.rightTiles.clear();

            for (int i = 0; i < this.owner.activity.leftTiles.size(); ++i) {
                this.owner.activity.gameLayout.removeView((View) this.owner.activity.leftTiles.get(i));
            }

            for (iterator = this.owner.activity.leftTiles.iterator(); iterator.hasNext();
                    this.owner.activity.gameLayout.removeView((View) tile)) {
                tile = (GameTile) iterator.next();
            }

            this.owner.activity.leftTiles.clear();
            this.owner.activity.leftFlashView.setImageBitmap(SYNCActivity.getEmptyBitmap(this.owner.activity));
            this.owner.activity.setBackgroundCompat(this.owner.activity.leftFlashView, (Drawable) null);
            SYNCActivity.resetMissCount(this.owner.activity, 0);
            this.owner.activity.currentScore = 0;
            // The tile count restarts from bpm / 20, and the combo view shows that number. For
            // example, bpm 120 gives 6.
            this.owner.activity.remainingTiles = this.owner.activity.bpm / 20;
            this.owner.activity.comboView.setText(String.valueOf(this.owner.activity.remainingTiles));
            this.owner.activity.rightTextView.setText("0");
            this.owner.activity.bufferIndex = 0;
            this.owner.activity.columnIndex = 0;
            this.owner.activity.rowIndex = 0;
            // The progress bar reads missCount after the reset call above, so it shows whatever
            // value that call leaves.
            this.owner.activity.progressBar.setProgress(this.owner.activity.missCount);
            this.owner.activity.startTime = 0L;
            this.owner.activity.pausedDuration = 0L;
            SYNCActivity.progress = 0;
            SYNCActivity.tileCounter = 0;
            // Restores the speed tick length, which the game loop may have replaced during the
            // round.
            GameConfig.speedTickNanos = GameConfig.initialScaledTickDuration;
            this.owner.activity.totalPausedTime = 0L;
            // isRunning is set last, once every counter and list is back in its start state.
            this.owner.activity.isRunning = true;
        }

    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
