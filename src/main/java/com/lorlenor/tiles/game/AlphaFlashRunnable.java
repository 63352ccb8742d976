/*
 * Fades the sound icon and speed text between full and half opacity while vibrating the device for
 * 200 ms.
 */
package com.lorlenor.tiles.game;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

final class AlphaFlashRunnable implements Runnable
{
  private AccleratorSYNCActivity activity;

  AlphaFlashRunnable(AccleratorSYNCActivity paramAccleratorSYNCActivity)
  {
    this.activity = paramAccleratorSYNCActivity;
  }

  public final void run()
  {
    // With a repeat count of 10, the 100 ms fade plays eleven times, about 1.1 s. Both views share
    // one animation object.
    Animation localAnimation = new AlphaAnimation(1.0F, 0.5F);
    localAnimation.setDuration(100L);
    localAnimation.setRepeatCount(10);
    this.activity.soundIcon.startAnimation(localAnimation);
    this.activity.speedText.startAnimation(localAnimation);
    this.activity.vibrator.vibrate(200L);
  }
}
