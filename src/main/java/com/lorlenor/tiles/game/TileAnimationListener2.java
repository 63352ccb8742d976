/*
 * When a tile's animation ends, posts that tile to gameOverHandler after 100 ms. The done flag
 * allows this at most once per listener, even if onAnimationEnd is delivered again. The message
 * carries the tile in obj, the form TileRemovalHandler reads.
 */
package com.lorlenor.tiles.game;

import android.os.Message;
import android.view.animation.Animation;

final class TileAnimationListener2 implements Animation.AnimationListener {
    private GameTile tile;
    private TwoRowSYNCActivity activity;
    private boolean done;

    TileAnimationListener2(TwoRowSYNCActivity activity, GameTile gameTile) {
        this.activity = activity;
        this.tile = gameTile;
        this.done = false;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        if(!this.done) {
            this.done = true;
            Message message = new Message();
            message.obj = this.tile;
            this.activity.gameOverHandler.sendMessageDelayed(message, 100L);
        }

    }
}
