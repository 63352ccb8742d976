/*
 * Handles a hit message. For what 1 it enlarges the ImageView in obj by 20% and holds it there. In
 * every case it calls setNoteVolume on fixed note ids at volume 1.0.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

final class ScaleHitHandler extends Handler
{
  private AccleratorSYNCActivity activity;

  ScaleHitHandler(AccleratorSYNCActivity paramAccleratorSYNCActivity)
  {
    this.activity = paramAccleratorSYNCActivity;
  }

  public final void handleMessage(Message paramMessage)
  {
    super.handleMessage(paramMessage);
    if (paramMessage.what == 1)
    {
      ImageView localImageView = (ImageView)paramMessage.obj;
      // Pivot type 1 is Animation.RELATIVE_TO_SELF, so 0.5 scales about the view's centre.
      // Fill-after keeps the view at 1.2x after the 100 ms animation.
      Animation localAnimation = new ScaleAnimation(1.0F, 1.2F, 1.0F, 1.2F, 1, 0.5F, 1, 0.5F);
      localAnimation.setDuration(100L);
      AnimationSet localAnimationSet = new AnimationSet(true);
      localAnimationSet.addAnimation(localAnimation);
      localAnimationSet.setFillEnabled(true);
      localAnimationSet.setFillAfter(true);
      localImageView.startAnimation(localAnimationSet);
    }
    // Pass i 0 calls note 96, and pass i 1 calls both 101 and 105. Pass i 2 matches no branch, so
    // each message makes three calls.
    for (int i = 0; i< 3; i++){
      if (i==0) {      this.activity.setNoteVolume(96, 1.0F);
      }
      if (i==1) {      this.activity.setNoteVolume(101, 1.0F);
      }
      if (i==1) {      this.activity.setNoteVolume(105, 1.0F);
    }}
  }
}
