/*
 * Scores a hit with a burst: it gives ballCenter the pressed-score background, adds 4 to score and
 * shows "+4" with downAnim, and raises pendingCount. It then lays a square boom view over the hit
 * tile's spot and plays boom_animation on it. The view is posted to gameOverHandler 540 ms later,
 * while ballCenter replays appearAnim.
 */
package com.lorlenor.tiles.game;

import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.widget.FrameLayout;

final class BoomTileRunnable implements Runnable {
	private TwoRowSYNCActivity activity;
	private GameTile tile;
	private FrameLayout.LayoutParams params;

	BoomTileRunnable(TwoRowSYNCActivity paramSampleActivity,
			GameTile paramTileView,
			FrameLayout.LayoutParams paramLayoutParams) {
		this.activity = paramSampleActivity;
		this.tile = paramTileView;
		this.params = paramLayoutParams;
	}

	public final void run() {
		this.activity.setViewBackground(activity.ballCenter,MyiApplication.pressedScoreCool);
		activity.score = this.activity.score + 4;
		this.activity.timerView.setText("+" + 4);
		this.activity.timerView.startAnimation(this.activity.downAnim);
		activity.scoreView.setText(String.valueOf(this.activity.score));

		activity.pendingCount++;

		GameTile localTileView = new GameTile(this.activity);

		FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(
				this.tile.getWidth(), this.tile.getWidth());

		// 51 is Gravity.TOP | Gravity.LEFT (48 + 3), so the margins below are offsets from the
		// layout's top-left corner.
		localLayoutParams.gravity = 51;

		localLayoutParams.leftMargin = this.params.leftMargin;
		int topMargin = this.params.topMargin;
		// A negative top margin means the source tile still starts above the layout, so the burst
		// is pinned with its bottom edge on hitLineY; for example, hitLineY 900 and width 120 give
		// a top margin of 780.
		if (topMargin < 0) {
			int tpmg = this.activity.hitLineY - tile.getWidth();
			localLayoutParams.topMargin = tpmg;
		} else {
			localLayoutParams.topMargin = topMargin;
		}

		this.activity.gameLayout.addView(localTileView, localLayoutParams);

		// The drawable must be an AnimationDrawable, because the next statement casts it and
		// starts it.
		localTileView.setImageResource(R.drawable.boom_animation);

		((AnimationDrawable) localTileView.getDrawable()).start();

		Message localMessage = new Message();
		localMessage.obj = localTileView;
		localMessage.what = 0;

		// The message carries the burst view as obj with what 0, so gameOverHandler receives it
		// only after 540 ms of boom frames.
		this.activity.gameOverHandler.sendMessageDelayed(localMessage, 540L);

		this.activity.ballCenter.startAnimation(this.activity.appearAnim);
	}
}
