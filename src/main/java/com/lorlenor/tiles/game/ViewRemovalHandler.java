/*
 * Clears the animation of the view carried in each message's obj, removes it from gameLayout, and
 * drops its drawing cache; the message's what is ignored.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class ViewRemovalHandler extends Handler {
	private TwoRowSYNCActivity activity;
	
	ViewRemovalHandler(TwoRowSYNCActivity paramSampleActivity) {
		this.activity = paramSampleActivity;
	}

	public final void handleMessage(Message paramMessage) {
		super.handleMessage(paramMessage);
		((View) paramMessage.obj).clearAnimation();
		activity.gameLayout.removeView((View) paramMessage.obj);
		((View) paramMessage.obj).destroyDrawingCache();
	}
}
