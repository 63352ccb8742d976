/*
 * Checks every idle and falling tile for a miss. An unpressed tile whose top margin reaches
 * bottomY while the game runs costs one from beatWindow. While beatWindow stays above zero the
 * tile is simply removed. When it reaches zero the tile flashes, the game stops, and endHandler
 * receives code 0 after 1500 ms. Pressed tiles are removed once they pass bottomY. Each list is
 * locked while it is scanned, and every miss vibrates for 200 ms.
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

final class TileCheckHandler2 extends Handler {
    private ScaleActivity activity;

    TileCheckHandler2(ScaleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        Animation alphaAnimation;
        Iterator iterator;
        GameTile tile;
        synchronized (this.activity.idleTiles) {
            iterator = this.activity.idleTiles.iterator();
            while (iterator.hasNext()) {
                tile = (GameTile) iterator.next();
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tile.getLayoutParams();
                // A tile is skipped while it is above bottomY, if it is pressed, or once the game
                // has stopped. So after the final miss stops the game, later tiles in this pass
                // and in the falling pass cost nothing more.
                if ((layoutParams.topMargin < this.activity.bottomY) || (tile.pressed) || (!this.activity.running)) {
                    // A pressed tile sitting exactly at bottomY is kept and only removed once it
                    // is past it. iterator.remove keeps the iteration valid.
                    if ((layoutParams.topMargin > this.activity.bottomY) && (tile.pressed)) {
                        this.activity.rootLayout.removeView(tile);
                        iterator.remove();
                        tile.destroyDrawingCache();
                    }
                } else {
                    // A tile reached the bottom without being pressed
                    ScaleActivity scaleActivity = this.activity;
                    // This branch is reached when topMargin is at least bottomY, the tile is
                    // unpressed and the game is running. beatWindow counts the misses still
                    // allowed.
                    scaleActivity.beatWindow = (-1 + scaleActivity.beatWindow);
                    if (this.activity.beatWindow == 0) {
                        TranslateAnimation translateAnimation;
                        // A tile taller than twice tileHeight also slides up by its height minus
                        // tileHeight over 500 ms. For example, height 300 with tileHeight 100
                        // gives -200.
                        if (tile.getHeight() > this.activity.tileHeight * 2.0D) {
                            translateAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, (float) (-tile.getHeight() + this.activity.tileHeight));
                            translateAnimation.setDuration(500L);
                        } else {
                            translateAnimation = null;
                        }
                        alphaAnimation = new AlphaAnimation(1.0F, 0.5F);
                        alphaAnimation.setDuration(100L);
                        // Ten repeats give eleven 100 ms runs, about 1100 ms of flashing, which
                        // ends before the 1500 ms delayed end message.
                        alphaAnimation.setRepeatCount(10);
                        AnimationSet animationSet = new AnimationSet(true);
                        animationSet.setInterpolator(new LinearInterpolator());
                        animationSet.setFillEnabled(true);
                        animationSet.setFillAfter(true);
                        if (tile.getHeight() > this.activity.tileHeight * 2.0D)
                            animationSet.addAnimation(translateAnimation);
                        animationSet.addAnimation(alphaAnimation);
                        tile.startAnimation(animationSet);
                        // Clearing running stops any further tile from being counted and makes the
                        // game loop and the layout refresh idle.
                        this.activity.running = false;
                        this.activity.endHandler.sendEmptyMessageDelayed(0, 1500L);
                    } else {
                        // A missed tile that does not end the game leaves both the layout and the
                        // list at once.
                        this.activity.rootLayout.removeView(tile);
                        iterator.remove();
                        tile.destroyDrawingCache();
                    }
                    Animation animation2 = new AlphaAnimation(1.0F, 0.5F);
                    animation2.setDuration(100L);
                    animation2.setRepeatCount(10);
                    // Every miss vibrates, whether or not it ends the game.
                    this.activity.vibrator.vibrate(200L);
                }
            }
        }
        synchronized (this.activity.fallingTiles) {
            // Falling tiles follow the same rules, except that a final miss only flashes in place,
            // with no slide.
            iterator = this.activity.fallingTiles.iterator();
            while (iterator.hasNext()) {
                tile = (GameTile) iterator.next();
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tile.getLayoutParams();
                if ((layoutParams.topMargin < this.activity.bottomY) || (tile.pressed) || (!this.activity.running)) {
                    if ((layoutParams.topMargin > this.activity.bottomY) && (tile.pressed)) {
                        this.activity.rootLayout.removeView(tile);
                        iterator.remove();
                        tile.destroyDrawingCache();
                    }
                } else {
                    // A tile reached the bottom without being pressed
                    ScaleActivity scaleActivity = this.activity;
                    scaleActivity.beatWindow = (-1 + scaleActivity.beatWindow);
                    if (this.activity.beatWindow == 0) {
                        alphaAnimation = new AlphaAnimation(1.0F, 0.5F);
                        alphaAnimation.setDuration(100L);
                        alphaAnimation.setRepeatCount(10);
                        AnimationSet animationSet = new AnimationSet(true);
                        animationSet.setInterpolator(new LinearInterpolator());
                        animationSet.setFillEnabled(true);
                        animationSet.setFillAfter(true);
                        animationSet.addAnimation(alphaAnimation);
                        tile.startAnimation(animationSet);
                        this.activity.running = false;
                        this.activity.endHandler.sendEmptyMessageDelayed(0, 1500L);
                    } else {
                        this.activity.rootLayout.removeView(tile);
                        iterator.remove();
                        tile.destroyDrawingCache();
                    }
                    alphaAnimation = new AlphaAnimation(1.0F, 0.5F);
                    alphaAnimation.setDuration(100L);
                    alphaAnimation.setRepeatCount(10);
                    this.activity.vibrator.vibrate(200L);
                }
            }
        }
    }
}
