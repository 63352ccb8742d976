/*
 * Main-thread side of the loading flow: message 123 copies the activity's pendingCount into the
 * progress bar, and message 1000 cancels the timer, clears the falling views' bitmaps, empties the
 * root layout and opens ShowTimeActivity with a fade.
 */
package com.lorlenor.tiles.game;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class LoadingMessageHandler extends Handler {
  
  private LoadingActivity activity;

  LoadingMessageHandler(LoadingActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void handleMessage(Message msg) {
    if(msg.what == 123)
    	activity.progressBar.setProgress(activity.pendingCount);
    if(msg.what == 1000) {
    	if(activity.timer != null)
    		activity.timer.cancel();
    	for(int i = 0; i < activity.fallingViews.size(); ++i) {
    		((GameTile) activity.fallingViews.get(i)).setImageBitmap(null);
    	}
	    System.gc();
	    activity.rootLayout.removeAllViews();
	    // The loading flag is cleared before launching, so a repeated 1000 message starts
	    // ShowTimeActivity at most once.
	    if(activity.loading) {
		    activity.loading = false;
		    Intent intentt = new Intent(activity, ShowTimeActivity.class);
		    activity.startActivity(intentt);
		    activity.overridePendingTransition(R.anim.alphain,R.anim.alphaout);
	    }
    }
    super.handleMessage(msg);
  }
}
