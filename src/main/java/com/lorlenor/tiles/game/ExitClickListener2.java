/*
 * On click, ends the game and leaves the activity. It resets the static counters and dismisses the
 * dialog. It returns songRowId and grade under the keys "id" and "gread" with RESULT_FIRST_USER.
 * It recycles the bitmaps in spareSlots, takes the game loop off gameHandler and clears the
 * columns and the layout, then finishes.
 */
package com.lorlenor.tiles.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

final class ExitClickListener2 implements View.OnClickListener {
	private SYNCActivity activity;
	private Dialog dialog;

	ExitClickListener2(SYNCActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		// tileCounter and progress are static, so they keep their values across activity instances
		// unless they are zeroed here.
		SYNCActivity.tileCounter = 0;
		SYNCActivity.progress = 0;
		dialog.dismiss();

		Intent intent = activity.getIntent();
		intent.putExtra("id", activity.songRowId);
		intent.putExtra("gread", activity.grade);
		activity.setResult(Activity.RESULT_FIRST_USER, intent);

		for (int i = 0; i < activity.spareSlots.size(); i++) {
			if (activity.spareSlots.get(i) != null) {
				if (!activity.spareSlots.get(i).isRecycled()) {
					activity.spareSlots.get(i).recycle();
				}
			}
		}
		activity.startTime = 0;
		activity.totalPausedTime = 0;
		SYNCActivity.clearFirstRun(activity, false);
		// While isRunning is false, GameLoopRunnable2 schedules nothing and only sleeps.
		activity.isRunning = false;

		// removeCallbacks drops gameLoop only if it is still queued on gameHandler; the field is
		// nulled afterwards.
		activity.gameHandler.removeCallbacks(activity.gameLoop);

		activity.gameLoop = null;

		for (int i = 0; i < activity.spareSlots.size(); i++) {
			if (activity.spareSlots.get(i) != null) {
				if (!activity.spareSlots.get(i).isRecycled()) {
					activity.spareSlots.get(i).recycle();
				}
			}
		}

		for (int i = 0; i < activity.columnViews.size(); i++) {
			activity.columnViews.get(i).setBackgroundResource(0);
		}

		activity.gameLayout.removeAllViews();
		activity.onBackPressed();
		activity.finish();
		Runtime.getRuntime().gc();
	}
}
