/*
 * Shows the view carried in any message. For code 0 it then sets note index 4 to full volume
 * through the activity, and for code 1 index 3; other codes only show the view.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class VisibilityMessageHandler extends Handler {
	private AccleratorSYNCActivity activity;

	VisibilityMessageHandler(AccleratorSYNCActivity aActivity) {
		activity = aActivity;
	}
	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		View rootView = (View) message.obj;
		rootView.setVisibility(View.VISIBLE);
		if (message.what == 0) {
			activity.setNoteVolume(4, 1.0F);
		}
		if (message.what == 1) {
			activity.setNoteVolume(3, 1.0F);
		}
	}
}
