/*
 * Stops play on one tile. It shows the lives left, blinks the tile, clears the activity's running
 * flag and sends levelEndHandler an empty message 0 after 1500 ms.
 */
package com.lorlenor.tiles.game;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;

final class FadeOutTileRunnable2 implements Runnable
{
  private AccleratorSYNCActivity activity;
  private GameTile tile;

  FadeOutTileRunnable2(AccleratorSYNCActivity paramAccleratorSYNCActivity, GameTile paramGameTile)
  {
    this.activity = paramAccleratorSYNCActivity;
    this.tile = paramGameTile;
  }

  public final void run()
  {
    this.activity.speedText.setText(String.valueOf(this.activity.livesLeft));
    Animation localAnimation = new AlphaAnimation(1.0F, 0.5F);
    localAnimation.setDuration(100L);
    localAnimation.setRepeatCount(10);
    // The set shares its linear interpolator with its child and fills after. The tile therefore
    // stays at half opacity once the eleven 100 ms fades end.
    AnimationSet localAnimationSet = new AnimationSet(true);
    localAnimationSet.setInterpolator(new LinearInterpolator());
    localAnimationSet.setFillEnabled(true);
    localAnimationSet.setFillAfter(true);
    localAnimationSet.addAnimation(localAnimation);
    this.tile.startAnimation(localAnimationSet);

    // running is cleared at once, so code that reads it sees play stopped during the 1.5 s before
    // levelEndHandler gets its message.
    this.activity.running=false;
    this.activity.levelEndHandler.sendEmptyMessageDelayed(0,1500L);
  }
}
