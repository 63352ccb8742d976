/*
 * Dispatches end-of-round messages: what 0 shows the game-over screen, what 1 shows the
 * congratulation screen, and any other value does nothing.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;

final class GameMessageHandler extends Handler {
    private Acclerator_FulledSYNCActivity activity;

    GameMessageHandler(Acclerator_FulledSYNCActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        if (message.what == 0) {
            activity.showGameOver();
        }

        if (message.what == 1) {
            Acclerator_FulledSYNCActivity.showCongratulation(this.activity);
        }

    }
}
