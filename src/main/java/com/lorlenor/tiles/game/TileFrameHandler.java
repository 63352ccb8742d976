package com.lorlenor.tiles.game;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

/**
 * Steps a tile through its frames, one message per frame. obj must be the GameTile, and hitCount
 * serves as the frame index.
 */
final class TileFrameHandler extends Handler {
      
    private Acclerator_FulledSYNCActivity activity;

    TileFrameHandler(Acclerator_FulledSYNCActivity a) {
        super();
        activity = a;
    }
    
    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        
        //get the tile
        GameTile passedTile = (GameTile)msg.obj;
        
        //if all animation frames have been played, remove from display
        if(passedTile.hitCount==5){
            //remove from layout
            activity.root.removeView(passedTile);
        }
        else{//otherwise get the next frame
            // Shows the frame at hitCount, then advances it. Once hitCount reaches 5, the next
            // message removes the tile instead.
            activity.setTileDrawable(passedTile, (Drawable) MyiApplication.pendingMisses.get(passedTile.hitCount++));
        }
    }
}
