/*
 * Appends each message's NoteItem payload to the activity's shared effectEvents list, holding that
 * list's monitor for the add.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;

final class NoteQueueHandler extends Handler {
	private AccleratorSYNCActivity activity;

	NoteQueueHandler(AccleratorSYNCActivity aActivity) {
		activity = aActivity;
	}
	@SuppressWarnings("unchecked")
	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		synchronized (activity.effectEvents) {
			activity.effectEvents.add((NoteItem) message.obj);
		}
	}
}
