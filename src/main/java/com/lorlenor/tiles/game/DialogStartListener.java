/*
 * Toggles AccleratorSYNCActivity.running from a dialog button. Starting dismisses the dialog and
 * restarts each pending tile's animation. A click during play only clears running and leaves the
 * dialog open.
 */
package com.lorlenor.tiles.game;

import android.app.Dialog;
import android.view.View;

import java.util.List;

final class DialogStartListener implements View.OnClickListener {
    private AccleratorSYNCActivity activity;
    private Dialog dialog;

    DialogStartListener(AccleratorSYNCActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        if(!this.activity.running) {
            this.dialog.dismiss();
            this.activity.running = true;
            // Iterates while holding the list's own monitor, and the cast assumes every element is
            // a GameTile.
            synchronized(this.activity.pendingTiles) {
                for (GameTile gameTile : (List<GameTile>) this.activity.pendingTiles) {
                    gameTile.getAnimation().start();
                }
            }
        } else if(this.activity.running) {
            this.activity.running = false;
        }

    }
}
