/*
 * Shows a tap view and drives lane indicators by message type. For what 0 it shows a GameTile and
 * starts its background frame animation, and for what 1 it starts its image drawable instead; what
 * 4 only shows the view. Indicators 2, 5, 6 and 7 are animated for what 0, 1, 2 and 3.
 */
package com.lorlenor.tiles.game;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;

final class ViewStartHandler extends Handler {
    private Acclerator_FulledSYNCActivity activity;

    ViewStartHandler(Acclerator_FulledSYNCActivity a) {
        super();
        activity = a;
    }
    
    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        
        if(msg.what ==0){
        	GameTile thisTap = (GameTile)msg.obj;
            thisTap.setVisibility(View.VISIBLE);
            // The background must be an AnimationDrawable, or this cast throws.
            AnimationDrawable tapAnim = (AnimationDrawable)thisTap.getBackground();
            tapAnim.start();
        }
        if(msg.what ==1){
        	 GameTile thisTap = (GameTile)msg.obj;
             thisTap.setVisibility(View.VISIBLE);
             // For what 1 the frame animation is the tile's image drawable, not its background.
             AnimationDrawable tapAnim = (AnimationDrawable)thisTap.getDrawable();
             tapAnim.start();
        }
        else if(msg.what ==4){
            View thisTap = (View)msg.obj;
            
            thisTap.setVisibility(View.VISIBLE);
        }
        
        //activate corresponding lane indicators
        if(msg.what == 0)
            activity.animateLaneIndicator(2, 1.0f);
        
        if(msg.what == 1)
            activity.animateLaneIndicator(5, 1.0f);
        
        // What 2 and 3 only animate an indicator and never read msg.obj.
        if(msg.what == 2)
            activity.animateLaneIndicator(6, 1.0f);
        if(msg.what == 3)
            activity.animateLaneIndicator(7, 1.0f);
    }
    
}
