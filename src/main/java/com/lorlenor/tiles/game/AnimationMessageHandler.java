/*
 * Handles messages on its looper by their what code. Code 0 shows the tile and starts its
 * background animation, code 1 shows it and starts its image animation, and code 4 only shows the
 * view in obj. Codes 0 to 3 also set note index 2, 5, 6 or 7 to full volume through the activity,
 * so codes 2 and 3 change only the volume.
 */
package com.lorlenor.tiles.game;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;

final class AnimationMessageHandler extends Handler {
	private AccleratorSYNCActivity activity;

	AnimationMessageHandler(AccleratorSYNCActivity aActivity) {
		activity = aActivity;
	}
	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		if (message.what == 0) {
			// obj must be a GameTile whose background is an AnimationDrawable, or these casts
			// throw.
			GameTile glowView = (GameTile) message.obj;
			glowView.setVisibility(View.VISIBLE);
			((AnimationDrawable) glowView.getBackground()).start();
		}
		if (message.what == 1) {
			GameTile tile = (GameTile) message.obj;
			tile.setVisibility(View.VISIBLE);
			((AnimationDrawable) tile.getDrawable()).start();
		}
		if (message.what == 4) {
			((View) message.obj).setVisibility(View.VISIBLE);
		}
		if (message.what == 0) {
			activity.setNoteVolume(2, 1.0F);
		}
		if (message.what == 1) {
			activity.setNoteVolume(5, 1.0F);
		}
		if (message.what == 2) {
			activity.setNoteVolume(6, 1.0F);
		}
		if (message.what == 3) {
			activity.setNoteVolume(7, 1.0F);
		}
	}
}
