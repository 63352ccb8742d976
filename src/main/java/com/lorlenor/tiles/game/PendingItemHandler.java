package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;

final class PendingItemHandler extends Handler {
	private LooperThread3 looperThread;

	PendingItemHandler(LooperThread3 paramLooperThread) {
		this.looperThread = paramLooperThread;
	}

	/**
	 * Runs on the looper thread, not the UI thread, so holdNotes is locked while the
	 * NoteItem from obj is appended.
	 */
	public final void handleMessage(Message paramMessage) {
		synchronized (looperThread.activity.holdNotes) {
			looperThread.activity.holdNotes.add((NoteItem)paramMessage.obj);
			return;
		}
	}

}
