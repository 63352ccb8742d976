/*
 * Ends a run: it shows the life count, blinks the tile between full and half opacity, clears
 * running at once, and schedules endHandler message 0 for 1.5 seconds later.
 */
package com.lorlenor.tiles.game;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;

final class FadeOutTileRunnable implements Runnable {
	private TwoRowSYNCActivity activity;
	private GameTile tile;

	FadeOutTileRunnable(TwoRowSYNCActivity paramSampleActivity,
			GameTile paramTileView) {
		this.activity = paramSampleActivity;
		this.tile = paramTileView;
	}

	public final void run() {
		this.activity.bpmView.setText(String.valueOf(this.activity.lifeCount));

		Animation alphaAnim = new AlphaAnimation(1.0F, 0.5F);
		alphaAnim.setDuration(100L);
		// Repeat count 10 means 11 plays of 100 ms each, about 1.1 s of blinking, which ends
		// before the 1500 ms end message arrives.
		alphaAnim.setRepeatCount(10);

		AnimationSet animSet = new AnimationSet(true);
		animSet.setInterpolator(new LinearInterpolator());
		animSet.setFillEnabled(true);
		// Fill after keeps the tile at the last alpha (0.5) once the blinking stops, instead of
		// going back to opaque.
		animSet.setFillAfter(true);
		animSet.addAnimation(alphaAnim);

		this.tile.startAnimation(animSet);
		this.activity.running = false;
		this.activity.endHandler.sendEmptyMessageDelayed(0, 1500L);
	}
}
