/*
 * Finishes the drop of a tile. On its first end callback it takes the oldest pending tile, pins
 * its top margin at speedMode and moves it from pendingTiles into tiles.
 */
package com.lorlenor.tiles.game;

import android.view.animation.Animation;
import android.widget.FrameLayout;

final class TileReleaseEndListener implements Animation.AnimationListener {
    
    private TileSpawnHandler owner;
    private boolean finished;

    TileReleaseEndListener(TileSpawnHandler s) {
        owner = s;
        finished = false;
    } 
    
    @Override
    public final void onAnimationStart(Animation arg0) {}
	
    @Override
    public final void onAnimationRepeat(Animation arg0) {}

    @Override
    public final void onAnimationEnd(Animation arg0) {
        // The finished flag lets the body run once per listener, even if onAnimationEnd fires
        // again.
        if(!finished ){
            finished  =  true;
            // The tile taken is the one at index 0, the earliest added that is still pending; with
            // no pending tile nothing happens.
            if(owner.activity.pendingTiles.size()>0){
                //remove the finished tile
                GameTile tile = owner.activity.pendingTiles.get(0);
                // Clearing the filled-after animation and then moving the margin to speedMode
                // turns the animated offset into a real layout position.
                tile.clearAnimation();
                FrameLayout.LayoutParams endLayout = (FrameLayout.LayoutParams)tile.getLayoutParams();
				
                //position at the end of its drop
                endLayout.topMargin = owner.activity.speedMode;
				
                tile.setLayoutParams(endLayout);
				
                //move from pending to done tiles
                synchronized(owner.activity.tiles){
                    // The tile is added to tiles before it leaves pendingTiles, and each list is
                    // changed under its own lock.
                    owner.activity.tiles.add(tile);
                }//end synchronized
                
                synchronized(owner.activity.pendingTiles){
                    owner.activity.pendingTiles.remove(tile);
                }//end synchronized
            }
        }
    }
}
