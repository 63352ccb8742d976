package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;

final class ItemQueueHandler extends Handler {

	private SYNCActivity activity;
	
	ItemQueueHandler(SYNCActivity activity)
	{
		this.activity = activity;
	}
	
	public final void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		// Appends under the pendingEffects lock, which every other reader of the list must also
		// take.
		synchronized(activity.pendingEffects) {
			// msg.obj must be a NoteItem or null, or the cast throws.
			NoteItem temp = (NoteItem)msg.obj;
			activity.pendingEffects.add(temp);
		}
	}
	
}
