/*
 * Turns touches on the game screen into hits for every pointer that findLaneIndex places inside a
 * lane. It scores tap notes by distance from the hit line, starts hold notes on press and stops
 * them on release, completes slide notes on a sideways swipe, and keeps a piano-key tile pressed
 * under each finger. All state is shared through the TwoRowSYNCActivity: score and its three grade
 * counters, fallingNotes (removals lock on the list itself), tileMap and pathMap for hold notes,
 * and backNoteMap from pointer id to pressed tile. A second finger that taps within 10 ms of the
 * last first-finger tap gets bonus points and a spawned note. A hold note's release finds its
 * sound id through lastHitIndex, so it depends on the press having stored that id first.
 */
package com.lorlenor.tiles.game;

import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

// ============================================================
// TileTouchListener3 — handles tile touch, hold and slide
// 瓦片触摸监听器3 — 处理瓦片的触摸、长按和滑动
// ============================================================
public final class TileTouchListener3 implements View.OnTouchListener {

    /**
     * The activity that owns every view, counter and collection this listener reads and changes;
     * it is only assigned in the constructor.
     */
    private TwoRowSYNCActivity activity;     // parent activity / 父Activity
    /**
     * startX is one field shared by all pointers: every DOWN or POINTER_DOWN in a lane overwrites
     * it. Swipes on slide notes are measured from the moving pointer's own start in pointerStartX,
     * with startX used only when that pointer has none.
     */
    private float startX;                    // touch start X coordinate / 触摸起始X坐标
    /**
     * Keyed by MotionEvent pointer id and written on each press; a later press that reuses an id
     * overwrites that entry, and move events read it.
     */
    private final SparseArray<Float> pointerStartX = new SparseArray<Float>(); // start X per pointer id / 每个触点的起始X坐标
    /**
     * Holds the X of the latest move over a slide note; it is only compared within that same move
     * step, so its value between events does not matter.
     */
    private float lastX;                     // current touch X coordinate / 当前触摸X坐标

    public TileTouchListener3(TwoRowSYNCActivity activity) {
        this.activity = activity;
    }

    /**
     * A pointer outside every lane is skipped even on its own release, so the tile it pressed and
     * any hold note it started are left as they are.
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // POINTER_DOWN and POINTER_UP events include the pointer going down or up, so the loop
        // below visits it along with the fingers already held.
        int pointerCount = event.getPointerCount();

        // i is a position within this one event, not an identity; anything kept across events is
        // keyed by getPointerId(i), because positions shift when another finger lifts.
        for (int i = 0; i < pointerCount; i++) {
            // check if touch is in a valid lane area / 检查触摸是否在有效的轨道区域内
            if (this.activity.findLaneIndex(event.getX(i), event.getY(i)) != -1) {
                // The action is the same for every pointer in the loop. ACTION_CANCEL releases
                // every pointer as an up does; any other code goes to default and changes nothing.
                switch (event.getActionMasked()) {

                case 0: { // ACTION_DOWN / 主指按下
                    // ACTION_DOWN carries a single pointer, so this block runs at most once per
                    // event; startX and this pointer's entry both begin at the press point.
                    startX = event.getX(i);
                    pointerStartX.put(event.getPointerId(i), startX);
                    // show the pressed water frame / 显示按下时的水面
                    this.activity.bottomWaterView.setImageBitmap(this.activity.waterFrame2);
                    this.activity.topWaterView.setImageBitmap(this.activity.waterFrame2);
                    // The falling note is found by both coordinates; a press that hits none still
                    // goes on to the background tile check below.
                    GameTile falling = this.activity.findFallingNoteAt(event.getX(i), event.getY(i));

                    if (falling != null) {
                        // pressed is set on every note found here, whatever its holdCount.
                        falling.pressed = true;
                        // These are the tile's own layout params, changed in place below;
                        // topMargin is its current vertical position and is what grading measures.
                        final FrameLayout.LayoutParams tileLp = (FrameLayout.LayoutParams) falling.getLayoutParams();

                        // Case 0 plays and scores at once, case 1 starts a sustained sound with no
                        // score, and any other value only keeps pressed set.
                        switch (falling.holdCount) {

                        case 0:
                            // 普通单击 / regular single tap — normal tap note / 单击音符
                        {
                            // play all tap note soundtracks / 播放单击音符的所有音轨
                            for (int j = 0; j < falling.noteEvents.size(); j++) {
                                // Each noteEvents entry passes its first value and its second
                                // value over 100, so an entry {60, 80} gives updateTileAlpha(60,
                                // 0.8f).
                                this.activity.updateTileAlpha(falling.noteEvents.get(j)[0],
                                        (float) falling.noteEvents.get(j)[1] / 100.0f);
                            }
                            // remove tile from falling notes list / 从下落音符列表中移除瓦片
                            synchronized (this.activity.fallingNotes) {
                                // Removal holds the list's own monitor, so it does not interleave
                                // with any other block that synchronizes on fallingNotes.
                                this.activity.fallingNotes.remove(falling);
                            }
                            // The bar is set to the static sessionCount as it stands at this hit;
                            // nothing here computes or changes that count.
                            this.activity.progressBar.setProgress(TwoRowSYNCActivity.sessionCount);

                            // maxHits only picks which ball shows the grade: 0 the small ball with
                            // rightFlyAnim, 1 the middle ball with leftFlyAnim, any other value
                            // the center ball with appearAnim.
                            int gradeLevel = falling.maxHits;   // note grade / 音符等级
                            // Distance between the tile's top edge and the hit line on either
                            // side; with rowStep 30, a distance up to 30 is perfect, 31 to 59
                            // great and 60 or more good.
                            int droppedY = Math.abs(tileLp.topMargin - this.activity.hitLineY);
                            // Stamps this first-finger tap so that a second finger's press can
                            // compare its own time with it and decide on the bonus grades.
                            this.activity.lastTickTime = System.nanoTime();

                            // grade the hit by distance from hit line / 根据距判定线的距离评定命中
                            if (droppedY <= (int) this.activity.rowStep) {
                                // 极好! / grade perfect
                                switch (gradeLevel) {
                                case 0:
                                    this.activity.setViewBackground(this.activity.ballSmall, MyiApplication.pressedScoreCool);
                                    this.activity.ballSmall.startAnimation(this.activity.rightFlyAnim);
                                    break;
                                case 1:
                                    this.activity.setViewBackground(this.activity.ballMiddle, MyiApplication.pressedScoreCool);
                                    this.activity.ballMiddle.startAnimation(this.activity.leftFlyAnim);
                                    break;
                                default:
                                    this.activity.setViewBackground(this.activity.ballCenter, MyiApplication.pressedScoreCool);
                                    this.activity.ballCenter.startAnimation(this.activity.appearAnim);
                                    break;
                                }
                                // Perfect adds 4 and counts in pendingCount; great adds 2 in
                                // pressedCount and good adds 1 in pendingTaps, the same counter
                                // split used by every grade path in this listener.
                                this.activity.score += 4;
                                this.activity.pendingCount++;
                                // timerView is reused to flash the points of this hit, and
                                // downAnim is restarted on each one.
                                this.activity.timerView.setText("+4");
                                this.activity.timerView.startAnimation(this.activity.downAnim);
                                this.activity.scoreView.setText(String.valueOf(this.activity.score));

                            } else if (droppedY < (int) this.activity.rowStep << 1
                                    & droppedY > this.activity.rowStep) {
                                // 极棒! / grade great
                                switch (gradeLevel) {
                                case 0:
                                    this.activity.setViewBackground(this.activity.ballSmall, MyiApplication.pressedScoreGreat);
                                    this.activity.ballSmall.startAnimation(this.activity.rightFlyAnim);
                                    break;
                                case 1:
                                    this.activity.setViewBackground(this.activity.ballMiddle, MyiApplication.pressedScoreGreat);
                                    this.activity.ballMiddle.startAnimation(this.activity.leftFlyAnim);
                                    break;
                                default:
                                    this.activity.setViewBackground(this.activity.ballCenter, MyiApplication.pressedScoreGreat);
                                    this.activity.ballCenter.startAnimation(this.activity.appearAnim);
                                    break;
                                }
                                this.activity.score += 2;
                                this.activity.timerView.setText("+2");
                                this.activity.timerView.startAnimation(this.activity.downAnim);
                                this.activity.scoreView.setText(String.valueOf(this.activity.score));
                                this.activity.pressedCount++;

                            } else if (droppedY >= (int) this.activity.rowStep << 1) {
                                // 好 / grade good
                                switch (gradeLevel) {
                                case 0:
                                    this.activity.setViewBackground(this.activity.ballSmall, MyiApplication.pressedScoreBad);
                                    this.activity.ballSmall.startAnimation(this.activity.rightFlyAnim);
                                    break;
                                case 1:
                                    this.activity.setViewBackground(this.activity.ballMiddle, MyiApplication.pressedScoreBad);
                                    this.activity.ballMiddle.startAnimation(this.activity.leftFlyAnim);
                                    break;
                                default:
                                    this.activity.setViewBackground(this.activity.ballCenter, MyiApplication.pressedScoreBad);
                                    this.activity.ballCenter.startAnimation(this.activity.appearAnim);
                                    break;
                                }
                                // The good band has no upper limit, so any tap note that
                                // findFallingNoteAt returns still earns at least 1 point.
                                this.activity.score += 1;
                                this.activity.timerView.setText("+1");
                                this.activity.timerView.startAnimation(this.activity.downAnim);
                                this.activity.scoreView.setText(String.valueOf(this.activity.score));
                                this.activity.pendingTaps++;
                            }

                            // Clearing the background leaves only the image drawable, which
                            // becomes the explosion below.
                            this.activity.setViewBackground(falling, null);
                            // The tile turns square and moves up by half its new height: a tile
                            // 120 wide becomes 120 high and its top margin drops by 60.
                            tileLp.height = tileLp.width;                       // change tile height / 修改瓦片高度
                            tileLp.topMargin -= tileLp.height / 2;
                            falling.setImageResource(R.drawable.boom_animation); // play explosion animation / 播放爆炸动画
                            ((AnimationDrawable) falling.getDrawable()).start();

                            // The message carries what 0 and the exploded tile as obj, which is
                            // all gameOverHandler gets from this hit.
                            Message msg = new Message();
                            msg.obj = falling;
                            msg.what = 0;
                            // Sent 540 ms later, while the explosion is running; the tile has
                            // already left fallingNotes but this listener does not remove it from
                            // the layout.
                            this.activity.gameOverHandler.sendMessageDelayed(msg, 540L);
                            break;
                        }

                        // A hold note earns no points on press or on release here; the press only
                        // starts its sound and records the returned id.
                        case 1:
                            // 长按音符 / hold note
                        {
                            // Only the first noteEvents entry is used; its first value is passed
                            // as is and also used as the key into getSessionMapA, and its second
                            // value over 100 goes last.
                            this.activity.setViewBackground(falling, MyiApplication.longDropBlockClicked);
                            // start the held note and remember its id / 开始长按音符并记录其编号
                            int pathId = TwoRowSYNCActivity.applyNoteScale(this.activity,
                                    falling.noteEvents.get(0)[0],
                                    (Integer) this.activity.app.getSessionMapA().get(
                                            falling.noteEvents.get(0)[0]),
                                    (float) falling.noteEvents.get(0)[1] / 100.0f);
                            // The id is stored on the lane tile that tileMap keeps under this
                            // note's leftMargin, so tileMap needs an entry for that X; a later
                            // hold note in the same lane overwrites it.
                            this.activity.tileMap.get(tileLp.leftMargin).lastHitIndex = pathId;
                            // pathMap links the same id back to this tile, and the release path
                            // uses it to remove the view and take it out of fallingNotes.
                            this.activity.pathMap.put(pathId, falling);
                            break;
                        }

                        default:
                            break;
                        }
                    }

                    // check touching note grounded on a background area / 检查触摸点是否在背景区域的音符上
                    GameTile backNote = this.activity.findTileAt(event.getX(i), event.getY(i));
                    // A tile found exactly under the pointer gets G on press and F on release. One
                    // found only nearby gets E on press and D on release. Either is stored in
                    // backNoteMap under the pointer id of pointer i, which stays the same while
                    // that finger is down.
                    if (backNote == null) {
                        GameTile nearNote = this.activity.findTileNear(event.getX(i), event.getY(i));
                        if (nearNote != null) {
                            this.activity.setViewBackground(nearNote, MyiApplication.pianoKeyWhitePressed);
                            nearNote.setPressed(true);
                            this.activity.backNoteMap.put(event.getPointerId(i), nearNote);
                        }
                    } else {
                        this.activity.setViewBackground(backNote, MyiApplication.pianoKeyBlackPressed);
                        backNote.setPressed(true);
                        this.activity.backNoteMap.put(event.getPointerId(i), backNote);
                    }
                }
                // falls through / 继续执行副指按下的处理

                case 5: { // ACTION_POINTER_DOWN / 副指按下
                    // Reached by ACTION_POINTER_DOWN and by fall-through from ACTION_DOWN. The
                    // guard takes only the pointer that went down in ACTION_POINTER_DOWN, so a
                    // one-finger ACTION_DOWN is not scored a second time here.
                    if (event.getActionMasked() == 5 && i == event.getActionIndex()) {
                        // From here the body repeats the ACTION_DOWN path for the new pointer,
                        // except that grading also compares this press with the last first-finger
                        // tap.
                        this.activity.bottomWaterView.setImageBitmap(this.activity.waterFrame2);
                        this.activity.topWaterView.setImageBitmap(this.activity.waterFrame2);
                        startX = event.getX(i);
                        pointerStartX.put(event.getPointerId(i), startX);
                        GameTile falling = this.activity.findFallingNoteAt(event.getX(i), event.getY(i));

                        if (falling != null) {
                            falling.pressed = true;
                            final FrameLayout.LayoutParams tileLp = (FrameLayout.LayoutParams) falling.getLayoutParams();

                            switch (falling.holdCount) {

                            case 0:
                                // 普通单击 / regular single tap — normal tap note / 单击音符
                            {
                                // play all tap note soundtracks / 播放单击音符的所有音轨
                                for (int j = 0; j < falling.noteEvents.size(); j++) {
                                    this.activity.updateTileAlpha(falling.noteEvents.get(j)[0],
                                            (float) falling.noteEvents.get(j)[1] / 100.0f);
                                }
                                // remove tile from falling notes list / 从下落音符列表中移除瓦片
                                synchronized (this.activity.fallingNotes) {
                                    this.activity.fallingNotes.remove(falling);
                                }
                                this.activity.progressBar.setProgress(TwoRowSYNCActivity.sessionCount);

                                int gradeLevel = falling.maxHits;   // note grade / 音符等级
                                int droppedY = Math.abs(tileLp.topMargin - this.activity.hitLineY);
                                // Kept on the activity so the last second-finger time stays
                                // readable after this event; only its difference from lastTickTime
                                // is used here.
                                this.activity.secondTapTime = System.nanoTime();
                                // time since the last first-finger tap / 距上次主指点击的时间
                                long tapGap = this.activity.secondTapTime - this.activity.lastTickTime;

                                // a second finger within 10 ms scores extra / 10毫秒内的第二指额外加分
                                if (tapGap < 10000000L && droppedY <= (int) this.activity.rowStep) {
                                    // Both stamps come from System.nanoTime, so 10000000 is 10 ms;
                                    // a gap of 4 ms with droppedY 20 and rowStep 30 lands here for
                                    // 6 points. In this listener lastTickTime is written only by a
                                    // first-finger tap note, not by a hold note press.
                                    switch (gradeLevel) {
                                    case 0:
                                        this.activity.setViewBackground(this.activity.ballSmall, MyiApplication.stripeDrawable);
                                        this.activity.ballSmall.startAnimation(this.activity.rightFlyAnim);
                                        break;
                                    case 1:
                                        this.activity.setViewBackground(this.activity.ballMiddle, MyiApplication.stripeDrawable);
                                        this.activity.ballMiddle.startAnimation(this.activity.leftFlyAnim);
                                        break;
                                    default:
                                        this.activity.setViewBackground(this.activity.ballCenter, MyiApplication.stripeDrawable);
                                        this.activity.ballCenter.startAnimation(this.activity.appearAnim);
                                        break;
                                    }
                                    // Bonus grades add 6, 5 or 4, which is two or three more than
                                    // a first-finger tap at the same distance, and each one also
                                    // calls spawnNote.
                                    this.activity.score += 6;
                                    this.activity.timerView.setText("+6");
                                    this.activity.timerView.startAnimation(this.activity.downAnim);
                                    this.activity.scoreView.setText(String.valueOf(this.activity.score));
                                    this.activity.pendingCount++;
                                    // spawnNote gets an X a quarter lane right of the tile's left
                                    // edge: leftMargin 200 and laneWidth 160 give 240.
                                    this.activity.spawnNote(tileLp.leftMargin + this.activity.laneWidth / 4);

                                } else if (tapGap < 10000000L && droppedY < (int) this.activity.rowStep << 1
                                        && droppedY > this.activity.rowStep) {
                                    switch (gradeLevel) {
                                    case 0:
                                        this.activity.setViewBackground(this.activity.ballSmall, MyiApplication.noteDrawableR);
                                        this.activity.ballSmall.startAnimation(this.activity.rightFlyAnim);
                                        break;
                                    case 1:
                                        this.activity.setViewBackground(this.activity.ballMiddle, MyiApplication.noteDrawableR);
                                        this.activity.ballMiddle.startAnimation(this.activity.leftFlyAnim);
                                        break;
                                    default:
                                        this.activity.setViewBackground(this.activity.ballCenter, MyiApplication.noteDrawableR);
                                        this.activity.ballCenter.startAnimation(this.activity.appearAnim);
                                        break;
                                    }
                                    this.activity.score += 5;
                                    this.activity.timerView.setText("+5");
                                    this.activity.timerView.startAnimation(this.activity.downAnim);
                                    this.activity.scoreView.setText(String.valueOf(this.activity.score));
                                    this.activity.pressedCount++;
                                    this.activity.spawnNote(tileLp.leftMargin + this.activity.laneWidth / 4);

                                } else if (tapGap < 10000000L && droppedY >= (int) this.activity.rowStep << 1) {
                                    switch (gradeLevel) {
                                    case 0:
                                        this.activity.setViewBackground(this.activity.ballSmall, MyiApplication.noteDrawableS);
                                        this.activity.ballSmall.startAnimation(this.activity.rightFlyAnim);
                                        break;
                                    case 1:
                                        this.activity.setViewBackground(this.activity.ballMiddle, MyiApplication.noteDrawableS);
                                        this.activity.ballMiddle.startAnimation(this.activity.leftFlyAnim);
                                        break;
                                    default:
                                        this.activity.setViewBackground(this.activity.ballCenter, MyiApplication.noteDrawableS);
                                        this.activity.ballCenter.startAnimation(this.activity.appearAnim);
                                        break;
                                    }
                                    this.activity.score += 4;
                                    this.activity.timerView.setText("+4");
                                    this.activity.timerView.startAnimation(this.activity.downAnim);
                                    this.activity.scoreView.setText(String.valueOf(this.activity.score));
                                    this.activity.pendingTaps++;
                                    this.activity.spawnNote(tileLp.leftMargin + this.activity.laneWidth / 4);

                                } else if (droppedY <= (int) this.activity.rowStep) {
                                    // Without the bonus a second finger scores 3, 2 or 1 by the
                                    // same distance bands as the bonus grades, all shown with
                                    // pressedScoreBad.
                                    switch (gradeLevel) {
                                    case 0:
                                        this.activity.setViewBackground(this.activity.ballSmall, MyiApplication.pressedScoreBad);
                                        this.activity.ballSmall.startAnimation(this.activity.rightFlyAnim);
                                        break;
                                    case 1:
                                        this.activity.setViewBackground(this.activity.ballMiddle, MyiApplication.pressedScoreBad);
                                        this.activity.ballMiddle.startAnimation(this.activity.leftFlyAnim);
                                        break;
                                    default:
                                        this.activity.setViewBackground(this.activity.ballCenter, MyiApplication.pressedScoreBad);
                                        this.activity.ballCenter.startAnimation(this.activity.appearAnim);
                                        break;
                                    }
                                    this.activity.score += 3;
                                    this.activity.pendingCount++;
                                    this.activity.timerView.setText("+3");
                                    this.activity.timerView.startAnimation(this.activity.downAnim);
                                    this.activity.scoreView.setText(String.valueOf(this.activity.score));

                                } else if (droppedY < (int) this.activity.rowStep << 1
                                        & droppedY > this.activity.rowStep) {
                                    switch (gradeLevel) {
                                    case 0:
                                        this.activity.setViewBackground(this.activity.ballSmall, MyiApplication.pressedScoreBad);
                                        this.activity.ballSmall.startAnimation(this.activity.rightFlyAnim);
                                        break;
                                    case 1:
                                        this.activity.setViewBackground(this.activity.ballMiddle, MyiApplication.pressedScoreBad);
                                        this.activity.ballMiddle.startAnimation(this.activity.leftFlyAnim);
                                        break;
                                    default:
                                        this.activity.setViewBackground(this.activity.ballCenter, MyiApplication.pressedScoreBad);
                                        this.activity.ballCenter.startAnimation(this.activity.appearAnim);
                                        break;
                                    }
                                    this.activity.score += 2;
                                    this.activity.timerView.setText("+2");
                                    this.activity.timerView.startAnimation(this.activity.downAnim);
                                    this.activity.scoreView.setText(String.valueOf(this.activity.score));
                                    this.activity.pressedCount++;

                                } else if (droppedY >= (int) this.activity.rowStep << 1) {
                                    switch (gradeLevel) {
                                    case 0:
                                        this.activity.setViewBackground(this.activity.ballSmall, MyiApplication.pressedScoreBad);
                                        this.activity.ballSmall.startAnimation(this.activity.rightFlyAnim);
                                        break;
                                    case 1:
                                        this.activity.setViewBackground(this.activity.ballMiddle, MyiApplication.pressedScoreBad);
                                        this.activity.ballMiddle.startAnimation(this.activity.leftFlyAnim);
                                        break;
                                    default:
                                        this.activity.setViewBackground(this.activity.ballCenter, MyiApplication.pressedScoreBad);
                                        this.activity.ballCenter.startAnimation(this.activity.appearAnim);
                                        break;
                                    }
                                    this.activity.score += 1;
                                    this.activity.timerView.setText("+1");
                                    this.activity.timerView.startAnimation(this.activity.downAnim);
                                    this.activity.scoreView.setText(String.valueOf(this.activity.score));
                                    this.activity.pendingTaps++;
                                }

                                // The explosion and the delayed message match the first-finger
                                // path, whichever grade was given.
                                this.activity.setViewBackground(falling, null);
                                tileLp.height = tileLp.width;                       // change tile height / 修改瓦片高度
                                tileLp.topMargin -= tileLp.height / 2;
                                falling.setImageResource(R.drawable.boom_animation); // play explosion animation / 播放爆炸动画
                                ((AnimationDrawable) falling.getDrawable()).start();

                                Message msg = new Message();
                                msg.obj = falling;
                                msg.what = 0;
                                this.activity.gameOverHandler.sendMessageDelayed(msg, 540L);
                                break;
                            }

                            case 1:
                                // 长按音符 / hold note
                            {
                                this.activity.setViewBackground(falling, MyiApplication.longDropBlockClicked);
                                // start the held note and remember its id / 开始长按音符并记录其编号
                                int pathId = TwoRowSYNCActivity.applyNoteScale(this.activity,
                                        falling.noteEvents.get(0)[0],
                                        (Integer) this.activity.app.getSessionMapA().get(
                                                falling.noteEvents.get(0)[0]),
                                        (float) falling.noteEvents.get(0)[1] / 100.0f);
                                // As with the first finger, a second hold note in the same lane
                                // overwrites the id stored on that lane tile, so only the newer id
                                // stays there.
                                this.activity.tileMap.get(tileLp.leftMargin).lastHitIndex = pathId;
                                this.activity.pathMap.put(pathId, falling);
                                break;
                            }

                            default:
                                break;
                            }
                        }

                        // check touching note grounded on a background area / 检查触摸点是否在背景区域的音符上
                        GameTile backNote = this.activity.findTileAt(event.getX(i), event.getY(i));
                        // Same background tile press as in ACTION_DOWN, stored under the new
                        // pointer's id.
                        if (backNote == null) {
                            GameTile nearNote = this.activity.findTileNear(event.getX(i), event.getY(i));
                            if (nearNote != null) {
                                this.activity.setViewBackground(nearNote, MyiApplication.pianoKeyWhitePressed);
                                nearNote.setPressed(true);
                                this.activity.backNoteMap.put(event.getPointerId(i), nearNote);
                            }
                        } else {
                            this.activity.setViewBackground(backNote, MyiApplication.pianoKeyBlackPressed);
                            backNote.setPressed(true);
                            this.activity.backNoteMap.put(event.getPointerId(i), backNote);
                        }
                    }
                    // Ends the case for both POINTER_DOWN and the fall-through from DOWN, so a
                    // press never reaches the release code below.
                    break;
                }

                // The three release actions share one body; for ACTION_UP the only pointer is at
                // index 0, and getActionIndex returns 0.
                case 3: // ACTION_CANCEL / 取消
                case 1: // ACTION_UP / 主指抬起
                case 6: { // ACTION_POINTER_UP / 副指抬起
                    if (event.getActionMasked() != 3 && i != event.getActionIndex()) {
                        break; // only the lifted pointer / 仅处理抬起的触点
                    }
                    // switch water background back to normal / 将水面背景切回普通状态
                    this.activity.bottomWaterView.setImageBitmap(this.activity.waterFrame1);
                    this.activity.topWaterView.setImageBitmap(this.activity.waterFrame1);
                    // Release finds the tile under the point where the finger lifted, not the one
                    // stored in backNoteMap, so a finger that slid onto another key releases that
                    // key.
                    GameTile tile = this.activity.findTileAt(event.getX(i), event.getY(i));
                    if (tile == null) {
                        GameTile notTile = this.activity.findTileNear(event.getX(i), event.getY(i));
                        if (notTile != null) {
                            // A tile found near the pointer goes back to pianoKeyWhite and one
                            // found exactly under it to pianoKeyBlack, matching the images set on
                            // press.
                            this.activity.setViewBackground(notTile, MyiApplication.pianoKeyWhite);
                            notTile.setPressed(false);
                            // lastHitIndex holds the id stored when a hold note last started on
                            // this tile, and it feeds both the stop call and the pathMap lookups.
                            int liftedNoteIndex = notTile.lastHitIndex;
                            // stop the held note / 停止长按音符
                            com.google.android.gms.ads.internal.overlay.a_2.b.stop(liftedNoteIndex);
                            // The hold note view leaves the layout here and fallingNotes just
                            // below; pathMap itself is not changed.
                            this.activity.gameLayout.removeView(this.activity.pathMap.get(liftedNoteIndex));

                            synchronized (this.activity.fallingNotes) {
                                // Takes the same list lock as the press paths.
                                this.activity.fallingNotes.remove(this.activity.pathMap.get(liftedNoteIndex));
                            }
                        }

                    } else {
                        this.activity.setViewBackground(tile, MyiApplication.pianoKeyBlack);
                        tile.setPressed(false);
                        // The exact-tile branch does the same stop and removal as the near-tile
                        // branch, with the black key image.
                        int liftedNoteIndex = tile.lastHitIndex;
                        // stop the held note / 停止长按音符
                        com.google.android.gms.ads.internal.overlay.a_2.b.stop(liftedNoteIndex);
                        this.activity.gameLayout.removeView(this.activity.pathMap.get(liftedNoteIndex));

                        synchronized (this.activity.fallingNotes) {
                            this.activity.fallingNotes.remove(this.activity.pathMap.get(liftedNoteIndex));
                        }
                    }
                    break;
                }

                // MOVE reports every pointer at once, so every finger inside a lane is checked for
                // slides and for a change of tile on each move.
                case 2: // ACTION_MOVE / 移动 — swipe detection
                {
                    // detect swipe left/right on slide notes / 检测在滑动音符上的左右滑动
                    GameTile slideNote = this.activity.findSlideNoteAt(event.getX(i));
                    // The slide note is found by X alone. A swipe completes once the pointer is
                    // more than 18 px from its own start X: left needs hitsLeft 1 and right needs
                    // hitsLeft 0. For example, a start of 200 and lastX 175 differ by -25, which
                    // completes a left slide.
                    if (slideNote != null) { // touched a falling slide note / 触摸到了一个下落的滑音
                        // Marked pressed on every move that finds it, even before a swipe
                        // completes.
                        slideNote.pressed = true;
                        final FrameLayout.LayoutParams tileLp = (FrameLayout.LayoutParams) slideNote.getLayoutParams();
                        lastX = event.getX(i);
                        // SparseArray.get with a default returns startX when this pointer id has
                        // no stored start.
                        float downX = pointerStartX.get(event.getPointerId(i), startX);

                        // 滑左 / swipe left — complete left slide
                        if (lastX - downX < -18.0f && slideNote.hitsLeft == 1) {
                            for (int j = 0; j < slideNote.noteEvents.size(); j++) {
                                this.activity.updateTileAlpha(slideNote.noteEvents.get(j)[0],
                                        (float) slideNote.noteEvents.get(j)[1] / 100.0f);
                            }
                            // The last argument of flyAway is 1 for a left swipe and 0 for a right
                            // one, the same value that hitsLeft must hold for that swipe.
                            TwoRowSYNCActivity.flyAway(this.activity, slideNote, 1);

                        // 滑右 / swipe right — complete right slide
                        } else if (lastX - downX > 18.0f && slideNote.hitsLeft == 0) {
                            for (int j = 0; j < slideNote.noteEvents.size(); j++) {
                                this.activity.updateTileAlpha(slideNote.noteEvents.get(j)[0],
                                        (float) slideNote.noteEvents.get(j)[1] / 100.0f);
                            }
                            TwoRowSYNCActivity.flyAway(this.activity, slideNote, 0);
                        }

                        // The grade is given on the first move that finds this note, whether or
                        // not a swipe has completed yet; missed is set afterwards, so later moves
                        // add nothing.
                        int droppedY = Math.abs(tileLp.topMargin - this.activity.hitLineY);

                        // 极好 / grade perfect for slide
                        if (!slideNote.missed && droppedY <= (int) this.activity.rowStep) {
                            // Slide grades always use the center ball, with the same points and
                            // counters as a first-finger tap.
                            this.activity.setViewBackground(this.activity.ballCenter, MyiApplication.pressedScoreCool);
                            this.activity.score += 4;
                            this.activity.timerView.setText("+4");
                            this.activity.timerView.startAnimation(this.activity.downAnim);
                            this.activity.scoreView.setText(String.valueOf(this.activity.score));
                            this.activity.pendingCount++;

                        // 极棒 / grade great for slide
                        } else if (!slideNote.missed
                                && droppedY <= (int) this.activity.rowStep << 1
                                && droppedY >= (int) this.activity.rowStep) {
                            // The great test includes both edges and runs after perfect, so with
                            // rowStep 30 a distance of 60 is great here, while a tap at 60 is
                            // graded good.
                            this.activity.setViewBackground(this.activity.ballCenter, MyiApplication.pressedScoreGreat);
                            this.activity.score += 2;
                            this.activity.timerView.setText("+2");
                            this.activity.timerView.startAnimation(this.activity.downAnim);
                            this.activity.scoreView.setText(String.valueOf(this.activity.score));
                            this.activity.pressedCount++;

                        // 好 / grade good for slide
                        } else if (!slideNote.missed
                                && droppedY >= (int) this.activity.rowStep << 1) {
                            this.activity.setViewBackground(this.activity.ballCenter, MyiApplication.pressedScoreBad);
                            this.activity.score += 1;
                            this.activity.timerView.setText("+1");
                            this.activity.timerView.startAnimation(this.activity.downAnim);
                            this.activity.scoreView.setText(String.valueOf(this.activity.score));
                            this.activity.pendingTaps++;
                        }

                        // appearAnim restarts on every move over the note, even after missed is
                        // true, though the score is added only once.
                        this.activity.ballCenter.startAnimation(this.activity.appearAnim);
                        slideNote.missed = true;
                    }

                    // swipe across multiple background lanes / 在多个背景轨道间滑动时
                    GameTile tile = this.activity.findTileAt(event.getX(i), event.getY(i));
                    // The pressed tile follows the pointer. When the stored tile for the id of
                    // pointer i differs, it is released by its score (1 back to D, 2 back to F;
                    // any other score stays pressed), and the new tile is pressed and stored.
                    if (tile == null) {
                        // With an empty backNoteMap, a finger sliding onto a tile found only near
                        // it presses nothing.
                        GameTile rawTile = this.activity.findTileNear(event.getX(i), event.getY(i));
                        if (rawTile != null && this.activity.backNoteMap.size() > 0) {
                            boolean hasPreviousTouch = this.activity.backNoteMap.get(event.getPointerId(i)) != null;
                            // getId compares view ids, so two tiles that share an id count as the
                            // same key and are not swapped.
                            if (hasPreviousTouch && this.activity.backNoteMap.get(event.getPointerId(i)).getId() != rawTile.getId()) {
                                // restore previously pressed tile / 恢复之前按下的瓦片
                                if (this.activity.backNoteMap.get(event.getPointerId(i)).score == 1) {
                                    this.activity.setViewBackground(this.activity.backNoteMap.get(event.getPointerId(i)), MyiApplication.pianoKeyWhite);
                                    this.activity.backNoteMap.get(event.getPointerId(i)).setPressed(false);
                                } else if (this.activity.backNoteMap.get(event.getPointerId(i)).score == 2) {
                                    this.activity.setViewBackground(this.activity.backNoteMap.get(event.getPointerId(i)), MyiApplication.pianoKeyBlack);
                                    this.activity.backNoteMap.get(event.getPointerId(i)).setPressed(false);
                                }
                            }
                            // The new tile is pressed and stored even when it is the one already
                            // stored, so repeated moves over one key just reapply the pressed
                            // image.
                            this.activity.setViewBackground(rawTile, MyiApplication.pianoKeyWhitePressed);
                            rawTile.setPressed(true);
                            this.activity.backNoteMap.put(event.getPointerId(i), rawTile);
                        }

                    } else {
                        // Unlike the near branch, a tile found exactly under the pointer is
                        // pressed even when the map is empty; the size test only guards the
                        // release of a previous tile.
                        boolean sizeCheck = this.activity.backNoteMap.size() > 0;
                        boolean pointerCheck = this.activity.backNoteMap.get(event.getPointerId(i)) != null;
                        if (sizeCheck && pointerCheck && this.activity.backNoteMap.get(event.getPointerId(i)).getId() != tile.getId()) {
                            // restore previously pressed tile / 恢复之前按下的瓦片
                            if (this.activity.backNoteMap.get(event.getPointerId(i)).score == 1) {
                                this.activity.setViewBackground(this.activity.backNoteMap.get(event.getPointerId(i)), MyiApplication.pianoKeyWhite);
                                this.activity.backNoteMap.get(event.getPointerId(i)).setPressed(false);
                            } else if (this.activity.backNoteMap.get(event.getPointerId(i)).score == 2) {
                                this.activity.setViewBackground(this.activity.backNoteMap.get(event.getPointerId(i)), MyiApplication.pianoKeyBlack);
                                this.activity.backNoteMap.get(event.getPointerId(i)).setPressed(false);
                            }
                        }
                        // A tile found exactly under the pointer shows pianoKeyBlackPressed, as it
                        // does on a press.
                        this.activity.setViewBackground(tile, MyiApplication.pianoKeyBlackPressed);
                        tile.setPressed(true);
                        this.activity.backNoteMap.put(event.getPointerId(i), tile);
                    }

                    break;
                }

                default:
                    break;
                }
            }
        }

        // Returning true for every event claims the whole gesture for this view, so it keeps
        // receiving the later MOVE and UP events.
        return true;
    }
}
