/*
 * Handles the exit button in the in-game dialog. It returns the song id and grade as the activity
 * result, frees the slot bitmaps, stops the timer task, strips the views and closes the activity.
 */
package com.lorlenor.tiles.game;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

final class ExitClickListener4 implements View.OnClickListener {
    private ScaleActivity activity;
    private Dialog dialog;

    ExitClickListener4(ScaleActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // These indexes are static and so outlive the activity. Zeroing them lets the next round
        // start from the first note and frame.
        ScaleActivity.noteIndex = 0;
        ScaleActivity.frameIndex = 0;
        this.dialog.dismiss();
        Intent intent = this.activity.getIntent();
        intent.putExtra("id", this.activity.songId);
        intent.putExtra("gread", this.activity.grade);
        // The result is set before finish() so that the caller receives result code 1 with these
        // extras.
        this.activity.setResult(1, intent);
        for (int i = 0; i < this.activity.slots.size(); i++) {
            if ((this.activity.slots.get(i) != null) && (!((Bitmap) this.activity.slots.get(i)).isRecycled()))
                ((Bitmap) this.activity.slots.get(i)).recycle();
        }
        this.activity.lastTapTime = 0L;
        this.activity.pauseStart = 0L;
        ScaleActivity.clearWaitingFirst(this.activity, false);
        this.activity.running = false;
        // The callbacks are removed while the reference still exists, because once timerTask is
        // nulled the queued runnable can no longer be named.
        this.activity.gameHandler.removeCallbacks(this.activity.timerTask);
        this.activity.timerTask = null;
        for (int i = 0; i < this.activity.slots.size(); i++) {
            if ((this.activity.slots.get(i) == null) || (((Bitmap) this.activity.slots.get(i)).isRecycled()))
                continue;
            ((Bitmap) this.activity.slots.get(i)).recycle();
        }
        // Setting each overlay's background to 0 drops its drawable before all views are removed.
        for (int i = 0; i < this.activity.overlayViews.size(); i++)
            ((GameTile) this.activity.overlayViews.get(i)).setBackgroundResource(0);
        this.activity.rootLayout.removeAllViews();
        this.activity.onBackPressed();
        this.activity.finish();
        Runtime.getRuntime().gc();
    }
}
