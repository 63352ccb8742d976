package com.lorlenor.tiles.game;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The waterfall game loop, run on the activity's game thread until timerRunning is cleared. Only
 * time while gameRunning is set counts. The music clock (ns per tick, with the song's tempo
 * changes) puts each tick's notes at the top of the band as rects
 * {left, top, right, bottom, pressed, velocity, key, tick, track}; the tile clock (ns per pixel)
 * moves them down. When a rect's bottom reaches the keyboard its key is played, and when its top
 * has passed the keyboard the key is released and the rect dropped.
 */
final class GameTimerTask implements Runnable {

    WaterfallActivitystep activity;
    // the song starts at its first note
    private int tick;
    private long tickNanos = GameConfig.noteTickNanos;
    // elapsed time at which the next tick is due
    private long nextTickTime = 0;
    private long movedPixels = 0;

    GameTimerTask(WaterfallActivitystep activity) {
        this.activity = activity;
        this.tick = Math.min(WaterfallActivitystep.melodyStartTick, WaterfallActivitystep.backStartTick);
    }

    @Override
    public void run() {
        // The note lists are static, so a new game drops whatever the last one left in them.
        WaterfallActivitystep.tapNotes.clear();
        WaterfallActivitystep.holdNotes.clear();
        WaterfallActivitystep.slideNotes.clear();
        WaterfallActivitystep.chordNotes.clear();
        this.activity.lastTickTime = System.nanoTime();
        while (WaterfallActivitystep.timerRunning) {
            long now = System.nanoTime();
            if (!WaterfallActivitystep.gameRunning) {
                this.activity.lastTickTime = now;
            } else if (now - this.activity.lastTickTime >= this.activity.tickInterval) {
                this.activity.elapsedTime += now - this.activity.lastTickTime;
                this.activity.lastTickTime = now;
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
            addNotes((ArrayList) this.activity.melody.get(this.tick), 1);
            addNotes((ArrayList) this.activity.backMelody.get(this.tick), 2);
            this.nextTickTime += this.tickNanos;
            this.tick++;
        }
    }

    // Each note {key, velocity, length in ticks} becomes a rect as long as the note, its bottom at
    // the top of the band. The melody (track 1) goes to the yellow/green lists, the rest (track 2)
    // to the orange/red ones, which one-hand mode hides; natural keys take a column, black keys
    // the narrower width.
    private void addNotes(ArrayList notes, int track) {
        if (notes == null) {
            return;
        }
        for (int i = 0; i < notes.size(); i++) {
            int[] note = (int[]) notes.get(i);
            boolean natural = this.activity.naturalKeys.contains(note[0]);
            int left = (Integer) this.activity.keyLeftMargins.get(note[0]);
            int right = left + (natural ? this.activity.columnWidth : this.activity.wideTileWidth);
            int length = (int) (note[2] * this.tickNanos / GameConfig.speedTickNanos);
            int[] info = {left, -length, right, 0, 0, note[1], note[0], this.tick, track};
            if (track == 1) {
                (natural ? WaterfallActivitystep.chordNotes : WaterfallActivitystep.slideNotes).add(info);
            } else {
                (natural ? WaterfallActivitystep.tapNotes : WaterfallActivitystep.holdNotes).add(info);
            }
        }
    }

    // Tile clock: the rects move one pixel per speedTickNanos.
    private void moveNotes() {
        long pixels = this.activity.elapsedTime / GameConfig.speedTickNanos;
        int step = (int) (pixels - this.movedPixels);
        this.movedPixels = pixels;
        moveNotes(WaterfallActivitystep.tapNotes, step);
        moveNotes(WaterfallActivitystep.holdNotes, step);
        moveNotes(WaterfallActivitystep.slideNotes, step);
        moveNotes(WaterfallActivitystep.chordNotes, step);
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
                if (info[4] == 0 && info[3] >= this.activity.boardHeight) {
                    info[4] = 1;
                    this.activity.runOnUiThread(new WaterfallPressEffect(this, info, isLast));
                }
                if (info[1] >= this.activity.boardHeight) {
                    it.remove();
                    this.activity.runOnUiThread(new WaterfallReleaseEffect(this, info, isLast));
                }
            }
        }
    }
}
