package com.lorlenor.tiles.game;

/**
 * Removes a tile from the game layout and frees its drawing cache.
 */
final class TileRemoveTask implements Runnable {

	private SYNCActivity activity;
	private GameTile tile;

	TileRemoveTask(SYNCActivity activity, GameTile tile) {
		this.activity = activity;
		this.tile = tile;
	}

	@Override
	public final void run() {
		// The tile leaves the layout and its cache is freed; it stays in any list that holds it.
		activity.gameLayout.removeView(tile);
		tile.destroyDrawingCache();
	}
}
