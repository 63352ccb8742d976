/*
 * Takes the activity only to match its construction and keeps no reference to it; every message,
 * whatever its what or obj, calls ActivityListview.showInterstitial.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;

final class ListRefreshHandler extends Handler {
    ListRefreshHandler(Acclerator_FulledSYNCActivity activity) {
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        ActivityListview.showInterstitial();
    }
}
