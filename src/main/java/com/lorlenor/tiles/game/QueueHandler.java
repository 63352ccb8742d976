/*
 * Runs on the looper thread that created it and moves each posted NoteItem into doneTiles. The
 * list is locked so that adds cannot interleave with other code locking it.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;

final class QueueHandler extends Handler {
    private LooperThread2 thread;

    QueueHandler(LooperThread2 thread) {
        this.thread = thread;
    }

    @Override
    public final void handleMessage(Message message) {
        synchronized (this.thread.activity.doneTiles) {
            this.thread.activity.doneTiles.add((NoteItem) message.obj);
        }
    }
}
