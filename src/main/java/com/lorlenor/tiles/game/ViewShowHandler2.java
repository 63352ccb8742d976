/*
 * Shows the view in msg.obj, then sets tile progress 4 to 1.0 for what 0 or 3 for what 1; other
 * what values only show it.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class ViewShowHandler2 extends Handler {
	private SYNCActivity activity;

	ViewShowHandler2(SYNCActivity activity)
	{
		this.activity = activity;
	}
	
	public final void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		View e = (View)msg.obj;
		e.setVisibility(View.VISIBLE);
		if(msg.what==0)
		{
			activity.setTileProgress(4, 1.0f);			
		}
		if(msg.what==1)
		{
			activity.setTileProgress(3,1.0f);
		}
	}

	
	
}
