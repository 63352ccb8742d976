/*
 * Tears down a round when the dialog's exit button is clicked. It resets the static beat and event
 * counters, puts songId and grade into the result intent, stops the game loop, recycles the listed
 * bitmaps, clears the lane keys' backgrounds, empties root and finishes the activity.
 */
package com.lorlenor.tiles.game;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

final class ExitClickListener implements View.OnClickListener {
    private Acclerator_FulledSYNCActivity activity;
    private Dialog dialog;

    ExitClickListener(Acclerator_FulledSYNCActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // These counters are static, so without this reset their values would carry into the next
        // activity instance.
        Acclerator_FulledSYNCActivity.eventIndex = 0;
        Acclerator_FulledSYNCActivity.beatIndex = 0;
        this.dialog.dismiss();
        Intent intent = this.activity.getIntent();
        // The extras go into the activity's own launch intent, which is then handed back as the
        // result data.
        intent.putExtra("id", activity.songId);
        intent.putExtra("gread", activity.grade);
        this.activity.setResult(1, intent);
        int count = this.activity.bitmaps.size();

        int index;
        for (index = 0; index < count; ++index) {
            if (this.activity.bitmaps.get(index) != null && !((Bitmap) this.activity.bitmaps.get(index)).isRecycled()) {
                ((Bitmap) this.activity.bitmaps.get(index)).recycle();
            }
        }

        this.activity.lastBeatTime = 0L;
        this.activity.nowNanos = 0L;
        Acclerator_FulledSYNCActivity.stopActing(this.activity, false);
        this.activity.running = false;

        // removeCallbacks drops pending posts of this exact Runnable, so it has to run before the
        // gameLoop field is nulled.
        this.activity.gameHandler.removeCallbacks(this.activity.gameLoop);
        this.activity.gameLoop = null;
        count = this.activity.bitmaps.size();

        for (index = 0; index < count; ++index) {
            if (this.activity.bitmaps.get(index) != null && !((Bitmap) this.activity.bitmaps.get(index)).isRecycled()) {
                ((Bitmap) this.activity.bitmaps.get(index)).recycle();
            }
        }

        count = this.activity.laneKeys.size();

        // A resource id of 0 removes each lane key's background drawable.
        for (index = 0; index < count; ++index) {
            ((GameTile) this.activity.laneKeys.get(index)).setBackgroundResource(0);
        }

        this.activity.root.removeAllViews();
        this.activity.onBackPressed();
        this.activity.finish();
        Runtime.getRuntime().gc();
    }
}
