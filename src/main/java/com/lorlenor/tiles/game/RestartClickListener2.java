/*
 * Ends a game session on click. It resets the static event and beat counters, removes overlay
 * views, and returns the song id and grade to the caller with result code 1. It then recycles
 * bitmaps, stops the game loop and closes the activity.
 */
package com.lorlenor.tiles.game;

import android.content.Intent;
import android.view.View;

public final class RestartClickListener2 implements View.OnClickListener {
    private Acclerator_FulledSYNCActivity activity;

    public RestartClickListener2(Acclerator_FulledSYNCActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(View v) {
        //reset streak
    	Acclerator_FulledSYNCActivity.eventIndex = 0;
        Acclerator_FulledSYNCActivity.beatIndex = 0;
        //remove added views from layout
        for(int i =0; i<activity.overlays.size(); i++){
            activity.root.removeView((View) activity.overlays.get(i));
        }
        activity.overlays.clear();
        
        //return the result to the caller
        Intent updateIntent = activity.getIntent();
        updateIntent.putExtra("id", activity.songId);
        updateIntent.putExtra("gread", activity.grade);
        // The result is set before finish so that the caller receives these extras.
        activity.setResult(1, updateIntent);
         
        //Recycle bitmaps
        for(int i=0; i<activity.bitmaps.size(); i++){
            // Null entries are skipped, and a bitmap that is already recycled is not recycled
            // again.
            if(activity.bitmaps.get(i)!=null)
                if(!activity.bitmaps.get(i).isRecycled()){
                activity.bitmaps.get(i).recycle();
            }
        }
        
        activity.lastBeatTime=0;
        activity.nowNanos = 0;
        
        //Release resources
        Acclerator_FulledSYNCActivity.stopActing(activity, false);
        
        activity.running = false;
        // running is cleared and the loop's queued callbacks are removed before gameLoop is
        // nulled, so no queued run of the loop is left waiting.
        activity.gameHandler.removeCallbacks(activity.gameLoop);
        activity.gameLoop = null;
        
        activity.root.removeAllViews();
        activity.onBackPressed();
        activity.finish();
        
        Runtime.getRuntime().gc();
    }
}
