/*
 * Multi-touch piano input for WaterfallActivity. For each pointer it finds the tile under it,
 * black before white, draws it pressed, plays its note once per press and records it in tileSlots
 * by pointer id. A lift releases the tile under the lifted pointer or the one that pointer held. A
 * move releases the held tile when the finger reaches another. A new pointer makes every finger
 * present press the tile under it.
 */
package com.lorlenor.tiles.game;

import android.view.MotionEvent;
import android.view.View;

public final class WaterfallTouchListener implements View.OnTouchListener {
    private WaterfallActivity activity;

    public WaterfallTouchListener(WaterfallActivity act) {
        activity = act;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Each action is handled once per pointer index. For up events this repeats the same
        // lifted pointer, which is harmless because each pass sets the same drawable and pressed
        // state.
        for (int i = 0; i < event.getPointerCount(); i++) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                    {
                        // Black tiles are looked up first; a point that matches both a black and a
                        // white tile resolves to the black one. Only the lifted pointer is released;
                        // off every tile, the tile it holds goes back by its score.
                        GameTile tile = activity.findBlackTileAt(event.getX(event.getActionIndex()), event.getY(event.getActionIndex()));
                        if (tile == null) {
                            tile = activity.findWhiteTileAt(event.getX(event.getActionIndex()), event.getY(event.getActionIndex()));
                            if (tile != null) {
                                WaterfallActivity.setViewBackground(tile, MyiApplication.pianoKeyWhite);
                                tile.setPressed(false);
                            } else if ((tile = activity.tileSlots.get(event.getPointerId(event.getActionIndex()))) != null) {
                                WaterfallActivity.setViewBackground(tile, tile.score == 2 ? MyiApplication.pianoKeyBlack : MyiApplication.pianoKeyWhite);
                                tile.setPressed(false);
                            }
                        } else {
                            WaterfallActivity.setViewBackground(tile, MyiApplication.pianoKeyBlack);
                            tile.setPressed(false);
                        }
                        // continue bypasses the pointer-down block below.
                        continue;
                    }
                case MotionEvent.ACTION_DOWN:
                    {
                        // ACTION_DOWN begins a gesture with one pointer, so in practice this case
                        // runs for index 0 only.
                        GameTile tile = activity.findBlackTileAt(event.getX(i), event.getY(i));
                        if (tile == null) {
                            tile = activity.findWhiteTileAt(event.getX(i), event.getY(i));
                            if (tile != null) {
                                WaterfallActivity.setViewBackground(tile, MyiApplication.pianoKeyWhitePressed);
                                // isPressed guards the sound: a tile already held by another
                                // pointer is redrawn but not replayed.
                                if (!tile.isPressed()) {
                                    activity.playPianoSound(tile.getId(), 1.0f);
                                }
                                tile.setPressed(true);
                                // tileSlots remembers the tile each pointer id holds, so a
                                // later move can release it.
                                activity.tileSlots.put(event.getPointerId(i), tile);
                            }
                        } else {
                            WaterfallActivity.setViewBackground(tile, MyiApplication.pianoKeyBlackPressed);
                            if (!tile.isPressed()) {
                                activity.playPianoSound(tile.getId(), 1.0f);
                            }
                            tile.setPressed(true);
                            // Keyed by pointer id, which stays fixed for a finger while its index
                            // may shift as other fingers lift.
                            activity.tileSlots.put(event.getPointerId(i), tile);
                        }
                        // The block after the switch skips a down: its one pointer is pressed here.
                        break;
                    }
                // Only the block after the switch runs, pressing the tile under each pointer.
                case MotionEvent.ACTION_POINTER_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    {
                        // A move onto a new tile releases the pointer id's previous tile and
                        // presses the new one. For example, if pointer id 1 holds tile 64 and
                        // slides onto 65, tile 64 gets its resting drawable by score and is
                        // unpressed, 65 is drawn pressed and sounds once, and 65 replaces 64 under
                        // id 1.
                        GameTile tile = activity.findBlackTileAt(event.getX(i), event.getY(i));
                        if (tile == null) {
                            tile = activity.findWhiteTileAt(event.getX(i), event.getY(i));
                            // The single & evaluates both sides; a white tile is pressed on a move
                            // only if tileSlots is non-empty.
                            if ((tile != null) & (activity.tileSlots.size() > 0)) {
                                if ((activity.tileSlots.get(event.getPointerId(i)) != null) &&
                                        (activity.tileSlots.get(event.getPointerId(i)).getId() != tile.getId())) {
                                    // Score 1 returns the tile to the white drawable and score 2
                                    // to the black one; other scores leave the old tile drawn and
                                    // pressed.
                                    if (activity.tileSlots.get(event.getPointerId(i)).score == 1) {
                                        WaterfallActivity.setViewBackground(activity.tileSlots.get(event.getPointerId(i)), MyiApplication.pianoKeyWhite);
                                        activity.tileSlots.get(event.getPointerId(i)).setPressed(false);
                                    } else if (activity.tileSlots.get(event.getPointerId(i)).score == 2) {
                                        WaterfallActivity.setViewBackground(activity.tileSlots.get(event.getPointerId(i)), MyiApplication.pianoKeyBlack);
                                        activity.tileSlots.get(event.getPointerId(i)).setPressed(false);
                                    }
                                }
                                WaterfallActivity.setViewBackground(tile, MyiApplication.pianoKeyWhitePressed);
                                // Remaining on the same tile keeps isPressed true, so the note
                                // does not retrigger while the finger moves within the key.
                                if (!tile.isPressed()) {
                                    activity.playPianoSound(tile.getId(), 1.0f);
                                }
                                tile.setPressed(true);
                                activity.tileSlots.put(event.getPointerId(i), tile);
                            }
                        } else {
                            // Here the size check gates only the release of the old tile; a black
                            // tile is pressed on a move even when tileSlots is empty.
                            if ((activity.tileSlots.size() > 0) & (activity.tileSlots.get(event.getPointerId(i)) != null) &&
                                    (activity.tileSlots.get(event.getPointerId(i)).getId() != tile.getId())) {
                                if (activity.tileSlots.get(event.getPointerId(i)).score == 1) {
                                    WaterfallActivity.setViewBackground(activity.tileSlots.get(event.getPointerId(i)), MyiApplication.pianoKeyWhite);
                                    activity.tileSlots.get(event.getPointerId(i)).setPressed(false);
                                } else if (activity.tileSlots.get(event.getPointerId(i)).score == 2) {
                                    WaterfallActivity.setViewBackground(activity.tileSlots.get(event.getPointerId(i)), MyiApplication.pianoKeyBlack);
                                    activity.tileSlots.get(event.getPointerId(i)).setPressed(false);
                                }
                            }
                            WaterfallActivity.setViewBackground(tile, MyiApplication.pianoKeyBlackPressed);
                            if (!tile.isPressed()) {
                                activity.playPianoSound(tile.getId(), 1.0f);
                            }
                            tile.setPressed(true);
                            activity.tileSlots.put(event.getPointerId(i), tile);
                        }
                        continue;
                    }
                // ACTION_CANCEL and any other action are ignored, and held tiles stay as they are.
                default:
                    continue;
            }
            // After a pointer down, every pointer presses the tile under it; the new finger may be at
            // index 0.
            if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                GameTile tile = activity.findBlackTileAt(event.getX(i), event.getY(i));
                if (tile == null) {
                    tile = activity.findWhiteTileAt(event.getX(i), event.getY(i));
                    if (tile != null) {
                        WaterfallActivity.setViewBackground(tile, MyiApplication.pianoKeyWhitePressed);
                        if (!tile.isPressed()) {
                            activity.playPianoSound(tile.getId(), 1.0f);
                        }
                        tile.setPressed(true);
                        activity.tileSlots.put(event.getPointerId(i), tile);
                    }
                } else {
                    WaterfallActivity.setViewBackground(tile, MyiApplication.pianoKeyBlackPressed);
                    if (!tile.isPressed()) {
                        activity.playPianoSound(tile.getId(), 1.0f);
                    }
                    tile.setPressed(true);
                    activity.tileSlots.put(event.getPointerId(i), tile);
                }
            }
        }
        // Returning true consumes the event, so the view keeps getting the rest of the gesture.
        return true;
    }
}
