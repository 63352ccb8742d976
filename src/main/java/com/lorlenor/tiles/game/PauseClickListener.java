/*
 * A click while paused dismisses the dialog, sets running and restarts the animation of every
 * pending tile. A click while running only clears the flag, which makes the game loop idle.
 */
package com.lorlenor.tiles.game;

import android.app.Dialog;
import android.view.View;
import android.view.animation.Animation;

import java.util.Iterator;

/**
 * Toggles pause.
 */
final class PauseClickListener implements View.OnClickListener {
    private ScaleActivity activity;
    private Dialog dialog;

    PauseClickListener(ScaleActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        if (!this.activity.running) {
            dialog.dismiss();
            this.activity.running = true;
            // pendingTiles is locked so that no other code holding its lock changes it while the
            // animations restart.
            synchronized (this.activity.pendingTiles) {
                Iterator iterator = this.activity.pendingTiles.iterator();
                while (iterator.hasNext()) {
                    Animation animation = ((GameTile) iterator.next()).getAnimation();
                    animation.start();
                }
            }
        } else {
            this.activity.running = false;
        }
    }
}
