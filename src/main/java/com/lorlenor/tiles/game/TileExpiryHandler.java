/*
 * Scans leftTiles and then rightTiles, each under its own list lock, and compares each tile's
 * topMargin with missLineY. An unpressed tile at or past the line costs one from remainingTiles
 * while the game runs. At zero, that tile stays on screen for a final blink, isRunning is cleared
 * and endHandler gets message 0 after 1500 ms. Otherwise the tile is removed. A pressed tile is
 * removed once it is strictly past the line.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import java.util.Iterator;

/**
 * Removes tiles that passed the bottom threshold. An unpressed tile counts as
 * a miss: the counter is decremented, the feedback is played and the game
 * ends when the counter reaches zero.
 */
final class TileExpiryHandler extends Handler {
	private SYNCActivity activity;

	TileExpiryHandler(SYNCActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		synchronized (activity.leftTiles) {
			Iterator<GameTile> itr = activity.leftTiles.iterator();
			while (itr.hasNext()) {
				GameTile tile = itr.next();
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tile
						.getLayoutParams();
				// The isRunning test stops further misses once the counter hits zero, because that
				// branch clears isRunning. For example, with remainingTiles 1 and two late tiles,
				// only one decrement happens.
				if (params.topMargin >= activity.missLineY
						&& !tile.pressed && activity.isRunning) {
					activity.remainingTiles--;
					activity.comboView.setText(String
							.valueOf(activity.remainingTiles));
					if (activity.remainingTiles == 0) {
						TranslateAnimation translateAnim = null;
						AlphaAnimation alphaAnim = null;
						// Tiles taller than two unitSize also slide up by their height minus one
						// unitSize over 500 ms. For example, height 300 and unitSize 100 give a
						// shift of -200.
						if (tile.getHeight() > activity.unitSize * 2) {
							translateAnim = new TranslateAnimation(0, 0, 0,
									(float) (-tile.getHeight() + activity.unitSize));
							translateAnim.setDuration(500);
						}
						alphaAnim = new AlphaAnimation(1f, 0.5f);
						alphaAnim.setDuration(100);
						alphaAnim.setRepeatCount(10);
						AnimationSet animation = new AnimationSet(true);
						animation.setInterpolator(new LinearInterpolator());
						animation.setFillEnabled(true);
						animation.setFillAfter(true);
						if (tile.getHeight() > activity.unitSize * 2)
							animation.addAnimation(translateAnim);
						animation.addAnimation(alphaAnim);
						tile.startAnimation(animation);
						activity.isRunning = false;
						activity.endHandler.sendEmptyMessageDelayed(0, 1500);
					} else {
						activity.gameLayout.removeView(tile);
						// itr.remove removes the tile without ending the loop; removing it through
						// the list while iterating would throw ConcurrentModificationException.
						itr.remove();
						tile.destroyDrawingCache();
					}
					// The blink on muteButton and comboView and the vibration play on every miss,
					// whether or not the game ended.
					AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.5f);
					alphaAnimation.setDuration(100);
					alphaAnimation.setRepeatCount(10);
					activity.muteButton.startAnimation(alphaAnimation);
					activity.comboView.startAnimation(alphaAnimation);
					activity.vibrator.vibrate(200);
				} else if (params.topMargin > activity.missLineY
						&& tile.pressed) {
					// A pressed tile with topMargin equal to missLineY stays for one more message;
					// only a larger margin removes it.
					activity.gameLayout.removeView(tile);
					itr.remove();
					tile.destroyDrawingCache();
				}

			}
		}
		// The right lane runs after the left lane, so if the left scan cleared isRunning, no miss
		// counts here.
		synchronized (activity.rightTiles) {
			Iterator<GameTile> rightItr = activity.rightTiles
					.iterator();
			while (rightItr.hasNext()) {
				GameTile tile = rightItr.next();
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tile
						.getLayoutParams();
				if (params.topMargin >= activity.missLineY
						&& !tile.pressed && activity.isRunning) {
					activity.remainingTiles--;
					activity.comboView.setText(String
							.valueOf(activity.remainingTiles));
					// At game end, right-lane tiles only blink; the upward slide is used for tall
					// left-lane tiles only.
					if (activity.remainingTiles == 0) {
						AlphaAnimation alphaAnim = null;
						alphaAnim = new AlphaAnimation(1f, 0.5f);
						alphaAnim.setDuration(100);
						alphaAnim.setRepeatCount(10);
						AnimationSet animation = new AnimationSet(true);
						animation.setInterpolator(new LinearInterpolator());
						animation.setFillEnabled(true);
						animation.setFillAfter(true);
						animation.addAnimation(alphaAnim);
						tile.startAnimation(animation);
						activity.isRunning = false;
						activity.endHandler.sendEmptyMessageDelayed(0, 1500);
					} else {
						activity.gameLayout.removeView(tile);
						rightItr.remove();
						tile.destroyDrawingCache();
					}
					AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.5f);
					alphaAnimation.setDuration(100);
					alphaAnimation.setRepeatCount(10);
					activity.muteButton.startAnimation(alphaAnimation);
					activity.comboView.startAnimation(alphaAnimation);
					activity.vibrator.vibrate(200);
				} else if (params.topMargin > activity.missLineY
						&& tile.pressed) {
					activity.gameLayout.removeView(tile);
					rightItr.remove();
					tile.destroyDrawingCache();
				}

			}
		}
	}

}
