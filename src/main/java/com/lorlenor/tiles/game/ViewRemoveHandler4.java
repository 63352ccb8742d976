/*
 * Takes a view from a message's obj. It clears the view's animation, removes the view from the
 * game layout and destroys its drawing cache.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class ViewRemoveHandler4 extends Handler
{
  private AccleratorSYNCActivity activity;

  ViewRemoveHandler4(AccleratorSYNCActivity paramAccleratorSYNCActivity)
  {
    this.activity = paramAccleratorSYNCActivity;
  }

  public final void handleMessage(Message paramMessage)
  {
    // The animation is cleared before removal. Otherwise a running animation could keep the
    // removed view drawn until it ends.
    super.handleMessage(paramMessage);
    ((View)paramMessage.obj).clearAnimation();
    this.activity.gameLayout.removeView((View)paramMessage.obj);
    ((View)paramMessage.obj).destroyDrawingCache();
  }
}
