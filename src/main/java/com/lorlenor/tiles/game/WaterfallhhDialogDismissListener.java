/*
 * Dismisses the settings dialog and sets Waterfallhh.isRunning only while that static flag is
 * false. While the flag is true, a click only clears it and leaves the dialog open.
 */
package com.lorlenor.tiles.game;

import android.app.Dialog;
import android.view.View;

final class WaterfallhhDialogDismissListener implements View.OnClickListener {
    private Dialog settingsDialog;
    WaterfallhhDialogDismissListener(Waterfallhh activity, Dialog settingsDialog) {
        this.settingsDialog = settingsDialog;
    }
    @Override
    public void onClick(View view) {
        if (!Waterfallhh.isRunning) {
            settingsDialog.dismiss();
            Waterfallhh.isRunning = true;
        } else Waterfallhh.isRunning = false;

    }
}
