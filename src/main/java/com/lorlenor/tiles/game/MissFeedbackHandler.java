/*
 * Plays the miss feedback for the GameTile in msg.obj: shows remainingTiles in the combo view,
 * slides a tall tile back up, blinks the mute button, vibrates, stops the run and asks endHandler
 * to end the game 1500 ms later.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

final class MissFeedbackHandler extends Handler {

	private SYNCActivity activity;
	
	MissFeedbackHandler(SYNCActivity activity)
	{
		this.activity = activity;
	}
	
	public final void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		GameTile tile = (GameTile)msg.obj;
		
		activity.comboView.setText(String.valueOf(activity.remainingTiles));
		
		Animation tileAnimation = null;
		// Only tiles taller than two units move, by all but one unit of their height; unitSize 100
		// and height 300 give a shift of -200.
		if(tile.getHeight()>activity.unitSize*2.0) {
			tileAnimation = new TranslateAnimation(0, 0, 0, (float) (-tile.getHeight()+activity.unitSize));	
			
			tileAnimation.setDuration(500);
		}
		
		Animation buttonAnimation = new AlphaAnimation(1, 0.5f);
		buttonAnimation.setDuration(100);
		// Ten repeats mean eleven 100 ms fades, about 1.1 seconds, which finish before endHandler
		// fires.
		buttonAnimation.setRepeatCount(10);
		
		AnimationSet tileFall = new AnimationSet(true);
		tileFall.setInterpolator(new LinearInterpolator());
		tileFall.setFillEnabled(true);
		tileFall.setFillAfter(true);
		
		if(tile.getHeight()>activity.unitSize*2.0) {
			tileFall.addAnimation(tileAnimation);
		}
		tileFall.addAnimation(buttonAnimation);
		activity.muteButton.startAnimation(buttonAnimation);
		activity.vibrator.vibrate(200);
		tile.startAnimation(tileFall);		
		
		activity.isRunning = false;
		
		activity.endHandler.sendEmptyMessageDelayed(0, 1500);
	}
	
}
