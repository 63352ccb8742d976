/*
 * Signals a lost life. It updates the life count text, blinks hpIconView and bpmView between full
 * and half opacity for about 1.1 seconds, and vibrates for 200 ms.
 */
package com.lorlenor.tiles.game;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;

final class ScoreFlashRunnable implements Runnable {
	private TwoRowSYNCActivity activity;

	ScoreFlashRunnable(TwoRowSYNCActivity paramSampleActivity) {
		this.activity = paramSampleActivity;
	}

	public final void run() {
		this.activity.bpmView.setText(String.valueOf(this.activity.lifeCount));

		Animation alphaAnim = new AlphaAnimation(1.0F, 0.5F);
		alphaAnim.setDuration(100L);
		alphaAnim.setRepeatCount(10);

		AnimationSet animSet = new AnimationSet(true);
		animSet.setInterpolator(new LinearInterpolator());
		animSet.setFillEnabled(true);
		// Only fill before is set, so when the blinking ends the transformation is dropped and
		// both views return to full opacity.
		animSet.setFillBefore(true);
		animSet.addAnimation(alphaAnim);

		this.activity.hpIconView.startAnimation(animSet);
		// A single AnimationSet is started on both views, so they blink in step.
		this.activity.bpmView.startAnimation(animSet);
		this.activity.vibrator.vibrate(200L);
	}
}
