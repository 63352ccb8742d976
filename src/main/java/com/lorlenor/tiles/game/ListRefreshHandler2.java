/*
 * Calls ActivityListview.showInterstitial() for every message, whatever its contents. The activity
 * passed to the constructor is not kept.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;

final class ListRefreshHandler2 extends Handler {
    ListRefreshHandler2(TwoRowSYNCActivity activity) {
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        ActivityListview.showInterstitial();
    }
}
