/*
 * Toggles pause from a dialog button. When paused, it dismisses the dialog, sets running and
 * restarts the animation of every tile in pendingTiles. When running, it only clears the flag and
 * leaves the dialog as it is.
 */
package com.lorlenor.tiles.game;

import android.app.Dialog;
import android.view.View;

import java.util.Iterator;
import java.util.List;

final class ResumeClickListener implements View.OnClickListener {
    private Acclerator_FulledSYNCActivity activity;
    private Dialog dialog;

    ResumeClickListener(Acclerator_FulledSYNCActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        if (!this.activity.running) {
            this.dialog.dismiss();
            this.activity.running = true;
            // Locking pendingTiles keeps code that synchronizes on it from changing the list while
            // it is walked.
            List<GameTile> tiles = this.activity.pendingTiles;
            synchronized (tiles) {
                tiles = this.activity.pendingTiles;
                Iterator iterator = tiles.iterator();

                while (iterator.hasNext()) {
                    GameTile tile = (GameTile) iterator.next();
                    tile.getAnimation().start();
                }

            }
        } else {
            this.activity.running = false;
        }
    }
}
