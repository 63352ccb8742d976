/*
 * Plays the miss feedback: it refreshes speedText with the activity's remaining count, flashes
 * headerIcon and speedText with one shared animation set, and vibrates for 200 ms.
 */
package com.lorlenor.tiles.game;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;

final class ErrorFlashRunnable implements Runnable {
    private Acclerator_FulledSYNCActivity activity;

    ErrorFlashRunnable(Acclerator_FulledSYNCActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.speedText.setText(String.valueOf(this.activity.remaining));
        // Alpha 1.0 to 0.5 for 100 ms, repeated 10 times, gives 11 passes, or about 1.1 s of
        // flicker.
        Animation flashAnim = new AlphaAnimation(1.0F, 0.5F);
        flashAnim.setDuration(100L);
        flashAnim.setRepeatCount(10);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new LinearInterpolator());
        animationSet.setFillEnabled(true);
        // Fill-before applies the starting alpha of 1.0 before the set begins.
        animationSet.setFillBefore(true);
        animationSet.addAnimation(flashAnim);
        this.activity.headerIcon.startAnimation(animationSet);
        this.activity.speedText.startAnimation(animationSet);
        this.activity.vibrator.vibrate(200L);
    }
}
