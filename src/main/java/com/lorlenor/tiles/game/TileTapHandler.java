/*
 * Plays the end-of-game effect for the tile in msg.obj. It refreshes the score label, flashes the
 * tile, slides tall tiles up, flashes the header icon and vibrates. It then clears running and
 * asks gameOverHandler to handle message 0 after 1500 ms.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

final class TileTapHandler extends Handler {
    
    private Acclerator_FulledSYNCActivity activity;


    TileTapHandler(Acclerator_FulledSYNCActivity s) {
        super();
        activity = s;
    }
    
    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        
        //get tile passed in
        GameTile passedTile = (GameTile)msg.obj;
        
        //update score
        activity.scoreText.setText(String.valueOf(activity.score));
        
        //animate the tile
        TranslateAnimation downMove = null;
        // Only tiles taller than twice detectionRange slide, moving up by their height minus
        // detectionRange over 500 ms; for example, detectionRange 100 and height 350 move up 250
        // px.
        if(passedTile.getHeight()>activity.detectionRange*2.0){
            downMove = new TranslateAnimation(0, 0, 0, (float) (-passedTile.getHeight()+activity.detectionRange));
            downMove.setDuration(500);
        }
        
        //alpha animation
        AlphaAnimation flashAnim = new AlphaAnimation(1f, 0.5f);
        flashAnim.setDuration(100);
        // Ten repeats give eleven 100 ms fades, about 1.1 s, which ends before the 1500 ms
        // game-over message.
        flashAnim.setRepeatCount(10);
        
        //create the animation set
        AnimationSet fadeSet = new AnimationSet(true);
        fadeSet.setInterpolator(new LinearInterpolator());
        fadeSet.setFillEnabled(true);
        fadeSet.setFillAfter(true);
        
        // Uses the same height test as above, so downMove is added only when it was created.
        if(passedTile.getHeight()>activity.detectionRange*2.0)
            fadeSet.addAnimation(downMove);
        
        fadeSet.addAnimation(flashAnim);
        
        //initiate the tap animation
        activity.headerIcon.startAnimation(flashAnim);
        
        //vibrate
        activity.vibrator.vibrate(200);
        

        passedTile.startAnimation(fadeSet);
        //disable input and schedule the reset
        activity.running = false;
        // Clearing running first means the game stops taking input during the 1500 ms before the
        // game-over message.
        activity.gameOverHandler.sendEmptyMessageDelayed(0, 1500);
    }
   
    
}
