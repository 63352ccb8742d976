/*
 * Refreshes the life count text, plays endAnim on the tile, and after animDuration milliseconds
 * posts that tile to gameOverHandler with what left at 0.
 */
package com.lorlenor.tiles.game;

import android.os.Message;

final class DelayedFadeRunnable implements Runnable {
	private TwoRowSYNCActivity activity;
	private GameTile tile;

	DelayedFadeRunnable(TwoRowSYNCActivity paramSampleActivity,
			GameTile paramTileView) {
		this.activity = paramSampleActivity;
		this.tile = paramTileView;
	}

	public final void run() {
		this.activity.bpmView.setText(String.valueOf(this.activity.lifeCount));
		this.tile.startAnimation(this.activity.endAnim);

		Message localMessage = new Message();
		localMessage.obj = this.tile;

		// The delay is animDuration and not zero, so the tile is handed on only after that wait.
		this.activity.gameOverHandler.sendMessageDelayed(localMessage,
				this.activity.animDuration);
	}
}
