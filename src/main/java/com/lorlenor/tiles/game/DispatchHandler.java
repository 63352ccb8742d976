/*
 * Forwards end-of-round messages to the activity on this handler's thread. Code 0 shows the
 * game-over screen, code 1 shows the congratulation screen, and any other code is ignored.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;

final class DispatchHandler extends Handler {
    private ScaleActivity activity;

    DispatchHandler(ScaleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        if (message.what == 0)
            ScaleActivity.showGameOver(this.activity);
        if (message.what == 1)
            ScaleActivity.showCongratulation(this.activity);
    }
}
