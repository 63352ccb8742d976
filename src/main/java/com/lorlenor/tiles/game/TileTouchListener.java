/*
 * Turns multi-touch events on the play field into tile hits, swipes and lane-key presses on the
 * shared activity. onTouch visits every pointer on each event and maps it to a lane. For the
 * finger that went down it grades and explodes a tap tile or starts a hold. MOVE grades swipe
 * tiles and lets a finger slide to a neighbouring key. UP releases a key once no other finger
 * holds that lane. The activity's truepoint array keeps one lane per pointer index, and
 * releaseHold and removeLaneSlot end a hold and close a gap in that array.
 */
package com.lorlenor.tiles.game;

import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

// 触摸事件监听（多点触控）
public final class TileTouchListener implements View.OnTouchListener {
    /**
     * X of the latest finger-down, shared by all pointers. A swipe is measured from it only when
     * its own pointer has no recorded start.
     */
    private float touchStartX;
    // 每个触摸点（按指针 id）按下时的 X
    private final SparseArray<Float> touchStartXs = new SparseArray<>();
    /**
     * X of the pointer in the current MOVE step, compared with that pointer's start X to detect a
     * swipe of more than 18 px either way.
     */
    private float touchX;
    /**
     * Activity that owns every view, list, counter and the truepoint lane array this listener
     * reads and changes.
     */
    private Acclerator_FulledSYNCActivity activity;

    public TileTouchListener(Acclerator_FulledSYNCActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        // Every pointer is visited on every event, not just the one that changed, so MOVE can
        // update lanes for all fingers; DOWN- and UP-type work is narrowed to getActionIndex()
        // inside the switch.
        int pointerCount = e.getPointerCount();
        for (int i = 0; i < pointerCount; i++) {
            // findNoteIndex gives the lane under the point, or -1 outside every lane; with -1 the
            // switch below is skipped and only the slot clean-up after it can run.
            int lane = activity.findNoteIndex(e.getX(i), e.getY(i));
            boolean validTouch = false;

            // Only the finger that went down is recorded, since a POINTER_DOWN event also carries
            // every finger already on the screen.
            if ((e.getActionMasked() == MotionEvent.ACTION_DOWN
                    || e.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) && i == e.getActionIndex()) {
                // Keyed by pointer id, not index: indices shift when another finger lifts, while
                // the id stays fixed for the finger's whole gesture. MOVE reads this back to
                // measure the swipe.
                touchStartXs.put(e.getPointerId(i), e.getX(i));
            }

            if (lane != -1) {
                switch (e.getActionMasked()) {
                    // ACTION_DOWN carries a single pointer, so i is 0 here. The block has no break
                    // and runs on into the POINTER_DOWN case, where the action guard stops the tile
                    // from being handled twice.
                    case MotionEvent.ACTION_DOWN: {
                        touchStartX = e.getX(i);
                        // 多点触控区域高亮
                        activity.bottomBar.setImageBitmap(activity.topBitmap);
                        activity.topBar.setImageBitmap(activity.topBitmap);

                        // findFirstNote picks a tile by X alone. With null there is nothing to
                        // hit, and only the lane tracking and key highlight below run.
                        GameTile capturedTile = activity.findFirstNote(e.getX(i));
                        if (capturedTile != null) {
                            capturedTile.pressed = true;

                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) capturedTile.getLayoutParams();

                            // holdCount chooses the kind of tile: 0 is a tap tile, graded and
                            // exploded at once; 1 starts a hold that lasts until the lane key is
                            // released; any other value does nothing.
                            switch (capturedTile.holdCount) {
                                case 0: {
                                    // 处理普通瓦片事件
                                    for (int j = 0; j < capturedTile.noteEvents.size(); j++) {
                                        // Each noteEvents entry is an int pair; element 0 and
                                        // element 1 divided by 100 are passed on, e.g. {12, 80}
                                        // gives (12, 0.8f).
                                        activity.animateLaneIndicator(((int[]) capturedTile.noteEvents.get(j))[0],
                                                ((int[]) capturedTile.noteEvents.get(j))[1] / 100.0f);
                                    }
                                    // Removal locks on the list itself, the same lock that
                                    // releaseHold and the UP branch take, so code that
                                    // synchronizes on tiles never sees it halfway through a
                                    // change.
                                    synchronized (activity.tiles) {
                                        activity.tiles.remove(capturedTile);
                                    }
                                    // 更新进度
                                    activity.progressBar.setProgress(Acclerator_FulledSYNCActivity.eventIndex);
                                    // maxHits only picks which flash view shows the grade: 0 left,
                                    // 1 middle, anything else right.
                                    int accuracy = capturedTile.maxHits;
                                    // Distance is the tile's top edge from the hit line in pixels
                                    // with the sign dropped, so early and late taps grade alike.
                                    int distance = Math.abs(lp.topMargin - activity.hitLineY);
                                    // Time of this tap, read by the POINTER_DOWN branch to
                                    // recognise a second finger that lands almost together with
                                    // it.
                                    activity.firstTapTime = System.nanoTime();

                                    // 准确度判定（多点触控版）
                                    if (distance <= (int) activity.detectionRange) {
                                        switch (accuracy) {
                                            case 0:
                                                activity.setTileDrawable(activity.flashLeft,
                                                        MyiApplication.pressedScoreCool);
                                                // Each flash view is paired with one animation: left
                                                // with rightEnterAnim, middle with leftFlySet, right
                                                // with animRight; every grade branch keeps these
                                                // pairs.
                                                activity.flashLeft.startAnimation(activity.rightEnterAnim);
                                                break;
                                            case 1:
                                                activity.setTileDrawable(activity.flashmiddle,
                                                        MyiApplication.pressedScoreCool);
                                                activity.flashmiddle.startAnimation(activity.leftFlySet);
                                                break;
                                            default:
                                                activity.setTileDrawable(activity.flashRight,
                                                        MyiApplication.pressedScoreCool);
                                                activity.flashRight.startAnimation(activity.animRight);
                                                break;
                                        }
                                        activity.score += 4;
                                        activity.perfectCount++;
                                        activity.comboText.setText("+4");
                                        activity.comboText.startAnimation(activity.cmebotextAnim);
                                        activity.scoreText.setText(String.valueOf(activity.score));
                                    }
                                    else if (distance < ((int) activity.detectionRange << 1) & distance >
                                            activity.detectionRange) {
                                        switch (accuracy) {
                                            case 0:
                                                activity.setTileDrawable(activity.flashLeft,
                                                        MyiApplication.pressedScoreGreat);
                                                activity.flashLeft.startAnimation(activity.rightEnterAnim);
                                                break;
                                            case 1:
                                                activity.setTileDrawable(activity.flashmiddle,
                                                        MyiApplication.pressedScoreGreat);
                                                activity.flashmiddle.startAnimation(activity.leftFlySet);
                                                break;
                                            default:
                                                activity.setTileDrawable(activity.flashRight,
                                                        MyiApplication.pressedScoreGreat);
                                                activity.flashRight.startAnimation(activity.animRight);
                                                break;
                                        }
                                        activity.score += 2;
                                        activity.comboText.setText("+2");
                                        activity.comboText.startAnimation(activity.cmebotextAnim);
                                        activity.scoreText.setText(String.valueOf(activity.score));
                                        activity.goodCount++;
                                    }
                                    else if (distance >= (int) activity.detectionRange << 1) {
                                        switch (accuracy) {
                                            case 0:
                                                activity.setTileDrawable(activity.flashLeft,
                                                        MyiApplication.pressedScoreBad);
                                                activity.flashLeft.startAnimation(activity.rightEnterAnim);
                                                break;
                                            case 1:
                                                activity.setTileDrawable(activity.flashmiddle,
                                                        MyiApplication.pressedScoreBad);
                                                activity.flashmiddle.startAnimation(activity.leftFlySet);
                                                break;
                                            default:
                                                activity.setTileDrawable(activity.flashRight,
                                                        MyiApplication.pressedScoreBad);
                                                activity.flashRight.startAnimation(activity.animRight);
                                                break;
                                        }
                                        activity.score += 1;
                                        activity.comboText.setText("+1");
                                        activity.comboText.startAnimation(activity.cmebotextAnim);
                                        activity.scoreText.setText(String.valueOf(activity.score));
                                        activity.okCount++;
                                    }

                                    // 瓦片爆炸动画
                                    activity.setTileDrawable(capturedTile, null);
                                    // Height is set to width for a square explosion frame, and
                                    // topMargin moves up by half that height so the frame is
                                    // centred on the old top edge; e.g. width 120 lifts the tile
                                    // 60 px.
                                    lp.height = lp.width; // 拉伸为正方形
                                    lp.topMargin -= lp.height / 2;
                                    capturedTile.setImageResource(R.drawable.boom_animation);
                                    ((AnimationDrawable) capturedTile.getDrawable()).start();

                                    // 540ms 后通知 handler
                                    Message m = new Message();
                                    m.obj = capturedTile;
                                    m.what = 0;
                                    // The tile travels as obj with what 0 and reaches scoreHandler
                                    // 540 ms after the tap; nothing here removes its view from
                                    // root.
                                    activity.scoreHandler.sendMessageDelayed(m, 540L);
                                    break;
                                }
                                case 1: {
                                    // 处理长瓦片按下事件
                                    activity.setTileDrawable(capturedTile, MyiApplication.longDropBlockClicked);
                                    // scaleStep gets element 0 of the first note event, the
                                    // session map's Integer for that same key, and element 1 over
                                    // 100; the int it returns identifies this hold.
                                    int tileIndex = Acclerator_FulledSYNCActivity.scaleStep(activity, ((int[]) capturedTile.noteEvents.get(0))[0],
                                            (Integer) activity.app.getSessionMapA()
                                                    .get(((int[]) capturedTile.noteEvents.get(0))[0]),
                                            ((int[]) capturedTile.noteEvents.get(0))[1] / 100.0f);
                                    ((GameTile) activity.laneKeys.get(capturedTile.laneIndex)).lastHitIndex = tileIndex;
                                    activity.spawnedTileMap.put(tileIndex, capturedTile);
                                    break;
                                }
                                default:
                                    break;
                            }
                        }

                        // 多点触控的追踪
                        if (i != 0) {
                            if (activity.truepoint[i - 1] == -1) {
                                activity.truepoint[i - 1] = lane;
                            } else {
                                activity.truepoint[i] = lane;
                            }
                        } else {
                            activity.truepoint[i] = lane;
                        }

                        // 更新底部车道按键状态
                        if (!activity.bottomKeyListener[lane] && lane != -1) {
                            activity.setTileDrawable((View) activity.laneKeys.get(lane), MyiApplication.bottomKeyAlt);
                            activity.bottomKeyListener[lane] = true;
                        }
                    }
                    // 继续执行非首个触摸点的按下处理
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // Only the pointer at getActionIndex() is handled on each POINTER_DOWN.
                        // The guard also turns the fall-through from ACTION_DOWN into a no-op.
                        if (e.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && i == e.getActionIndex()) {
                            // Both bars show topBitmap once any finger lands on a lane; they go
                            // back to bottomBitmap on the next UP or POINTER_UP over a lane.
                            activity.bottomBar.setImageBitmap(activity.topBitmap);
                            activity.topBar.setImageBitmap(activity.topBitmap);
                            touchStartX = e.getX(i);

                            GameTile capturedTile = activity.findFirstNote(e.getX(i));
                            if (capturedTile != null) {
                                capturedTile.pressed = true;
                                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) capturedTile.getLayoutParams();

                                switch (capturedTile.holdCount) {
                                    case 0: {
                                        for (int j = 0; j < capturedTile.noteEvents.size(); j++) {
                                            activity.animateLaneIndicator(((int[]) capturedTile.noteEvents.get(j))[0],
                                                    ((int[]) capturedTile.noteEvents.get(j))[1] / 100.0f);
                                        }
                                        synchronized (activity.tiles) {
                                            activity.tiles.remove(capturedTile);
                                        }
                                        activity.progressBar.setProgress(Acclerator_FulledSYNCActivity.eventIndex);
                                        int accuracy = capturedTile.maxHits;
                                        int distance = Math.abs(lp.topMargin - activity.hitLineY);
                                        // Compared with firstTapTime, which only ACTION_DOWN sets,
                                        // and only on a tap tile. The window is therefore measured
                                        // from the first finger's tap, not from an earlier
                                        // POINTER_DOWN.
                                        activity.secondTapTime = System.nanoTime();

                                        // 与上一次按下间隔小于 10ms 时按双击判定
                                        long interval = activity.secondTapTime - activity.firstTapTime;
                                        // Six outcomes. Inside the 10 ms window the bands pay +6,
                                        // +5 or +4, and each also spawns a note. Outside it they
                                        // pay +3, +2 or +1 with the bad-score image. E.g. a second
                                        // finger 6 ms after the first, 20 px from the line with
                                        // range 40, scores +6.
                                        if (interval < 10000000L && distance <= (int) activity.detectionRange) {
                                            switch (accuracy) {
                                                case 0:
                                                    activity.setTileDrawable(activity.flashLeft,
                                                            MyiApplication.stripeDrawable);
                                                    activity.flashLeft.startAnimation(activity.rightEnterAnim);
                                                    break;
                                                case 1:
                                                    activity.setTileDrawable(activity.flashmiddle,
                                                            MyiApplication.stripeDrawable);
                                                    activity.flashmiddle.startAnimation(activity.leftFlySet);
                                                    break;
                                                default:
                                                    activity.setTileDrawable(activity.flashRight,
                                                            MyiApplication.stripeDrawable);
                                                    activity.flashRight.startAnimation(activity.animRight);
                                                    break;
                                            }
                                            activity.score += 6;
                                            activity.comboText.setText("+6");
                                            activity.comboText.startAnimation(activity.cmebotextAnim);
                                            activity.scoreText.setText(String.valueOf(activity.score));
                                            activity.perfectCount++;
                                            // The spawn X is a quarter lane right of the tile's
                                            // left margin, e.g. leftMargin 200 and laneWidth 160
                                            // give 240.
                                            activity.spawnNote(lp.leftMargin + activity.laneWidth / 4);
                                        } else if (interval < 10000000L &&
                                                distance < ((int) activity.detectionRange << 1) &&
                                                distance > activity.detectionRange) {
                                            switch (accuracy) {
                                                case 0:
                                                    activity.setTileDrawable(activity.flashLeft,
                                                            MyiApplication.noteDrawableR);
                                                    activity.flashLeft.startAnimation(activity.rightEnterAnim);
                                                    break;
                                                case 1:
                                                    activity.setTileDrawable(activity.flashmiddle,
                                                            MyiApplication.noteDrawableR);
                                                    activity.flashmiddle.startAnimation(activity.leftFlySet);
                                                    break;
                                                default:
                                                    activity.setTileDrawable(activity.flashRight,
                                                            MyiApplication.noteDrawableR);
                                                    activity.flashRight.startAnimation(activity.animRight);
                                                    break;
                                            }
                                            activity.score += 5;
                                            activity.comboText.setText("+5");
                                            activity.comboText.startAnimation(activity.cmebotextAnim);
                                            activity.scoreText.setText(String.valueOf(activity.score));
                                            activity.goodCount++;
                                            activity.spawnNote(lp.leftMargin + activity.laneWidth / 4);
                                        } else if (interval < 10000000L &&
                                                distance >= (int) activity.detectionRange << 1) {
                                            switch (accuracy) {
                                                case 0:
                                                    activity.setTileDrawable(activity.flashLeft,
                                                            MyiApplication.noteDrawableS);
                                                    activity.flashLeft.startAnimation(activity.rightEnterAnim);
                                                    break;
                                                case 1:
                                                    activity.setTileDrawable(activity.flashmiddle,
                                                            MyiApplication.noteDrawableS);
                                                    activity.flashmiddle.startAnimation(activity.leftFlySet);
                                                    break;
                                                default:
                                                    activity.setTileDrawable(activity.flashRight,
                                                            MyiApplication.noteDrawableS);
                                                    activity.flashRight.startAnimation(activity.animRight);
                                                    break;
                                            }
                                            activity.score += 4;
                                            activity.comboText.setText("+4");
                                            activity.comboText.startAnimation(activity.cmebotextAnim);
                                            activity.scoreText.setText(String.valueOf(activity.score));
                                            activity.okCount++;
                                            activity.spawnNote(lp.leftMargin + activity.laneWidth / 4);
                                        } else if (distance <= (int) activity.detectionRange) {
                                            switch (accuracy) {
                                                case 0:
                                                    activity.setTileDrawable(activity.flashLeft,
                                                            MyiApplication.pressedScoreBad);
                                                    activity.flashLeft.startAnimation(activity.rightEnterAnim);
                                                    break;
                                                case 1:
                                                    activity.setTileDrawable(activity.flashmiddle,
                                                            MyiApplication.pressedScoreBad);
                                                    activity.flashmiddle.startAnimation(activity.leftFlySet);
                                                    break;
                                                default:
                                                    activity.setTileDrawable(activity.flashRight,
                                                            MyiApplication.pressedScoreBad);
                                                    activity.flashRight.startAnimation(activity.animRight);
                                                    break;
                                            }
                                            activity.score += 3;
                                            activity.perfectCount++;
                                            activity.comboText.setText("+3");
                                            activity.comboText.startAnimation(activity.cmebotextAnim);
                                            activity.scoreText.setText(String.valueOf(activity.score));
                                        } else if (distance < ((int) activity.detectionRange << 1) &
                                                distance > activity.detectionRange) {
                                            switch (accuracy) {
                                                case 0:
                                                    activity.setTileDrawable(activity.flashLeft,
                                                            MyiApplication.pressedScoreBad);
                                                    activity.flashLeft.startAnimation(activity.rightEnterAnim);
                                                    break;
                                                case 1:
                                                    activity.setTileDrawable(activity.flashmiddle,
                                                            MyiApplication.pressedScoreBad);
                                                    activity.flashmiddle.startAnimation(activity.leftFlySet);
                                                    break;
                                                default:
                                                    activity.setTileDrawable(activity.flashRight,
                                                            MyiApplication.pressedScoreBad);
                                                    activity.flashRight.startAnimation(activity.animRight);
                                                    break;
                                            }
                                            activity.score += 2;
                                            activity.comboText.setText("+2");
                                            activity.comboText.startAnimation(activity.cmebotextAnim);
                                            activity.scoreText.setText(String.valueOf(activity.score));
                                            activity.goodCount++;
                                        } else if (distance >= (int) activity.detectionRange << 1) {
                                            switch (accuracy) {
                                                case 0:
                                                    activity.setTileDrawable(activity.flashLeft,
                                                            MyiApplication.pressedScoreBad);
                                                    activity.flashLeft.startAnimation(activity.rightEnterAnim);
                                                    break;
                                                case 1:
                                                    activity.setTileDrawable(activity.flashmiddle,
                                                            MyiApplication.pressedScoreBad);
                                                    activity.flashmiddle.startAnimation(activity.leftFlySet);
                                                    break;
                                                default:
                                                    activity.setTileDrawable(activity.flashRight,
                                                            MyiApplication.pressedScoreBad);
                                                    activity.flashRight.startAnimation(activity.animRight);
                                                    break;
                                            }
                                            activity.score += 1;
                                            activity.comboText.setText("+1");
                                            activity.comboText.startAnimation(activity.cmebotextAnim);
                                            activity.scoreText.setText(String.valueOf(activity.score));
                                            activity.okCount++;
                                        }

                                        activity.setTileDrawable(capturedTile, null);
                                        lp.height = lp.width;
                                        lp.topMargin -= lp.height / 2;
                                        capturedTile.setImageResource(R.drawable.boom_animation);
                                        ((AnimationDrawable) capturedTile.getDrawable()).start();

                                        Message m2 = new Message();
                                        m2.obj = capturedTile;
                                        m2.what = 0;
                                        activity.scoreHandler.sendMessageDelayed(m2, 540L);
                                        break;
                                    }
                                    case 1: {
                                        activity.setTileDrawable(capturedTile, MyiApplication.longDropBlockClicked);
                                        int index1 = Acclerator_FulledSYNCActivity.scaleStep(activity, ((int[]) capturedTile.noteEvents.get(0))[0],
                                                (Integer) activity.app.getSessionMapA()
                                                        .get(((int[]) capturedTile.noteEvents.get(0))[0]),
                                                ((int[]) capturedTile.noteEvents.get(0))[1] / 100.0f);
                                        ((GameTile) activity.laneKeys.get(capturedTile.laneIndex)).lastHitIndex = index1;
                                        activity.spawnedTileMap.put(index1, capturedTile);
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }

                            // 设置触摸点车道
                            if (i != 0) {
                                if (activity.truepoint[i - 1] == -1) {
                                    activity.truepoint[i - 1] = lane;
                                } else {
                                    activity.truepoint[i] = lane;
                                }
                            } else {
                                // 新触摸点排在最前：其余触摸点的车道位依次后移
                                for (int j = 4; j > 0; j--) {
                                    activity.truepoint[j] = activity.truepoint[j - 1];
                                }
                                activity.truepoint[i] = lane;
                            }

                            if (!activity.bottomKeyListener[lane] && lane != -1) {
                                activity.setTileDrawable((View) activity.laneKeys.get(lane),
                                        MyiApplication.bottomKeyAlt);
                                activity.bottomKeyListener[lane] = true;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        // MOVE looks up a tile by X with findFallingNote; the swipe and grading
                        // below run only when it finds one.
                        GameTile laneTile = activity.findFallingNote(e.getX(i));
                        if (laneTile != null) {
                            laneTile.pressed = true;
                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) laneTile.getLayoutParams();

                            // 左右滑动判定
                            touchX = e.getX(i);
                            // Uses the pointer's own start X if one was recorded, else the shared
                            // touchStartX. E.g. start 300 and now 275 give -25, past -18, so a
                            // left slide fires if hitsLeft is 1; now 310 gives +10, inside the
                            // dead zone, and nothing slides.
                            float startX = touchStartXs.get(e.getPointerId(i), touchStartX);
                            // hitsLeft picks the one direction a tile accepts, 1 for left and 0
                            // for right; a swipe the other way is ignored.
                            if (touchX - startX < -18.0f && laneTile.hitsLeft == 1) {
                                // 左滑处理
                                for (int j = 0; j < laneTile.noteEvents.size(); j++) {
                                    activity.animateLaneIndicator(((int[]) laneTile.noteEvents.get(j))[0],
                                            ((int[]) laneTile.noteEvents.get(j))[1] / 100.0f);
                                }
                                // slideOut gets 1 for a left slide and 0 for a right one, the same
                                // values hitsLeft must have.
                                Acclerator_FulledSYNCActivity.slideOut(activity, laneTile, 1);

                            } else if (touchX - startX > 18.0f && laneTile.hitsLeft == 0) {
                                // 右滑处理
                                for (int j = 0; j < laneTile.noteEvents.size(); j++) {
                                    activity.animateLaneIndicator(((int[]) laneTile.noteEvents.get(j))[0],
                                            ((int[]) laneTile.noteEvents.get(j))[1] / 100.0f);
                                }
                                Acclerator_FulledSYNCActivity.slideOut(activity, laneTile, 0);
                            }

                            // 准确度判定（多点触控滑动版），每个瓦片只计分一次
                            int distance = Math.abs(lp.topMargin - activity.hitLineY);
                            // This grading does not depend on the swipe above. The first MOVE over
                            // a tile not yet marked missed pays +24, +12 or +6 by the usual bands,
                            // and missed then blocks any further payout. With range 40, distance
                            // 40 falls in the first band because that band is checked first.
                            if (!laneTile.missed && distance <= (int) activity.detectionRange) {
                                activity.setTileDrawable(activity.flashRight, MyiApplication.pressedScoreCool);
                                activity.score += 24;
                                activity.comboText.setText("+24");
                                activity.comboText.startAnimation(activity.cmebotextAnim);
                                activity.scoreText.setText(String.valueOf(activity.score));
                                activity.perfectCount++;
                            } else if (!laneTile.missed && distance <= (int) activity.detectionRange << 1 &&
                                    distance >= (int) activity.detectionRange) {
                                activity.setTileDrawable(activity.flashRight, MyiApplication.pressedScoreGreat);
                                activity.score += 12;
                                activity.comboText.setText("+12");
                                activity.comboText.startAnimation(activity.cmebotextAnim);
                                activity.scoreText.setText(String.valueOf(activity.score));
                                activity.goodCount++;
                            } else if (!laneTile.missed && distance >= (int) activity.detectionRange << 1) {
                                activity.setTileDrawable(activity.flashRight, MyiApplication.pressedScoreBad);
                                activity.score += 6;
                                activity.comboText.setText("+6");
                                activity.comboText.startAnimation(activity.cmebotextAnim);
                                activity.scoreText.setText(String.valueOf(activity.score));
                                activity.okCount++;
                            }

                            // The flash animation restarts on every MOVE step over a tile, scored
                            // or not.
                            activity.flashRight.startAnimation(activity.animRight);
                            laneTile.missed = true;
                        }

                        // 多点触控滑动车道切换
                        int lastLane = activity.truepoint[i];

                        // Checks the keys at lastLane+1, lastLane and lastLane-1, highest first,
                        // skipping any out of range; with lastLane -1 only key 0 is checked. Being
                        // over any of them sets validTouch and keeps the slot.
                        for (int j = lastLane + 1; j >= lastLane - 1; j--) {
                            if (j >= 0 && j < activity.laneKeys.size() && activity.isOverTile(e.getX(i), e.getY(i),
                                    (GameTile) activity.laneKeys.get(j))) {
                                validTouch = true;
                                // E.g. lastLane 2 and the finger now over key 3: the slot becomes
                                // 3, key 3 lights, key 2 returns to its normal image and its hold
                                // ends. Staying over key 2 changes nothing.
                                if (j != lastLane && lastLane != -1) {
                                    activity.truepoint[i] = -1;
                                    activity.setTileDrawable((View) activity.laneKeys.get(j), MyiApplication.bottomKeyAlt);
                                    activity.bottomKeyListener[j] = true;
                                    activity.truepoint[i] = j;
                                    if (lastLane != -1) {
                                        activity.setTileDrawable((View) activity.laneKeys.get(lastLane),
                                                MyiApplication.bottomKey);
                                        activity.bottomKeyListener[lastLane] = false;
                                        releaseHold(lastLane);
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_UP:
                        // Bars return to bottomBitmap on any UP over a lane, even while other
                        // fingers stay down.
                        activity.bottomBar.setImageBitmap(activity.bottomBitmap);
                        activity.topBar.setImageBitmap(activity.bottomBitmap);

                        // 移除抬起的触摸点
                        if (e.getActionIndex() == i) {
                            for (int j = i; j < 5; j++) {
                                if (j != 4) {
                                    if (activity.truepoint[j + 1] >= 0) {
                                        activity.truepoint[j] = activity.truepoint[j + 1];
                                    } else {
                                        activity.truepoint[j] = -1;
                                    }
                                } else {
                                    activity.truepoint[j] = -1;
                                }
                            }

                            // 检查是否还有其他触摸点在同一车道
                            boolean hasAnother = false;
                            // Another finger on the same lane keeps its key lit. E.g.
                            // [2,2,-1,-1,-1] with pointer 0 lifting leaves [2,-1,...], lane 2 is
                            // still found, and nothing is released.
                            for (int j = 0; j < activity.truepoint.length; j++) {
                                if (activity.truepoint[j] == lane) {
                                    hasAnother = true;
                                    break;
                                }
                            }

                            // 恢复车道状态
                            if (!hasAnother && lane != -1) {
                                activity.setTileDrawable((View) activity.laneKeys.get(lane), MyiApplication.bottomKey);
                                activity.bottomKeyListener[lane] = false;
                                // Ends the hold the same way releaseHold does. The tile mapped to
                                // the key's lastHitIndex leaves root and tiles, the index goes to
                                // a_2.b.stop, and lastHitIndex returns to -1, so a later release
                                // does nothing.
                                if (((GameTile) activity.laneKeys.get(lane)).lastHitIndex != -1) {
                                    activity.root.removeView((View) activity.spawnedTileMap
                                            .get(((GameTile) activity.laneKeys.get(lane)).lastHitIndex));
                                    synchronized (activity.tiles) {
                                        activity.tiles.remove(activity.spawnedTileMap
                                                .get(((GameTile) activity.laneKeys.get(lane)).lastHitIndex));
                                    }
                                    com.google.android.gms.ads.internal.overlay.a_2.b
                                            .stop(((GameTile) activity.laneKeys.get(lane)).lastHitIndex);
                                    ((GameTile) activity.laneKeys.get(lane)).lastHitIndex = -1;
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            // 在车道外抬起的触摸点：移除其空出的车道位
            if (lane == -1 && e.getActionIndex() == i && activity.truepoint[i] == -1
                    && (e.getActionMasked() == MotionEvent.ACTION_UP
                    || e.getActionMasked() == MotionEvent.ACTION_POINTER_UP)) {
                // Runs only when slot i is already -1, e.g. a finger that started outside the
                // lanes or slid off them. Its gap closes without any key being touched.
                removeLaneSlot(i);
            }

            // 滑动离开所有车道时的状态重置
            if (e.getActionMasked() == MotionEvent.ACTION_MOVE && !validTouch && activity.truepoint[i] != -1) {
                activity.setTileDrawable((View) activity.laneKeys.get(activity.truepoint[i]), MyiApplication.bottomKey);
                activity.bottomKeyListener[activity.truepoint[i]] = false;
                releaseHold(activity.truepoint[i]);

                // 清除该触摸点的车道，其余触摸点位置不变
                activity.truepoint[i] = -1;
            }
        }
        // Returning true consumes every event, which keeps the gesture's later MOVE and UP events
        // coming to this listener.
        return true;
    }

    // 结束该车道上正在进行的长按
    private void releaseHold(int lane) {
        // Hold state lives on the lane key: lastHitIndex, set when a hold tile is pressed, is the
        // key into spawnedTileMap for that tile.
        GameTile key = (GameTile) activity.laneKeys.get(lane);
        // Does nothing when lastHitIndex is -1, so calling it for a lane without a hold, or twice
        // in a row, has no effect.
        if (key.lastHitIndex != -1) {
            activity.root.removeView((View) activity.spawnedTileMap.get(key.lastHitIndex));
            synchronized (activity.tiles) {
                activity.tiles.remove(activity.spawnedTileMap.get(key.lastHitIndex));
            }
            // a_2.b.stop gets the same index that scaleStep returned when the hold began.
            com.google.android.gms.ads.internal.overlay.a_2.b.stop(key.lastHitIndex);
            key.lastHitIndex = -1;
        }
    }

    // 移除 from 位置的车道位，后面的依次前移
    private void removeLaneSlot(int from) {
        // Each slot from 'from' onward takes the next slot's lane when that lane is 0 or more,
        // else -1, and slot 4 always ends as -1. E.g. [-1,3,1,-1,-1] from 0 becomes
        // [3,1,-1,-1,-1].
        for (int j = from; j < 5; j++) {
            activity.truepoint[j] = (j != 4 && activity.truepoint[j + 1] >= 0) ? activity.truepoint[j + 1] : -1;
        }
    }
}
