package com.lorlenor.tiles.game;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Touch listener of the SYNCActivity board (the sibling of TileTouchListener3 and
 * ScreenTouchListener): taps, second-finger taps, holds and slides on the falling tiles, and the
 * lit key column under each finger. Only touches on the bottom key strip count.
 */
public final class GameTouchListener implements View.OnTouchListener {
    private SYNCActivity activity;
    /**
     * X of the latest finger-down, shared by all pointers; a slide is measured from it only when
     * its own pointer has no start in startXs.
     */
    private float startX;
    /** Each finger's down X, by pointer id. */
    private final SparseArray<Float> startXs = new SparseArray<>();
    private float lastX;

    public GameTouchListener(SYNCActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        int pointerCount = e.getPointerCount();
        for (int i = 0; i < pointerCount; i++) {
            int lane = this.activity.findTileAt(e.getX(i), e.getY(i));
            // Set only by a move over a key column; a move off every column releases the key.
            boolean validTouch = false;
            if ((e.getActionMasked() == MotionEvent.ACTION_DOWN
                    || e.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) && i == e.getActionIndex()) {
                startXs.put(e.getPointerId(i), e.getX(i));
            }
            if (lane != -1) {
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        press(e, i, lane, false);
                        // falls through: the guard keeps the first finger from being handled
                        // twice, and only the finger that went down is pressed
                    case MotionEvent.ACTION_POINTER_DOWN:
                        if (e.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && i == e.getActionIndex()) {
                            press(e, i, lane, true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        // A slide tile (rightTiles) is found by X alone.
                        GameTile slideTile = this.activity.findBottomTileAt(e.getX(i));
                        if (slideTile != null) {
                            slideTile.pressed = true;
                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) slideTile.getLayoutParams();
                            lastX = e.getX(i);
                            float downX = startXs.get(e.getPointerId(i), startX);
                            // More than 18 px left of the finger-down slides a left arrow (hitsLeft
                            // 1) out, more than 18 px right a right arrow (hitsLeft 0).
                            if (lastX - downX < -18.0f && slideTile.hitsLeft == 1) {
                                playNotes(slideTile);
                                SYNCActivity.slideTileOut(this.activity, slideTile, 1);
                            } else if (lastX - downX > 18.0f && slideTile.hitsLeft == 0) {
                                playNotes(slideTile);
                                SYNCActivity.slideTileOut(this.activity, slideTile, 0);
                            }
                            // The first move over the tile scores it, once (missed marks it
                            // scored): +24, +12 or +6 by distance, as the 24 it adds to maxScore.
                            int distance = Math.abs(lp.topMargin - this.activity.hitLineY);
                            if (!slideTile.missed && distance <= (int) this.activity.unitSize) {
                                this.activity.setBackgroundCompat(this.activity.leftFlashView, MyiApplication.pressedScoreCool);
                                addScore(24);
                                this.activity.bufferIndex++;
                            } else if (!slideTile.missed && distance <= (int) this.activity.unitSize << 1
                                    && distance >= (int) this.activity.unitSize) {
                                this.activity.setBackgroundCompat(this.activity.leftFlashView, MyiApplication.pressedScoreGreat);
                                addScore(12);
                                this.activity.columnIndex++;
                            } else if (!slideTile.missed && distance >= (int) this.activity.unitSize << 1) {
                                this.activity.setBackgroundCompat(this.activity.leftFlashView, MyiApplication.pressedScoreBad);
                                addScore(6);
                                this.activity.rowIndex++;
                            }
                            this.activity.leftFlashView.startAnimation(this.activity.fadeInSet);
                            slideTile.missed = true;
                        }
                        // The lit key follows the finger to a neighbouring column.
                        int lastLane = this.activity.tileSlots[i];
                        for (int j = lastLane + 1; j >= lastLane - 1; j--) {
                            if (j >= 0 && j < this.activity.columnViews.size()
                                    && this.activity.isTouchingTile(e.getX(i), e.getY(i), this.activity.columnViews.get(j))) {
                                validTouch = true;
                                if (j != lastLane && lastLane != -1) {
                                    this.activity.setBackgroundCompat(this.activity.columnViews.get(j), MyiApplication.bottomKeyAlt);
                                    this.activity.laneFlags[j] = true;
                                    this.activity.tileSlots[i] = j;
                                    this.activity.setBackgroundCompat(this.activity.columnViews.get(lastLane), MyiApplication.bottomKey);
                                    this.activity.laneFlags[lastLane] = false;
                                    releaseHold(lastLane);
                                }
                            }
                        }
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_UP:
                        this.activity.topBarView.setImageBitmap(this.activity.topBitmap);
                        this.activity.bottomBarView.setImageBitmap(this.activity.topBitmap);
                        if (e.getActionIndex() == i) {
                            removeSlot(i);
                            // The key stays lit while another finger is still on its column.
                            boolean hasAnother = false;
                            for (int j = 0; j < this.activity.tileSlots.length; j++) {
                                if (this.activity.tileSlots[j] == lane) {
                                    hasAnother = true;
                                    break;
                                }
                            }
                            if (!hasAnother) {
                                this.activity.setBackgroundCompat(this.activity.columnViews.get(lane), MyiApplication.bottomKey);
                                this.activity.laneFlags[lane] = false;
                                releaseHold(lane);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            // A finger lifted off every key column gives up its empty slot.
            if (lane == -1 && e.getActionIndex() == i && this.activity.tileSlots[i] == -1
                    && (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_POINTER_UP)) {
                removeSlot(i);
            }
            // A move off every key column releases the key the finger held; the other fingers keep
            // their slots.
            if (e.getActionMasked() == MotionEvent.ACTION_MOVE && !validTouch && this.activity.tileSlots[i] != -1) {
                this.activity.setBackgroundCompat(this.activity.columnViews.get(this.activity.tileSlots[i]), MyiApplication.bottomKey);
                this.activity.laneFlags[this.activity.tileSlots[i]] = false;
                releaseHold(this.activity.tileSlots[i]);
                this.activity.tileSlots[i] = -1;
            }
        }
        return true;
    }

    /**
     * A finger goes down on a key column: the first tile of that column (leftTiles) is tapped (holdCount
     * 0) or held (holdCount 1), and the column's key lights.
     */
    private void press(MotionEvent e, int i, int lane, boolean secondFinger) {
        this.activity.topBarView.setImageBitmap(this.activity.bottomBitmap);
        this.activity.bottomBarView.setImageBitmap(this.activity.bottomBitmap);
        startX = e.getX(i);
        GameTile tile = this.activity.findTopTileAt(e.getX(i));
        if (tile != null) {
            tile.pressed = true;
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tile.getLayoutParams();
            switch (tile.holdCount) {
                case 0: {
                    playNotes(tile);
                    synchronized (this.activity.leftTiles) {
                        this.activity.leftTiles.remove(tile);
                    }
                    this.activity.progressBar.setProgress(SYNCActivity.progress);
                    int distance = Math.abs(lp.topMargin - this.activity.hitLineY);
                    int unit = (int) this.activity.unitSize;
                    boolean near = distance <= unit;
                    boolean middle = distance < unit << 1 && distance > this.activity.unitSize;
                    boolean far = distance >= unit << 1;
                    if (!secondFinger) {
                        // The next second finger within 10 ms of this tap is a double tap.
                        this.activity.lastTouchTime = System.nanoTime();
                        if (near) {
                            judge(tile, MyiApplication.pressedScoreCool, 4);
                            this.activity.bufferIndex++;
                        } else if (middle) {
                            judge(tile, MyiApplication.pressedScoreGreat, 2);
                            this.activity.columnIndex++;
                        } else if (far) {
                            judge(tile, MyiApplication.pressedScoreBad, 1);
                            this.activity.rowIndex++;
                        }
                    } else {
                        this.activity.touchStartTime = System.nanoTime();
                        boolean together = this.activity.touchStartTime - this.activity.lastTouchTime < 10000000L;
                        // Within 10 ms of the first finger: +6, +5 or +4 and a sparkle; later:
                        // +3, +2 or +1.
                        if (together && (near || middle || far)) {
                            if (near) {
                                judge(tile, MyiApplication.stripeDrawable, 6);
                                this.activity.bufferIndex++;
                            } else if (middle) {
                                judge(tile, MyiApplication.noteDrawableR, 5);
                                this.activity.columnIndex++;
                            } else {
                                judge(tile, MyiApplication.noteDrawableS, 4);
                                this.activity.rowIndex++;
                            }
                            this.activity.spawnTile(lp.leftMargin + this.activity.columnWidth / 4);
                        } else if (near) {
                            judge(tile, MyiApplication.pressedScoreBad, 3);
                            this.activity.bufferIndex++;
                        } else if (middle) {
                            judge(tile, MyiApplication.pressedScoreBad, 2);
                            this.activity.columnIndex++;
                        } else if (far) {
                            judge(tile, MyiApplication.pressedScoreBad, 1);
                            this.activity.rowIndex++;
                        }
                    }
                    // The tile becomes the explosion: square, raised by half its height, and
                    // removed by soundHandler after 540 ms.
                    this.activity.setBackgroundCompat(tile, null);
                    lp.height = lp.width;
                    lp.topMargin -= lp.height / 2;
                    tile.setImageResource(R.drawable.boom_animation);
                    ((AnimationDrawable) tile.getDrawable()).start();
                    Message msg = new Message();
                    msg.obj = tile;
                    msg.what = 0;
                    this.activity.soundHandler.sendMessageDelayed(msg, 540L);
                    break;
                }
                case 1: {
                    // The held note's stream id goes on the key of the tile's column and maps
                    // back to the tile; lifting the finger there ends the hold.
                    this.activity.setBackgroundCompat(tile, MyiApplication.longDropBlockClicked);
                    int note = tile.noteEvents.get(0)[0];
                    int streamId = SYNCActivity.applyNoteScale(this.activity, note,
                            (Integer) this.activity.app.getSessionMapA().get(note), tile.noteEvents.get(0)[1] / 100.0f);
                    this.activity.columnViews.get(tile.laneIndex).lastHitIndex = streamId;
                    this.activity.bitmapCache.put(streamId, tile);
                    break;
                }
                default:
                    break;
            }
        }
        // Each finger keeps its column in tileSlots, and the column's key lights. A second finger at
        // index 0 goes first, and the other fingers' slots move up one.
        if (i != 0 && this.activity.tileSlots[i - 1] == -1) {
            this.activity.tileSlots[i - 1] = lane;
        } else {
            if (secondFinger && i == 0) {
                System.arraycopy(this.activity.tileSlots, 0, this.activity.tileSlots, 1, 4);
            }
            this.activity.tileSlots[i] = lane;
        }
        if (!this.activity.laneFlags[lane]) {
            this.activity.setBackgroundCompat(this.activity.columnViews.get(lane), MyiApplication.bottomKeyAlt);
            this.activity.laneFlags[lane] = true;
        }
    }

    /** Shows the grade sprite on the flash view picked by the tile's maxHits and adds the points. */
    private void judge(GameTile tile, Drawable grade, int points) {
        switch (tile.maxHits) {
            case 0:
                this.activity.setBackgroundCompat(this.activity.rightFlashView, grade);
                this.activity.rightFlashView.startAnimation(this.activity.rightSpinSet);
                break;
            case 1:
                this.activity.setBackgroundCompat(this.activity.centerFlashView, grade);
                this.activity.centerFlashView.startAnimation(this.activity.leftSpinSet);
                break;
            default:
                this.activity.setBackgroundCompat(this.activity.leftFlashView, grade);
                this.activity.leftFlashView.startAnimation(this.activity.fadeInSet);
                break;
        }
        addScore(points);
    }

    private void addScore(int points) {
        this.activity.currentScore += points;
        this.activity.leftTextView.setText("+" + points);
        this.activity.leftTextView.startAnimation(this.activity.leftFallSet);
        this.activity.rightTextView.setText(String.valueOf(this.activity.currentScore));
    }

    /** Plays every note of the tile: {note, velocity %}. */
    private void playNotes(GameTile tile) {
        for (int j = 0; j < tile.noteEvents.size(); j++) {
            SYNCActivity.setTileProgress(tile.noteEvents.get(j)[0], tile.noteEvents.get(j)[1] / 100.0f);
        }
    }

    /** Ends a hold on the column: its tile goes and its held note stops. */
    private void releaseHold(int lane) {
        GameTile key = this.activity.columnViews.get(lane);
        if (key.lastHitIndex != -1) {
            GameTile held = (GameTile) this.activity.bitmapCache.get(key.lastHitIndex);
            this.activity.gameLayout.removeView(held);
            synchronized (this.activity.leftTiles) {
                this.activity.leftTiles.remove(held);
            }
            com.google.android.gms.ads.internal.overlay.a_2.b.stop(key.lastHitIndex);
            key.lastHitIndex = -1;
        }
    }

    /** Drops finger i's column from tileSlots; the later fingers move down one place. */
    private void removeSlot(int i) {
        for (int j = i; j < 5; j++) {
            this.activity.tileSlots[j] = j != 4 && this.activity.tileSlots[j + 1] >= 0 ? this.activity.tileSlots[j + 1] : -1;
        }
    }
}
