/*
 * Plays the last-life animation on a tile and ends the game. It refreshes the life count in
 * bpmView, builds a blink plus an upward slide for tall tiles, stops running and sends endHandler
 * message 0 after 1500 ms. This matches the zero-life path in TileCollisionHandler's fallingNotes
 * loop.
 */
package com.lorlenor.tiles.game;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

final class TileFadeRunnable2 implements Runnable {
    private TwoRowSYNCActivity activity;
    private GameTile tile;

    TileFadeRunnable2(TwoRowSYNCActivity activity, GameTile gameTile) {
        this.activity = activity;
        this.tile = gameTile;
    }

    @Override
    public final void run() {
        this.activity.bpmView.setText(String.valueOf(this.activity.lifeCount));
        Animation slide = null;
        // Only tiles taller than two rows slide, by their height minus rowStep: height 300 with
        // rowStep 100 moves up 200 px over 500 ms.
        if((double)this.tile.getHeight() > this.activity.rowStep * 2.0D) {
            slide = new TranslateAnimation(0.0F, 0.0F, 0.0F, (float)(-this.tile.getHeight() + this.activity.rowStep));
            slide.setDuration(500L);
        }

        Animation blink = new AlphaAnimation(1.0F, 0.5F);
        blink.setDuration(100L);
        blink.setRepeatCount(10);
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new LinearInterpolator());
        set.setFillEnabled(true);
        set.setFillAfter(true);
        if((double)this.tile.getHeight() > this.activity.rowStep * 2.0D) {
            set.addAnimation(slide);
        }

        set.addAnimation(blink);
        this.tile.startAnimation(set);
        this.activity.running = false;
        this.activity.endHandler.sendEmptyMessageDelayed(0, 1500L);
    }
}
