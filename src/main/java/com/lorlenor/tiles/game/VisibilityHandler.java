package com.lorlenor.tiles.game;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Shows tiles and sets progress. For msg.what 0 and 1, msg.obj must be a GameTile whose background
 * (0) or drawable (1) is an AnimationDrawable, or the cast throws.
 */
final class VisibilityHandler extends Handler {

	private SYNCActivity activity;
	
	VisibilityHandler(SYNCActivity activity)
	{
		this.activity = activity;
	}
	
	public final void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		
		if(msg.what == 0)
		{
			GameTile e = (GameTile)msg.obj;
			e.setVisibility(View.VISIBLE);
			((AnimationDrawable)e.getBackground()).start();
		}
		if(msg.what == 1)
		{
			GameTile e = (GameTile)msg.obj;
			e.setVisibility(View.VISIBLE);
			((AnimationDrawable)e.getDrawable()).start();
		}
		if(msg.what==4){
			View view=(View)msg.obj;
			view.setVisibility(View.VISIBLE);
		}
		// what 0 sets progress 2, 1 sets 5, 2 sets 6, and 3 sets 7. what 4 only shows the view.
		if(msg.what==0)
		{
			activity.setTileProgress(2,1.0f);
		}
		if(msg.what==1)
			activity.setTileProgress(5,1.0f);
		if(msg.what==2)
		{
			activity.setTileProgress(6,1.0f);
		}
		if(msg.what==3)
		{
			activity.setTileProgress(7,1.0f);
		}
	}
	
}
