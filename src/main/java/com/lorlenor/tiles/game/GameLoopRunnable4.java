package com.lorlenor.tiles.game;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Waterfallhh's game loop, the same as GameTimerTask is for the step screen: run on the activity's
 * game thread until isGameReady is cleared. Only time while isRunning is set counts. The music
 * clock (ns per tick, with the song's tempo changes) puts each tick's notes at the top of the band
 * as rects {left, top, right, bottom, pressed, velocity, key, tick, track}; the tile clock (ns per
 * pixel) moves them down. When a rect's bottom reaches the keyboard its key is played, and when its
 * top has passed the keyboard the key is released and the rect dropped.
 */
final class GameLoopRunnable4 implements Runnable {

    Waterfallhh activity;
    // the song starts at its first note
    private int tick;
    private long tickNanos = GameConfig.noteTickNanos;
    // elapsed time at which the next tick is due
    private long nextTickTime = 0;
    private long movedPixels = 0;

    GameLoopRunnable4(Waterfallhh activity) {
        this.activity = activity;
        this.tick = Math.min(Waterfallhh.melodyStartTick, Waterfallhh.backStartTick);
    }

    @Override
    public void run() {
        // The note lists are static, so a new game drops whatever the last one left in them.
        Waterfallhh.whiteNotes.clear();
        Waterfallhh.blackNotes.clear();
        Waterfallhh.extraBlackNotes.clear();
        Waterfallhh.extraWhiteNotes.clear();
        this.activity.frameTime = System.nanoTime();
        while (Waterfallhh.isGameReady) {
            long now = System.nanoTime();
            if (!Waterfallhh.isRunning) {
                this.activity.frameTime = now;
            } else if (now - this.activity.frameTime >= this.activity.speedConstant) {
                this.activity.elapsedTime += now - this.activity.frameTime;
                this.activity.frameTime = now;
                playTicks();
                moveNotes();
            }
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    // Music clock: each tick that is due puts its notes on the band; tempo changes apply at their tick.
    private void playTicks() {
        while (this.activity.elapsedTime >= this.nextTickTime) {
            if (GameConfig.noteSwitchMap.get(this.tick) != null) {
                this.tickNanos = GameConfig.noteSwitchMap.get(this.tick);
            }
            addNotes((ArrayList) this.activity.melodyMap.get(this.tick), 1);
            addNotes((ArrayList) this.activity.backMelodyMap.get(this.tick), 2);
            this.nextTickTime += this.tickNanos;
            this.tick++;
        }
    }

    // Each note {key, velocity, length in ticks} becomes a rect as long as the note, its bottom at
    // the top of the band. The melody (track 1) goes to the extra lists, the rest (track 2) to the
    // others; white keys take a key's width, black keys the narrower width.
    private void addNotes(ArrayList notes, int track) {
        if (notes == null) {
            return;
        }
        for (int i = 0; i < notes.size(); i++) {
            int[] note = (int[]) notes.get(i);
            boolean white = this.activity.whiteKeys.contains(note[0]);
            int left = (Integer) this.activity.keyLeftMargins.get(note[0]);
            int right = left + (white ? this.activity.whiteKeyWidth : this.activity.blackKeyWidth);
            int length = (int) (note[2] * this.tickNanos / GameConfig.speedTickNanos);
            int[] info = {left, -length, right, 0, 0, note[1], note[0], this.tick, track};
            if (track == 1) {
                (white ? Waterfallhh.extraWhiteNotes : Waterfallhh.extraBlackNotes).add(info);
            } else {
                (white ? Waterfallhh.whiteNotes : Waterfallhh.blackNotes).add(info);
            }
        }
    }

    // Tile clock: the rects move one pixel per speedTickNanos.
    private void moveNotes() {
        long pixels = this.activity.elapsedTime / GameConfig.speedTickNanos;
        int step = (int) (pixels - this.movedPixels);
        this.movedPixels = pixels;
        moveNotes(Waterfallhh.whiteNotes, step);
        moveNotes(Waterfallhh.blackNotes, step);
        moveNotes(Waterfallhh.extraBlackNotes, step);
        moveNotes(Waterfallhh.extraWhiteNotes, step);
    }

    private void moveNotes(List notes, int step) {
        // WaterfallView draws under the same lock.
        synchronized (notes) {
            Iterator it = notes.iterator();
            while (it.hasNext()) {
                int[] info = (int[]) it.next();
                info[1] += step;
                info[3] += step;
                boolean isLast = info[7] == GameConfig.totalNotes;
                if (info[4] == 0 && info[3] >= this.activity.gameAreaHeight) {
                    info[4] = 1;
                    this.activity.runOnUiThread(new WaterfallhhPressEffect(this, info, isLast));
                }
                if (info[1] >= this.activity.gameAreaHeight) {
                    it.remove();
                    this.activity.runOnUiThread(new WaterfallhhReleaseEffect(this, info, isLast));
                }
            }
        }
    }
}
