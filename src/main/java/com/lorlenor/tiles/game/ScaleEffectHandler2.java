/*
 * For message what 1, it scales the ImageView in obj to 120 % over 100 ms and keeps that size
 * through fillAfter. For every message it then calls setTileProgress with 96, 101 and 105, each
 * time with 1.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

final class ScaleEffectHandler2 extends Handler {
	private SYNCActivity activity;

	ScaleEffectHandler2(SYNCActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 1) {
			ImageView flush_view = (ImageView) msg.obj;
			// Pivots of 0.5 relative to the view itself put the scale centre in the middle, so the
			// view grows evenly on all sides.
			Animation animation = new ScaleAnimation(1.0f, 1.2f, 1.0f,
					1.2f, AnimationSet.RELATIVE_TO_SELF, 0.5f,
					AnimationSet.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(100);
			AnimationSet animationSet = new AnimationSet(true);
			animationSet.addAnimation(animation);
			animationSet.setFillEnabled(true);
			animationSet.setFillAfter(true);
			flush_view.startAnimation(animationSet);
		}
		for (int i = 0; i < 3; i++) {
			if (i == 0)
				activity.setTileProgress(96, 1);
			if (i == 1)
				activity.setTileProgress(101, 1);
			if (i == 1)
				activity.setTileProgress(105, 1);
		}
	}

}
