package com.lorlenor.tiles.game;

import android.os.Looper;

final class LooperThread2 extends Thread {
    final ScaleActivity activity;

    LooperThread2(ScaleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // tileMoveHandler is built on this thread, so its messages are handled here; loop() blocks
        // until the looper quits.
        while (this.activity.waitingFirst) {
            Looper.prepare();
            this.activity.tileMoveHandler = new QueueHandler(this);
            Looper.loop();
        }
    }
}
