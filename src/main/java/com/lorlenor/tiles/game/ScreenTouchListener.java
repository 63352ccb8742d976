/*
 * Turns multi-touch input on the game board into scores, sounds and lane-key state, all held in
 * fields of the activity passed in. onTouch walks every pointer of each event: a finger going down
 * hits a tap tile, graded by its gap to the judge line and scored higher when it follows the first
 * finger's tap within 10 ms, or starts a hold; a moving finger swipes tiles and slides its lit key
 * to a neighbouring lane; a lift unlights keys and ends holds. Slots 0 to 4 of laneIds record each
 * finger's lane and are kept compact by shifting, while keyPressed and each key's lastHitIndex
 * record lit keys and active holds.
 */
package com.lorlenor.tiles.game;

import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

// 触摸事件监听（多点触控）
/**
 * Touch listener of the AccleratorSYNCActivity board: taps, doubles, holds and slides on the
 * falling tiles, and the lit lane keys under each finger.
 */
public final class ScreenTouchListener implements View.OnTouchListener {
    /**
     * X of the latest finger-down, shared by all pointers. A swipe is measured from it only when
     * its own pointer has no recorded start.
     */
    private float touchStartX;
    // 每个触摸点（按指针 id）按下时的 X
    private final SparseArray<Float> touchStartXs = new SparseArray<>();
    /**
     * X of the moving pointer, written and compared against its start X within the same MOVE step,
     * so no value carries over between steps.
     */
    private float touchX;
    /**
     * Every score, tile list, lane slot, key flag and view used here is a field of this activity;
     * the listener keeps nothing of its own beyond touch X positions.
     */
    private AccleratorSYNCActivity activity;

    public ScreenTouchListener(AccleratorSYNCActivity activity) {
        this.activity = activity;
    }

    /**
     * Loops over every active pointer, not only the one that changed, so each branch runs once per
     * pointer. A pointer outside every lane (findTouchedTileIndex returns -1) skips the switch and
     * reaches only the move reset at the end.
     */
    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        int pointerCount = e.getPointerCount();
        for (int i = 0; i < pointerCount; i++) {
            // -1 means the pointer is over no lane key; otherwise the value indexes bottomTiles
            // and keyPressed when a down lights a key or a lift releases one.
            int lane = activity.findTouchedTileIndex(e.getX(i), e.getY(i));
            // Only the MOVE branch sets this, when the pointer is over a neighbouring lane key.
            // Otherwise it stays false, and on a move that triggers the reset at the end.
            boolean validTouch = false;

            // Recorded before the lane check, so a finger landing outside the lanes still gets a
            // swipe start. Only the pointer that went down is stored, and a reused pointer id
            // overwrites its old entry instead of adding one.
            if ((e.getActionMasked() == MotionEvent.ACTION_DOWN
                    || e.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) && i == e.getActionIndex()) {
                touchStartXs.put(e.getPointerId(i), e.getX(i));
            }

            if (lane != -1) {
                // getActionMasked drops the pointer index bits, so DOWN and POINTER_DOWN compare
                // directly.
                switch (e.getActionMasked()) {
                    // ACTION_DOWN carries a single pointer, so i is 0 here. The block has no break
                    // and runs on into the POINTER_DOWN case, where the action guard stops the tile
                    // from being handled twice.
                    case MotionEvent.ACTION_DOWN: {
                        touchStartX = e.getX(i);
                        // 多点触控区域高亮
                        activity.flashViewA.setImageBitmap(activity.secondFrameBitmap);
                        activity.flashViewB.setImageBitmap(activity.secondFrameBitmap);

                        // Picks the tile by horizontal position only. Null means nothing is hit
                        // and only the lane-key bookkeeping below runs.
                        GameTile capturedTile = activity.findTileAt(e.getX(i));
                        if (capturedTile != null) {
                            capturedTile.pressed = true;

                            // The cast needs the tile to carry FrameLayout.LayoutParams; its
                            // topMargin decides the grade, and its height and topMargin are
                            // rewritten for the explosion.
                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) capturedTile.getLayoutParams();

                            // Type 0 is a tap tile that is scored and exploded at once. Type 1
                            // starts a hold that lasts until the finger lifts. Any other type is
                            // only marked pressed.
                            switch (capturedTile.holdCount) {
                                case 0: {
                                    // 处理普通瓦片事件
                                    for (int j = 0; j < capturedTile.noteEvents.size(); j++) {
                                        // Each event is an int[] of {note, value}, and the value
                                        // is divided by 100, so 80 becomes 0.8f.
                                        activity.setNoteVolume(((int[]) capturedTile.noteEvents.get(j))[0],
                                                ((int[]) capturedTile.noteEvents.get(j))[1] / 100.0f);
                                    }
                                    // Removal holds the list's own monitor, as every removal from
                                    // leftLaneTiles in this listener does.
                                    synchronized (activity.leftLaneTiles) {
                                        activity.leftLaneTiles.remove(capturedTile);
                                    }
                                    // 更新进度
                                    activity.progressBar.setProgress(AccleratorSYNCActivity.sLevelCount);
                                    // maxHits chooses the judgement sprite: 0 tileC, 1 tileB,
                                    // anything else tileA.
                                    int accuracy = capturedTile.maxHits;
                                    // Vertical gap in pixels between the tile's top margin and the
                                    // judge line.
                                    int distance = Math.abs(lp.topMargin - activity.judgeLineY1);
                                    // The next down on another finger within 10 ms of this time
                                    // counts as a double tap.
                                    activity.tickOffset = System.nanoTime();

                                    // 准确度判定（多点触控版）
                                    if (distance <= (int) activity.unitHeight) {
                                        // For a given maxHits every band draws on the same sprite
                                        // with the same animation: tileC with rightTapAnimSet,
                                        // tileB with leftTapAnimSet, tileA with introAnimSet; only
                                        // the drawable changes from band to band.
                                        switch (accuracy) {
                                            case 0:
                                                activity.setViewBackground(activity.tileC,
                                                        MyiApplication.pressedScoreCool);
                                                activity.tileC.startAnimation(activity.rightTapAnimSet);
                                                break;
                                            case 1:
                                                activity.setViewBackground(activity.tileB,
                                                        MyiApplication.pressedScoreCool);
                                                activity.tileB.startAnimation(activity.leftTapAnimSet);
                                                break;
                                            default:
                                                activity.setViewBackground(activity.tileA,
                                                        MyiApplication.pressedScoreCool);
                                                activity.tileA.startAnimation(activity.introAnimSet);
                                                break;
                                        }
                                        // Only this top band adds to tapCount. The other bands
                                        // add to comboCount and missCount.
                                        activity.currentScore += 4;
                                        activity.tapCount++;
                                        // Every grade writes to bestText and replays
                                        // leftMissAnimSet, so a new grade replaces the previous
                                        // popup text.
                                        activity.bestText.setText("+4");
                                        activity.bestText.startAnimation(activity.leftMissAnimSet);
                                        // Example with unitHeight 50: a gap of 30 px, or exactly
                                        // 50, falls in this top band for +4.
                                        activity.scoreText.setText(String.valueOf(activity.currentScore));
                                    }
                                    else if (distance < ((int) activity.unitHeight << 1) & distance >
                                            activity.unitHeight) {
                                        // Middle band, strictly between unitHeight and twice it:
                                        // with unitHeight 50, gaps of 51 to 99 px give +2 and add
                                        // to comboCount.
                                        switch (accuracy) {
                                            case 0:
                                                activity.setViewBackground(activity.tileC,
                                                        MyiApplication.pressedScoreGreat);
                                                activity.tileC.startAnimation(activity.rightTapAnimSet);
                                                break;
                                            case 1:
                                                activity.setViewBackground(activity.tileB,
                                                        MyiApplication.pressedScoreGreat);
                                                activity.tileB.startAnimation(activity.leftTapAnimSet);
                                                break;
                                            default:
                                                activity.setViewBackground(activity.tileA,
                                                        MyiApplication.pressedScoreGreat);
                                                activity.tileA.startAnimation(activity.introAnimSet);
                                                break;
                                        }
                                        activity.currentScore += 2;
                                        activity.bestText.setText("+2");
                                        activity.bestText.startAnimation(activity.leftMissAnimSet);
                                        activity.scoreText.setText(String.valueOf(activity.currentScore));
                                        activity.comboCount++;
                                    }
                                    else if (distance >= (int) activity.unitHeight << 1) {
                                        // Bottom band, twice unitHeight and up with no upper
                                        // limit: with unitHeight 50, a gap of 100 px or 400 px
                                        // alike gives +1 and adds to missCount.
                                        switch (accuracy) {
                                            case 0:
                                                activity.setViewBackground(activity.tileC,
                                                        MyiApplication.pressedScoreBad);
                                                activity.tileC.startAnimation(activity.rightTapAnimSet);
                                                break;
                                            case 1:
                                                activity.setViewBackground(activity.tileB,
                                                        MyiApplication.pressedScoreBad);
                                                activity.tileB.startAnimation(activity.leftTapAnimSet);
                                                break;
                                            default:
                                                activity.setViewBackground(activity.tileA,
                                                        MyiApplication.pressedScoreBad);
                                                activity.tileA.startAnimation(activity.introAnimSet);
                                                break;
                                        }
                                        activity.currentScore += 1;
                                        activity.bestText.setText("+1");
                                        activity.bestText.startAnimation(activity.leftMissAnimSet);
                                        activity.scoreText.setText(String.valueOf(activity.currentScore));
                                        activity.missCount++;
                                    }

                                    // 瓦片爆炸动画
                                    activity.setViewBackground(capturedTile, null);
                                    lp.height = lp.width; // 拉伸为正方形
                                    // The tile is first made square, then raised by half its new
                                    // height. A width of 120 gives height 120 and moves the top up
                                    // by 60.
                                    lp.topMargin -= lp.height / 2;
                                    // The cast on the next line only works while boom_animation is
                                    // an animation-list drawable.
                                    capturedTile.setImageResource(R.drawable.boom_animation);
                                    ((AnimationDrawable) capturedTile.getDrawable()).start();

                                    // 540ms 后通知 handler
                                    Message m = new Message();
                                    // The handler gets the tile itself. By now it is out of leftLaneTiles
                                    // but still in the layout.
                                    m.obj = capturedTile;
                                    m.what = 0;
                                    // The handler sees the tile only after 540 ms, so the
                                    // explosion frames started above play on screen meanwhile;
                                    // what 0 with obj set to the tile is the whole message.
                                    activity.timerHandler.sendMessageDelayed(m, 540L);
                                    break;
                                }
                                // Hold tile. Only the first event is used: its note, the note
                                // map's value for that note, and its value divided by 100.
                                case 1: {
                                    // 处理长瓦片按下事件
                                    activity.setViewBackground(capturedTile, MyiApplication.longDropBlockClicked);
                                    // The returned int is stored on the bottom key picked by the
                                    // tile's own laneIndex, not by the lane of the finger that
                                    // touched it.
                                    int tileIndex = AccleratorSYNCActivity.applyNoteScale(activity, ((int[]) capturedTile.noteEvents.get(0))[0],
                                            (Integer) activity.app.getSessionMapA()
                                                    .get(((int[]) capturedTile.noteEvents.get(0))[0]),
                                            ((int[]) capturedTile.noteEvents.get(0))[1] / 100.0f);
                                    ((GameTile) activity.bottomTiles.get(capturedTile.laneIndex)).lastHitIndex = tileIndex;
                                    // The stream id returned by applyNoteScale is stored on the
                                    // lane key and mapped to the tile. The lift branch uses this to
                                    // remove and stop the hold, then sets lastHitIndex back to -1 to
                                    // mean no active hold.
                                    activity.tileMap.put(tileIndex, capturedTile);
                                    break;
                                }
                                default:
                                    break;
                            }
                        }

                        // 多点触控的追踪
                        if (i != 0) {
                            if (activity.laneIds[i - 1] == -1) {
                                activity.laneIds[i - 1] = lane;
                            } else {
                                activity.laneIds[i] = lane;
                            }
                        } else {
                            // ACTION_DOWN always reaches here with i at 0, so the first finger's
                            // lane overwrites slot 0 and the i != 0 arm above never runs on this
                            // path.
                            activity.laneIds[i] = lane;
                        }

                        // 更新底部车道按键状态
                        if (!activity.keyPressed[lane] && lane != -1) {
                            // The key is lit only if not already pressed, so a finger landing on a
                            // lit lane changes nothing; the lane != -1 test always passes inside
                            // this switch.
                            activity.setViewBackground((View) activity.bottomTiles.get(lane), MyiApplication.bottomKeyAlt);
                            activity.keyPressed[lane] = true;
                        }
                    }
                    // 继续执行非首个触摸点的按下处理
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // Only the pointer at getActionIndex() is handled on each POINTER_DOWN.
                        // The guard also turns the fall-through from ACTION_DOWN into a no-op.
                        if (e.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && i == e.getActionIndex()) {
                            // Same steps as the ACTION_DOWN block except two: the tap is graded
                            // against the first finger's time for a double tap, and the lane slot
                            // is placed differently.
                            activity.flashViewA.setImageBitmap(activity.secondFrameBitmap);
                            activity.flashViewB.setImageBitmap(activity.secondFrameBitmap);
                            touchStartX = e.getX(i);

                            GameTile capturedTile = activity.findTileAt(e.getX(i));
                            if (capturedTile != null) {
                                capturedTile.pressed = true;
                                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) capturedTile.getLayoutParams();

                                switch (capturedTile.holdCount) {
                                    // Tap tile hit by a later finger: sound, removal from
                                    // leftLaneTiles and progress run as on ACTION_DOWN before the
                                    // timed grading.
                                    case 0: {
                                        for (int j = 0; j < capturedTile.noteEvents.size(); j++) {
                                            activity.setNoteVolume(((int[]) capturedTile.noteEvents.get(j))[0],
                                                    ((int[]) capturedTile.noteEvents.get(j))[1] / 100.0f);
                                        }
                                        synchronized (activity.leftLaneTiles) {
                                            activity.leftLaneTiles.remove(capturedTile);
                                        }
                                        activity.progressBar.setProgress(AccleratorSYNCActivity.sLevelCount);
                                        int accuracy = capturedTile.maxHits;
                                        int distance = Math.abs(lp.topMargin - activity.judgeLineY1);
                                        // Compared with tickOffset, which is set only by the
                                        // first finger's tap in the ACTION_DOWN branch.
                                        activity.lastTickTime = System.nanoTime();

                                        // 与上一次按下间隔小于 10ms 时按双击判定
                                        long interval = activity.lastTickTime - activity.tickOffset;
                                        // Both times come from nanoTime, so 10000000 is 10 ms. A
                                        // first-finger tap at time t and this one 6 ms later give
                                        // interval 6000000 and one of the +6/+5/+4 bands; 12 ms
                                        // later falls to +3/+2/+1.
                                        if (interval < 10000000L && distance <= (int) activity.unitHeight) {
                                            // Double-tap bands draw stripeDrawable, noteDrawableR
                                            // or noteDrawableS on the sprite, while all three
                                            // single bands below draw pressedScoreBad.
                                            switch (accuracy) {
                                                case 0:
                                                    activity.setViewBackground(activity.tileC,
                                                            MyiApplication.stripeDrawable);
                                                    activity.tileC.startAnimation(activity.rightTapAnimSet);
                                                    break;
                                                case 1:
                                                    activity.setViewBackground(activity.tileB,
                                                            MyiApplication.stripeDrawable);
                                                    activity.tileB.startAnimation(activity.leftTapAnimSet);
                                                    break;
                                                default:
                                                    activity.setViewBackground(activity.tileA,
                                                            MyiApplication.stripeDrawable);
                                                    activity.tileA.startAnimation(activity.introAnimSet);
                                                    break;
                                            }
                                            // Same gap rule as the top single band (at most
                                            // unitHeight) but +6 instead of +3; tapCount still
                                            // rises.
                                            activity.currentScore += 6;
                                            activity.bestText.setText("+6");
                                            activity.bestText.startAnimation(activity.leftMissAnimSet);
                                            activity.scoreText.setText(String.valueOf(activity.currentScore));
                                            activity.tapCount++;
                                            // Flash position is the tile's left margin plus a
                                            // quarter of laneWidth, so 200 + 160/4 = 240.
                                            activity.spawnTile(lp.leftMargin + activity.laneWidth / 4);
                                        } else if (interval < 10000000L &&
                                                distance < ((int) activity.unitHeight << 1) &&
                                                distance > activity.unitHeight) {
                                            switch (accuracy) {
                                                case 0:
                                                    activity.setViewBackground(activity.tileC,
                                                            MyiApplication.noteDrawableR);
                                                    activity.tileC.startAnimation(activity.rightTapAnimSet);
                                                    break;
                                                case 1:
                                                    activity.setViewBackground(activity.tileB,
                                                            MyiApplication.noteDrawableR);
                                                    activity.tileB.startAnimation(activity.leftTapAnimSet);
                                                    break;
                                                default:
                                                    activity.setViewBackground(activity.tileA,
                                                            MyiApplication.noteDrawableR);
                                                    activity.tileA.startAnimation(activity.introAnimSet);
                                                    break;
                                            }
                                            // +5 and a comboCount step for a gap strictly between
                                            // unitHeight and twice it, within the 10 ms window.
                                            activity.currentScore += 5;
                                            activity.bestText.setText("+5");
                                            activity.bestText.startAnimation(activity.leftMissAnimSet);
                                            activity.scoreText.setText(String.valueOf(activity.currentScore));
                                            activity.comboCount++;
                                            // Each double band ends with spawnTile at the tile's
                                            // left margin plus a quarter lane width; no single
                                            // band calls it.
                                            activity.spawnTile(lp.leftMargin + activity.laneWidth / 4);
                                        } else if (interval < 10000000L &&
                                                distance >= (int) activity.unitHeight << 1) {
                                            switch (accuracy) {
                                                case 0:
                                                    activity.setViewBackground(activity.tileC,
                                                            MyiApplication.noteDrawableS);
                                                    activity.tileC.startAnimation(activity.rightTapAnimSet);
                                                    break;
                                                case 1:
                                                    activity.setViewBackground(activity.tileB,
                                                            MyiApplication.noteDrawableS);
                                                    activity.tileB.startAnimation(activity.leftTapAnimSet);
                                                    break;
                                                default:
                                                    activity.setViewBackground(activity.tileA,
                                                            MyiApplication.noteDrawableS);
                                                    activity.tileA.startAnimation(activity.introAnimSet);
                                                    break;
                                            }
                                            // +4 and a missCount step for a gap of at least twice
                                            // unitHeight, even though the timing counts as a
                                            // double tap.
                                            activity.currentScore += 4;
                                            activity.bestText.setText("+4");
                                            activity.bestText.startAnimation(activity.leftMissAnimSet);
                                            activity.scoreText.setText(String.valueOf(activity.currentScore));
                                            activity.missCount++;
                                            activity.spawnTile(lp.leftMargin + activity.laneWidth / 4);
                                        } else if (distance <= (int) activity.unitHeight) {
                                            // Reached when the interval is 10 ms or more. These
                                            // single bands use the same gap limits and give +3, +2
                                            // and +1: one point below the first finger's +4 in the
                                            // top band, equal to it in the other two.
                                            switch (accuracy) {
                                                case 0:
                                                    activity.setViewBackground(activity.tileC,
                                                            MyiApplication.pressedScoreBad);
                                                    activity.tileC.startAnimation(activity.rightTapAnimSet);
                                                    break;
                                                case 1:
                                                    activity.setViewBackground(activity.tileB,
                                                            MyiApplication.pressedScoreBad);
                                                    activity.tileB.startAnimation(activity.leftTapAnimSet);
                                                    break;
                                                default:
                                                    activity.setViewBackground(activity.tileA,
                                                            MyiApplication.pressedScoreBad);
                                                    activity.tileA.startAnimation(activity.introAnimSet);
                                                    break;
                                            }
                                            activity.currentScore += 3;
                                            // This +3 grade still counts toward tapCount.
                                            activity.tapCount++;
                                            activity.bestText.setText("+3");
                                            activity.bestText.startAnimation(activity.leftMissAnimSet);
                                            activity.scoreText.setText(String.valueOf(activity.currentScore));
                                        } else if (distance < ((int) activity.unitHeight << 1) &
                                                distance > activity.unitHeight) {
                                            switch (accuracy) {
                                                case 0:
                                                    activity.setViewBackground(activity.tileC,
                                                            MyiApplication.pressedScoreBad);
                                                    activity.tileC.startAnimation(activity.rightTapAnimSet);
                                                    break;
                                                case 1:
                                                    activity.setViewBackground(activity.tileB,
                                                            MyiApplication.pressedScoreBad);
                                                    activity.tileB.startAnimation(activity.leftTapAnimSet);
                                                    break;
                                                default:
                                                    activity.setViewBackground(activity.tileA,
                                                            MyiApplication.pressedScoreBad);
                                                    activity.tileA.startAnimation(activity.introAnimSet);
                                                    break;
                                            }
                                            activity.currentScore += 2;
                                            activity.bestText.setText("+2");
                                            activity.bestText.startAnimation(activity.leftMissAnimSet);
                                            activity.scoreText.setText(String.valueOf(activity.currentScore));
                                            activity.comboCount++;
                                        } else if (distance >= (int) activity.unitHeight << 1) {
                                            switch (accuracy) {
                                                case 0:
                                                    activity.setViewBackground(activity.tileC,
                                                            MyiApplication.pressedScoreBad);
                                                    activity.tileC.startAnimation(activity.rightTapAnimSet);
                                                    break;
                                                case 1:
                                                    activity.setViewBackground(activity.tileB,
                                                            MyiApplication.pressedScoreBad);
                                                    activity.tileB.startAnimation(activity.leftTapAnimSet);
                                                    break;
                                                default:
                                                    activity.setViewBackground(activity.tileA,
                                                            MyiApplication.pressedScoreBad);
                                                    activity.tileA.startAnimation(activity.introAnimSet);
                                                    break;
                                            }
                                            activity.currentScore += 1;
                                            activity.bestText.setText("+1");
                                            activity.bestText.startAnimation(activity.leftMissAnimSet);
                                            activity.scoreText.setText(String.valueOf(activity.currentScore));
                                            activity.missCount++;
                                        }

                                        // Explosion and delayed message match the ACTION_DOWN path
                                        // exactly: background cleared, tile squared and raised by
                                        // half its height, boom frames started, handler message
                                        // after 540 ms.
                                        activity.setViewBackground(capturedTile, null);
                                        lp.height = lp.width;
                                        lp.topMargin -= lp.height / 2;
                                        capturedTile.setImageResource(R.drawable.boom_animation);
                                        ((AnimationDrawable) capturedTile.getDrawable()).start();

                                        Message m2 = new Message();
                                        m2.obj = capturedTile;
                                        m2.what = 0;
                                        activity.timerHandler.sendMessageDelayed(m2, 540L);
                                        break;
                                    }
                                    case 1: {
                                        // Hold start matches the ACTION_DOWN hold branch,
                                        // including storing the id on the key of the tile's
                                        // laneIndex.
                                        activity.setViewBackground(capturedTile, MyiApplication.longDropBlockClicked);
                                        int index1 = AccleratorSYNCActivity.applyNoteScale(activity, ((int[]) capturedTile.noteEvents.get(0))[0],
                                                (Integer) activity.app.getSessionMapA()
                                                        .get(((int[]) capturedTile.noteEvents.get(0))[0]),
                                                ((int[]) capturedTile.noteEvents.get(0))[1] / 100.0f);
                                        ((GameTile) activity.bottomTiles.get(capturedTile.laneIndex)).lastHitIndex = index1;
                                        activity.tileMap.put(index1, capturedTile);
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }

                            // 设置触摸点车道
                            if (i != 0) {
                                // A later finger takes the slot before its own index when that
                                // slot is empty, else its own slot. Example: i 1 with slot 0 at -1
                                // writes slot 0; i 2 with slot 1 taken writes slot 2.
                                if (activity.laneIds[i - 1] == -1) {
                                    activity.laneIds[i - 1] = lane;
                                } else {
                                    activity.laneIds[i] = lane;
                                }
                            } else {
                                // 新触摸点排在最前：其余触摸点的车道位依次后移
                                for (int j = 4; j > 0; j--) {
                                    // Shifting runs from the end so no value is overwritten before
                                    // it is copied. Example: {2,3,-1,-1,-1} with new lane 1
                                    // becomes {1,2,3,-1,-1}; whatever sat in slot 4 is dropped.
                                    activity.laneIds[j] = activity.laneIds[j - 1];
                                }
                                activity.laneIds[i] = lane;
                            }

                            // Same lighting rule as on ACTION_DOWN: a finger joining an already
                            // lit lane leaves the key alone.
                            if (!activity.keyPressed[lane] && lane != -1) {
                                activity.setViewBackground((View) activity.bottomTiles.get(lane),
                                        MyiApplication.bottomKeyAlt);
                                activity.keyPressed[lane] = true;
                            }
                        }
                        // Ends both this case and the fall-through from ACTION_DOWN, so a down
                        // never reaches the MOVE code.
                        break;
                    // MOVE carries every active pointer, so each finger is checked for a swipe and
                    // for sliding onto a neighbouring key on every step, including fingers that
                    // are standing still.
                    case MotionEvent.ACTION_MOVE: {
                        // Finds the tile by X only. The pointer's Y has no effect on which tile a
                        // swipe acts on.
                        GameTile laneTile = activity.findFallingTileAt(e.getX(i));
                        if (laneTile != null) {
                            // pressed is set on every move over the tile, whether or not it has
                            // been graded.
                            laneTile.pressed = true;
                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) laneTile.getLayoutParams();

                            // 左右滑动判定
                            touchX = e.getX(i);
                            // Uses the start stored for this pointer id and falls back to
                            // touchStartX. Example: start 300, now 280 gives -20, past -18, so a
                            // tile with hitsLeft 1 slides out left; a tile with hitsLeft 0 needs
                            // more than +18.
                            float startX = touchStartXs.get(e.getPointerId(i), touchStartX);
                            if (touchX - startX < -18.0f && laneTile.hitsLeft == 1) {
                                // 左滑处理
                                for (int j = 0; j < laneTile.noteEvents.size(); j++) {
                                    // Notes play before slideOutTile, with the same value / 100
                                    // scaling as taps.
                                    activity.setNoteVolume(((int[]) laneTile.noteEvents.get(j))[0],
                                            ((int[]) laneTile.noteEvents.get(j))[1] / 100.0f);
                                }
                                // slideOutTile takes the tile out of rightLaneTiles, so its
                                // notes play once.
                                AccleratorSYNCActivity.slideOutTile(activity, laneTile, 1);

                            } else if (touchX - startX > 18.0f && laneTile.hitsLeft == 0) {
                                // 右滑处理
                                for (int j = 0; j < laneTile.noteEvents.size(); j++) {
                                    activity.setNoteVolume(((int[]) laneTile.noteEvents.get(j))[0],
                                            ((int[]) laneTile.noteEvents.get(j))[1] / 100.0f);
                                }
                                // Right swipes mirror the left case with hitsLeft 0 and direction
                                // 0. A move of exactly 18 px either way triggers neither, since
                                // both tests are strict.
                                AccleratorSYNCActivity.slideOutTile(activity, laneTile, 0);
                            }

                            // 准确度判定（多点触控滑动版），每个瓦片只计分一次
                            int distance = Math.abs(lp.topMargin - activity.judgeLineY1);
                            // Swipe grades are 24, 12 and 6. A gap exactly equal to the range
                            // passes the first test and takes the top grade.
                            if (!laneTile.missed && distance <= (int) activity.unitHeight) {
                                // Swipe grades always use the centre sprite tileA, whatever
                                // the tile's lane.
                                activity.setViewBackground(activity.tileA, MyiApplication.pressedScoreCool);
                                // Grading runs whether or not a swipe fired above; only missed
                                // gates it. Since this pass sets missed at its end, a tile is
                                // graded here at most once.
                                activity.currentScore += 24;
                                activity.bestText.setText("+24");
                                activity.bestText.startAnimation(activity.leftMissAnimSet);
                                activity.scoreText.setText(String.valueOf(activity.currentScore));
                                // Only this top swipe band adds to tapCount; the other two add to
                                // comboCount and missCount, as with taps.
                                activity.tapCount++;
                            } else if (!laneTile.missed && distance <= (int) activity.unitHeight << 1 &&
                                    distance >= (int) activity.unitHeight) {
                                activity.setViewBackground(activity.tileA, MyiApplication.pressedScoreGreat);
                                // With unitHeight 50: a gap of 50 took +24 above, gaps of 51 to
                                // 100 take +12 here because the upper limit is inclusive, and 101
                                // upward take +6 below.
                                activity.currentScore += 12;
                                activity.bestText.setText("+12");
                                activity.bestText.startAnimation(activity.leftMissAnimSet);
                                activity.scoreText.setText(String.valueOf(activity.currentScore));
                                activity.comboCount++;
                            } else if (!laneTile.missed && distance >= (int) activity.unitHeight << 1) {
                                activity.setViewBackground(activity.tileA, MyiApplication.pressedScoreBad);
                                activity.currentScore += 6;
                                activity.bestText.setText("+6");
                                activity.bestText.startAnimation(activity.leftMissAnimSet);
                                activity.scoreText.setText(String.valueOf(activity.currentScore));
                                activity.missCount++;
                            }

                            // Runs on every move over a tile, even after it has been scored.
                            activity.tileA.startAnimation(activity.introAnimSet);
                            // Set after grading so the next move over the same tile skips all
                            // three bands; nothing in this listener sets it back to false.
                            laneTile.missed = true;
                        }

                        // 多点触控滑动车道切换
                        int lastLane = activity.laneIds[i];

                        // Checks lanes lastLane+1 down to lastLane-1 and skips those out of
                        // bounds. With lastLane -1 only lane 0 can match, and that sets validTouch
                        // without switching lanes.
                        for (int j = lastLane + 1; j >= lastLane - 1; j--) {
                            // Checks keys lastLane+1, lastLane and lastLane-1 in that order.
                            // Example: lastLane 2 with the finger now over key 3 switches the slot
                            // to 3, lights key 3, unlights key 2 and ends any hold on it.
                            if (j >= 0 && j < activity.bottomTiles.size() && activity.isTileTouched(e.getX(i), e.getY(i),
                                    (GameTile) activity.bottomTiles.get(j))) {
                                // Set on any match, including the finger's current key, which
                                // keeps the slide-off reset after the switch from firing.
                                validTouch = true;
                                // A match on the current key changes nothing else, so the lit key
                                // stays as it is.
                                if (j != lastLane && lastLane != -1) {
                                    // The slot briefly holds -1 but ends up as j a few lines
                                    // later.
                                    activity.laneIds[i] = -1;
                                    activity.setViewBackground((View) activity.bottomTiles.get(j), MyiApplication.bottomKeyAlt);
                                    activity.keyPressed[j] = true;
                                    activity.laneIds[i] = j;
                                    if (lastLane != -1) {
                                        activity.setViewBackground((View) activity.bottomTiles.get(lastLane),
                                                MyiApplication.bottomKey);
                                        // The old lane key is released only after the new one is
                                        // marked pressed.
                                        activity.keyPressed[lastLane] = false;
                                        // Ends any hold recorded on the key just left, taking its
                                        // tile out of the layout and leftLaneTiles.
                                        releaseHold(lastLane);
                                    }
                                }
                            }
                        }
                        break;
                    }
                    // Both lift kinds share one path; for either, getActionIndex names the pointer
                    // that is lifting.
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_UP:
                        // Any lift restores both touch-area frames, even if other fingers are
                        // still down.
                        activity.flashViewA.setImageBitmap(activity.bitmapA);
                        activity.flashViewB.setImageBitmap(activity.bitmapA);

                        // 移除抬起的触摸点
                        if (e.getActionIndex() == i) {
                            // Only the lifted pointer gets here; the others in the loop only reset
                            // the frames. Example: {2,0,3,-1,-1} with pointer 1 lifting becomes
                            // {2,3,-1,-1,-1}, and slot 4 always ends at -1.
                            for (int j = i; j < 5; j++) {
                                if (j != 4) {
                                    if (activity.laneIds[j + 1] >= 0) {
                                        // The next slot is copied only when it holds a lane number
                                        // of 0 or more; any negative value becomes -1.
                                        activity.laneIds[j] = activity.laneIds[j + 1];
                                    } else {
                                        activity.laneIds[j] = -1;
                                    }
                                } else {
                                    activity.laneIds[j] = -1;
                                }
                            }

                            // 检查是否还有其他触摸点在同一车道
                            boolean hasAnother = false;
                            // Runs after the shift, so only the remaining fingers keep the lane
                            // pressed.
                            for (int j = 0; j < activity.laneIds.length; j++) {
                                // Example: two fingers on lane 3 and one lifts; the other's slot
                                // still holds 3, so key 3 stays lit and any hold on it continues.
                                if (activity.laneIds[j] == lane) {
                                    hasAnother = true;
                                    break;
                                }
                            }

                            // 恢复车道状态
                            if (!hasAnother && lane != -1) {
                                // Unlit and unpressed only when no remaining finger is on this
                                // lane; the lane != -1 test always passes here because the switch
                                // is skipped for -1.
                                activity.setViewBackground((View) activity.bottomTiles.get(lane), MyiApplication.bottomKey);
                                activity.keyPressed[lane] = false;
                                // Same steps as releaseHold: the hold's tile leaves the layout and
                                // leftLaneTiles, its id goes to the stop call, and lastHitIndex
                                // returns to -1 so a later lift on this key does nothing.
                                if (((GameTile) activity.bottomTiles.get(lane)).lastHitIndex != -1) {
                                    activity.gameLayout.removeView((View) activity.tileMap
                                            .get(((GameTile) activity.bottomTiles.get(lane)).lastHitIndex));
                                    synchronized (activity.leftLaneTiles) {
                                        activity.leftLaneTiles.remove(activity.tileMap
                                                .get(((GameTile) activity.bottomTiles.get(lane)).lastHitIndex));
                                    }
                                    com.google.android.gms.ads.internal.overlay.a_2.b
                                            .stop(((GameTile) activity.bottomTiles.get(lane)).lastHitIndex);
                                    ((GameTile) activity.bottomTiles.get(lane)).lastHitIndex = -1;
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            // 在车道外抬起的触摸点：移除其空出的车道位
            if (lane == -1 && e.getActionIndex() == i && activity.laneIds[i] == -1
                    && (e.getActionMasked() == MotionEvent.ACTION_UP
                    || e.getActionMasked() == MotionEvent.ACTION_POINTER_UP)) {
                // A lift off every lane skips the switch; when its slot is already -1, the later
                // slots move down one so the remaining fingers close the gap.
                removeLaneSlot(i);
            }

            // 滑动离开所有车道时的状态重置
            if (e.getActionMasked() == MotionEvent.ACTION_MOVE && !validTouch && activity.laneIds[i] != -1) {
                // Runs when the moving pointer is over neither its key nor a neighbour, or when
                // lane is -1 and the switch was skipped; either way the key in its slot is unlit
                // and any hold on it ends.
                activity.setViewBackground((View) activity.bottomTiles.get(activity.laneIds[i]), MyiApplication.bottomKey);
                activity.keyPressed[activity.laneIds[i]] = false;
                releaseHold(activity.laneIds[i]);

                // 清除该触摸点的车道，其余触摸点位置不变
                activity.laneIds[i] = -1;
            }
        }
        // Consuming every event keeps the rest of each gesture coming to this listener.
        return true;
    }

    // 结束该车道上正在进行的长按
    private void releaseHold(int lane) {
        // Shared by the lane switch and the slide-off reset. A lastHitIndex of -1 means no hold on
        // this key, and the call then does nothing.
        GameTile key = (GameTile) activity.bottomTiles.get(lane);
        if (key.lastHitIndex != -1) {
            // tileMap turns the id into the hold tile; the view leaves gameLayout first, then the
            // list under its monitor.
            activity.gameLayout.removeView((View) activity.tileMap.get(key.lastHitIndex));
            synchronized (activity.leftLaneTiles) {
                activity.leftLaneTiles.remove(activity.tileMap.get(key.lastHitIndex));
            }
            com.google.android.gms.ads.internal.overlay.a_2.b.stop(key.lastHitIndex);
            // Cleared last, after the id has been used for the tile lookup and the stop call, so a
            // second release on the same key is a no-op.
            key.lastHitIndex = -1;
        }
    }

    // 移除 from 位置的车道位，后面的依次前移
    private void removeLaneSlot(int from) {
        // Same shift as an in-lane lift. Example: removeLaneSlot(1) on {2,-1,3,-1,-1} gives
        // {2,3,-1,-1,-1}; slot 4 always ends at -1.
        for (int j = from; j < 5; j++) {
            // Any negative neighbour copies as -1, so only real lane numbers move down.
            activity.laneIds[j] = (j != 4 && activity.laneIds[j + 1] >= 0) ? activity.laneIds[j + 1] : -1;
        }
    }
}
