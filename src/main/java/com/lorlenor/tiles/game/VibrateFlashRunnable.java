/*
 * Blinks hpIconView and bpmView with a bare alpha animation for about 1.1 seconds and vibrates for
 * 200 ms; the life count text is left unchanged.
 */
package com.lorlenor.tiles.game;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

final class VibrateFlashRunnable implements Runnable {

	private TwoRowSYNCActivity activity;

	VibrateFlashRunnable(TwoRowSYNCActivity paramSampleActivity) {

		this.activity = paramSampleActivity;
	}

	public final void run() {

		Animation alphaAnim = new AlphaAnimation(1.0F, 0.5F);
		alphaAnim.setDuration(100L);
		alphaAnim.setRepeatCount(10);
		// With no fill set, both views return to full opacity when the blinking ends.
		this.activity.hpIconView.startAnimation(alphaAnim);
		this.activity.bpmView.startAnimation(alphaAnim);
		this.activity.vibrator.vibrate(200L);
		
	}
	
}
