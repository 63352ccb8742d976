/*
 * Runs on the looper of the thread that created it and appends each message's NoteItem to the
 * activity's pendingNotes list.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;

final class PendingAddHandler extends Handler {
    
    private Acclerator_FulledSYNCActivity activity;

    PendingAddHandler(Acclerator_FulledSYNCActivity a) {
        super();
        activity = a;
    }
	
    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        
        //add item
        synchronized(activity.pendingNotes){
            // The lock on pendingNotes keeps this add from overlapping other code that holds the
            // same lock on the list.
            activity.pendingNotes.add((NoteItem)msg.obj);
        }

    }
    
}
