package com.lorlenor.tiles.game;

import android.view.animation.Animation;
import android.widget.FrameLayout;

/**
 * Ends one tile's fall. It acts on pendingTiles.get(0), the oldest pending tile, so tiles must
 * finish in the order they were added.
 */
final class TileSortEndListener implements Animation.AnimationListener {
    
    private TileSpawnHandler owner;
    private boolean finished;

    TileSortEndListener(TileSpawnHandler s) {
        owner = s;
        finished = false;
    }
	
    @Override
    public final void onAnimationStart(Animation arg0) {}
	
    @Override
    public final void onAnimationRepeat(Animation arg0) { }

    @Override
    public final void onAnimationEnd(Animation arg0) {
        // Each listener serves one tile; this keeps a repeated end callback from filing a second
        // tile.
        if(!finished ){
            finished  =  true;
            // With nothing pending there is nothing to move.
            if(owner.activity.pendingTiles.size()>0){
                //remove the finished tile
                GameTile tile = owner.activity.pendingTiles.get(0);
                // Clears the fill-after animation before setting the margin, so the tile is really
                // moved rather than only drawn at the bottom.
                tile.clearAnimation();
                FrameLayout.LayoutParams endLayout = (FrameLayout.LayoutParams)tile.getLayoutParams();
                
                //position tile at the end of its drop
                if(tile.holdCount==0)
                    endLayout.topMargin = owner.activity.speedMode;
                else{//held tile ends with its bottom edge at the limit
                    // For example, speedMode 216 and tile height 300 give a top margin of -84.
                    endLayout.topMargin = owner.activity.speedMode - tile.getHeight();
                    int holdTileHeight = tile.getHeight();
                }
                
                tile.setLayoutParams(endLayout);
                
                //check for certain tile types
                if(tile.hitsLeft == 10){
                    // hitsLeft 10 goes to doneTiles and 0 or 1 to releaseTiles. Any other value
                    // only leaves pendingTiles.
                    synchronized(owner.activity.tiles){
                        owner.activity.tiles.add(tile);
                    }//end synchronized
                }
                else if(tile.hitsLeft == 0 | tile.hitsLeft==1){
                    //add to release tiles
                        synchronized(owner.activity.fallingNotes){
                            owner.activity.fallingNotes.add(tile);
                        }
                }
                
                //remove from current pending tiles list
                synchronized(owner.activity.pendingTiles){
                    // Removed last, once the tile already sits in its new list.
                    owner.activity.pendingTiles.remove(tile);
                }
            }
        }
    }
    
    
}
