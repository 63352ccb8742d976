/*
 * Judges tiles against judgeLineY on each message, scanning tiles and then fallingNotes, each
 * under its own lock. An unpressed tile at or past the line while running costs one of remaining.
 * If that was the last one, the tile flashes, running stops and gameOverHandler gets what 0 after
 * 1.5 s; otherwise the tile is removed. Every miss flashes headerIcon and speedText and vibrates,
 * and pressed tiles past the line are removed silently.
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

final class TileCheckHandler extends Handler {
    private Acclerator_FulledSYNCActivity activity;

    TileCheckHandler(Acclerator_FulledSYNCActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        synchronized (activity.tiles) {
            // Tiles are dropped through it.remove(), so the list shrinks without breaking the
            // ongoing iteration.
            Iterator it = this.activity.tiles.iterator();

            while (it.hasNext()) {
                GameTile tile = (GameTile) it.next();
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tile.getLayoutParams();
                // A missed tile passed the judge line
                if (layoutParams.topMargin >= activity.judgeLineY && !tile.pressed && activity.running) {
                    // Because the test above also needs running, an unpressed tile that passes the
                    // line after a stop is neither counted nor removed.
                    activity.remaining--;
                    activity.speedText.setText(String.valueOf(activity.remaining));
                    // Only the miss that brings remaining to exactly 0 ends the round; that tile
                    // stays on screen and in the list so its flash is visible.
                    if (activity.remaining == 0) {
                        Animation slideAnim = null;
                        // Only tiles taller than twice detectionRange slide back. Example: height
                        // 400 and detectionRange 100 move the tile up 300 px over 500 ms.
                        if ((double) tile.getHeight() > activity.detectionRange * 2.0D) {
                            slideAnim = new TranslateAnimation(0.0F, 0.0F, 0.0F, (float) (-tile.getHeight() + activity.detectionRange));
                            slideAnim.setDuration(500L);
                        }

                        Animation flashAnim = new AlphaAnimation(1.0F, 0.5F);
                        flashAnim.setDuration(100L);
                        flashAnim.setRepeatCount(10);
                        AnimationSet nowTileAnim = new AnimationSet(true);
                        nowTileAnim.setInterpolator(new LinearInterpolator());
                        nowTileAnim.setFillEnabled(true);
                        // Fill-after holds the half-faded, slid-back state once the 1.1 s flash
                        // ends.
                        nowTileAnim.setFillAfter(true);
                        if ((double) tile.getHeight() > activity.detectionRange * 2.0D) {
                            nowTileAnim.addAnimation(slideAnim);
                        }

                        nowTileAnim.addAnimation(flashAnim);
                        tile.startAnimation(nowTileAnim);
                        activity.running = false;
                        // The 1500 ms delay lets the 11 flash passes of 100 ms finish before the
                        // game-over message arrives.
                        activity.gameOverHandler.sendEmptyMessageDelayed(0, 1500L);
                    } else {
                        activity.root.removeView(tile);
                        it.remove();
                        tile.destroyDrawingCache();
                    }

                    // This flash does not fill, so headerIcon and speedText return to full alpha
                    // afterwards.
                    Animation anim = new AlphaAnimation(1.0F, 0.5F);
                    anim.setDuration(100L);
                    anim.setRepeatCount(10);
                    this.activity.headerIcon.startAnimation(anim);
                    this.activity.speedText.startAnimation(anim);
                    this.activity.vibrator.vibrate(200L);
                    // continue skips the pressed-tile check for a tile just counted as a miss.
                    continue;
                }

                // Pressed tiles need to be strictly past the line, so one sitting exactly on
                // judgeLineY is kept for another pass.
                if (layoutParams.topMargin > activity.judgeLineY && tile.pressed) {
                    activity.root.removeView(tile);
                    it.remove();
                    tile.destroyDrawingCache();
                }
            }
        }

        // fallingNotes get the same judgement without the slide-back, so a failing note only
        // flashes.
        synchronized (activity.fallingNotes) {
            Iterator it = activity.fallingNotes.iterator();

            while (it.hasNext()) {
                GameTile now = (GameTile) it.next();
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) now.getLayoutParams();
                if (layoutParams.topMargin >= activity.judgeLineY && !now.pressed && activity.running) {
                    activity.remaining--;
                    activity.speedText.setText(String.valueOf(activity.remaining));
                    if (activity.remaining == 0) {
                        Animation flashAnim = new AlphaAnimation(1.0F, 0.5F);
                        flashAnim.setDuration(100L);
                        flashAnim.setRepeatCount(10);
                        AnimationSet nowTileAnim = new AnimationSet(true);
                        nowTileAnim.setInterpolator(new LinearInterpolator());
                        nowTileAnim.setFillEnabled(true);
                        nowTileAnim.setFillAfter(true);
                        nowTileAnim.addAnimation(flashAnim);
                        now.startAnimation(nowTileAnim);
                        activity.running = false;
                        activity.gameOverHandler.sendEmptyMessageDelayed(0, 1500L);
                    } else {
                        activity.root.removeView(now);
                        it.remove();
                        now.destroyDrawingCache();
                    }

                    Animation anim = new AlphaAnimation(1.0F, 0.5F);
                    anim.setDuration(100L);
                    anim.setRepeatCount(10);
                    activity.headerIcon.startAnimation(anim);
                    activity.speedText.startAnimation(anim);
                    activity.vibrator.vibrate(200L);
                    continue;
                }

                if (layoutParams.topMargin > activity.judgeLineY && now.pressed) {
                    activity.root.removeView(now);
                    it.remove();
                    now.destroyDrawingCache();
                }
            }
        }
    }
}
