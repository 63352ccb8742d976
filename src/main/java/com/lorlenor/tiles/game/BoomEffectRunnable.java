/*
 * Plays a bonus hit. It marks tileA with the pressed-score drawable, adds 4 to the score, shows
 * "+4" in bestText and counts the tap. It then lays a tile playing the boom frame animation over
 * the hit position. That tile goes to timerHandler in a what-0 message 540 ms later, and tileA
 * starts introAnimSet last.
 */
package com.lorlenor.tiles.game;

import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.widget.FrameLayout;

final class BoomEffectRunnable implements Runnable
{
  private AccleratorSYNCActivity activity;
  private FrameLayout.LayoutParams params;

  BoomEffectRunnable(AccleratorSYNCActivity paramAccleratorSYNCActivity, FrameLayout.LayoutParams paramLayoutParams)
  {
    this.activity = paramAccleratorSYNCActivity;
    this.params = paramLayoutParams;
  }

  public final void run()
  {
    this.activity.setViewBackground(this.activity.tileA, MyiApplication.pressedScoreCool);
    this.activity.currentScore = (4 + this.activity.currentScore);
    this.activity.bestText.setText("+4");
    this.activity.bestText.startAnimation(this.activity.leftMissAnimSet);
    this.activity.scoreText.setText(String.valueOf(this.activity.currentScore));
    this.activity.tapCount = (1 + this.activity.tapCount);
    GameTile localGameTile = new GameTile(this.activity);
    FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(this.activity.laneWidth, this.activity.laneWidth);
    // Gravity 51 is TOP | LEFT (48 | 3), so both margins are offsets from the layout's top-left
    // corner.
    localLayoutParams.gravity = 51;
    localLayoutParams.leftMargin = this.params.leftMargin;
    // A hit tile that sits partly above the layout has a negative top margin. In that case the
    // boom goes one lane above judgeLineY1 instead; for example, judgeLineY1 1200 and laneWidth
    // 270 give a top margin of 930.
    if (this.params.topMargin < 0)
      localLayoutParams.topMargin = (this.activity.judgeLineY1 - this.activity.laneWidth);
    else
      localLayoutParams.topMargin = this.params.topMargin;
    this.activity.gameLayout.addView(localGameTile, localLayoutParams);
    localGameTile.setImageResource(R.drawable.boom_animation);
    ((AnimationDrawable)localGameTile.getDrawable()).start();
    // The message carries the boom tile in obj. The 540 ms delay lets the frame animation run
    // before the handler receives the tile.
    Message localMessage = new Message();
    localMessage.obj = localGameTile;
    localMessage.what = 0;
    this.activity.timerHandler.sendMessageDelayed(localMessage, 540L);
    this.activity.tileA.startAnimation(this.activity.introAnimSet);
  }
}
