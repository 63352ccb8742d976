/*
 * Background thread that prepares a Looper, puts a PendingItemHandler bound to it into
 * resultHandler, and loops while acceptingTouch holds.
 */
package com.lorlenor.tiles.game;

import android.os.Looper;

final class LooperThread3 extends Thread {
	final TwoRowSYNCActivity activity;

	LooperThread3(TwoRowSYNCActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		while (activity.acceptingTouch) {
			Looper.prepare();
			activity.resultHandler = new PendingItemHandler(this);
			Looper.loop();
		}
	}
}
