/*
 * Takes a View from each message's obj and removes it from the activity's gameLayout, clearing its
 * animation first and its drawing cache after.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class ViewRemoveHandler2 extends Handler
{
  ViewRemoveHandler2(SYNCActivity paramSYNCActivity)
  {
    this.activity = paramSYNCActivity;
  }

  @Override
  public final void handleMessage(Message paramMessage)
  {
    super.handleMessage(paramMessage);
    ((View)paramMessage.obj).clearAnimation();
    // Every message sent here must carry a View in obj, or the cast throws.
    this.activity.gameLayout.removeView((View)paramMessage.obj);
    ((View)paramMessage.obj).destroyDrawingCache();
  }

  private SYNCActivity activity;
}
