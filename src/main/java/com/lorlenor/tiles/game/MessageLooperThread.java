/*
 * Gives ChartQueueHandler a looper of its own. run prepares a Looper on this thread, stores a new
 * handler in activity.idleHandler and blocks in Looper.loop while firstRun holds.
 */
package com.lorlenor.tiles.game;

import android.os.Looper;

final class MessageLooperThread extends Thread {
	final SYNCActivity activity;

	MessageLooperThread(SYNCActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		while (activity.firstRun) {
			Looper.prepare();

			activity.idleHandler = new ChartQueueHandler(this);

			Looper.loop();
		}
	}	
}
