/*
 * On each message, scans fallingNotes and then flyingNotes, each under its own lock, and ignores
 * the message contents. A tile that reaches missLineY unpressed while the game runs costs one
 * life, shown in bpmView. Pressed tiles past the line are removed. When lives reach zero, that
 * tile plays a fail animation, running is cleared, and endHandler gets message 0 after 1500 ms.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import java.util.Iterator;

final class TileCollisionHandler extends Handler {
    private TwoRowSYNCActivity activity;

    TileCollisionHandler(TwoRowSYNCActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        // An unpressed tile past the miss line costs a life; pressed tiles past it are removed
        synchronized(this.activity.fallingNotes) {
            Iterator iterator = this.activity.fallingNotes.iterator();

            while(true) {
                if(!iterator.hasNext()) {
                    break;
                }

                GameTile gameTile = (GameTile) iterator.next();
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) gameTile.getLayoutParams();
                // A tile is skipped while above missLineY, once pressed, or while not running. A
                // pressed tile strictly below the line is removed, but one exactly on the line
                // stays until a later pass.
                if(layoutParams.topMargin < this.activity.missLineY || gameTile.pressed || !this.activity.running) {
                    if(layoutParams.topMargin > this.activity.missLineY && gameTile.pressed) {
                        this.activity.gameLayout.removeView(gameTile);
                        iterator.remove();
                        gameTile.destroyDrawingCache();
                    }
                    continue;
                }

                // Reaching here means topMargin is at least missLineY, the tile is unpressed and
                // the game is running, so each such tile costs one life per pass.
                this.activity.lifeCount--;
                this.activity.bpmView.setText(String.valueOf(this.activity.lifeCount));
                Animation animation;
                // At zero the tile stays in the list and on screen for its animation. Clearing
                // running sends every later tile, in this loop and in flyingNotes, to the skip
                // branch, so no more lives are lost in this pass. Pressed tiles past the line are
                // still removed.
                if(this.activity.lifeCount == 0) {
                    animation = null;
                    // Only tiles taller than two rows slide. Height 300 with rowStep 100 moves the
                    // tile up 200 px over 500 ms.
                    if ((double) gameTile.getHeight() > this.activity.rowStep * 2.0D) {
                        animation = new TranslateAnimation(0.0F, 0.0F, 0.0F, (float) (-gameTile.getHeight() + this.activity.rowStep));
                        animation.setDuration(500L);
                    }

                    Animation blink = new AlphaAnimation(1.0F, 0.5F);
                    blink.setDuration(100L);
                    // A repeat count of 10 plays the 100 ms blink 11 times, about 1.1 s, which
                    // finishes within the 1500 ms before endHandler is told.
                    blink.setRepeatCount(10);
                    AnimationSet set = new AnimationSet(true);
                    set.setInterpolator(new LinearInterpolator());
                    set.setFillEnabled(true);
                    // fillAfter keeps the tile at its final offset and half alpha once the set
                    // ends.
                    set.setFillAfter(true);
                    if ((double) gameTile.getHeight() > this.activity.rowStep * 2.0D) {
                        set.addAnimation(animation);
                    }

                    set.addAnimation(blink);
                    gameTile.startAnimation(set);
                    this.activity.running = false;
                    this.activity.endHandler.sendEmptyMessageDelayed(0, 1500L);
                } else {
                    this.activity.gameLayout.removeView(gameTile);
                    // iterator.remove() keeps the iteration valid while the tile leaves the list.
                    iterator.remove();
                    gameTile.destroyDrawingCache();
                }

                // One animation instance is started on both hpIconView and bpmView, and the device
                // vibrates 200 ms for each life lost.
                animation = new AlphaAnimation(1.0F, 0.5F);
                animation.setDuration(100L);
                animation.setRepeatCount(10);
                this.activity.hpIconView.startAnimation(animation);
                this.activity.bpmView.startAnimation(animation);
                this.activity.vibrator.vibrate(200L);
            }
        }

        // Flying tiles follow the same rules, but their zero-life animation only blinks and does
        // not slide.
        synchronized(this.activity.flyingNotes) {
            Iterator iterator = this.activity.flyingNotes.iterator();

            while(true) {
                if(!iterator.hasNext()) {
                    // Returning here releases the flyingNotes lock and ends the message.
                    return;
                }

                GameTile gameTile = (GameTile)iterator.next();
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) gameTile.getLayoutParams();
                if(layoutParams.topMargin < this.activity.missLineY || gameTile.pressed || !this.activity.running) {
                    if(layoutParams.topMargin > this.activity.missLineY && gameTile.pressed) {
                        this.activity.gameLayout.removeView(gameTile);
                        iterator.remove();
                        gameTile.destroyDrawingCache();
                    }
                    continue;
                }

                this.activity.lifeCount--;
                this.activity.bpmView.setText(String.valueOf(this.activity.lifeCount));
                Animation animation;
                if(this.activity.lifeCount == 0) {
                    animation = new AlphaAnimation(1.0F, 0.5F);
                    animation.setDuration(100L);
                    animation.setRepeatCount(10);
                    AnimationSet set = new AnimationSet(true);
                    set.setInterpolator(new LinearInterpolator());
                    set.setFillEnabled(true);
                    set.setFillAfter(true);
                    set.addAnimation(animation);
                    gameTile.startAnimation(set);
                    this.activity.running = false;
                    this.activity.endHandler.sendEmptyMessageDelayed(0, 1500L);
                } else {
                    this.activity.gameLayout.removeView(gameTile);
                    iterator.remove();
                    gameTile.destroyDrawingCache();
                }

                animation = new AlphaAnimation(1.0F, 0.5F);
                animation.setDuration(100L);
                animation.setRepeatCount(10);
                this.activity.hpIconView.startAnimation(animation);
                this.activity.bpmView.startAnimation(animation);
                this.activity.vibrator.vibrate(200L);
            }
        }
    }
}
