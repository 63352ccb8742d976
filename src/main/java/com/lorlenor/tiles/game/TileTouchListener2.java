/*
 * Turns touches on the game layout into hits. A new press, from the first pointer or an extra one,
 * looks up a tile with findTileAt. It plays or holds the tile's notes, takes the tile out of
 * idleTiles, swaps in a burst animation and scores it by row with 4, 2 or 1. A drag looks up a
 * tile with findFallingTileAt. If the drag direction matches the tile's hitsLeft, it plays the
 * notes, slides the tile and scores 24, 12 or 6. The press x of each pointer is kept by pointer
 * id, so each drag is measured from where that finger went down.
 */
package com.lorlenor.tiles.game;

import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

public final class TileTouchListener2 implements View.OnTouchListener {

    private ScaleActivity activity;

    private float downX;
    private float moveX;
    /**
     * Keyed by pointer id, which stays the same while pointer indices shift. Entries are never
     * removed, so a reused id overwrites its old x.
     */
    private final SparseArray<Float> downXs = new SparseArray<Float>();

    public TileTouchListener2(ScaleActivity activity) {
        this.activity = activity;
    }

    /**
     * Always returns true, which consumes the event, so the view keeps receiving the rest of each
     * gesture.
     */
    public final boolean onTouch(View view, MotionEvent event) {

        int pointerCount = event.getPointerCount();
        // getActionMasked describes the whole event, so every pointer index runs the same case.
        // The i checks split ACTION_DOWN (index 0) from ACTION_POINTER_DOWN (the action index).
        for (int i = 0; i < pointerCount; i++) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (i == 0) {
                        // downX holds the x of the latest press from any pointer, and downXs keeps
                        // each pointer's own press x, which its swipes are measured from.
                        this.downX = event.getX(i);
                        this.downXs.put(event.getPointerId(i), this.downX);
                        // A press that lands on no tile still records its x but scores nothing.
                        GameTile tile = this.activity.findTileAt(event.getX(i), event.getY(i));
                        if (tile != null) {
                            long nowVal = System.nanoTime();
                            tile.pressed = true;
                            for (int j = 0; j < tile.noteEvents.size(); j++) {
                                // holdCount 0 plays each note once. holdCount 1 gives the tile the
                                // clicked long-block background and starts a held note through
                                // beginHold. The value beginHold returns keys the tile in
                                // pressedKeys and is stored as lastHitIndex on the overlay tile at
                                // the same laneIndex. Any other holdCount does nothing for the
                                // note.
                                switch (tile.holdCount) {
                                    case 0:
                                        ScaleActivity.playNote(this.activity, ((int[]) tile.noteEvents.get(j))[0], ((int[]) tile.noteEvents.get(j))[1] / 100.0F);
                                        break;
                                    case 1:
                                        this.activity.applyBackground(tile, MyiApplication.longDropBlockClicked);
                                        // The second argument looks up the note's first int in the
                                        // session map and unboxes it, so that map needs an entry
                                        // for every note on a held tile.
                                        int value = ScaleActivity.beginHold(this.activity, ((int[]) tile.noteEvents.get(j))[0],
                                                ((Integer) this.activity.app.getSessionMapA().get(((int[]) tile.noteEvents.get(j))[0])).intValue(), ((int[]) tile.noteEvents.get(j))[1] / 100.0F);
                                        ((GameTile) this.activity.overlayViews.get(tile.laneIndex)).lastHitIndex = value;
                                        this.activity.pressedKeys.put(value, tile);
                                }
                            }
                            // The tile is removed under the same lock that SpawnHandler holds when
                            // it adds tiles, so the two cannot change the list at the same time.
                            synchronized (this.activity.idleTiles) {
                                this.activity.idleTiles.remove(tile);
                            }
                            // The background is cleared first so that only the burst image shows.
                            // The cast below requires boom_animation to be an animation drawable.
                            this.activity.applyBackground(tile, null);
                            tile.setImageResource(R.drawable.boom_animation);
                            AnimationDrawable animDraw = (AnimationDrawable) tile.getDrawable();
                            animDraw.start();
                            Message msg = new Message();
                            msg.obj = tile;
                            msg.what = 0;
                            // The 540 ms delay lets the burst run before removeTileHandler
                            // receives the tile.
                            this.activity.removeTileHandler.sendMessageDelayed(msg, 540L);
                            // Rows below 5, including negative ones, give 4 and a combo; rows 5 to
                            // 7 give 2 and raise lastIndex; row 8 and above give 1 and raise
                            // streak. For example, a tile at rowIndex 6 adds 2.
                            if (tile.rowIndex < 5) {
                                this.activity.score = (this.activity.score + 4);
                                this.activity.comboCount = this.activity.comboCount + 1;
                                this.activity.timeLabel.setText("+4");
                                this.activity.timeLabel.startAnimation(this.activity.downFadeAnim);
                                this.activity.scoreLabel.setText(String.valueOf(this.activity.score));
                            } else if ((tile.rowIndex < 8) && (tile.rowIndex > 4)) {
                                this.activity.score = (this.activity.score + 2);
                                this.activity.timeLabel.setText("+2");
                                this.activity.timeLabel.startAnimation(this.activity.downFadeAnim);
                                this.activity.scoreLabel.setText(String.valueOf(this.activity.score));
                                this.activity.lastIndex = this.activity.lastIndex + 1;
                            } else {
                                this.activity.score = (this.activity.score + 1);
                                this.activity.timeLabel.setText("+1");
                                this.activity.timeLabel.startAnimation(this.activity.downFadeAnim);
                                this.activity.scoreLabel.setText(String.valueOf(this.activity.score));
                                this.activity.streak = this.activity.streak + 1;
                            }
                        }
                    }
                    // falls through: the check below skips ACTION_DOWN
                case MotionEvent.ACTION_POINTER_DOWN:
                    // This runs only for the pointer that just went down, at whatever index it
                    // has. After the fall-through from ACTION_DOWN nothing happens here.
                    if ((event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) && (i == event.getActionIndex())) {
                        this.downX = event.getX(i);
                        this.downXs.put(event.getPointerId(i), this.downX);
                        // This is the same hit path as a first press, but uses the coordinates of
                        // the pointer at the action index.
                        GameTile tile = this.activity.findTileAt(event.getX(i), event.getY(i));
                        if (tile != null) {
                            long nowVal = System.nanoTime();
                            tile.pressed = true;
                            tile.getLayoutParams();
                            for (int j = 0; j < tile.noteEvents.size(); j++) {
                                switch (tile.holdCount) {
                                    case 0:
                                        ScaleActivity.playNote(this.activity, ((int[]) tile.noteEvents.get(j))[0], ((int[]) tile.noteEvents.get(j))[1] / 100.0F);
                                        break;
                                    case 1:
                                        this.activity.applyBackground(tile, MyiApplication.longDropBlockClicked);
                                        int value = ScaleActivity.beginHold(this.activity, ((int[]) tile.noteEvents.get(j))[0], ((Integer) this.activity.app.getSessionMapA().get(((int[]) tile.noteEvents.get(j))[0])).intValue(),
                                                ((int[]) tile.noteEvents.get(j))[1] / 100.0F);
                                        ((GameTile) this.activity.overlayViews.get(tile.laneIndex)).lastHitIndex = value;
                                        this.activity.pressedKeys.put(value, tile);
                                }
                            }
                            synchronized (this.activity.idleTiles) {
                                this.activity.idleTiles.remove(tile);
                            }
                            this.activity.applyBackground(tile, null);
                            tile.setImageResource(R.drawable.boom_animation);
                            AnimationDrawable boomAnim = (AnimationDrawable) tile.getDrawable();
                            boomAnim.start();
                            Message msg = new Message();
                            msg.obj = tile;
                            msg.what = 0;
                            this.activity.removeTileHandler.sendMessageDelayed(msg, 540L);
                            if (tile.rowIndex < 5) {
                                this.activity.score = (this.activity.score + 4);
                                this.activity.comboCount = this.activity.comboCount + 1;
                                this.activity.timeLabel.setText("+4");
                                this.activity.timeLabel.startAnimation(this.activity.downFadeAnim);
                                this.activity.scoreLabel.setText(String.valueOf(this.activity.score));
                            } else if ((tile.rowIndex < 8) && (tile.rowIndex > 4)) {
                                this.activity.score = (this.activity.score + 2);
                                this.activity.timeLabel.setText("+2");
                                this.activity.timeLabel.startAnimation(this.activity.downFadeAnim);
                                this.activity.scoreLabel.setText(String.valueOf(this.activity.score));
                                this.activity.lastIndex = this.activity.lastIndex + 1;
                            } else {
                                this.activity.score = (this.activity.score + 1);
                                this.activity.timeLabel.setText("+1");
                                this.activity.timeLabel.startAnimation(this.activity.downFadeAnim);
                                this.activity.scoreLabel.setText(String.valueOf(this.activity.score));
                                this.activity.streak = this.activity.streak + 1;
                            }
                        }
                    }
                    break;
                // One move event carries the positions of all active pointers, so the outer loop
                // checks a tile under each of them.
                case MotionEvent.ACTION_MOVE:
                    GameTile ivbTemp = this.activity.findFallingTileAt(event.getX(i), event.getY(i));
                    if (ivbTemp != null) {
                        // pressed is set even when the drag is too short or goes the wrong way and
                        // nothing else happens.
                        ivbTemp.pressed = true;
                        this.moveX = event.getX(i);
                        // A pointer with no stored entry falls back to downX, the x of the latest
                        // press from any pointer.
                        float pressX = this.downXs.get(event.getPointerId(i), this.downX);
                        // A drag of more than 8 px from this pointer's press x slides the tile:
                        // left for hitsLeft 1, right for hitsLeft 0. For example, a press at 100
                        // and moveX 90 give -10, a left swipe.
                        if ((this.moveX - pressX < -8.0F) && (ivbTemp.hitsLeft == 1)) {
                            for (int j = 0; j < ivbTemp.noteEvents.size(); j++) {
                                ScaleActivity.playNote(this.activity, ((int[]) ivbTemp.noteEvents.get(j))[0], ((int[]) ivbTemp.noteEvents.get(j))[1] / 100.0F);
                            }
                            // The last argument is the same value as the tile's hitsLeft: 1 here
                            // and 0 in the rightward case.
                            ScaleActivity.slideTile(this.activity, ivbTemp, 1);
                        } else if ((this.moveX - pressX > 8.0F) && (ivbTemp.hitsLeft == 0)) {
                            for (int j = 0; j < ivbTemp.noteEvents.size(); j++) {
                                ScaleActivity.playNote(this.activity, ((int[]) ivbTemp.noteEvents.get(j))[0], ((int[]) ivbTemp.noteEvents.get(j))[1] / 100.0F);
                            }
                            ScaleActivity.slideTile(this.activity, ivbTemp, 0);
                        } else {
                            // A short drag or the wrong direction leaves the switch without
                            // scoring, so a later move event can still slide the tile.
                            break;
                        }
                        // Swipe scores are six times the tap scores in the same row bands: 24, 12
                        // or 6.
                        if (ivbTemp.rowIndex < 5) {
                            this.activity.score = (this.activity.score + 24);
                            this.activity.timeLabel.setText("+24");
                            this.activity.timeLabel.startAnimation(this.activity.downFadeAnim);
                            this.activity.scoreLabel.setText(String.valueOf(this.activity.score));
                            this.activity.comboCount = this.activity.comboCount + 1;
                        } else if ((ivbTemp.rowIndex < 8) && (ivbTemp.rowIndex > 4)) {
                            this.activity.score = (this.activity.score + 12);
                            this.activity.timeLabel.setText("+12");
                            this.activity.timeLabel.startAnimation(this.activity.downFadeAnim);
                            this.activity.scoreLabel.setText(String.valueOf(this.activity.score));
                            this.activity.lastIndex = this.activity.lastIndex + 1;
                        } else {
                            this.activity.score = (this.activity.score + 6);
                            this.activity.timeLabel.setText("+6");
                            this.activity.timeLabel.startAnimation(this.activity.downFadeAnim);
                            this.activity.scoreLabel.setText(String.valueOf(this.activity.score));
                            this.activity.streak = this.activity.streak + 1;
                        }
                    }
                    break;
            }
            continue;
        }
        return true;
    }
}
