/*
 * Runs a tile's end-of-level animation and shows livesLeft in speedText. It then clears
 * activity.running and schedules message 0 on levelEndHandler 1500 ms later.
 */
package com.lorlenor.tiles.game;

import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

final class TileFadeAnimationTask implements Runnable{
    private AccleratorSYNCActivity activity;
    private GameTile tile;
    TileFadeAnimationTask(AccleratorSYNCActivity activity, GameTile tile) {
        this.activity = activity;
        this.tile = tile;
    }
    @Override
    public void run() {
        activity.speedText.setText(String.valueOf(activity.livesLeft));
        TranslateAnimation moveAnimation = null;
        // Only tiles taller than two units slide, moving up by their height minus one unit; height
        // 300 with unitHeight 100 slides up 200 px over 500 ms.
        if (tile.getHeight() > activity.unitHeight * 2.0) {
            moveAnimation = new TranslateAnimation(0, 0, 0, (float) (-tile.getHeight() + activity.unitHeight));
            moveAnimation.setDuration(500);
        }
        AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.5f);
        fadeAnimation.setDuration(100);
        // A repeat count of 10 plays the 100 ms fade 11 times.
        fadeAnimation.setRepeatCount(10);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new LinearInterpolator());
        animationSet.setFillEnabled(true);
        // Fill after keeps the tile at its final offset and alpha once the set ends.
        animationSet.setFillAfter(true);
        if (tile.getHeight() > activity.unitHeight * 2.0) {
            animationSet.addAnimation(moveAnimation);
        }
        animationSet.addAnimation(fadeAnimation);
        tile.startAnimation(animationSet);
        activity.running = false;
        activity.levelEndHandler.sendEmptyMessageDelayed(0, 1500);
    }
}
