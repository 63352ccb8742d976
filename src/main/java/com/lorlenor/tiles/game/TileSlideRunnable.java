/*
 * Plays the game-over effect on one tile. It updates speedText, flashes the tile between full and
 * half alpha, and adds a 500 ms upward slide for tiles taller than twice detectionRange. It then
 * stops running and posts what 0 to gameOverHandler after 1.5 s.
 */
package com.lorlenor.tiles.game;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

final class TileSlideRunnable implements Runnable {
    private Acclerator_FulledSYNCActivity activity;
    private GameTile tile;

    TileSlideRunnable(Acclerator_FulledSYNCActivity activity, GameTile tile) {
        this.activity = activity;
        this.tile = tile;
    }

    @Override
    public final void run() {
        this.activity.speedText.setText(String.valueOf(this.activity.remaining));
        Animation slideAnim = null;
        // Example: height 250 with detectionRange 100 exceeds 200, so the tile slides up 150 px;
        // height 200 does not, and the tile only flashes.
        if (tile.getHeight() > this.activity.detectionRange * 2.0) {
            slideAnim = new TranslateAnimation(0.0F, 0.0F, 0.0F, (float) (-tile.getHeight() + activity.detectionRange));
            slideAnim.setDuration(500L);
        }

        Animation nowTileAnim = new AlphaAnimation(1.0F, 0.5F);
        nowTileAnim.setDuration(100L);
        nowTileAnim.setRepeatCount(10);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new LinearInterpolator());
        animationSet.setFillEnabled(true);
        animationSet.setFillAfter(true);
        // The same test is repeated so that slideAnim, which stays null for short tiles, is added
        // only when it was built.
        if (tile.getHeight() > activity.detectionRange * 2.0) {
            animationSet.addAnimation(slideAnim);
        }

        animationSet.addAnimation(nowTileAnim);
        tile.startAnimation(animationSet);
        activity.running = false;
        activity.gameOverHandler.sendEmptyMessageDelayed(0, 1500L);
    }
}
