/*
 * On each run on the timer's thread, posts an empty message with what 0 to the activity's
 * tickHandler, moving the work onto that handler's thread.
 */
package com.lorlenor.tiles.game;

import java.util.TimerTask;

final class ProgressTimerTask extends TimerTask {

  private LoadingActivity activity;

  ProgressTimerTask(LoadingActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    activity.tickHandler.sendEmptyMessage(0);
  }
}
