/*
 * Shows remaining in speedText, plays the shared expandAnim on its tile, and passes the tile as a
 * message obj to scoreHandler once fadeDuration milliseconds have passed.
 */
package com.lorlenor.tiles.game;

import android.os.Message;

final class TileRepeatRunnable implements Runnable {
    private Acclerator_FulledSYNCActivity activity;
    private GameTile tile;

    TileRepeatRunnable(Acclerator_FulledSYNCActivity activity, GameTile tile) {
        this.activity = activity;
        this.tile = tile;
    }

    @Override
    public final void run() {
        this.activity.speedText.setText(String.valueOf(this.activity.remaining));
        tile.startAnimation(activity.expandAnim);
        Message message = new Message();
        message.obj = tile;
        activity.scoreHandler.sendMessageDelayed(message, activity.fadeDuration);
    }
}
