/*
 * The tile's layout params set where the explosion appears, and the explosion is a square one
 * column wide. A tile whose top lies above the layout gets its explosion drawn just above the hit
 * line instead. The score and the "+4" label change before the view is added, so both updates
 * happen on the same posted run.
 */
package com.lorlenor.tiles.game;

import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * Adds the hit score and plays an explosion animation at the tile's place;
 * the explosion view is handed to the sound handler for removal.
 */
final class BoomSpawnTask implements Runnable {

	private SYNCActivity activity;
	private FrameLayout.LayoutParams params;

	BoomSpawnTask(SYNCActivity activity, FrameLayout.LayoutParams params) {
		this.activity = activity;
		this.params = params;
	}

	@Override
	public final void run() {
		activity.setBackgroundCompat(activity.leftFlashView,
				MyiApplication.pressedScoreCool);
		activity.currentScore += 4;
		activity.leftTextView.setText("+4");
		activity.leftTextView.startAnimation(activity.leftFallSet);
		activity.rightTextView.setText(String
				.valueOf(activity.currentScore));
		activity.bufferIndex++;

		GameTile boomView = new GameTile(activity);

		FrameLayout.LayoutParams boomParams = new FrameLayout.LayoutParams(
				activity.columnWidth, activity.columnWidth);
		boomParams.gravity = Gravity.LEFT | Gravity.TOP;
		boomParams.leftMargin = params.leftMargin;
		// A negative topMargin puts the explosion one column above hitLineY. For example, hitLineY
		// 1200 with columnWidth 180 gives a topMargin of 1020.
		if (params.topMargin < 0) {
			boomParams.topMargin = activity.hitLineY
					- activity.columnWidth;
		} else {
			boomParams.topMargin = params.topMargin;
		}
		activity.gameLayout.addView(boomView, boomParams);

		boomView.setImageResource(R.drawable.boom_animation);
		AnimationDrawable boomDrawable = (AnimationDrawable) boomView
				.getDrawable();
		boomDrawable.start();

		Message msg = new Message();
		msg.obj = boomView;
		msg.what = 0;
		// The 540 ms delay (180 × 3) lets the frame animation play before soundHandler receives
		// the view as message 0.
		activity.soundHandler.sendMessageDelayed(msg, 180 * 3);
		activity.leftFlashView.startAnimation(activity.fadeInSet);

	}
}
