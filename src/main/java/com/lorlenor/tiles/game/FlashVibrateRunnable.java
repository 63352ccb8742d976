/*
 * Shows the lives left in the speed text, then blinks the sound icon and speed text together while
 * vibrating for 200 ms.
 */
package com.lorlenor.tiles.game;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;

final class FlashVibrateRunnable implements Runnable
{
  private AccleratorSYNCActivity activity;

  FlashVibrateRunnable(AccleratorSYNCActivity paramAccleratorSYNCActivity)
  {
    this.activity = paramAccleratorSYNCActivity;
  }

  public final void run()
  {
    this.activity.speedText.setText(String.valueOf(this.activity.livesLeft));
    Animation localAnimation = new AlphaAnimation(1.0F, 0.5F);
    localAnimation.setDuration(100L);
    localAnimation.setRepeatCount(10);
    // Unlike the fade-out tile runnable, this set fills before and not after. Both views therefore
    // return to full opacity when the roughly 1.1 s blink ends.
    AnimationSet localAnimationSet = new AnimationSet(true);

    localAnimationSet.setInterpolator(new LinearInterpolator());
    localAnimationSet.setFillEnabled(true);
    localAnimationSet.setFillBefore(true);
    localAnimationSet.addAnimation(localAnimation);

    this.activity.soundIcon.startAnimation(localAnimationSet);
    this.activity.speedText.startAnimation(localAnimationSet);
    this.activity.vibrator.vibrate(200L);
  }
}
