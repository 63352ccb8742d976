/*
 * Removes the GameTile in msg.obj from the game layout on this handler's thread and frees its
 * drawing cache.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;

final class ViewRemoveHandler3 extends Handler {

	private SYNCActivity activity;
	
	ViewRemoveHandler3(SYNCActivity activity)
	{
		this.activity = activity;
	}
	
	public final void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		GameTile e = (GameTile)msg.obj;
		activity.gameLayout.removeView(e);
		e.destroyDrawingCache();
	}
	
}
