/*
 * Advances a tile by one frame per message. Each message sets the tile's background to the
 * pendingMisses entry at its hitCount, then increments that count. At count 5 the tile is removed
 * instead.
 */
package com.lorlenor.tiles.game;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

final class FrameAnimHandler extends Handler
{
  private AccleratorSYNCActivity activity;

  FrameAnimHandler(AccleratorSYNCActivity paramAccleratorSYNCActivity)
  {
    this.activity = paramAccleratorSYNCActivity;
  }

  public final void handleMessage(Message paramMessage)
  {
    super.handleMessage(paramMessage);
    GameTile localGameTile = (GameTile)paramMessage.obj;
    // Counts 0 to 4 each show a frame, and the sixth message removes the view.
    if (localGameTile.hitCount == 5)
    {
      this.activity.gameLayout.removeView(localGameTile);
      return;
    }
    this.activity.setViewBackground(localGameTile, (Drawable)MyiApplication.pendingMisses.get(localGameTile.hitCount++));
  }
}
