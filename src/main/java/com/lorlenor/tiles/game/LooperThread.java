package com.lorlenor.tiles.game;

import android.os.Looper;

final class LooperThread extends Thread {
    final Acclerator_FulledSYNCActivity activity;

    LooperThread(Acclerator_FulledSYNCActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        while (this.activity.looping) {
            // Binds a new DataQueueHandler to this thread's looper as PauseButtonListener.
            // Looper.loop blocks until that looper quits.
            Looper.prepare();
            activity.PauseButtonListener = new DataQueueHandler(this);
            Looper.loop();
        }

    }
}
