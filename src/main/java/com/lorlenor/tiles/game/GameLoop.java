/*
 * Runs a polling loop that drives a round from elapsed System.nanoTime. It keeps going while
 * waitingFirst is set, spins without sleeping while running, and sleeps 1 ms per pass while
 * paused. Each running pass checks three independent counters: note ticks play backing notes and
 * schedule melody tiles, speed ticks advance frameIndex, and a fixed interval refreshes the tiles.
 * The static indexes and tick lengths it changes are shared with other classes.
 */
package com.lorlenor.tiles.game;

import android.os.Message;

import java.util.ArrayList;

final class GameLoop implements Runnable {
    private ScaleActivity activity;

    GameLoop(ScaleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        while (true) {
            if (!this.activity.waitingFirst)
                return;
            if (this.activity.running) {
                this.activity.pauseStart = System.nanoTime();
                // This counts whole note ticks since the start. For example, 1,000,000,000 ns
                // elapsed at 250,000,000 ns per tick gives 4. Because lastHitTime jumps straight
                // to this value, several skipped ticks advance noteIndex only once.
                long l1 = (this.activity.pauseStart - this.activity.startNanos) / GameConfig.noteTickNanos;
                if (l1 > this.activity.lastHitTime) {
                    this.activity.lastHitTime = l1;
                    if (GameConfig.noteSwitchMap.get(ScaleActivity.noteIndex) != null) {
                        GameConfig.noteTickNanos = ((Integer) GameConfig.noteSwitchMap.get(ScaleActivity.noteIndex));
                        // A tempo switch at this note replaces the tick length and restarts the
                        // comparison from 0.
                        this.activity.lastHitTime = 0L;
                    }

                    if (this.activity.backMelodyMap.get(ScaleActivity.noteIndex) != null) {
                        ArrayList list = (ArrayList) this.activity.backMelodyMap.get(ScaleActivity.noteIndex);

                        for (int i = 0; i < list.size(); i++) {
                            ScaleActivity.playNote(this.activity, ((int[]) list.get(i))[0], ((int[]) list.get(i))[1] / 100.0F);
                        }
                    }

                    // The melody is looked up leadTime notes ahead of the backing note played on
                    // this tick.
                    if (this.activity.melodyMap.get(ScaleActivity.noteIndex + this.activity.leadTime) != null) {
                        // & binds tighter than |, so this is true when fewer than 5 tiles are on
                        // screen, or when the last note is reached with endMode 1. Both operands
                        // are always evaluated.
                        if (((this.activity.idleTiles.size() + this.activity.fallingTiles.size() < 5) | (ScaleActivity.noteIndex == GameConfig.totalNotes) & (this.activity.endMode == 1))) {
                            this.activity.pauseHandler.sendEmptyMessage(ScaleActivity.noteIndex + this.activity.leadTime);
                        } else {
                            NoteItem noteItem = new NoteItem();
                            noteItem.items = ((ArrayList) this.activity.melodyMap.get(ScaleActivity.noteIndex + this.activity.leadTime));
                            noteItem.count = this.activity.mode;
                            Message message = new Message();
                            message.obj = noteItem;
                            // The NoteItem reaches tileMoveHandler only after tileDuration ms.
                            this.activity.tileMoveHandler.sendMessageDelayed(message, this.activity.tileDuration);
                        }
                    }

                    ScaleActivity.noteIndex++;
                }

                long l2 = (this.activity.pauseStart - this.activity.startNanos) / GameConfig.speedTickNanos;
                if (l2 > this.activity.lastTapTime) {
                    this.activity.lastTapTime = l2;
                    if (GameConfig.noteSpeeds.get(ScaleActivity.frameIndex) != null) {
                        GameConfig.speedTickNanos = ((Long) GameConfig.noteSpeeds.get(ScaleActivity.frameIndex));
                        this.activity.lastTapTime = 0L;
                    }

                    ScaleActivity.frameIndex++;
                }

                // Refresh the tiles every 116 ms
                long l3 = (this.activity.pauseStart - this.activity.startNanos) / 116000000L;
                if (l3 > this.activity.lastMissTime) {
                    this.activity.lastMissTime = l3;
                    this.activity.updateTiles();
                }
                continue;
            }
            try {
                Thread.sleep(1L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
