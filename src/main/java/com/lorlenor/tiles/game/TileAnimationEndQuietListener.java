/*
 * Drop-end listener that, at most once, takes the head of lockedNotes, clears its animation, and
 * sets its landing margin. It then always moves that tile into fallingNotes, whatever its
 * hitsLeft.
 */
package com.lorlenor.tiles.game;

import android.view.animation.Animation;
import android.widget.FrameLayout;

final class TileAnimationEndQuietListener implements Animation.AnimationListener {
	private TileSpawnHandler3 parent;
	private boolean done;

	TileAnimationEndQuietListener(TileSpawnHandler3 spawner) {
		this.parent = spawner;
		this.done = false;
	}

	public final void onAnimationEnd(Animation animation) {
		if (!this.done) {
			this.done = true;
			// When lockedNotes is empty nothing happens, but done is already set, so later end
			// calls are ignored as well.
			if (parent.activity.lockedNotes.size() > 0) {
				GameTile tile = (GameTile) parent.activity.lockedNotes.get(0);
				tile.clearAnimation();
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tile
						.getLayoutParams();
				// A hold tile started one height above the top, so its top lands at speedSetting
				// minus height; a tile with holdCount 0 lands at speedSetting.
				if (tile.holdCount == 0) {
					params.topMargin = parent.activity.speedSetting;
				} else {
					params.topMargin = parent.activity.speedSetting
							- tile.getHeight();
					tile.getHeight();
				}
				tile.setLayoutParams(params);
				// The add and the remove each lock their own list, so there is a moment when the
				// tile is in both lists.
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
