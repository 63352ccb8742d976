/*
 * Ends a WaterfallActivitystep game on click. It empties the static note lists, clears the static
 * run flags, stops the game handler and its looper, clears the layout and finishes the activity.
 */
package com.lorlenor.tiles.game;

import android.app.Dialog;
import android.view.View;

final class WaterfallExitListener implements View.OnClickListener {
    private Dialog exitDialog;
    private WaterfallActivitystep activity;
    WaterfallExitListener(WaterfallActivitystep activity, Dialog exitDialog) {
        this.activity = activity;
        this.exitDialog = exitDialog;
    }
    @Override
    public void onClick(View view) {
        exitDialog.dismiss();
        // The note lists and flags are static, so without this they would carry over into the next
        // game.
        WaterfallActivitystep.holdNotes.clear();
        WaterfallActivitystep.tapNotes.clear();
        WaterfallActivitystep.chordNotes.clear();
        WaterfallActivitystep.slideNotes.clear();
        WaterfallActivitystep.timerRunning = false;
        WaterfallActivitystep.gameRunning = false;
        // Callbacks are removed while gameTask still refers to the posted Runnable, before it is
        // set to null.
        activity.gameHandler.removeCallbacks(activity.gameTask);
        // the game thread ends with its looper, so each game leaves no thread behind
        activity.gameHandler.getLooper().quit();
        activity.gameTask = null;
        activity.rootLayout.removeAllViews();
        activity.onBackPressed();
        activity.finish();
        Runtime.getRuntime().gc();
    }
}
