/*
 * A background thread that prepares a Looper, publishes a DataQueueHandler bound to it as the
 * activity's tickHandler, then blocks in Looper.loop to process queued notes.
 */
package com.lorlenor.tiles.game;

import android.os.Looper;

final class LooperThread extends Thread {
    final Acclerator_FulledSYNCActivity activity;

    LooperThread(Acclerator_FulledSYNCActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        while (this.activity.canAct) {
            Looper.prepare();
            activity.tickHandler = new DataQueueHandler(this);
            Looper.loop();
        }

    }
}
