/*
 * Steps a tile through a sequence of frames, one frame per message, and then removes it.
 */
package com.lorlenor.tiles.game;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

final class FrameHandler extends Handler {
    private ScaleActivity activity;

    FrameHandler(ScaleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        GameTile tile;
        Drawable frame;
        tile = (GameTile) message.obj;
        if (tile.hitCount == 5) {
            this.activity.rootLayout.removeView(tile);
        } else {
            // The post-increment reads the current frame first. So hitCount 0 to 4 shows frames 0
            // to 4, and the sixth message, arriving with hitCount 5, removes the tile.
            frame = (Drawable) MyiApplication.pendingMisses.get(tile.hitCount++);
            this.activity.applyBackground(tile, frame);
        }
    }
}
