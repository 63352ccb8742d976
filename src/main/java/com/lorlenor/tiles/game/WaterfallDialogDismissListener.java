/*
 * Dismisses the settings dialog only while the static gameRunning flag is false, then sets it
 * true. A click while the flag is true only clears it, so a second click is needed to close the
 * dialog.
 */
package com.lorlenor.tiles.game;

import android.app.Dialog;
import android.view.View;

final class WaterfallDialogDismissListener implements View.OnClickListener {
    private Dialog settingsDialog;
    WaterfallDialogDismissListener(WaterfallActivitystep activity, Dialog settingsDialog) {
        this.settingsDialog = settingsDialog;
    }
    @Override
    public void onClick(View view) {
        if (!WaterfallActivitystep.gameRunning) {
            settingsDialog.dismiss();
            WaterfallActivitystep.gameRunning = true;
        } else WaterfallActivitystep.gameRunning = false;

    }
}
