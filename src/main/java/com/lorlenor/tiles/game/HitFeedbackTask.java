/*
 * Shows remainingTiles in comboView. It then starts one linear AnimationSet on muteButton and
 * comboView, blinking from full to half opacity in 100 ms with 10 repeats, and vibrates for 200
 * ms.
 */
package com.lorlenor.tiles.game;

import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;

final class HitFeedbackTask implements Runnable {

    private SYNCActivity activity;

    HitFeedbackTask(SYNCActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void run() {
        activity.comboView.setText(String.valueOf(activity.remainingTiles));
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.5f);
        alphaAnimation.setDuration(100);
        alphaAnimation.setRepeatCount(10);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new LinearInterpolator());
        animationSet.setFillEnabled(true);
        // With fill enabled, fillBefore applies the start opacity before the set begins. fillAfter
        // is not set, so the views return to full opacity when it ends.
        animationSet.setFillBefore(true);
        animationSet.addAnimation(alphaAnimation);
        activity.muteButton.startAnimation(animationSet);
        activity.comboView.startAnimation(animationSet);
        activity.vibrator.vibrate(200);
    }
}
