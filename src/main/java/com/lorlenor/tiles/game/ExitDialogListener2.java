/*
 * Exit button handler for WaterfallActivity_SMALL: it closes the dialog, empties its four static
 * note lists, turns off both static run flags, stops gameTask and finishes the activity.
 */
package com.lorlenor.tiles.game;

import android.app.Dialog;
import android.view.View;

final class ExitDialogListener2 implements View.OnClickListener {
    private Dialog dialog;
    private WaterfallActivity_SMALL activity;

    ExitDialogListener2(WaterfallActivity_SMALL act, Dialog dlg) {
        activity = act;
        dialog = dlg;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        // These lists and flags are static, so they outlive this activity and would carry into the
        // next game unless cleared here.
        WaterfallActivity_SMALL.holdNotes.clear();
        WaterfallActivity_SMALL.tapNotes.clear();
        WaterfallActivity_SMALL.chordNotes.clear();
        WaterfallActivity_SMALL.slideNotes.clear();
        WaterfallActivity_SMALL.timerRunning = false;
        WaterfallActivity_SMALL.gameRunning = false;
        activity.gameHandler.removeCallbacks(activity.gameTask);
        activity.gameTask = null;
        activity.rootLayout.removeAllViews();
        activity.onBackPressed();
        activity.finish();
        Runtime.getRuntime().gc();
    }
}
