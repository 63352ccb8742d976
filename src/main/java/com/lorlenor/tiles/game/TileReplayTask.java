/*
 * Shows remainingTiles in comboView and starts the activity's shared zoomSet on the tile. After
 * fadeDuration ms it sends the tile to soundHandler as message 0.
 */
package com.lorlenor.tiles.game;

import android.os.Message;

final class TileReplayTask implements Runnable {

    private SYNCActivity activity;
    private GameTile tile;

    TileReplayTask(SYNCActivity activity, GameTile tile) {
        this.activity = activity;
        this.tile = tile;
    }

    @Override
    public final void run() {
        activity.comboView.setText(String.valueOf(activity.remainingTiles));
        // zoomSet is a single instance held by the activity, so every tile started with it shares
        // the same animation object.
        tile.startAnimation(activity.zoomSet);
        Message msg = new Message();
        msg.obj = tile;
        activity.soundHandler.sendMessageDelayed(msg,
                activity.fadeDuration);
    }
}
