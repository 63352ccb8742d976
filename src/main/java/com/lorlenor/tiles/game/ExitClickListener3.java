/*
 * Ends the game when clicked: resets the shared counters, removes every tile view, hands the
 * song's row id and grade back with result code 1, recycles spare bitmaps, stops the game loop and
 * closes the activity.
 */
package com.lorlenor.tiles.game;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

public final class ExitClickListener3 implements View.OnClickListener {
	private SYNCActivity activity;
	public ExitClickListener3(SYNCActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
	
			SYNCActivity.tileCounter = 0;
			SYNCActivity.progress = 0;
			for (int i = 0; i < activity.gameViews.size(); i++) {
				activity.gameLayout.removeView((View) activity.gameViews.get(i));
			}
			activity.gameViews.clear();
			Intent intent = activity.getIntent();
			intent.putExtra("id", activity.songRowId);
			intent.putExtra("gread", activity.grade);
			activity.setResult(1, intent);
			// Null slots are skipped and bitmaps already recycled are not recycled twice.
			for (int i = 0; i < activity.spareSlots.size(); i++) {
				if ((activity.spareSlots.get(i) != null)
						&& !((Bitmap) activity.spareSlots.get(i)).isRecycled()) {
					((Bitmap) activity.spareSlots.get(i)).recycle();
				}
			}
			activity.startTime = 0;
			activity.totalPausedTime = 0;
			SYNCActivity.clearFirstRun(activity, false);
			activity.isRunning = false;
			// Callbacks are removed before gameLoop is nulled, since removeCallbacks needs the
			// same Runnable that was posted.
			activity.gameHandler.removeCallbacks(activity.gameLoop);
			activity.gameLoop = null;
			activity.gameLayout.removeAllViews();
			activity.onBackPressed();
			activity.finish();
			Runtime.getRuntime().gc();	
	}
}
