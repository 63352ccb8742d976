/*
 * While the game runs, sets the progress bar to sLevelCount and then removes and re-adds every
 * tile of both lanes with its own layout params. Each lane's list is locked while it is walked.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;

import java.util.List;

final class LayoutRefreshHandler2 extends Handler {
    private AccleratorSYNCActivity activity;
    LayoutRefreshHandler2(AccleratorSYNCActivity syncActivity){
        activity = syncActivity;
    }

    @Override
    public void handleMessage(Message msg){
        super.handleMessage(msg);
        // Messages arriving while running is false change nothing.
        if(activity.running){
            activity.progressBar.setProgress(AccleratorSYNCActivity.sLevelCount);
            // Mutex
            synchronized(activity.leftLaneTiles){
                // Other threads that lock the same list cannot change it mid-loop. Re-adding
                // without an index puts the tile last in the layout's child order. Its top margin
                // is kept.
                for(GameTile tile : (List<GameTile>) activity.leftLaneTiles){
                    activity.gameLayout.removeView(tile);
                    FrameLayout.LayoutParams parameter = (FrameLayout.LayoutParams) tile.getLayoutParams();
                    parameter.topMargin = parameter.topMargin;
                    activity.gameLayout.addView(tile, parameter);
                }
            }
            // Mutex
            synchronized(activity.rightLaneTiles){
                for(GameTile tile : (List<GameTile>) activity.rightLaneTiles){
                    FrameLayout.LayoutParams parameter = (FrameLayout.LayoutParams) tile.getLayoutParams();
                    parameter.topMargin = parameter.topMargin;
                    activity.gameLayout.removeView(tile);
                    activity.gameLayout.addView(tile, parameter);
                }
            }
        }
    }
}
