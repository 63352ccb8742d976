/*
 * Plays blink feedback: one alpha animation runs on both muteButton and comboView, going from full
 * to half opacity in 100 ms with 10 repeats, and the device vibrates for 200 ms.
 */
package com.lorlenor.tiles.game;

import android.view.animation.AlphaAnimation;

final class FlashFeedbackTask implements Runnable {

    private SYNCActivity activity;

    FlashFeedbackTask(SYNCActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void run() {

        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.5f);
        alphaAnimation.setDuration(100);
        alphaAnimation.setRepeatCount(10);
        activity.muteButton.startAnimation(alphaAnimation);
        activity.comboView.startAnimation(alphaAnimation);
        activity.vibrator.vibrate(200);
    }
}
