/*
 * When an animation ends, takes the first tile in pendingTiles, clears its animation and resets
 * its top margin to the activity's difficulty value. It then appends the tile to leftLaneTiles and
 * removes it from pendingTiles, locking each list in turn. The isDone flag makes this happen at
 * most once per listener instance.
 */
package com.lorlenor.tiles.game;

import android.view.animation.Animation;
import android.widget.FrameLayout;

final class TileRecycleListener implements Animation.AnimationListener {
	private boolean isDone;
	private TileAnimHandler2 holder;

	TileRecycleListener(TileAnimHandler2 holder) {
		this.holder = holder;
		isDone = false;
	}
	@Override
	public final void onAnimationEnd(Animation animation) {
		if (!isDone) {
			isDone = true;
			// An empty pending list leaves nothing to move, yet isDone stays set, so later end
			// callbacks of this listener are ignored.
			if (holder.activity.pendingTiles.size() > 0) {
				GameTile firstTile = (GameTile) holder.activity.pendingTiles.get(0);
				firstTile.clearAnimation();
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) firstTile.getLayoutParams();
				layoutParams.topMargin = holder.activity.difficulty;
				firstTile.setLayoutParams(layoutParams);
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
