/*
 * Animation listener tied to one tile. On the first animation end only, it sends the tile to
 * soundHandler as message 0 after 100 ms; the finished flag stops any later end callback from
 * sending it again. Start and repeat callbacks do nothing.
 */
package com.lorlenor.tiles.game;

import android.os.Message;
import android.view.animation.Animation;

final class TileAnimationEndListener implements Animation.AnimationListener {
	private SYNCActivity activity;
	private GameTile tile;

	private boolean finished;

	TileAnimationEndListener(SYNCActivity activity, GameTile tile) {
		this.activity = activity;
		this.tile = tile;
		this.finished = false;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (!this.finished) {
			this.finished = true;
			Message msg = new Message();
			msg.obj = tile;
			activity.soundHandler.sendMessageDelayed(msg, 100);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}
}
