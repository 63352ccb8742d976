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
        this.activity.countText.setText(String.valueOf(this.activity.tilesRemaining));
        // Plays the shared tileAnim, then hands the tile to FrameHandler after delayMs.
        tile.startAnimation(activity.tileAnim);
        Message message = new Message();
        message.obj = tile;
        activity.FrameHandler.sendMessageDelayed(message, activity.delayMs);
    }
}
