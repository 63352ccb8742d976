/*
 * Flies a tile toward the next slot in a row of cleared tiles while shrinking it to half size,
 * then records it in rowsCleared.
 */
package com.lorlenor.tiles.game;

import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

final class SlideTileAltRunnable implements Runnable {
    private ScaleActivity activity;
    private GameTile tile;
    private FrameLayout.LayoutParams params;

    SlideTileAltRunnable(ScaleActivity activity, GameTile tile, FrameLayout.LayoutParams params) {
        this.activity = activity;
        this.tile = tile;
        this.params = params;
    }

    @Override
    public final void run() {
        // Clearing first drops any running animation, so the new deltas start from the tile's
        // laid-out position.
        this.tile.clearAnimation();
        // The deltas use rowsCleared.size() from before the add below. Example: with rowY 100, 2
        // cleared, leftMargin 50 and topMargin 300, x = 2*(-50+200-50) = 200 and y =
        // 2*(-50+100-300) = -500.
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
        this.activity.rowsCleared.add(this.tile);
    }
}
