/*
 * Counts down to the next life on a background thread and reports to ActivityListview.uiHandler.
 * run loops while MyiApplication.lifeTimerRunning is set. Each time the whole seconds since
 * lifeTimerStartNanos pass lastSecond, it takes one second off secondsToNextLife. Messages use
 * what 0 for a new life count, 1 for the countdown text and 3 when lives pass four, at which point
 * the flag is cleared and the loop stops at its next check.
 */
package com.lorlenor.tiles.game;

import android.os.Bundle;
import android.os.Message;

final class GameTimer
  implements Runnable
{
  /**
   * Starts at 0, so the first decrement comes only once a full second has passed since the start
   * time.
   */
  private long lastSecond = 0L;

  @Override
  public final void run()
  {
    // 动态控制生命逻辑
    while (MyiApplication.lifeTimerRunning)
    {
      // lifeTimerStartNanos must hold a System.nanoTime() value, because the difference is divided by
      // 1e9 to get seconds.
      long second = (System.nanoTime() - MyiApplication.lifeTimerStartNanos) / 1000000000L;
      if (second > this.lastSecond)
      {
        lastSecond = second;
        MyiApplication.secondsToNextLife--;

          // From 0 the next second gives -1, so the counter resets to 300 and one life is added
          // before the countdown text is sent.
          if (MyiApplication.secondsToNextLife < 0){
          MyiApplication.secondsToNextLife = 300;
          MyiApplication.lives++;
          Message msg = new Message();
          msg.what = 0;
          Bundle bundle2 = new Bundle();
          bundle2.putInt("life_num", MyiApplication.lives);
          msg.setData(bundle2);
          ActivityListview.uiHandler.sendMessage(msg);
          }

        Message localMessage = new Message();
        localMessage.what = 1;
        Bundle localBundle = new Bundle();
        if (MyiApplication.lives <=4){
            localBundle.putString("time", MyiApplication.formatTime(MyiApplication.secondsToNextLife));
        }else {
            localBundle.putString("time", " ");
        }
        localMessage.setData(localBundle);
        ActivityListview.uiHandler.sendMessage(localMessage);
        if(MyiApplication.lives >4) {
          MyiApplication.lifeTimerRunning = false;
          Message localMessage2 = new Message();
          localMessage2.what = 3;
          ActivityListview.uiHandler.sendMessage(localMessage2);
        }
      }
    }
  }
}
