/*
 * On each message while running, sets progressBar to the static beatIndex and re-attaches every
 * view in tiles and fallingNotes to root with its current layout params. Removing a view and
 * adding it again puts it last among root's children, so these tiles are drawn above the others,
 * and the add requests a fresh layout at the present topMargin. Each list is locked while it is
 * walked, so code that synchronizes on it cannot change it mid-loop.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;

import java.util.Iterator;
import java.util.List;

final class LayoutRefreshHandler extends Handler {
    private Acclerator_FulledSYNCActivity activity;

    LayoutRefreshHandler(Acclerator_FulledSYNCActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        // While paused nothing is touched, so the progress bar and tile positions stay frozen.
        if (activity.running) {
            activity.progressBar.setProgress(Acclerator_FulledSYNCActivity.beatIndex);
            List<GameTile> tiles = activity.tiles;
            FrameLayout.LayoutParams layoutParams;
            synchronized (tiles) {
                tiles = activity.tiles;
                Iterator iterator = tiles.iterator();

                while (iterator.hasNext()) {
                    GameTile tile = (GameTile) iterator.next();
                    this.activity.root.removeView(tile);
                    layoutParams = (FrameLayout.LayoutParams) tile.getLayoutParams();
                    layoutParams.topMargin = layoutParams.topMargin;
                    this.activity.root.addView(tile, layoutParams);
                }
            }

            synchronized (this.activity.fallingNotes) {
                Iterator iterator = activity.fallingNotes.iterator();

                while (iterator.hasNext()) {
                    GameTile tile = (GameTile) iterator.next();
                    layoutParams = (FrameLayout.LayoutParams) tile.getLayoutParams();
                    layoutParams.topMargin = layoutParams.topMargin;
                    this.activity.root.removeView(tile);
                    this.activity.root.addView(tile, layoutParams);
                }
            }

        }
    }
}
