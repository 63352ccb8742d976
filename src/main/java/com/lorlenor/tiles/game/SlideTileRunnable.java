/*
 * Moves a tile toward slot rowsCleared.size() of the cleared row over 500 ms, halving it about its
 * centre, and keeps the end state through fillAfter.
 */
package com.lorlenor.tiles.game;

import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

final class SlideTileRunnable implements Runnable {
    private ScaleActivity activity;
    private GameTile tile;
    private FrameLayout.LayoutParams params;

    SlideTileRunnable(ScaleActivity activity, GameTile tile, FrameLayout.LayoutParams params) {
        this.activity = activity;
        this.tile = tile;
        this.params = params;
    }

    @Override
    public final void run() {
        // Any earlier animation is stopped so that it cannot mix with this one.
        this.tile.clearAnimation();
        // Example: rowY 40, 3 cleared, leftMargin 20 and topMargin 100 gives x = 2*(-20+120-20) =
        // 160 and y = 2*(-20+40-100) = -160.
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0F,
                2 * (-this.activity.rowY / 2 + this.activity.rowsCleared.size() * activity.rowY - this.params.leftMargin),
                0.0F, 2 * (-this.activity.rowY / 2 + this.activity.rowY - this.params.topMargin));
        translateAnimation.setDuration(500L);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0F, 0.5F, 1.0F, 0.5F, 1, 0.5F, 1, 0.5F);
        scaleAnimation.setDuration(500L);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setFillEnabled(true);
        animationSet.setFillAfter(true);
        this.tile.startAnimation(animationSet);
        // Adding after the deltas are computed means the next tile targets a slot one rowY further
        // along.
        this.activity.rowsCleared.add(this.tile);
    }
}
