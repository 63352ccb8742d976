/*
 * Plays the game-over effect on one tile and stops the game. The tile blinks from full to half
 * opacity in 100 ms with 10 repeats, and a tile taller than two unitSize also slides up by its
 * height minus unitSize over 500 ms. isRunning is then cleared and endHandler receives message 0
 * after 1500 ms.
 */
package com.lorlenor.tiles.game;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

final class TileShowAnimationTask implements Runnable {

    private SYNCActivity activity;
    private GameTile tile;

    TileShowAnimationTask(SYNCActivity activity, GameTile tile) {
        this.activity = activity;
        this.tile = tile;
    }


    @Override
    public final void run() {
        activity.comboView.setText(String.valueOf(activity.remainingTiles));
        TranslateAnimation translateAnim = null;
        // Example: height 350 and unitSize 100 pass the test, since 350 > 200, and give a y shift
        // of -250.
        if (tile.getHeight() > activity.unitSize * 2) {
            translateAnim = new TranslateAnimation(0, 0, 0,
                    (float) (-tile.getHeight() + activity.unitSize));
            translateAnim.setDuration(500);
        }
        Animation alphaAnimation = new AlphaAnimation(1f, 0.5f);
        alphaAnimation.setDuration(100);
        alphaAnimation.setRepeatCount(10);
        AnimationSet animation = new AnimationSet(true);
        animation.setInterpolator(new LinearInterpolator());
        animation.setFillEnabled(true);
        // fillAfter keeps the tile at half opacity, and shifted if it slid, after the set ends.
        animation.setFillAfter(true);
        // This repeats the height test above, so a null translateAnim is never added.
        if (tile.getHeight() > activity.unitSize * 2) {
            animation.addAnimation(translateAnim);
        }
        animation.addAnimation(alphaAnimation);
        tile.startAnimation(animation);
        activity.isRunning = false;
        activity.endHandler.sendEmptyMessageDelayed(0, 1500);
    }
}
