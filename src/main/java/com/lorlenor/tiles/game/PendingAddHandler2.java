/*
 * Appends the NoteItem carried by each message to the activity's doneTiles list while holding that
 * list's lock, so the add cannot interleave with other code that synchronizes on it.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;

final class PendingAddHandler2 extends Handler {
    private ScaleActivity activity;

    PendingAddHandler2(ScaleActivity activity) {
        super();
        this.activity = activity;
    }

    public final void handleMessage(Message msg) {
        super.handleMessage(msg);

        synchronized(this.activity.doneTiles) {
            this.activity.doneTiles.add((NoteItem) msg.obj);
        }
    }
}
