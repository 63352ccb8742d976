/*
 * Every message, whatever its code or payload, just shows the list screen's interstitial; the
 * activity passed in is not kept.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;

final class ListviewRefreshHandler extends Handler {
	ListviewRefreshHandler(AccleratorSYNCActivity classic) {
	}

	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		ActivityListview.showInterstitial();
	}
}
