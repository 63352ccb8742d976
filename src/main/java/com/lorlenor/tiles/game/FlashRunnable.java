/*
 * Builds one alpha animation that dims views from full to half opacity, starts it on the
 * activity's header icon and score text, then vibrates for 200 ms.
 */
package com.lorlenor.tiles.game;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

final class FlashRunnable implements Runnable {
   
    private Acclerator_FulledSYNCActivity activity;

    FlashRunnable(Acclerator_FulledSYNCActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void run() {
        Animation flashAnim = new AlphaAnimation(1f, 0.5f);
        flashAnim.setDuration(100);
        // Ten repeats mean eleven 100 ms plays, about 1.1 s of flashing.
        flashAnim.setRepeatCount(10);

        activity.headerIcon.startAnimation(flashAnim);
        activity.scoreText.startAnimation(flashAnim);
        activity.vibrator.vibrate(200);
    }
    
}
