/*
 * Runs a loop on three clocks measured from startNanos. Note ticks schedule melody and background
 * notes for the static progress index. Movement ticks call updateTiles and can swap speedTickNanos
 * from noteSpeeds, keyed by the static tileCounter. Frame ticks refresh the tiles and check for
 * completion. Some fields hold values other than their names suggest: totalPausedTime holds the
 * current nanoTime, pausedDuration the last note tick, startTime the last movement tick, and
 * pauseStartTime the last frame tick.
 */
package com.lorlenor.tiles.game;

import android.os.Message;

final class GameLoopRunnable2 implements Runnable {
	private SYNCActivity activity;

	GameLoopRunnable2(SYNCActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {

		while (activity.firstRun) {
			if (activity.isRunning) {
				activity.totalPausedTime = System.nanoTime();

				long clock = activity.totalPausedTime
						- activity.startNanos;
				// Example: with noteTickNanos at 500 ms and a clock of 2.2 s the quotient is 4, so
				// a stored pausedDuration of 3 lets this block run and stores 4.
				if (clock / GameConfig.noteTickNanos > activity.pausedDuration) {
					activity.pausedDuration = clock
							/ GameConfig.noteTickNanos;

					if (GameConfig.noteSwitchMap.get(SYNCActivity.progress) != null) {
						GameConfig.noteTickNanos = GameConfig.noteSwitchMap
								.get(SYNCActivity.progress);
						activity.pausedDuration = 0;
					}

					if (activity.backMelodyNotes
							.get(SYNCActivity.progress) != null) {
						NoteItem item = new NoteItem();
						item.items = activity.backMelodyNotes
								.get(SYNCActivity.progress);
						item.count = activity.levelIndex;
						Message msg = new Message();
						msg.obj = item;
						activity.idleHandler.sendMessageDelayed(msg, activity.fallDuration);
					}

					if (activity.melodyNotes
							.get(SYNCActivity.progress) != null) {
						boolean criteriaZero = (activity.leftTiles
								.size()
								+ activity.pausedObjects
										.size()) < 10 ? true
								: false;
						boolean criteriaOne = (SYNCActivity.progress == GameConfig.totalNotes) ? true
								: false;
						boolean criteria = criteriaOne & (activity.switchLast == 1);

						// Fewer than 10 tiles in leftTiles plus pausedObjects, or the last note
						// while switchLast is 1, sends only the index to noteHandler. Otherwise
						// the notes reach idleHandler after fallDuration ms.
						if (criteria | criteriaZero) {
							activity.noteHandler.sendEmptyMessage(SYNCActivity.progress);
						} else {
							NoteItem item = new NoteItem();
							item.items = activity.melodyNotes
									.get(SYNCActivity.progress);
							item.count = activity.levelIndex;
							Message msg = new Message();

							msg.obj = item;
							activity.idleHandler.sendMessageDelayed(msg, activity.fallDuration);
						}
					}

					SYNCActivity.progress++;
				}

				if (clock / GameConfig.speedTickNanos > activity.startTime) {
					activity.startTime = clock / GameConfig.speedTickNanos;

					// The movement interval comes from noteSpeeds, keyed by tileCounter and not by
					// progress. Resetting startTime to 0 restarts the comparison under the new
					// interval.
					if (GameConfig.noteSpeeds.get(SYNCActivity.tileCounter) != null) {

						GameConfig.speedTickNanos = GameConfig.noteSpeeds
								.get(SYNCActivity.tileCounter);
						activity.startTime = 0;
					}
					activity.updateTiles();
					SYNCActivity.tileCounter++;
				}

				// one frame every 16 ms
				if (clock / 16000000L > activity.pauseStartTime) {

					activity.pauseStartTime = clock
							/ 16000000L;
					// Each frame sends message 0 to tileHandler before checkLevelComplete runs.
					activity.tileHandler.sendEmptyMessage(0);

					activity.checkLevelComplete();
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
