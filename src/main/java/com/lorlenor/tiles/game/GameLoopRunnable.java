/*
 * Runs the timing loop of a round for as long as canAct holds, measuring System.nanoTime against
 * startNanos to drive three independent clocks. The note clock, which divides by
 * GameConfig.noteTickNanos, walks the static beatIndex through backMelodyMap and tileLanes. It
 * queues NoteItems on tickHandler after animDuration, or sends beatIndex to clearHandler. The
 * speed clock, which divides by speedTickNanos, advances eventIndex, may load a new tick length
 * from noteSpeeds, and calls advanceFrame. A frame clock pings animHandler and checkLevelClear.
 * While running is false the thread sleeps 1 ms per pass.
 */
package com.lorlenor.tiles.game;

import android.os.Message;

import java.util.ArrayList;

final class GameLoopRunnable implements Runnable {
    private Acclerator_FulledSYNCActivity activity;

    GameLoopRunnable(Acclerator_FulledSYNCActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        while (activity.canAct) {
            if (activity.running) {
                activity.nowNanos = System.nanoTime();
                long gameTimeNanos = this.activity.nowNanos - this.activity.startNanos;
                // Example: 1,500,000,000 ns elapsed with noteTickNanos 500,000,000 gives beat 3.
                // The branch below fires once per new quotient, because lastTime remembers the
                // last one handled.
                long beatTime = gameTimeNanos / GameConfig.noteTickNanos;
                NoteItem noteItem;
                if (beatTime > activity.lastTime) {
                    activity.lastTime = beatTime;
                    if (GameConfig.noteSwitchMap.get(Acclerator_FulledSYNCActivity.beatIndex) != null) {
                        GameConfig.noteTickNanos = ((Integer) GameConfig.noteSwitchMap.get(Acclerator_FulledSYNCActivity.beatIndex)).intValue();
                        // With lastTime zeroed, the next beat fires as soon as the elapsed time
                        // since startNanos, divided by the new tick length, exceeds 0.
                        activity.lastTime = 0L;
                    }

                    if (activity.backMelodyMap.get(Acclerator_FulledSYNCActivity.beatIndex) != null) {
                        noteItem = new NoteItem();
                        noteItem.items = (ArrayList) activity.backMelodyMap.get(Acclerator_FulledSYNCActivity.beatIndex);
                        noteItem.count = activity.speedMode;
                        Message beatMessage = new Message();
                        beatMessage.obj = noteItem;
                        activity.tickHandler.sendMessageDelayed(beatMessage, activity.animDuration);
                    }

                    if (activity.tileLanes.get(Acclerator_FulledSYNCActivity.beatIndex) != null) {
                        // Tiles are sent to clearHandler only while fewer than 10 sit in tiles and
                        // pendingTiles together; otherwise the lane data is deferred through
                        // tickHandler.
                        boolean spawnNow = activity.tiles.size() + activity.pendingTiles.size() < 10;
                        boolean lastBeat = Acclerator_FulledSYNCActivity.beatIndex == GameConfig.totalNotes;
                        // In mode 1 the beat equal to totalNotes always takes the clearHandler
                        // path, whatever the tile count.
                        if (lastBeat && activity.mode == 1) {
                            spawnNow = true;
                        }

                        if (spawnNow) {
                            activity.clearHandler.sendEmptyMessage(Acclerator_FulledSYNCActivity.beatIndex);
                        } else {
                            noteItem = new NoteItem();
                            noteItem.items = (ArrayList) activity.tileLanes.get(Acclerator_FulledSYNCActivity.beatIndex);
                            noteItem.count = activity.speedMode;
                            Message noteMessage = new Message();
                            noteMessage.obj = noteItem;
                            activity.tickHandler.sendMessageDelayed(noteMessage, activity.animDuration);
                        }
                    }

                    // beatIndex advances once per new beat, whether or not any map had an entry
                    // for it.
                    Acclerator_FulledSYNCActivity.beatIndex++;
                }

                long tickTime = gameTimeNanos / GameConfig.speedTickNanos;
                if (tickTime > activity.lastBeatTime) {
                    activity.lastBeatTime = tickTime;
                    // While lockTicks is set, speedTickNanos stays fixed and noteSpeeds entries
                    // are ignored.
                    if (!GameConfig.lockTicks && GameConfig.noteSpeeds.get(Acclerator_FulledSYNCActivity.eventIndex) != null) {
                        GameConfig.speedTickNanos = ((Long) GameConfig.noteSpeeds.get(Acclerator_FulledSYNCActivity.eventIndex)).longValue();
                        activity.lastBeatTime = 0L;
                    }

                    activity.advanceFrame();
                    Acclerator_FulledSYNCActivity.eventIndex++;
                }

                // Frame tick, roughly every 16 ms
                long gameTime = gameTimeNanos / 16000000L;
                if (gameTime > activity.lastTickTime) {
                    activity.lastTickTime = gameTime;
                    activity.animHandler.sendEmptyMessage(0);
                    activity.checkLevelClear();
                }
            } else {
                // Sleeping while paused keeps the loop polling running without spinning at full
                // speed, and canAct can still end it.
                try {
                    Thread.sleep(1L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
