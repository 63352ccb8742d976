/*
 * Exit button handler for WaterfallActivity: it dismisses the dialog, empties the activity's
 * static note and tile collections, clears its static flags, stops the game loop and finishes the
 * activity.
 */
package com.lorlenor.tiles.game;

import android.app.Dialog;
import android.view.View;

final class ExitClickListener5 implements View.OnClickListener {
    private WaterfallActivity activity;
    private Dialog dialog;

    ExitClickListener5(WaterfallActivity act, Dialog dlg) {
        activity = act;
        dialog = dlg;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        WaterfallActivity.noteQueue.clear();
        WaterfallActivity.tileQueue.clear();
        WaterfallActivity.finishedNotes.clear();
        WaterfallActivity.activeNotes.clear();
        WaterfallActivity.ready = false;
        WaterfallActivity.playing = false;
        // Callbacks are removed before gameLoop is nulled, since removeCallbacks needs the same
        // Runnable that was posted.
        activity.gameHandler.removeCallbacks(activity.gameLoop);
        activity.gameLoop = null;
        activity.rootLayout.removeAllViews();
        activity.onBackPressed();
        activity.finish();
        Runtime.getRuntime().gc();
    }
}
