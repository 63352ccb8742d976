/*
 * Toggles the running state. When paused, it dismisses the dialog, sets isRunning and restarts the
 * animation of every tile in pausedObjects while holding that list's lock. When running, it only
 * clears isRunning.
 */
package com.lorlenor.tiles.game;

import android.app.Dialog;
import android.view.View;

final class PauseToggleListener implements View.OnClickListener {
	private SYNCActivity activity;
	private Dialog dialog;

	PauseToggleListener(SYNCActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		if (!activity.isRunning) {
			dialog.dismiss();
			activity.isRunning = true;

			// restart the animations of the paused tiles
			synchronized (activity.pausedObjects) {
				for (GameTile tile : activity.pausedObjects) {
					tile.getAnimation().start();
				}
			}
		} else {
			activity.isRunning = false;
		}
	}
}
