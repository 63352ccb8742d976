/*
 * Toggles TwoRowSYNCActivity.running from the pause dialog. Resuming dismisses the dialog and
 * restarts the animation of each tile in lockedNotes. A click during play only clears running.
 */
package com.lorlenor.tiles.game;

import android.app.Dialog;
import android.view.View;

import java.util.List;

final class ResumeDialogListener implements View.OnClickListener {
    private TwoRowSYNCActivity activity;
    private Dialog dialog;

    ResumeDialogListener(TwoRowSYNCActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        if(!this.activity.running) {
            this.dialog.dismiss();
            this.activity.running = true;
            // Holds lockedNotes' own monitor, and the cast assumes every element is a GameTile.
            synchronized(this.activity.lockedNotes) {
                for (GameTile gameTile : (List<GameTile>) this.activity.lockedNotes) {
                    gameTile.getAnimation().start();
                }
            }
        } else if(this.activity.running) {
            this.activity.running = false;
        }

    }
}
