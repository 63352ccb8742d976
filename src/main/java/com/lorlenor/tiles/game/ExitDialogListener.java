/*
 * Tears down a TwoRowSYNCActivity session when the exit button is pressed. It resets the static
 * counters and returns the song id and lane count with result code 1. It then frees slot bitmaps,
 * stops the game loop, clears the views and leaves the activity.
 */
package com.lorlenor.tiles.game;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

final class ExitDialogListener implements View.OnClickListener {
    private TwoRowSYNCActivity activity;
    private Dialog dialog;

    ExitDialogListener(TwoRowSYNCActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // These statics outlive the activity, and GameLoopRunnable3 uses notesHit as its key into
        // the note maps, so it must be zero before another session starts.
        TwoRowSYNCActivity.sessionCount = 0;
        TwoRowSYNCActivity.notesHit = 0;
        this.dialog.dismiss();
        // The launching intent is reused as the result data, under the keys "id" and "gread".
        Intent intent = this.activity.getIntent();
        intent.putExtra("id", this.activity.songId);
        intent.putExtra("gread", this.activity.laneCount);
        this.activity.setResult(1, intent);

        Bitmap bitmap;
        for(int i = 0; i < this.activity.slots.size(); ++i) {
            // Null entries and bitmaps already recycled are skipped, so the repeated pass below
            // never recycles a bitmap twice.
            if(this.activity.slots.get(i) != null && !((Bitmap)this.activity.slots.get(i)).isRecycled()) {
                bitmap = (Bitmap)this.activity.slots.get(i);
                bitmap.recycle();
            }
        }

        this.activity.beatTime = 0L;
        this.activity.elapsedTime = 0L;
        TwoRowSYNCActivity.stopAcceptingTouch(this.activity, false);
        this.activity.running = false;
        // The callbacks are removed before the reference is cleared, because the runnable can no
        // longer be passed once gameTicker is null.
        this.activity.gameLoopHandler.removeCallbacks(this.activity.gameTicker);
        this.activity.gameTicker = null;

        int i;
        for(i = 0; i < this.activity.slots.size(); ++i) {
            if(this.activity.slots.get(i) != null && !((Bitmap)this.activity.slots.get(i)).isRecycled()) {
                bitmap = (Bitmap)this.activity.slots.get(i);
                bitmap.recycle();
            }
        }

        // Resource 0 clears each bottom tile's background.
        for(i = 0; i < this.activity.bottomTiles.size(); ++i) {
            ((GameTile)this.activity.bottomTiles.get(i)).setBackgroundResource(0);
        }

        this.activity.gameLayout.removeAllViews();
        this.activity.onBackPressed();
        this.activity.finish();
        Runtime.getRuntime().gc();
    }
}
