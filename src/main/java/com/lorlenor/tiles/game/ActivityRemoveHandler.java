/*
 * Removes the GameTile carried in each message's obj from the activity's gameLayout and frees its
 * drawing cache; any other obj type fails the cast.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;

final class ActivityRemoveHandler extends Handler {
    private AccleratorSYNCActivity activity;

    ActivityRemoveHandler(AccleratorSYNCActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        GameTile tile = (GameTile) message.obj;
        this.activity.gameLayout.removeView(tile);
        tile.destroyDrawingCache();
    }
}
