/*
 * Drop-end listener that, at most once, takes the head of lockedNotes and pins its top at
 * speedSetting. It then moves that tile from lockedNotes into fallingNotes.
 */
package com.lorlenor.tiles.game;

import android.view.animation.Animation;
import android.widget.FrameLayout;

final class TileSlideEndListener implements Animation.AnimationListener {
	private TileSpawnHandler3 parent;
	private boolean done;

	TileSlideEndListener(TileSpawnHandler3 spawner) {
		this.parent = spawner;
		this.done = false;
	}

	public final void onAnimationEnd(Animation animation) {
		if (!this.done) {
			this.done = true;
			// The head of lockedNotes is used, so drops must end in the order their tiles were
			// queued.
			if (parent.activity.lockedNotes.size() > 0) {
				GameTile tile = (GameTile) parent.activity.lockedNotes.get(0);
				tile.clearAnimation();
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tile
						.getLayoutParams();

				// No hold height is subtracted here, unlike the other end listeners, so a tile
				// with holdCount set would land one height too low.
				params.topMargin = parent.activity.speedSetting;
				tile.setLayoutParams(params);
				synchronized (parent.activity.fallingNotes) {
					parent.activity.fallingNotes.add(tile);
				}
				synchronized (parent.activity.lockedNotes) {
					parent.activity.lockedNotes.remove(tile);
				}
			}
		}
	}

	public final void onAnimationRepeat(Animation animation) {
	}

	public final void onAnimationStart(Animation animation) {
	}
}
