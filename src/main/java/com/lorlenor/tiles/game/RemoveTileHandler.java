/*
 * Detaches the GameTile carried in each message's obj from the activity's root layout and frees
 * its drawing cache; any other obj type fails the cast.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;

final class RemoveTileHandler extends Handler {
    private Acclerator_FulledSYNCActivity activity;

    RemoveTileHandler(Acclerator_FulledSYNCActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        GameTile tile = (GameTile) message.obj;
        this.activity.root.removeView(tile);
        tile.destroyDrawingCache();
    }
}
