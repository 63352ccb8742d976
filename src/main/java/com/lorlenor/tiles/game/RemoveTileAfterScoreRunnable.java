/*
 * Updates the life count text, then removes the tile from gameLayout and drops its drawing cache.
 */
package com.lorlenor.tiles.game;

final class RemoveTileAfterScoreRunnable implements Runnable {
	private TwoRowSYNCActivity activity;
	private GameTile tile;

	RemoveTileAfterScoreRunnable(TwoRowSYNCActivity paramSampleActivity,
			GameTile paramTileView) {
		this.activity = paramSampleActivity;
		this.tile = paramTileView;
	}

	public final void run() {
		this.activity.bpmView.setText(String.valueOf(this.activity.lifeCount));
		this.activity.gameLayout.removeView(this.tile);
		this.tile.destroyDrawingCache();
	}
}
