/*
 * Removes the GameTile carried by a message from the activity's root layout and then frees the
 * tile's drawing cache; the message's what value is not read.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;

final class RemoveTileHandler3 extends Handler {
    private ScaleActivity activity;

    RemoveTileHandler3(ScaleActivity act) {
        super();
        this.activity = act;
    }

    public final void handleMessage(Message msg) {
        super.handleMessage(msg);

        GameTile tile = (GameTile) msg.obj;
        this.activity.rootLayout.removeView(tile);
        tile.destroyDrawingCache();
    }
}
