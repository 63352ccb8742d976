/*
 * While the game runs, each message sets the progress bar to the current note index. It then
 * re-attaches every idle and falling tile to rootLayout with its current layout params. Each list
 * is locked while it is iterated, so other code holding the same lock cannot change it mid-pass.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;

import java.util.Iterator;

final class LayoutRefreshHandler3 extends Handler {
    private ScaleActivity activity;

    LayoutRefreshHandler3(ScaleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        if (this.activity.running) {
            this.activity.progressBar.setProgress(ScaleActivity.noteIndex);
            synchronized (this.activity.idleTiles) {
                Iterator risingIterator = this.activity.idleTiles.iterator();
                while (risingIterator.hasNext()) {
                    GameTile risingTile = (GameTile) risingIterator.next();
                    this.activity.rootLayout.removeView(risingTile);
                    FrameLayout.LayoutParams risingParams = (FrameLayout.LayoutParams) risingTile.getLayoutParams();
                    // topMargin is written back unchanged, so the tile is re-added with the same
                    // params it already had.
                    int topMargin = risingParams.topMargin;
                    risingParams.topMargin = topMargin;
                    this.activity.rootLayout.addView(risingTile, risingParams);
                }
            }
            // Falling tiles get the same re-attach, but their params are taken before the view is
            // removed.
            synchronized (this.activity.fallingTiles) {
                Iterator fallingIterator = this.activity.fallingTiles.iterator();
                while (fallingIterator.hasNext()) {
                    GameTile fallingTile = (GameTile) fallingIterator.next();
                    FrameLayout.LayoutParams fallingParams = (FrameLayout.LayoutParams) fallingTile.getLayoutParams();
                    int topMargin = fallingParams.topMargin;
                    fallingParams.topMargin = topMargin;
                    this.activity.rootLayout.removeView(fallingTile);
                    this.activity.rootLayout.addView(fallingTile, fallingParams);
                }
            }
        }
    }
}
