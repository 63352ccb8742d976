/*
 * Drop-end listener for spawned tiles. When the drop ends, it takes the head of lockedNotes and
 * fixes that tile at its landing margin. It then moves the tile into fallingNotes or flyingNotes
 * according to hitsLeft; done makes each listener act at most once.
 */
package com.lorlenor.tiles.game;

import android.view.animation.Animation;
import android.widget.FrameLayout;

final class TileAnimationEndListener2 implements Animation.AnimationListener {
	private TileSpawnHandler3 parent;
	private boolean done;

	TileAnimationEndListener2(TileSpawnHandler3 spawner) {
		this.parent = spawner;
		this.done = false;
	}

	public final void onAnimationEnd(Animation animation) {
		if (!this.done) {
			this.done = true;
			// The head of lockedNotes is taken, not the view this animation ran on, so this relies
			// on drops ending in the order their tiles were added.
			if (parent.activity.lockedNotes.size() > 0) {
				GameTile tile = (GameTile) parent.activity.lockedNotes.get(0);
				// clearAnimation removes the filled-after translation, so the margin set below is
				// what holds the tile in place.
				tile.clearAnimation();
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tile
						.getLayoutParams();
				// A tile with holdCount 0 lands with its top at speedSetting; a hold tile is
				// raised by its own height, e.g. speedSetting 800 and height 300 give 500.
				if (tile.holdCount == 0) {
					params.topMargin = parent.activity.speedSetting;
				} else {
					params.topMargin = parent.activity.speedSetting
							- tile.getHeight();
					tile.getHeight();
				}
				tile.setLayoutParams(params);
				// hitsLeft 10 goes to fallingNotes and 0 or 1 to flyingNotes; any other value
				// joins neither list but still leaves lockedNotes.
				if (tile.hitsLeft == 10) {
					synchronized (parent.activity.fallingNotes) {
						parent.activity.fallingNotes.add(tile);
					}
				} else {
					if ((tile.hitsLeft == 0) | (tile.hitsLeft == 1)) {
						synchronized (parent.activity.flyingNotes) {
							parent.activity.flyingNotes.add(tile);
						}
					}
				}
				// Each list is changed only while holding that list's own monitor.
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
