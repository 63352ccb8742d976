/*
 * Ends the round on one tile: it updates speedText with remaining, flashes the tile between full
 * and half alpha 11 times over about 1.1 s, stops running, and sends what 0 to gameOverHandler
 * after 1.5 s.
 */
package com.lorlenor.tiles.game;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;

final class TileFadeRunnable implements Runnable {
    private Acclerator_FulledSYNCActivity activity;
    private GameTile tile;

    TileFadeRunnable(Acclerator_FulledSYNCActivity activity, GameTile tile) {
        this.activity = activity;
        this.tile = tile;
    }

    @Override
    public final void run() {
        this.activity.speedText.setText(String.valueOf(this.activity.remaining));
        Animation flashAnim = new AlphaAnimation(1.0F, 0.5F);
        flashAnim.setDuration(100L);
        flashAnim.setRepeatCount(10);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new LinearInterpolator());
        animationSet.setFillEnabled(true);
        // Fill-after leaves the tile at half alpha after the flash instead of restoring full
        // alpha.
        animationSet.setFillAfter(true);
        animationSet.addAnimation(flashAnim);
        tile.startAnimation(animationSet);
        this.activity.running = false;
        this.activity.gameOverHandler.sendEmptyMessageDelayed(0, 1500L);
    }
}
