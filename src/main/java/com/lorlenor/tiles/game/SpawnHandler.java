/*
 * Spawns the tiles for one melody tick. msg.what is the tick, its notes come from melodyMap, and
 * the progress bar is set to noteIndex + leadTime. A tick with one note looks ahead to the next
 * tick that has notes. From the gap and the direction between the two rows, it makes either a
 * swipe tile, which goes into fallingTiles, or a tap tile, which goes into idleTiles. A tick with
 * several notes makes two tiles that split the notes below 130 bpm, or one tile holding all of
 * them otherwise. Each tile zooms in from a tenth of its size at a random entry of lanePositions.
 */
package com.lorlenor.tiles.game;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import java.util.ArrayList;

final class SpawnHandler extends Handler {
    private ScaleActivity activity;

    SpawnHandler(ScaleActivity act) {
        super();
        this.activity = act;
    }

    /**
     * melodyMap must hold a list for the tick in msg.what, because the size check reads that list
     * without a null test.
     */
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        int tick = msg.what;
        ArrayList notesAtTick = (ArrayList) this.activity.melodyMap.get(Integer.valueOf(tick));
        this.activity.progressBar.setProgress(ScaleActivity.noteIndex + this.activity.leadTime);
        int noteIdx;
        // This branch needs exactly one note, so the loop runs once, with noteIdx 0.
        if (notesAtTick.size() == 1) {

            for (noteIdx = 0; noteIdx < notesAtTick.size(); noteIdx++) {

                // getRowIndex turns the note's first int into gridCol, which is compared below
                // with the row of the next tick's first note.
                int gridCol = this.activity.getRowIndex(((int[]) notesAtTick.get(noteIdx))[0]);

                notesAtTick.get(noteIdx);
                ScaleAnimation zoomIn = new ScaleAnimation(0.1F, 1.0F, 0.1F, 1.0F,
                        Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                zoomIn.setDuration(400L);
                zoomIn.setFillEnabled(true);
                zoomIn.setFillAfter(false);
                int gapTicks = tick;

                // look ahead for the next tick that has notes
                while (gapTicks < GameConfig.lastMelodyTick) {
                    gapTicks++;
                    if (this.activity.melodyMap.get(gapTicks) != null) {
                        break;
                    }
                }
                // If tick is already at or past lastMelodyTick, gapTicks stays equal to tick,
                // which has notes, so the gap is 0 and a tap tile follows. If the walk stops at
                // lastMelodyTick on a tick with no notes, this check fails and the note gets no
                // tile.
                if (this.activity.melodyMap.get(gapTicks) != null) {
                    GameTile tile = new GameTile(this.activity);

                    ArrayList nextTick = (ArrayList) this.activity.melodyMap.get(Integer.valueOf(gapTicks));
                    int nextGridCol = this.activity.getRowIndex(((int[]) nextTick.get(0))[0]);
                    FrameLayout.LayoutParams params;
                    // A gap wider than GameConfig.resolution toward a higher row gives a swipe
                    // tile with hitsLeft 0; toward a lower row it gives hitsLeft 1. For example,
                    // with resolution 4, tick 10 and next tick 16, the gap of 6 qualifies. Equal
                    // rows, or a gap within resolution, fall through to the tap tile.
                    if (gapTicks - tick > GameConfig.resolution && nextGridCol > gridCol) {
                        AnimationDrawable frames = ScaleActivity.createTileAnimation(11);
                        this.activity.applyBackground(tile, frames);
                        frames.start();

                        params = new FrameLayout.LayoutParams(MyiApplication.scaleTileSize, MyiApplication.scaleTileSize);
                        // 24 per swipe tile, against 4 per tap tile, matches the top-row scores
                        // that TileTouchListener2 awards for a swipe and for a tap.
                        this.activity.totalNotes = this.activity.totalNotes + 24;

                        params.gravity = Gravity.TOP | Gravity.LEFT;
                        // nextInt(17) + 1 picks an index from 1 to 17, so lanePositions needs at
                        // least 18 entries.
                        int sIdx = this.activity.random.nextInt(17) + 1;
                        params.leftMargin = ((int[]) this.activity.lanePositions.get(sIdx))[0];
                        params.topMargin = ((int[]) this.activity.lanePositions.get(sIdx))[1];
                        tile.hitsLeft = 0;
                        // Only this hitsLeft 0 swipe branch raises retryCount.
                        this.activity.retryCount++;
                        this.activity.fallingTiles.add(tile);
                    } else if (gapTicks - tick > GameConfig.resolution && nextGridCol < gridCol) {
                        AnimationDrawable frames = ScaleActivity.createTileAnimation(10);
                        this.activity.applyBackground(tile, frames);
                        frames.start();

                        params = new FrameLayout.LayoutParams(MyiApplication.scaleTileSize, MyiApplication.scaleTileSize);
                        this.activity.totalNotes = this.activity.totalNotes + 24;

                        params.gravity = Gravity.TOP | Gravity.LEFT;
                        int lastIdx = this.activity.random.nextInt(17) + 1;
                        params.leftMargin = ((int[]) this.activity.lanePositions.get(lastIdx))[0];
                        params.topMargin = ((int[]) this.activity.lanePositions.get(lastIdx))[1];
                        tile.hitsLeft = 1;
                        this.activity.fallingTiles.add(tile);
                    } else {
                        // Tap tiles use animation indices 0 to 4, while swipe tiles use 10 and 11.
                        AnimationDrawable frames = ScaleActivity.createTileAnimation(this.activity.random.nextInt(5));

                        this.activity.applyBackground(tile, frames);
                        frames.start();

                        params = new FrameLayout.LayoutParams(MyiApplication.scaleTileSize, MyiApplication.scaleTileSize);
                        this.activity.totalNotes = this.activity.totalNotes + 4;

                        params.gravity = Gravity.TOP | Gravity.LEFT;
                        int idx = this.activity.random.nextInt(17) + 1;
                        params.leftMargin = ((int[]) this.activity.lanePositions.get(idx))[0];
                        params.topMargin = ((int[]) this.activity.lanePositions.get(idx))[1];
                        synchronized (this.activity.idleTiles) {
                            this.activity.idleTiles.add(tile);
                        }
                    }
                    // subList returns a view backed by notesAtTick, so the tile sees the single
                    // note at noteIdx without a copy.
                    tile.noteEvents = notesAtTick.subList(noteIdx, noteIdx + 1);

                    this.activity.rootLayout.addView(tile, params);
                    tile.startAnimation(zoomIn);
                }
            }
        } else {
            // Below 130 bpm the notes are split between two tiles that share one animation index,
            // from 5 to 9.
            if ((notesAtTick.size() > 1) && (GameConfig.bpm < 130.0F)) {
                int waveIdx = 5 + this.activity.random.nextInt(5);

                int laneSel = this.activity.random.nextInt(2);
                // This advances tick itself and only serves to learn whether a later tick has
                // notes. If the walk ends at lastMelodyTick on a tick with no notes, the check
                // below fails and these notes get no tiles.
                while (tick < GameConfig.lastMelodyTick) {
                    tick++;
                    if (this.activity.melodyMap.get(tick) != null) {
                        break;
                    }
                }
                if (this.activity.melodyMap.get(tick) != null) {
                    // k, from 1 to 8, places the first tile, and the second tile takes k + 9, from
                    // 10 to 17, so the two tiles never share a position.
                    int k = this.activity.random.nextInt(8) + 1;
                    for (int n = 0; n < 2; n++) {
                        notesAtTick.get(n);
                        notesAtTick.get(n);
                        ScaleAnimation zoomIn = new ScaleAnimation(0.1F, 1.0F, 0.1F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                        zoomIn.setDuration(this.activity.tileDuration);
                        zoomIn.setFillEnabled(true);
                        zoomIn.setFillAfter(false);
                        GameTile tile = new GameTile(this.activity);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(MyiApplication.scaleTileSize, MyiApplication.scaleTileSize);
                        params.gravity = Gravity.TOP | Gravity.LEFT;
                        if (n == 0) {
                            AnimationDrawable frames = ScaleActivity.createTileAnimation(waveIdx);
                            this.activity.applyBackground(tile, frames);
                            frames.start();
                            int idx = this.activity.random.nextInt(3);
                            params.leftMargin = ((int[]) this.activity.lanePositions.get(k))[0];
                            params.topMargin = ((int[]) this.activity.lanePositions.get(k))[1];
                            // The first tile gets the first half of the notes and the second tile
                            // the rest, so an odd count puts the extra note on the second tile.
                            // For example, with 3 notes, index 0 goes to the first tile and
                            // indices 1 and 2 to the second.
                            tile.noteEvents = notesAtTick.subList(0, notesAtTick.size() / 2);
                            tile.maxHits = 1;
                            tile.hitsLeft = 10;
                        } else {
                            AnimationDrawable frames = ScaleActivity.createTileAnimation(waveIdx);
                            this.activity.applyBackground(tile, frames);
                            frames.start();
                            int laneOffset = 9;
                            params.leftMargin = ((int[]) this.activity.lanePositions.get(k + laneOffset))[0];
                            params.topMargin = ((int[]) this.activity.lanePositions.get(k + laneOffset))[1];
                            tile.noteEvents = notesAtTick.subList(notesAtTick.size() / 2, notesAtTick.size());
                            tile.maxHits = 0;
                            tile.hitsLeft = 10;
                        }
                        this.activity.totalNotes = this.activity.totalNotes + 4;
                        this.activity.rootLayout.addView(tile, params);
                        tile.startAnimation(zoomIn);
                        synchronized (this.activity.idleTiles) {
                            this.activity.idleTiles.add(tile);
                        }
                    }
                    return;
                }
            } else if ((notesAtTick.size() > 1) && (GameConfig.bpm >= 130.0F)) {
                // tick is unchanged in this branch and its list was already read by the size test,
                // so this check always holds.
                if (this.activity.melodyMap.get(Integer.valueOf(tick)) != null) {
                    ScaleAnimation zoomIn = new ScaleAnimation(0.1F, 1.0F, 0.1F, 1.0F,
                            Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                    zoomIn.setDuration(this.activity.tileDuration);
                    zoomIn.setFillEnabled(true);
                    zoomIn.setFillAfter(false);
                    GameTile tile = new GameTile(this.activity);
                    AnimationDrawable frames = ScaleActivity.createTileAnimation(this.activity.random.nextInt(5));
                    this.activity.applyBackground(tile, frames);
                    frames.start();

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(MyiApplication.scaleTileSize, MyiApplication.scaleTileSize);
                    params.gravity = Gravity.TOP | Gravity.LEFT;

                    // The discarded nextInt(6) still uses up a value from random, which shifts the
                    // lane drawn next.
                    this.activity.random.nextInt(6);
                    int i = this.activity.random.nextInt(17) + 1;

                    params.leftMargin = ((int[]) this.activity.lanePositions.get(i))[0];
                    params.topMargin = ((int[]) this.activity.lanePositions.get(i))[1];

                    // At 130 bpm or more, a single tile carries every note of the tick, shares the
                    // list itself, and joins idleTiles like a tap tile.
                    tile.noteEvents = notesAtTick;
                    tile.maxHits = 1;
                    synchronized (this.activity.idleTiles) {
                        this.activity.idleTiles.add(tile);
                    }
                    this.activity.totalNotes = this.activity.totalNotes + 4;
                    this.activity.rootLayout.addView(tile, params);
                    tile.startAnimation(zoomIn);
                }
            }
        }
    }
}
