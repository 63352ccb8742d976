/*
 * Dispatches messages on the owning activity's looper: what code 0 shows game over, code 1 shows
 * congratulations, and other codes do nothing beyond the base Handler.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;

final class AcceleratorSyncHandler extends Handler {
  
  private AccleratorSYNCActivity activity;
  
  AcceleratorSyncHandler(AccleratorSYNCActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void handleMessage(Message msg) {
  	  super.handleMessage(msg);
  	  if(msg.what == 0)
  	  {
  		activity.showGameOver(); 
  	  }
  	  // These are separate ifs, but a message carries one what code, so at most one branch runs.
  	  if (msg.what == 1) {
  	    AccleratorSYNCActivity.showCongratulations(activity);
    	}
  }
}
