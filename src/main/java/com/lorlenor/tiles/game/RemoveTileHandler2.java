/*
 * Removes the tile in message.obj from rootLayout and frees its drawing cache, on the thread of
 * this handler's looper.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;

final class RemoveTileHandler2 extends Handler {
    private ScaleActivity activity;

    RemoveTileHandler2(ScaleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        GameTile tile = (GameTile) message.obj;
        this.activity.rootLayout.removeView(tile);
        tile.destroyDrawingCache();
    }
}
