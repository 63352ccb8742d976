/*
 * Runs on the LooperThread's looper and appends each received NoteItem to the activity's
 * pendingNotes, locking that list while it is changed.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;

final class DataQueueHandler extends Handler {
    private LooperThread owner;

    DataQueueHandler(LooperThread looperThread) {
        super();
        this.owner = looperThread;
    }

    @Override
    public final void handleMessage(Message message) {
        synchronized (owner.activity.pendingNotes) {
            owner.activity.pendingNotes.add((NoteItem) message.obj);
        }
    }
}
