/*
 * Turns message codes into end-of-game screens: what 0 shows the game-over screen, what 1 shows
 * the congratulations screen, and any other code does nothing.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;

final class ActionDispatchHandler extends Handler {
	private SYNCActivity activity;

	ActionDispatchHandler(SYNCActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 0)
			SYNCActivity.showGameOver(activity);
		if (msg.what == 1) {
			SYNCActivity.showCongratulations(activity);
		}
	}

}
