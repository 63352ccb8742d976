/*
 * Steps a tile through frames. Each message sets the tile's background to pendingMisses entry
 * hitCount and advances hitCount, and when hitCount reaches 5 the tile is removed instead.
 */
package com.lorlenor.tiles.game;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

final class TileFrameHandler2 extends Handler {
	private TwoRowSYNCActivity activity;

	TileFrameHandler2(TwoRowSYNCActivity paramSampleActivity) {
		this.activity = paramSampleActivity;
	}

	public final void handleMessage(Message paramMessage) {
		super.handleMessage(paramMessage);
		GameTile ti = (GameTile) paramMessage.obj;

		if (ti.hitCount == 5) {
			this.activity.gameLayout.removeView(ti);
		} else {
			// The post-increment reads the index before advancing, so entries 0 to 4 show over
			// five messages and the sixth message removes the view.
			this.activity.setViewBackground(ti, (Drawable) MyiApplication.pendingMisses.get(ti.hitCount++));
		}
	}
}
