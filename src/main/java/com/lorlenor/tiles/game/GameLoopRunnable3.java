/*
 * Drives a TwoRowSYNCActivity game from the time elapsed since startTimeNanos, using three
 * independent counters for note steps, beats and 16 ms frames. Each new step posts the notes
 * stored under the current notesHit index, each beat calls moveNotes, and each frame pings
 * timerHandler and calls checkLevelEnd. The loop polls with no sleep while running, sleeps 1 ms
 * while paused, and ends once acceptingTouch is false.
 */
package com.lorlenor.tiles.game;

import android.os.Message;

import java.util.ArrayList;

final class GameLoopRunnable3 implements Runnable {
    private TwoRowSYNCActivity activity;

    GameLoopRunnable3(TwoRowSYNCActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Polls the nanosecond clock: spawns notes per step, moves tiles per beat and ticks about every 16 ms
        while(this.activity.acceptingTouch) {
            if(this.activity.running) {
                this.activity.elapsedTime = System.nanoTime();
                long elapsed = this.activity.elapsedTime - this.activity.startTimeNanos;
                long step = elapsed / GameConfig.noteTickNanos;
                // A step fires only when it passes lastBeat, so a late poll that jumps from step 2
                // to step 4 fires once and advances notesHit by one. For example, an elapsed time
                // of 1.2 s with noteTickNanos at 500 ms gives step 2.
                if(step > this.activity.lastBeat) {
                    this.activity.lastBeat = step;
                    // Speed mode 2 keeps the tick fixed. Otherwise an entry keyed by notesHit
                    // replaces noteTickNanos and resets lastBeat to 0, so the next poll compares
                    // elapsed divided by the new tick against 0.
                    if(GameConfig.speedMode != 2 && (Integer)GameConfig.noteSwitchMap.get(TwoRowSYNCActivity.notesHit) != null) {
                        GameConfig.noteTickNanos = ((Integer)GameConfig.noteSwitchMap.get(TwoRowSYNCActivity.notesHit)).intValue();
                        this.activity.lastBeat = 0L;
                    }

                    NoteItem noteItem;
                    Message message;
                    if(this.activity.backMelodyMap.get(TwoRowSYNCActivity.notesHit) != null) {
                        noteItem = new NoteItem();
                        noteItem.items = (ArrayList)this.activity.backMelodyMap.get(TwoRowSYNCActivity.notesHit);
                        noteItem.count = this.activity.speedSetting;
                        message = new Message();
                        message.obj = noteItem;
                        this.activity.resultHandler.sendMessageDelayed(message, this.activity.delayMs);
                    }

                    if(this.activity.melodyMap.get(TwoRowSYNCActivity.notesHit) != null) {
                        // Both | and & evaluate every operand. With fewer than 10 falling plus
                        // locked notes, or on the last note when switchLast is 1, startHandler
                        // gets notesHit as the message what at once. Otherwise the notes are
                        // delayed through resultHandler, like the back melody.
                        if((this.activity.fallingNotes.size() + this.activity.lockedNotes.size() < 10)
                                | ((TwoRowSYNCActivity.notesHit == GameConfig.totalNotes) & (this.activity.switchLast == 1))) {
                            this.activity.startHandler.sendEmptyMessage(TwoRowSYNCActivity.notesHit);
                        } else {
                            noteItem = new NoteItem();
                            noteItem.items = (ArrayList)this.activity.melodyMap.get(TwoRowSYNCActivity.notesHit);
                            noteItem.count = this.activity.speedSetting;
                            message = new Message();
                            message.obj = noteItem;
                            this.activity.resultHandler.sendMessageDelayed(message, this.activity.delayMs);
                        }
                    }

                    // notesHit advances once per step whether or not either map had an entry, so
                    // it acts as the step index.
                    ++TwoRowSYNCActivity.notesHit;
                }

                long beat = elapsed / GameConfig.speedTickNanos;
                if(beat > this.activity.beatTime) {
                    this.activity.beatTime = beat;
                    this.activity.moveNotes();
                    ++TwoRowSYNCActivity.sessionCount;
                }

                // Elapsed 100 ms gives frame 6, so this block fires about once every 16 ms.
                long frame = elapsed / 1000000L / 16L;
                if(frame > this.activity.holdTime) {
                    this.activity.holdTime = frame;
                    this.activity.timerHandler.sendEmptyMessage(0);
                    this.activity.checkLevelEnd();
                }
            } else {
                try {
                    Thread.sleep(1L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
