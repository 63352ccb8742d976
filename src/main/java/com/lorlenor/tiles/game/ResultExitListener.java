/*
 * Click listener for leaving the result screen. It resets the static session counters, removes the
 * result views and returns the song id and lane count to the caller with result code 1. It then
 * recycles the slots, stops the game ticker and closes the activity.
 */
package com.lorlenor.tiles.game;

import android.content.Intent;
import android.view.View;

/**
 * Exit.
 */
public final class ResultExitListener implements View.OnClickListener {

    /**
     * Main activity.
     */
    private TwoRowSYNCActivity activity;

    /**
     * Exit.
     * @param c Context
     */
    public ResultExitListener(final TwoRowSYNCActivity c) {
        super();
        this.activity = c;
    }

    @Override
    public void onClick(final View v) {
        TwoRowSYNCActivity.sessionCount = 0;
        TwoRowSYNCActivity.notesHit = 0;
        for (int i = 0; i < this.activity.resultViews.size(); i++) {
            this.activity.gameLayout
                    .removeView(this.activity.resultViews.get(i));
        }
        this.activity.resultViews.clear();
        // The activity's own launch intent is reused as the result data, with id and gread
        // overwritten.
        Intent intent = this.activity.getIntent();
        intent.putExtra("id", this.activity.songId);
        intent.putExtra("gread", this.activity.laneCount);
        this.activity.setResult(1, intent);
        for (int i = 0; i < this.activity.slots.size(); i++) {
            // Null entries and slots already recycled are skipped.
            if (this.activity.slots.get(i) != null
                    && !this.activity.slots.get(i).isRecycled()) {
                this.activity.slots.get(i).recycle();
            }
        }
        this.activity.beatTime = 0L;
        this.activity.elapsedTime = 0L;
        TwoRowSYNCActivity.stopAcceptingTouch(this.activity, false);
        this.activity.running = false;
        // Queued ticks are removed before gameTicker is nulled, so no pending tick runs after
        // teardown.
        this.activity.gameLoopHandler.removeCallbacks(this.activity.gameTicker);
        this.activity.gameTicker = null;
        this.activity.gameLayout.removeAllViews();
        this.activity.onBackPressed();
        this.activity.finish();
        Runtime.getRuntime().gc();
    }
}
