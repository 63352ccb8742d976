/*
 * For message what 1, grows the ImageView in obj to 120% around its centre over 100 ms and keeps
 * it there. For every message, whatever its what, it then resets tile alpha through
 * updateTileAlpha.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

final class ScaleEffectHandler3 extends Handler {
	private TwoRowSYNCActivity activity;

	ScaleEffectHandler3(TwoRowSYNCActivity paramSampleActivity) {
		this.activity = paramSampleActivity;
	}

	public final void handleMessage(Message paramMessage) {
		super.handleMessage(paramMessage);

		if (paramMessage.what == 1) {
			ImageView ImageIcon = (ImageView) paramMessage.obj;
			// Pivot type 1 is Animation.RELATIVE_TO_SELF, so 0.5F places the pivot at the view's
			// centre.
			Animation scaleAnim = new ScaleAnimation(1.0F, 1.2F, 1.0F, 1.2F, 1,
					0.5F, 1, 0.5F);
			scaleAnim.setDuration(100L);

			AnimationSet animSet = new AnimationSet(true);
			animSet.addAnimation(scaleAnim);
			animSet.setFillEnabled(true);
			animSet.setFillAfter(true);

			ImageIcon.startAnimation(animSet);
		}

		// Of the three passes, pass 0 calls updateTileAlpha(96, 1.0F), pass 1 calls it for 101 and
		// 105, and pass 2 calls nothing.
		int i = 0;
		while (i < 3) {
			if (i == 0)
				activity.updateTileAlpha(96, 1.0F);
			if (i == 1)
				activity.updateTileAlpha(101, 1.0F);
			if (i == 1)
				activity.updateTileAlpha(105, 1.0F);
			++i;
		}
	}
}
