/*
 * Turns touch events on the keyboard view into key presses and releases for WaterfallActivitystep.
 * Each pointer is hit-tested against wide tiles, then white tiles. The key it finds gets its
 * pressed drawable and an entry in tileCache under the pointer id, and it is sounded at volume 1
 * if it was not already pressed. Moves use tileCache to restore the key a finger slid off, and
 * releases restore the key under the lift point. Any hit also sets the static gameRunning flag to
 * true.
 */
package com.lorlenor.tiles.game;

import android.view.MotionEvent;
import android.view.View;

/**
 * Maps touches onto keys. Wide tiles, drawn with the black drawables, are hit-tested before white
 * ones, so a wide tile wins wherever both match. tileCache holds, per pointer id, the key that
 * pointer last pressed.
 */
public final class TileTouchListener4 implements View.OnTouchListener {

    private WaterfallActivitystep activity;
    public TileTouchListener4(WaterfallActivitystep activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The action is the same on every pass, so the loop only matters for events that carry
        // several pointers. ACTION_DOWN has a single pointer and runs once, while ACTION_MOVE
        // handles every finger.
        for (int i = 0; i < event.getPointerCount(); i++) {
            switch (event.getActionMasked()) {
                // A first finger presses the key under it; with no key there, nothing changes and
                // nothing is cached.
                case MotionEvent.ACTION_DOWN: {
                    GameTile wideNote = activity.findWideTileAt(event.getX(i), event.getY(i));
                    if (wideNote == null) {
                        GameTile note = activity.findWhiteTileAt(event.getX(i), event.getY(i));
                        if (note != null) {
                            // gameRunning is static, so a touch here also changes what
                            // WaterfallDialogDismissListener reads on its next click.
                            WaterfallActivitystep.gameRunning = true;
                            WaterfallActivitystep.setBackgroundCompat(note, MyiApplication.pianoKeyWhitePressed);
                            // The note sounds only on the change to pressed, so a key already held
                            // by another finger is not triggered again.
                            if (!note.isPressed()) WaterfallActivitystep.setNoteVolume(activity, note.getId(), 1);
                            note.setPressed(true);
                            // The cache is keyed by pointer id, which stays with the finger when
                            // an earlier finger lifts and the indices shift.
                            activity.tileCache.put(event.getPointerId(i), note);
                        }
                    } else {
                        WaterfallActivitystep.gameRunning = true;
                        WaterfallActivitystep.setBackgroundCompat(wideNote, MyiApplication.pianoKeyBlackPressed);
                        if (!wideNote.isPressed()) WaterfallActivitystep.setNoteVolume(activity, wideNote.getId(), 1);
                        wideNote.setPressed(true);
                        activity.tileCache.put(event.getPointerId(i), wideNote);
                    }
                }
                    // falls through to the pointer-down handling
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // additional fingers only
                    if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                        // After falling through from ACTION_DOWN, index 0 is already handled. On a
                        // pointer down every pointer is pressed here, as the new finger may be at
                        // index 0.
                        GameTile wideNote = activity.findWideTileAt(event.getX(i), event.getY(i));
                        if (wideNote == null) {
                            GameTile otherNote = activity.findWhiteTileAt(event.getX(i), event.getY(i));
                            if (otherNote != null) {
                                WaterfallActivitystep.gameRunning = true;
                                WaterfallActivitystep.setBackgroundCompat(otherNote, MyiApplication.pianoKeyWhitePressed);
                                if (!otherNote.isPressed()) WaterfallActivitystep.setNoteVolume(activity, otherNote.getId(), 1);
                                otherNote.setPressed(true);
                                // Each pointer-down pass rewrites the cache for every finger still
                                // down, so older fingers' entries are refreshed with the key now
                                // under them.
                                activity.tileCache.put(event.getPointerId(i), otherNote);
                            }
                        } else {
                            WaterfallActivitystep.gameRunning = true;
                            WaterfallActivitystep.setBackgroundCompat(wideNote, MyiApplication.pianoKeyBlackPressed);
                            if (!wideNote.isPressed()) WaterfallActivitystep.setNoteVolume(activity, wideNote.getId(), 1);
                            wideNote.setPressed(true);
                            activity.tileCache.put(event.getPointerId(i), wideNote);
                        }
                    }
                    break;
                }
                // On a move, the key now under each pointer becomes pressed, and the key cached
                // for that pointer is released if it is a different key.
                case MotionEvent.ACTION_MOVE: {
                    GameTile wideNote = activity.findWideTileAt(event.getX(i), event.getY(i));
                    if (wideNote == null) {
                        GameTile otherNote = activity.findWhiteTileAt(event.getX(i), event.getY(i));
                        // A slide onto a white key is ignored until the cache holds at least one
                        // entry; the wide-tile branch below has no such check.
                        if (otherNote != null & activity.tileCache.size() > 0) {
                            WaterfallActivitystep.gameRunning = true;
                            // Keys are compared by id, so sliding within one key keeps it pressed.
                            if (activity.tileCache.get(event.getPointerId(i)) != null)
                                if (activity.tileCache.get(event.getPointerId(i)).getId() != otherNote.getId()) {
                                    // The key slid off gets the drawable matching its score, 1 for
                                    // white and 2 for black; any other score leaves its drawable
                                    // and pressed flag as they are.
                                    if (activity.tileCache.get(event.getPointerId(i)).score == 1) {
                                        WaterfallActivitystep.setBackgroundCompat(activity.tileCache.get(event.getPointerId(i)), MyiApplication.pianoKeyWhite);
                                        activity.tileCache.get(event.getPointerId(i)).setPressed(false);
                                    } else if (activity.tileCache.get(event.getPointerId(i)).score == 2) {
                                        WaterfallActivitystep.setBackgroundCompat(activity.tileCache.get(event.getPointerId(i)), MyiApplication.pianoKeyBlack);
                                        activity.tileCache.get(event.getPointerId(i)).setPressed(false);
                                    }
                                }
                            // For example, pointer 0 slides from white key 40 to white key 41. Key
                            // 40 gets pianoKeyWhite and is unpressed, key 41 is pressed and
                            // sounded, and tileCache maps 0 to 41.
                            WaterfallActivitystep.setBackgroundCompat(otherNote, MyiApplication.pianoKeyWhitePressed);
                            if (!otherNote.isPressed()) WaterfallActivitystep.setNoteVolume(activity, otherNote.getId(), 1);
                            otherNote.setPressed(true);
                            activity.tileCache.put(event.getPointerId(i), otherNote);
                        }
                    } else {
                        // The & does not short-circuit, so tileCache.get runs even when the cache
                        // is empty.
                        if (activity.tileCache.size() > 0 & activity.tileCache.get(event.getPointerId(i)) != null)
                            if (activity.tileCache.get(event.getPointerId(i)).getId() != wideNote.getId()) {
                                if (activity.tileCache.get(event.getPointerId(i)).score == 1) {
                                    WaterfallActivitystep.setBackgroundCompat(activity.tileCache.get(event.getPointerId(i)), MyiApplication.pianoKeyWhite);
                                    activity.tileCache.get(event.getPointerId(i)).setPressed(false);
                                } else if (activity.tileCache.get(event.getPointerId(i)).score == 2) {
                                    WaterfallActivitystep.setBackgroundCompat(activity.tileCache.get(event.getPointerId(i)), MyiApplication.pianoKeyBlack);
                                    activity.tileCache.get(event.getPointerId(i)).setPressed(false);
                                }
                            }
                        WaterfallActivitystep.gameRunning = true;
                        WaterfallActivitystep.setBackgroundCompat(wideNote, MyiApplication.pianoKeyBlackPressed);
                        if (!wideNote.isPressed()) WaterfallActivitystep.setNoteVolume(activity, wideNote.getId(), 1);
                        wideNote.setPressed(true);
                        activity.tileCache.put(event.getPointerId(i), wideNote);
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP: {
                    // Release hit-tests where the finger lifted; off every key, the cached key
                    // goes back by its score. The cache entry is left in place.
                    GameTile wideNote = activity.findWideTileAt(event.getX(event.getActionIndex()), event.getY(event.getActionIndex()));
                    // The lift point comes from the action index, not i, so each pass of the outer
                    // loop releases the same key again, once per pointer in the event.
                    if (wideNote == null) {
                        GameTile otherNote = activity.findWhiteTileAt(event.getX(event.getActionIndex()), event.getY(event.getActionIndex()));
                        if (otherNote != null) {
                            WaterfallActivitystep.gameRunning = true;
                            // A release only changes the drawable and the pressed flag; no volume
                            // call is made.
                            WaterfallActivitystep.setBackgroundCompat(otherNote, MyiApplication.pianoKeyWhite);
                            otherNote.setPressed(false);
                        } else if (activity.tileCache.get(event.getPointerId(event.getActionIndex())) != null) {
                            GameTile heldNote = activity.tileCache.get(event.getPointerId(event.getActionIndex()));
                            // Unlike the move branch, any score other than 2 is restored as white
                            // here.
                            WaterfallActivitystep.setBackgroundCompat(heldNote, heldNote.score == 2 ? MyiApplication.pianoKeyBlack : MyiApplication.pianoKeyWhite);
                            heldNote.setPressed(false);
                        }
                    } else {
                        WaterfallActivitystep.gameRunning = true;
                        WaterfallActivitystep.setBackgroundCompat(wideNote, MyiApplication.pianoKeyBlack);
                        wideNote.setPressed(false);
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // Returning true consumes every event, which keeps the view receiving the rest of each
        // gesture after ACTION_DOWN.
        return true;
    }
}
