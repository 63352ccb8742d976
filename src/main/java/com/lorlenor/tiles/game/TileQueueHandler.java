/*
 * Runs on the background looper and appends each NoteItem it receives to the activity's
 * effectEvents list.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;

final class TileQueueHandler extends Handler {
   private MessageLoopThread thread;

   TileQueueHandler(MessageLoopThread paramMessageLoopThread)
   {
      this.thread = paramMessageLoopThread;
   }

   public final void handleMessage(Message paramMessage)
   {
      // The lock on effectEvents keeps this add from overlapping other code that locks the same
      // list.
      synchronized (this.thread.activity.effectEvents) {
         this.thread.activity.effectEvents.add((NoteItem)paramMessage.obj);
         return;
      }
   }
}
