package com.lorlenor.tiles.game;

import android.view.View;

/**
 * Shows one more of the 20 speed icons at each speed step of the game loop. hitCount is the
 * number of steps taken, so step 1 shows icon 0.
 */
final class SpeedStepRunnable implements Runnable
{
  private AccelGameLoopRunnable loop;

  SpeedStepRunnable(AccelGameLoopRunnable paramAccelGameLoopRunnable)
  {
    this.loop = paramAccelGameLoopRunnable;
  }

  public final void run()
  {
    ((View) this.loop.activity.tileViews.get(this.loop.activity.hitCount - 1)).setVisibility(View.VISIBLE);
  }
}
