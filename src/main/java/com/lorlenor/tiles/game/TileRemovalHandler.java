/*
 * Removes the GameTile carried in message.obj from gameLayout and drops its drawing cache.
 * TileAnimationListener2 and TileShowRunnable post messages of that form.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;

final class TileRemovalHandler extends Handler {
    private TwoRowSYNCActivity activity;

    TileRemovalHandler(TwoRowSYNCActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        // An obj of any other type fails this cast.
        GameTile tile = (GameTile)message.obj;
        this.activity.gameLayout.removeView(tile);
        tile.destroyDrawingCache();
    }
}
