/*
 * Refreshes the score label from activity.score, detaches the given tile from the root layout and
 * frees the tile's drawing cache; it touches views, so it must run on the UI thread.
 */
package com.lorlenor.tiles.game;

final class RemoveTileRunnable implements Runnable {
    
    private Acclerator_FulledSYNCActivity activity;
     private GameTile tile;

    RemoveTileRunnable(Acclerator_FulledSYNCActivity activity, 
        GameTile t) {
        this.activity = activity;
        tile = t;
    }
    
    @Override
    public final void run() {
        //update score
        activity.scoreText.setText(String.valueOf(activity.score));
         //remove from layout
         activity.root.removeView(tile);
         tile.destroyDrawingCache();
 
    }
}
