/*
 * Multi-touch piano input for WaterfallActivity_SMALL. For each pointer in an event it finds the
 * tile under it, checking wide tiles before white ones. It draws that tile pressed, plays its note
 * once per press and records it in tileCache under the pointer index. Lifts restore the resting
 * drawable, and moves release the held tile when the finger slides onto another. Any touch that
 * lands on a tile sets the static gameRunning flag.
 */
package com.lorlenor.tiles.game;

import android.view.MotionEvent;
import android.view.View;

public final class SmallTouchListener implements View.OnTouchListener {
    private WaterfallActivity_SMALL activity;

    public SmallTouchListener(WaterfallActivity_SMALL act) {
        activity = act;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // The switch runs once per pointer index, so every pointer position of the event is tested
        // against the same action.
        for (int i = 0; i < event.getPointerCount(); i++) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                    {
                        // Each pointer position is tested, not only the lifted pointer's; a wide
                        // tile returns to the black drawable and a white tile to the white one,
                        // and tileCache is left unchanged.
                        GameTile tile = activity.findWideTileAt(event.getX(i), event.getY(i));
                        if (tile == null) {
                            tile = activity.findWhiteTileAt(event.getX(i), event.getY(i));
                            if (tile != null) {
                                WaterfallActivity_SMALL.gameRunning = true;
                                WaterfallActivity_SMALL.setBackgroundCompat(tile, MyiApplication.pianoKeyWhite);
                                tile.setPressed(false);
                            }
                        } else {
                            WaterfallActivity_SMALL.gameRunning = true;
                            WaterfallActivity_SMALL.setBackgroundCompat(tile, MyiApplication.pianoKeyBlack);
                            tile.setPressed(false);
                        }
                        // continue skips the block after the switch, which only handles down
                        // events.
                        continue;
                    }
                case MotionEvent.ACTION_DOWN:
                    {
                        GameTile tile = activity.findWideTileAt(event.getX(i), event.getY(i));
                        if (tile == null) {
                            tile = activity.findWhiteTileAt(event.getX(i), event.getY(i));
                            if (tile != null) {
                                WaterfallActivity_SMALL.gameRunning = true;
                                WaterfallActivity_SMALL.setBackgroundCompat(tile, MyiApplication.pianoKeyWhitePressed);
                                // isPressed stops a repeated sound when the tile is already held,
                                // for example by a second finger.
                                if (!tile.isPressed()) {
                                    activity.playPianoSound(tile.getId(), 1.0f);
                                }
                                tile.setPressed(true);
                                // tileCache is keyed by pointer index i, not pointer id, so the
                                // entry follows the finger's position in the event.
                                activity.tileCache.put(i, tile);
                            }
                        } else {
                            WaterfallActivity_SMALL.gameRunning = true;
                            WaterfallActivity_SMALL.setBackgroundCompat(tile, MyiApplication.pianoKeyBlackPressed);
                            if (!tile.isPressed()) {
                                activity.playPianoSound(tile.getId(), 1.0f);
                            }
                            tile.setPressed(true);
                            activity.tileCache.put(i, tile);
                        }
                        // break, not continue: control falls to the block after the switch, which
                        // does nothing for index 0.
                        break;
                    }
                case MotionEvent.ACTION_POINTER_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    {
                        // A move onto a different tile releases the one cached for this index and
                        // presses the new one. For example, if index 0 holds tile 60 and moves
                        // onto tile 62, tile 60 gets its resting drawable and is unpressed, 62 is
                        // drawn pressed and sounds, and 62 replaces 60 in tileCache.
                        GameTile tile = activity.findWideTileAt(event.getX(i), event.getY(i));
                        if (tile == null) {
                            tile = activity.findWhiteTileAt(event.getX(i), event.getY(i));
                            // The single & evaluates both sides; a white tile is pressed on a move
                            // only when tileCache holds at least one entry.
                            if ((tile != null) & (activity.tileCache.size() > 0)) {
                                WaterfallActivity_SMALL.gameRunning = true;
                                if ((activity.tileCache.get(i) != null) &&
                                        (activity.tileCache.get(i).getId() != tile.getId())) {
                                    // The held tile's score picks its resting drawable: 1 is white
                                    // and 2 is black; any other score leaves it drawn and still
                                    // pressed.
                                    if (activity.tileCache.get(i).score == 1) {
                                        WaterfallActivity_SMALL.setBackgroundCompat(activity.tileCache.get(i), MyiApplication.pianoKeyWhite);
                                        activity.tileCache.get(i).setPressed(false);
                                    } else if (activity.tileCache.get(i).score == 2) {
                                        WaterfallActivity_SMALL.setBackgroundCompat(activity.tileCache.get(i), MyiApplication.pianoKeyBlack);
                                        activity.tileCache.get(i).setPressed(false);
                                    }
                                }
                                WaterfallActivity_SMALL.setBackgroundCompat(tile, MyiApplication.pianoKeyWhitePressed);
                                // Staying on the same tile keeps isPressed true, so moving within
                                // a key never replays its note.
                                if (!tile.isPressed()) {
                                    activity.playPianoSound(tile.getId(), 1.0f);
                                }
                                tile.setPressed(true);
                                activity.tileCache.put(i, tile);
                            }
                        } else {
                            // For wide tiles the size check only gates the release; the new tile
                            // is pressed even when tileCache is empty.
                            if ((activity.tileCache.size() > 0) & (activity.tileCache.get(i) != null) &&
                                    (activity.tileCache.get(i).getId() != tile.getId())) {
                                if (activity.tileCache.get(i).score == 1) {
                                    WaterfallActivity_SMALL.setBackgroundCompat(activity.tileCache.get(i), MyiApplication.pianoKeyWhite);
                                    activity.tileCache.get(i).setPressed(false);
                                } else if (activity.tileCache.get(i).score == 2) {
                                    WaterfallActivity_SMALL.setBackgroundCompat(activity.tileCache.get(i), MyiApplication.pianoKeyBlack);
                                    activity.tileCache.get(i).setPressed(false);
                                }
                            }
                            WaterfallActivity_SMALL.gameRunning = true;
                            WaterfallActivity_SMALL.setBackgroundCompat(tile, MyiApplication.pianoKeyBlackPressed);
                            if (!tile.isPressed()) {
                                activity.playPianoSound(tile.getId(), 1.0f);
                            }
                            tile.setPressed(true);
                            activity.tileCache.put(i, tile);
                        }
                        continue;
                    }
                // Cancel and every other action are ignored, and held tiles keep their state.
                default:
                    continue;
            }
            // After a down event, every pointer but the first presses the tile under it
            if (i > 0) {
                // Only down events reach this point; ACTION_DOWN carries a single pointer, so in
                // practice this runs for ACTION_POINTER_DOWN.
                GameTile tile = activity.findWideTileAt(event.getX(i), event.getY(i));
                if (tile == null) {
                    tile = activity.findWhiteTileAt(event.getX(i), event.getY(i));
                    if (tile != null) {
                        WaterfallActivity_SMALL.gameRunning = true;
                        WaterfallActivity_SMALL.setBackgroundCompat(tile, MyiApplication.pianoKeyWhitePressed);
                        if (!tile.isPressed()) {
                            activity.playPianoSound(tile.getId(), 1.0f);
                        }
                        tile.setPressed(true);
                        activity.tileCache.put(i, tile);
                    }
                } else {
                    WaterfallActivity_SMALL.gameRunning = true;
                    WaterfallActivity_SMALL.setBackgroundCompat(tile, MyiApplication.pianoKeyBlackPressed);
                    if (!tile.isPressed()) {
                        activity.playPianoSound(tile.getId(), 1.0f);
                    }
                    tile.setPressed(true);
                    activity.tileCache.put(i, tile);
                }
            }
        }
        // Returning true consumes the event, so the view keeps receiving the rest of the gesture.
        return true;
    }
}
