/*
 * Removes the tile from gameLayout and drops its drawing cache, changing no score or text.
 */
package com.lorlenor.tiles.game;

final class RemoveTileRunnable2 implements Runnable {
	private TwoRowSYNCActivity activity;
	private GameTile tile;

	RemoveTileRunnable2(TwoRowSYNCActivity paramSampleActivity,
			GameTile paramTileView) {
		this.activity = paramSampleActivity;
		this.tile = paramTileView;
	}

	public final void run() {
		this.activity.gameLayout.removeView(this.tile);
		this.tile.destroyDrawingCache();
	}
}
