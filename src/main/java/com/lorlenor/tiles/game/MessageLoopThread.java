/*
 * Runs a looper on its own thread and publishes its handler as extraHandler. Notes posted there
 * are collected into effectEvents by TileQueueHandler.
 */
package com.lorlenor.tiles.game;

import android.os.Looper;

final class MessageLoopThread extends Thread {
   final AccleratorSYNCActivity activity;

   MessageLoopThread(AccleratorSYNCActivity paramAccleratorSYNCActivity)
   {
     super();
      this.activity = paramAccleratorSYNCActivity;
   }

   public final void run()
   {
      while (true) {
         if (!this.activity.threadsRunning)
            return;
         // Looper.loop blocks this thread until the looper quits.
         Looper.prepare();
         this.activity.extraHandler = new TileQueueHandler(this);
         Looper.loop();
      }
   }
}
