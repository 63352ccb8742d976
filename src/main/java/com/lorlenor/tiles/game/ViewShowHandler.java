/*
 * Shows the view in msg.obj; for what 0 or 1 it also animates lane indicator 4 or 3, and any other
 * what value only shows the view.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class ViewShowHandler extends Handler {

    private Acclerator_FulledSYNCActivity activity;

     ViewShowHandler(Acclerator_FulledSYNCActivity a) {
        super();
        activity = a;
    }
    
    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        
        View thisTap = (View)msg.obj;
        
        thisTap.setVisibility(View.VISIBLE);
        
        if(msg.what == 0 )
            activity.animateLaneIndicator(4, 1.0f);
        
        if(msg.what == 1)
            activity.animateLaneIndicator(3, 1.0f);
    }
    
}
