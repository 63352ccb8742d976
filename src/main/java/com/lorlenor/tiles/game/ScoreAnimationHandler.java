/*
 * Plays the end-of-run feedback for the tile in the message. It writes livesLeft into speedText,
 * flashes the tile and soundIcon, and vibrates for 200 ms. It then clears running and asks
 * levelEndHandler for message 0 after 1.5 seconds.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

final class ScoreAnimationHandler extends Handler {
	private AccleratorSYNCActivity activity;

	ScoreAnimationHandler(AccleratorSYNCActivity main) {
		activity = main;
	}
	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		GameTile obj = (GameTile) message.obj;
		activity.speedText.setText(String.valueOf(activity.livesLeft));
		TranslateAnimation animation = null;
		// Tiles taller than two unit heights also slide up by their height minus one unit: a 300
		// px tile with a 100 px unit moves up 200 px over 500 ms.
		if (obj.getHeight() > (activity.unitHeight * 2.0)) {
			animation = new TranslateAnimation(0.0F, 0.0F, 0.0F, (float) (-obj.getHeight() + activity.unitHeight));
			animation.setDuration(500L);
		}
		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.5f);
		alphaAnimation.setDuration(100L);
		// Ten repeats give eleven 100 ms fades from full to half opacity, about 1.1 s, which ends
		// before the 1.5 s level-end message.
		alphaAnimation.setRepeatCount(10);
		AnimationSet animation2 = new AnimationSet(true);
		animation2.setInterpolator(new LinearInterpolator());
		animation2.setFillEnabled(true);
		// Fill-after keeps the tile at its final offset and opacity once the set ends.
		animation2.setFillAfter(true);
		if (obj.getHeight() > activity.unitHeight * 2.0) {
			animation2.addAnimation(animation);
		}
		animation2.addAnimation(alphaAnimation);
		activity.soundIcon.startAnimation(alphaAnimation);
		activity.vibrator.vibrate(200L);
		obj.startAnimation(animation2);
		activity.running = false;
		activity.levelEndHandler.sendEmptyMessageDelayed(0, 1500L);
	}
}
