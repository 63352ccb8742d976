/*
 * Handler that adds the NoteItem carried in each message to the activity's hold list, locking that
 * list so the add does not interleave with other code synchronized on it.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;

/**
 * Pending.
 */
final class PendingAddHandler3 extends Handler {

    /**
     * Activity.
     */
    private TwoRowSYNCActivity activity;

    /**
     * Handler.
     * @param c Context
     */
    PendingAddHandler3(final TwoRowSYNCActivity c) {
        super();
        this.activity = c;
    }

    @Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);
        synchronized (this.activity.holdNotes) {
            this.activity.holdNotes.add((NoteItem) msg.obj);
        }
    }
}
