/*
 * Dispatches end-of-game messages on what: 0 calls showGameOver, and 1 calls
 * TwoRowSYNCActivity.showCongratulations with the activity. Any other value is ignored.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;

final class GameMessageHandler2 extends Handler {
    private TwoRowSYNCActivity activity;

    GameMessageHandler2(TwoRowSYNCActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        if(message.what == 0) {
            this.activity.showGameOver();
        }

        if(message.what == 1) {
            TwoRowSYNCActivity.showCongratulations(this.activity);
        }

    }
}
