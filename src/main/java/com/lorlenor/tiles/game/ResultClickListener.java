/*
 * Leaves the game screen. It resets the static counters, closes the dialog if there is one, and
 * returns the song id and grade with result code 1. It then recycles the tile bitmaps, stops
 * threads and the spawn callback, and clears the layout before the activity finishes.
 */
package com.lorlenor.tiles.game;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

final class ResultClickListener implements View.OnClickListener {
	private AccleratorSYNCActivity activity;
	private Dialog dialog;

	ResultClickListener(AccleratorSYNCActivity paramSampleActivity,
			Dialog paramDialog) {
		this.activity = paramSampleActivity;
		this.dialog = paramDialog;
	}

	// Select song on the result and game-over screens, where no dialog is open.
	ResultClickListener(AccleratorSYNCActivity paramSampleActivity) {
		this(paramSampleActivity, null);
	}

	public final void onClick(View view) {

		// Both counters are static, so without this reset they would carry into the next
		// AccleratorSYNCActivity instance.
		AccleratorSYNCActivity.sInstanceCount = 0;
		AccleratorSYNCActivity.sLevelCount = 0;

		if (this.dialog != null) this.dialog.dismiss();

		Intent localIntent = this.activity.getIntent(); 
		localIntent.putExtra("id", this.activity.songId);
		localIntent.putExtra("gread", this.activity.grade);
		
		// The result is set before finish, so the caller gets code 1 together with the "id" and
		// "gread" extras.
		this.activity.setResult(1, localIntent);

		for (int k = 0; k < this.activity.tileList.size(); k++) {
			// Each entry is cast to Bitmap, and null or already recycled entries are skipped.
			if((this.activity.tileList.get(k) != null) && !((Bitmap) this.activity.tileList.get(k)).isRecycled())
				((Bitmap) this.activity.tileList.get(k)).recycle();
		}

		this.activity.touchStartA = 0L;
		this.activity.elapsedTime = 0L;
		// Threads and the pending spawnRunnable are stopped before the views are cleared, so
		// gameHandler can no longer run that queued spawn.
		AccleratorSYNCActivity.stopThreads(this.activity, false);
		this.activity.running = false;
		this.activity.gameHandler.removeCallbacks(this.activity.spawnRunnable);
		this.activity.spawnRunnable = null;
		
		for (int k = 0; k < this.activity.tileList.size(); k++) {
			if((this.activity.tileList.get(k) != null) && !((Bitmap) this.activity.tileList.get(k)).isRecycled())
				((Bitmap) this.activity.tileList.get(k)).recycle();
		}
		
		// Resource 0 removes each bottom tile's background.
		for (int k = 0; k < this.activity.bottomTiles.size(); k++) {
			((GameTile) this.activity.bottomTiles.get(k))
					.setBackgroundResource(0);
		}
		
		this.activity.gameLayout.removeAllViews();
		
		this.activity.onBackPressed();
		this.activity.finish();
		
		// This only requests a collection, which the VM may ignore.
		Runtime.getRuntime().gc();
	}
}
