/*
 * Receives NoteItem messages on the looper of MessageLooperThread and appends each one to the
 * activity's pendingEffects, holding that list's own lock.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;

final class ChartQueueHandler extends Handler {
	
	private MessageLooperThread owner;
	
	ChartQueueHandler(MessageLooperThread owner)
	{
		super();
		this.owner = owner;
	}
	
	@Override
	public final void handleMessage(Message msg) {

		synchronized (owner.activity.pendingEffects) {
			owner.activity.pendingEffects
			.add((NoteItem) msg.obj);
		}
}}
