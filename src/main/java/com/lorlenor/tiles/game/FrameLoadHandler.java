package com.lorlenor.tiles.game;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

/**
 * Shows the next frame on a tile on each call and removes the tile once the
 * frame index reaches five.
 */
final class FrameLoadHandler extends Handler {
	private SYNCActivity activity;

	FrameLoadHandler(SYNCActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		GameTile currentTile = (GameTile) msg.obj;
		// hitCount indexes frames 0 to 4 and is incremented after use. At 5 the tile is removed,
		// so pendingMisses needs at least five entries.
		if (currentTile.hitCount == 5)
			activity.gameLayout.removeView(currentTile);
		else
			activity.setBackgroundCompat(
					currentTile,
					(Drawable) MyiApplication.pendingMisses
							.get(currentTile.hitCount++));
	}
}
