/*
 * Detaches its single GameTile from the activity's root layout and then frees the tile's drawing
 * cache.
 */
package com.lorlenor.tiles.game;

final class TileRemoveRunnable implements Runnable {
    private Acclerator_FulledSYNCActivity activity;
    private GameTile tile;

    TileRemoveRunnable(Acclerator_FulledSYNCActivity activity, GameTile tile) {
        this.activity = activity;
        this.tile = tile;
    }

    @Override
    public final void run() {
        this.activity.root.removeView(tile);
        tile.destroyDrawingCache();
    }
}
