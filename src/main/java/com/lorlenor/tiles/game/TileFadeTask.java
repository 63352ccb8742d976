/*
 * Ends the game on one tile. It shows remainingTiles and blinks the tile from full to half opacity
 * in 100 ms with 10 repeats, keeping the final state through fillAfter. It then clears isRunning
 * and queues message 0 to endHandler after 1500 ms.
 */
package com.lorlenor.tiles.game;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;

final class TileFadeTask implements Runnable {

    private SYNCActivity activity;
    private GameTile tile;

    TileFadeTask(SYNCActivity activity, GameTile tile) {
        this.activity = activity;
        this.tile = tile;
    }


    @Override
    public final void run() {
        activity.comboView.setText(String.valueOf(activity.remainingTiles));
        Animation alphaAnimation = new AlphaAnimation(1f, 0.5f);
        alphaAnimation.setDuration(100);
        alphaAnimation.setRepeatCount(10);
        AnimationSet animation = new AnimationSet(true);
        animation.setInterpolator(new LinearInterpolator());
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        animation.addAnimation(alphaAnimation);
        tile.startAnimation(animation);
        // With isRunning cleared, the loop and handlers that check it stop their work during the
        // 1.5 s before endHandler receives its message.
        activity.isRunning = false;
        activity.endHandler.sendEmptyMessageDelayed(0, 1500);
    }
}
