/*
 * Runs a loop that turns elapsed nanoseconds into three separate tick counters: note ticks post
 * the chart entries for the static note index, movement ticks move the tiles and can shorten the
 * movement interval, and 16 ms frame ticks request a redraw and check the level end. Each counter
 * keeps the last tick number seen in a field of the activity. A tick fires once when the clock
 * divided by its interval exceeds that stored number. The loop ends when threadsRunning goes
 * false, and it sleeps 1 ms per pass while running is false.
 */
package com.lorlenor.tiles.game;

import android.os.Message;

import java.util.ArrayList;

/**
 * Game loop of {@link AccleratorSYNCActivity}: schedules the notes, speeds the
 * tiles up step by step and drives the frame updates.
 */
final class AccelGameLoopRunnable implements Runnable {

	final AccleratorSYNCActivity activity;

	AccelGameLoopRunnable(AccleratorSYNCActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {

		while (activity.threadsRunning) {

			if (activity.running) {
				activity.elapsedTime = System.nanoTime();

				long clock = activity.elapsedTime
						- activity.startNanoTime;
				// Example: with noteTickNanos at 250 ms and a clock of 1.01 s the quotient is 4,
				// so a stored touchStartC of 3 lets this block run once and stores 4.
				if (clock / GameConfig.noteTickNanos > activity.touchStartC) {
					activity.touchStartC = clock
							/ GameConfig.noteTickNanos;

					if (GameConfig.noteSwitchMap
							.get(AccleratorSYNCActivity.sLevelCount) != null) {
						// A noteSwitchMap entry for this index replaces the note interval and
						// resets the stored tick to 0, so the comparison starts over under the new
						// interval.
						GameConfig.noteTickNanos = GameConfig.noteSwitchMap
								.get(AccleratorSYNCActivity.sLevelCount);
						activity.touchStartC = 0;
					}

					if (activity.backMelodyMap
							.get(AccleratorSYNCActivity.sLevelCount) != null) {
						NoteItem item = new NoteItem();
						item.items = (ArrayList) activity.backMelodyMap
								.get(AccleratorSYNCActivity.sLevelCount);
						item.count = activity.difficulty;
						Message msg = new Message();
						msg.obj = item;
						// Background notes reach extraHandler delayMs milliseconds after the tick
						// that scheduled them.
						activity.extraHandler.sendMessageDelayed(msg, activity.delayMs);
					}

					if (activity.melodyMap
							.get(AccleratorSYNCActivity.sLevelCount) != null) {
						// Fewer than 10 tiles in leftLaneTiles plus pendingTiles, or the last note
						// while switchLast is 1, sends only the index to tickHandler. Otherwise
						// the notes are queued on extraHandler like background notes.
						boolean criteriaZero = (activity.leftLaneTiles
								.size()
								+ activity.pendingTiles.size()) < 10 ? true
								: false;
						boolean criteriaOne = (AccleratorSYNCActivity.sLevelCount == GameConfig.totalNotes) ? true
								: false;
						boolean criteria = criteriaOne & (activity.switchLast == 1);

						if (criteria | criteriaZero) {
							activity.tickHandler
									.sendEmptyMessage(AccleratorSYNCActivity.sLevelCount);
						} else {
							NoteItem item = new NoteItem();
							item.items = (ArrayList) activity.melodyMap
									.get(AccleratorSYNCActivity.sLevelCount);
							item.count = activity.difficulty;
							Message msg = new Message();
							msg.obj = item;
							activity.extraHandler.sendMessageDelayed(msg,
									activity.delayMs);
						}
					}

					// The note index advances once per note tick, whether or not any map had an
					// entry for it.
					AccleratorSYNCActivity.sLevelCount++;
				}
				if (clock / GameConfig.speedTickNanos > activity.touchStartA) {
					activity.touchStartA = clock
							/ GameConfig.speedTickNanos;

					// On every beatUnit-th movement step, at most 20 times, the interval shrinks
					// by speedStep. beatUnit must be non-zero, and speedTickNanos minus 20 ×
					// speedStep must stay positive for the division above.
					if (AccleratorSYNCActivity.sInstanceCount
							% activity.beatUnit == 0
							&& activity.hitCount < 20) {
						activity.hitCount++;
						GameConfig.speedTickNanos = GameConfig.speedTickNanos
								- GameConfig.accelerationStep;
						activity.touchStartA = 0;
						// runOnUiThread hands the speed-step feedback to the UI thread.
						activity.runOnUiThread(new SpeedStepRunnable(this));

					}
					// updateTiles runs once per movement tick, so a smaller speedTickNanos moves
					// the tiles more often.
					activity.updateTiles();
					AccleratorSYNCActivity.sInstanceCount++;
				}
				// one frame every 16 ms
				if (clock / 16000000L > activity.touchStartB) {

					activity.touchStartB = clock
							/ 16000000L;
					// Each frame tick sends message 0 to scoreHandler and then calls
					// checkLevelEnd.
					activity.scoreHandler.sendEmptyMessage(0);
					activity.checkLevelEnd();
				}
			} else {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
