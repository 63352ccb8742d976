/*
 * The same toggle for WaterfallActivity's static playing flag: when off, it closes the dialog and
 * sets the flag; when on, it only clears it and leaves the dialog shown.
 */
package com.lorlenor.tiles.game;

import android.app.Dialog;
import android.view.View;

final class PauseToggleListener2 implements View.OnClickListener {
    private Dialog dialog;

    PauseToggleListener2(WaterfallActivity activity, Dialog dlg) {
        dialog = dlg;
    }

    @Override
    public final void onClick(View view) {
        if (!WaterfallActivity.playing) {
            dialog.dismiss();
            WaterfallActivity.playing = true;
        } else {
            WaterfallActivity.playing = false;
        }
    }
}
