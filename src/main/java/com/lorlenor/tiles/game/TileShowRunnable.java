/*
 * Refreshes the life count and starts the activity's shared endAnim on the tile. It then posts the
 * tile to gameOverHandler after animDuration ms, the same message form TileAnimationListener2
 * sends.
 */
package com.lorlenor.tiles.game;

import android.os.Message;

final class TileShowRunnable implements Runnable {
    private TwoRowSYNCActivity activity;
    private GameTile tile;

    TileShowRunnable(TwoRowSYNCActivity activity, GameTile gameTile) {
        this.activity = activity;
        this.tile = gameTile;
    }

    @Override
    public final void run() {
        this.activity.bpmView.setText(String.valueOf(this.activity.lifeCount));
        this.tile.startAnimation(this.activity.endAnim);
        Message message = new Message();
        message.obj = this.tile;
        this.activity.gameOverHandler.sendMessageDelayed(message, this.activity.animDuration);
    }
}
