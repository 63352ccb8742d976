package com.lorlenor.tiles.game;

import android.view.animation.Animation;
import android.widget.FrameLayout;

/**
 * Recycles the head tile of laneViews: resets its topMargin to speedSetting, moves it to
 * pendingTiles, and takes it out of laneViews.
 */
final class TileRecycleListener implements Animation.AnimationListener {
	private boolean isDone;
	private TileAnimator holder;

	TileRecycleListener(TileAnimator holder) {
		this.holder = holder;
		isDone = false;
	}
	@Override
	public final void onAnimationEnd(Animation animation) {
		// Guards against a repeated end callback recycling a second tile.
		if (!isDone) {
			isDone = true;
			if (holder.activity.laneViews.size() > 0) {
				TileView firstTile = (TileView) holder.activity.laneViews.get(0);
				firstTile.clearAnimation();
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) firstTile.getLayoutParams();
				layoutParams.topMargin = holder.activity.speedSetting;
				firstTile.setLayoutParams(layoutParams);
				synchronized (holder.activity.pendingTiles) {
					holder.activity.pendingTiles.add(firstTile);
				}
				synchronized (holder.activity.laneViews) {
					holder.activity.laneViews.remove(firstTile);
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
