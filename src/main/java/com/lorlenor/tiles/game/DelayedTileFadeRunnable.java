/*
 * Shows the lives left in the speed text and starts the shared fadeAnimSet on one tile. It then
 * hands that tile to timerHandler after noteDurationMs.
 */
package com.lorlenor.tiles.game;

import android.os.Message;

final class DelayedTileFadeRunnable implements Runnable
{
  private AccleratorSYNCActivity activity;
  private GameTile tile;

  DelayedTileFadeRunnable(AccleratorSYNCActivity paramAccleratorSYNCActivity, GameTile paramGameTile)
  {
    this.activity = paramAccleratorSYNCActivity;
    this.tile = paramGameTile;
  }

  public final void run()
  {
    this.activity.speedText.setText(String.valueOf(this.activity.livesLeft));
    this.tile.startAnimation(this.activity.fadeAnimSet);
    // Only obj is set, so what stays 0.
    Message localMessage = new Message();
    localMessage.obj = this.tile;
    this.activity.timerHandler.sendMessageDelayed(localMessage, this.activity.noteDurationMs);
  }
}
