/*
 * Pause dialog button for WaterfallActivity_SMALL: when the static gameRunning flag is off, it
 * closes the dialog and sets the flag; when the flag is on, it only clears it and leaves the
 * dialog open.
 */
package com.lorlenor.tiles.game;

import android.app.Dialog;
import android.view.View;

final class PauseDialogListener implements View.OnClickListener {
    private Dialog dialog;

    PauseDialogListener(WaterfallActivity_SMALL act, Dialog dlg) {
        dialog = dlg;
    }

    @Override
    public final void onClick(View view) {
        if (!WaterfallActivity_SMALL.gameRunning) {
            dialog.dismiss();
            WaterfallActivity_SMALL.gameRunning = true;
        } else {
            WaterfallActivity_SMALL.gameRunning = false;
        }
    }
}
