package com.lorlenor.tiles.game;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * WaterfallActivity's game loop, the same as GameTimerTask is for the step screen: run on the
 * activity's game thread until ready is cleared. Only time while playing is set counts. The music
 * clock (ns per tick; MidiParseListener keeps the song's fastest tempo) puts each tick's notes at
 * the top of the band as rects {left, top, right, bottom, pressed, velocity, key, tick, track}; the
 * tile clock moves them down, playTick ticks over the board's maxCombo pixels as the song list's
 * loader times it. When a rect's bottom reaches the keyboard its key is played, and when its top
 * has passed the keyboard the key is released and the rect dropped.
 */
final class ActivityHolder implements Runnable {

    WaterfallActivity activity;
    // the song starts at its first note
    private int tick;
    private long tickNanos = GameConfig.noteTickNanos;
    // nanoseconds per pixel of the tile clock
    private long pixelNanos = GameConfig.noteTickNanos * MyiApplication.playTick / MyiApplication.maxCombo;
    // the band lies between the 56 px top bar and the keyboard
    private int boardHeight = WaterfallActivity.trackTop - 56;
    // elapsed time at which the next tick is due
    private long nextTickTime = 0;
    private long movedPixels = 0;

    ActivityHolder(WaterfallActivity activity) {
        this.activity = activity;
        this.tick = Math.min(WaterfallActivity.melodyStartTick, WaterfallActivity.backStartTick);
    }

    @Override
    public void run() {
        // The note lists are static, so a new game drops whatever the last one left in them.
        WaterfallActivity.tileQueue.clear();
        WaterfallActivity.noteQueue.clear();
        WaterfallActivity.activeNotes.clear();
        WaterfallActivity.finishedNotes.clear();
        this.activity.lastTime = System.nanoTime();
        while (WaterfallActivity.ready) {
            long now = System.nanoTime();
            if (!WaterfallActivity.playing) {
                this.activity.lastTime = now;
            } else if (now - this.activity.lastTime >= this.activity.tickInterval) {
                this.activity.elapsedTime += now - this.activity.lastTime;
                this.activity.lastTime = now;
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

    // Music clock: each tick that is due puts its notes on the band.
    private void playTicks() {
        while (this.activity.elapsedTime >= this.nextTickTime) {
            addNotes((ArrayList) this.activity.melody.get(this.tick), 1);
            addNotes((ArrayList) this.activity.backMelody.get(this.tick), 2);
            this.nextTickTime += this.tickNanos;
            this.tick++;
        }
    }

    // Each note {key, velocity, length in ticks} becomes a rect as long as the note, its bottom at
    // the top of the band. The melody (track 1) goes to the active and finished lists, the rest
    // (track 2) to the queues; white keys take a key's width, black keys the narrower width.
    private void addNotes(ArrayList notes, int track) {
        if (notes == null) {
            return;
        }
        for (int i = 0; i < notes.size(); i++) {
            int[] note = (int[]) notes.get(i);
            boolean white = this.activity.whiteKeys.contains(note[0]);
            int left = (Integer) this.activity.tileLeftMargins.get(note[0]);
            int right = left + (white ? this.activity.whiteKeyWidth : this.activity.blackKeyWidth);
            int length = (int) (note[2] * this.tickNanos / this.pixelNanos);
            int[] info = {left, -length, right, 0, 0, note[1], note[0], this.tick, track};
            if (track == 1) {
                (white ? WaterfallActivity.finishedNotes : WaterfallActivity.activeNotes).add(info);
            } else {
                (white ? WaterfallActivity.tileQueue : WaterfallActivity.noteQueue).add(info);
            }
        }
    }

    // Tile clock: the rects move one pixel per pixelNanos.
    private void moveNotes() {
        long pixels = this.activity.elapsedTime / this.pixelNanos;
        int step = (int) (pixels - this.movedPixels);
        this.movedPixels = pixels;
        moveNotes(WaterfallActivity.tileQueue, step);
        moveNotes(WaterfallActivity.noteQueue, step);
        moveNotes(WaterfallActivity.activeNotes, step);
        moveNotes(WaterfallActivity.finishedNotes, step);
    }

    private void moveNotes(List notes, int step) {
        // WaterfallView draws under the same lock.
        synchronized (notes) {
            Iterator it = notes.iterator();
            while (it.hasNext()) {
                int[] info = (int[]) it.next();
                info[1] += step;
                info[3] += step;
                if (info[4] == 0 && info[3] >= this.boardHeight) {
                    info[4] = 1;
                    this.activity.runOnUiThread(new TileHitTask(this, info));
                }
                if (info[1] >= this.boardHeight) {
                    it.remove();
                    this.activity.runOnUiThread(new TileFeedbackRunnable(this, info));
                }
            }
        }
    }
}
