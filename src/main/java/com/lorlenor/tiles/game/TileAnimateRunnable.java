/*
 * Shows the lives left and starts the shared fadeAnimSet on a tile. It then hands the tile to
 * timerHandler in a what-0 message after noteDurationMs.
 */
package com.lorlenor.tiles.game;

import android.os.Message;

final class TileAnimateRunnable implements Runnable
{
  private AccleratorSYNCActivity activity;
  private GameTile tile;

  TileAnimateRunnable(AccleratorSYNCActivity paramAccleratorSYNCActivity, GameTile paramGameTile)
  {
    this.activity = paramAccleratorSYNCActivity;
    this.tile = paramGameTile;
  }

  public final void run()
  {
    this.activity.speedText.setText(String.valueOf(this.activity.livesLeft));
    // fadeAnimSet lives on the activity, so every tile started here runs the same animation
    // object.
    this.tile.startAnimation(this.activity.fadeAnimSet);
    Message localMessage = new Message();
    localMessage.obj = this.tile;
    this.activity.timerHandler.sendMessageDelayed(localMessage, this.activity.noteDurationMs);
  }
}
