package com.lorlenor.tiles.game;

import android.view.animation.Animation;
import android.widget.FrameLayout;

/**
 * Ends the fall of a held-pair tile. It moves the oldest pending tile to speedMode and always
 * files it in doneTiles.
 */
final class TileMissEndListener implements Animation.AnimationListener {
    
    private TileSpawnHandler owner;
    private boolean finished;
	
    TileMissEndListener(TileSpawnHandler s) {
        owner = s;
        finished = false;
    }
    
    @Override
    public final void onAnimationStart(Animation arg0){}
	
    @Override
    public final void onAnimationRepeat(Animation arg0) {}

    @Override
    public final void onAnimationEnd(Animation arg0) {
        // Each listener serves one tile; this keeps a repeated end callback from moving a second
        // tile.
        if(!finished) {
            finished  =  true;
            if(owner.activity.pendingTiles.size()>0){
                //remove the finished tile
                GameTile tile = owner.activity.pendingTiles.get(0);
                // Clears the fill-after animation before setting the margin, so the layout
                // position matches what was drawn.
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
                
                //add to done tiles
                synchronized(owner.activity.tiles){
                    owner.activity.tiles.add(tile);
                }
                
                //remove from current pending tiles list
                synchronized(owner.activity.pendingTiles){
                    // Removed from pending only after it has been added to doneTiles.
                    owner.activity.pendingTiles.remove(tile);
                }
            }
        }
    }
    
}
