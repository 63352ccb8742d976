/*
 * Handles effect messages on its looper. A message with what 1 scales its ImageView up to 120%
 * around the view's center and keeps it enlarged. Every message, whatever its what value, then
 * animates three lane indicators.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

final class ScaleEffectHandler extends Handler {
    
    private Acclerator_FulledSYNCActivity activity;
    ScaleEffectHandler(Acclerator_FulledSYNCActivity a) {
        super();
        activity = a;
    }
   
    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        
        // Other what values skip the scaling and go straight to the indicator loop.
        if(msg.what==1){//scale animation
            //get the view to scale
            ImageView targetView = (ImageView)msg.obj;
        
            //create a scale animation
            ScaleAnimation scaleAnim = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, 
                Animation.RELATIVE_TO_SELF, 0.5f, 
                Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnim.setDuration(100);
		
            //set its attributes
            AnimationSet scaleSet = new AnimationSet(true);
            scaleSet.addAnimation(scaleAnim);
            scaleSet.setFillEnabled(true);
            // Fill after keeps the 1.2 scale once the 100 ms ends, until another animation
            // replaces it on the view.
            scaleSet.setFillAfter(true);
		
            //start the animation
            targetView.startAnimation(scaleSet);
        }
        
        // Only i values 0 and 1 match: pass 0 animates indicator 96, pass 1 animates both 101 and
        // 105, and pass 2 does nothing.
        for(int i = 0; i<3; i++){
            //animate lane indicators
            if(i==0)
                activity.animateLaneIndicator(96, 1.0f);

                        
            if(i==1)
                activity.animateLaneIndicator(101, 1.0f);
                

            if(i==1)
                activity.animateLaneIndicator(105, 1.0f);
                
        }
        
    }
	
    
}
