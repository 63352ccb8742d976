/*
 * Listens to one GameTile's animation and, on the first end callback only, posts that tile to the
 * activity's scoreHandler after 100 ms. The ended flag makes any later end callbacks do nothing.
 */
package com.lorlenor.tiles.game;

import android.os.Message;
import android.view.animation.Animation;

final class TileAnimationListener implements Animation.AnimationListener {
    private Acclerator_FulledSYNCActivity activity;
    private GameTile tile;
    private boolean ended;

    TileAnimationListener(Acclerator_FulledSYNCActivity activity, GameTile tile) {
        this.activity = activity;
        this.tile = tile;
        this.ended = false;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        if (!this.ended) {
            this.ended = true;
            Message message = new Message();
            message.obj = this.tile;
            this.activity.scoreHandler.sendMessageDelayed(message, 100L);
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
