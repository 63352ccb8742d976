/*
 * Ends a Waterfallhh game on click. It closes the dialog, empties the four static note lists,
 * clears the static isGameReady and isRunning flags, removes the pending gameLoop, clears the
 * layout and finishes the activity.
 */
package com.lorlenor.tiles.game;

import android.app.Dialog;
import android.view.View;

final class WaterfallhhExitListener implements View.OnClickListener {
    private Dialog exitDialog;
    private Waterfallhh activity;
    WaterfallhhExitListener(Waterfallhh activity, Dialog exitDialog) {
        this.activity = activity;
        this.exitDialog = exitDialog;
    }
    @Override
    public void onClick(View v) {
        exitDialog.dismiss();
        Waterfallhh.whiteNotes.clear();
        Waterfallhh.blackNotes.clear();
        Waterfallhh.extraBlackNotes.clear();
        Waterfallhh.extraWhiteNotes.clear();
        Waterfallhh.isGameReady = false;
        Waterfallhh.isRunning = false;
        // gameLoop is removed before it is nulled, because removeCallbacks matches the Runnable
        // instance.
        activity.gameHandler.removeCallbacks(activity.gameLoop);
        activity.gameLoop = null;
        activity.rootLayout.removeAllViews();
        activity.onBackPressed();
        activity.finish();
        Runtime.getRuntime().gc();
    }
}
