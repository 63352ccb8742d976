/*
 * Shows remainingTiles in comboView, then takes the tile out of gameLayout and destroys its
 * drawing cache, with no animation.
 */
package com.lorlenor.tiles.game;

final class TileRemoveTextTask implements Runnable {

    private SYNCActivity activity;
    private GameTile tile;

    TileRemoveTextTask(SYNCActivity activity, GameTile tile) {
        this.activity = activity;
        this.tile = tile;
    }


    @Override
    public final void run() {
        activity.comboView.setText(String.valueOf(activity.remainingTiles));
        activity.gameLayout.removeView(tile);
        tile.destroyDrawingCache();
    }

}
