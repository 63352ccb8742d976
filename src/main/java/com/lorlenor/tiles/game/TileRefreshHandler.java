/*
 * Works only while isRunning is set. It copies the static progress into progressBar. Then, for
 * each tile in leftTiles and then rightTiles, under that list's lock, it takes the tile out of
 * gameLayout and adds it back with its own layout params.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;

/**
 * Updates the progress bar and re-attaches every tile with its current layout
 * params so that changed margins take effect.
 */
final class TileRefreshHandler extends Handler {
	private SYNCActivity activity;

	TileRefreshHandler(SYNCActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (activity.isRunning) {
			// progress is the static note index, so the bar shows how many note ticks have passed.
			activity.progressBar.setProgress(SYNCActivity
					.progress);
			synchronized (activity.leftTiles) {
				for (GameTile tile : activity.leftTiles) {
					// The tile must leave gameLayout before addView, because Android rejects
					// adding a view that already has a parent.
					activity.gameLayout.removeView(tile);
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tile
							.getLayoutParams();
					params.topMargin = params.topMargin;

					activity.gameLayout.addView(tile, params);
				}
			}
			synchronized (activity.rightTiles) {
				for (GameTile tile : activity.rightTiles) {
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tile
							.getLayoutParams();
					params.topMargin = params.topMargin;
					// In the right lane too, the tile is removed before it is added again so that
					// addView accepts it.
					activity.gameLayout.removeView(tile);
					activity.gameLayout.addView(tile, params);
				}
			}
		}
	}

};
