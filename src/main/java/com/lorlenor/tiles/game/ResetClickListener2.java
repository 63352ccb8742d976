/*
 * Leaves the game screen. onClick rewinds the static frame and note indices and removes the result
 * views. It puts the song id and grade into the activity's own intent and returns that intent with
 * result code 1. It recycles each bitmap in slots that is neither null nor already recycled, stops
 * the timer task and the running flag, empties the root layout, and then closes the activity.
 */
package com.lorlenor.tiles.game;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

public final class ResetClickListener2 implements View.OnClickListener {

    private ScaleActivity activity;

    public ResetClickListener2(ScaleActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        ScaleActivity.frameIndex = 0;
        ScaleActivity.noteIndex = 0;
        for (int i = 0; i < activity.resultViews.size(); i++)
        {
            activity.rootLayout.removeView((View) activity.resultViews.get(i));
        }
        activity.resultViews.clear();
        Intent intent = activity.getIntent();
        intent.putExtra("id", activity.songId);
        intent.putExtra("gread", activity.grade);
        activity.setResult(1, intent);
        for (int i = 0; i < activity.slots.size(); i++)
        {
            if ((activity.slots.get(i) == null) || (((Bitmap) activity.slots.get(i)).isRecycled()))
                continue;
            ((Bitmap) activity.slots.get(i)).recycle();
        }
        activity.lastHitTime = 0L;
        activity.pauseStart = 0L;
        ScaleActivity.clearWaitingFirst(activity, false);
        activity.running = false;
        // removeCallbacks must receive the same Runnable that was posted, so it has to run before
        // timerTask is set to null.
        activity.gameHandler.removeCallbacks(this.activity.timerTask);
        activity.timerTask = null;
        activity.rootLayout.removeAllViews();
        activity.onBackPressed();
        activity.finish();
        Runtime.getRuntime().gc();
    }
}
