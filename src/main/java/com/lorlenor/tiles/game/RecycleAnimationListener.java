/*
 * When an animation ends, takes the oldest pending tile, clears its animation and sets its top
 * margin to the activity's difficulty value. It then moves the tile from pendingTiles to
 * leftLaneTiles under each list's lock. The isDone flag lets only the first end callback act, so
 * one listener moves at most one tile.
 */
package com.lorlenor.tiles.game;

import android.view.animation.Animation;
import android.widget.FrameLayout;

final class RecycleAnimationListener implements Animation.AnimationListener {
	private boolean isDone;
	private TileAnimHandler2 holder;
	RecycleAnimationListener(TileAnimHandler2 holder) {
		this.holder = holder;
		isDone = false;
	}
	@Override
	public final void onAnimationEnd(Animation animation) {
		if (!isDone) {
			isDone = true;
			// With no pending tiles the end callback does nothing, but isDone is already set, so
			// this listener will never move a tile later.
			if (holder.activity.pendingTiles.size() > 0) {
				GameTile firstTile = (GameTile) holder.activity.pendingTiles.get(0);
				firstTile.clearAnimation();
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) firstTile.getLayoutParams();
				params.topMargin = holder.activity.difficulty;
				firstTile.setLayoutParams(params);
				synchronized (holder.activity.leftLaneTiles) {
					holder.activity.leftLaneTiles.add(firstTile);
				}
				synchronized (holder.activity.pendingTiles) {
					holder.activity.pendingTiles.remove(firstTile);
				}
			}
		}
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

}
