/*
 * On each message while running, sets progressBar to notesHit and removes then re-adds every
 * falling and flying tile with its own layout params, each list under its own lock. Nothing
 * happens while running is false.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;

import java.util.Iterator;

final class TileLayoutHandler extends Handler {
    private TwoRowSYNCActivity activity;

    TileLayoutHandler(TwoRowSYNCActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        if(this.activity.running) {
            this.activity.progressBar.setProgress(TwoRowSYNCActivity.notesHit);
            GameTile tile;
            // Re-adds every tile with its current layout params
            synchronized(this.activity.fallingNotes) {
                Iterator iterator = this.activity.fallingNotes.iterator();

                while(iterator.hasNext()) {
                    tile = (GameTile)iterator.next();
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)tile.getLayoutParams();
                    this.activity.gameLayout.removeView(tile);
                    layoutParams.topMargin = layoutParams.topMargin;
                    this.activity.gameLayout.addView(tile, layoutParams);
                }
            }

            synchronized(this.activity.flyingNotes) {
                Iterator iterator = this.activity.flyingNotes.iterator();

                while(iterator.hasNext()) {
                    tile = (GameTile)iterator.next();
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)tile.getLayoutParams();
                    layoutParams.topMargin = layoutParams.topMargin;
                    this.activity.gameLayout.removeView(tile);
                    this.activity.gameLayout.addView(tile, layoutParams);
                }
            }
        }

    }
}
