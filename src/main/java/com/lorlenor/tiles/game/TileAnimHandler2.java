/*
 * Turns melody ticks into falling tile views: each message's what value is a tick whose event list
 * in the activity's melodyMap decides how many tiles to create and of what kind. The gap to the
 * next tick with events, the lanes of the two ticks and GameConfig.bpm choose between tap, slide
 * and hold tiles. Each tile is queued in the activity's pendingTiles, added to gameLayout and
 * given a grow-and-drop animation. For TileSettleListener and TileRemoveListener, the end callback
 * later moves the tile into leftLaneTiles or rightLaneTiles and takes it out of pendingTiles. Each
 * tile made also adds a fixed count to activity.totalBeats.
 */
package com.lorlenor.tiles.game;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import java.util.ArrayList;

//MessageHandler
final class TileAnimHandler2 extends Handler {

    /**
     * Shared with the animation listeners, which reach pendingTiles, leftLaneTiles,
     * rightLaneTiles, difficulty and the layout through this reference.
     */
    final AccleratorSYNCActivity activity;

    TileAnimHandler2(AccleratorSYNCActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // msg.what is used directly as a melodyMap key, so the sender must post a tick that has an
        // event list. Each entry is an int[] whose [0] is a key mapped to a lane and whose [2] is
        // used as a hold tile's height in pixels.
        int idx = msg.what;
        ArrayList tilesToBeAdded = ((ArrayList) activity.melodyMap.get(idx));
        int lane;
        // Branches on the event count. One event gives one tile whose kind depends on the next
        // event. Several events give two tiles below 130 BPM, or one combined tap tile at 130 BPM
        // and above. An empty list matches no branch and adds nothing.
        if (tilesToBeAdded.size() == 1) {
            for (int i = 0; i < tilesToBeAdded.size(); i++) {//Add 1 tile
                lane = activity.getLaneForKey(((int[]) tilesToBeAdded.get(i))[0]);
                tilesToBeAdded.get(i);
                // Drops the tile by difficulty pixels over delayMs; fill-after keeps it at the end
                // point until the listener rewrites its layout margins.
                TranslateAnimation animTranslate = new TranslateAnimation(0, 0, 0, activity.difficulty);
                animTranslate.setDuration(activity.delayMs);
                animTranslate.setFillEnabled(true);
                animTranslate.setFillAfter(true);
                // Grows from 10% to full size around the tile's centre over the same delayMs, so
                // scaling and falling finish together.
                ScaleAnimation animScale = new ScaleAnimation(0.1F, 1.0F, 0.1F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                animScale.setDuration(activity.delayMs);
                animScale.setFillEnabled(true);
                animScale.setFillAfter(true);
                // Passing true makes both child animations use the set's linear interpolator,
                // giving a constant fall speed.
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.setInterpolator(new LinearInterpolator());
                animationSet.setFillEnabled(true);
                animationSet.setFillAfter(true);
                animationSet.addAnimation(animTranslate);
                animationSet.addAnimation(animScale);
                // Once the drop ends, TileSettleListener pins the tile and files it by hitsLeft.
                animationSet.setAnimationListener(new TileSettleListener(this));
                {
                    int j = idx;
                    // Scans forward tick by tick for the next tick with events, stopping at
                    // GameConfig.lastMelodyTick. If idx is already at or past lastMelodyTick the
                    // loop does not run and j equals idx, so the gap is 0 and a single tap is
                    // made. If no entry is found up to lastMelodyTick, the check below fails and
                    // no tile is added.
                    while (j < GameConfig.lastMelodyTick) {
                        j++;
                        if (activity.melodyMap.get(j) != null) {
                            break;
                        }
                    }
                    if (activity.melodyMap.get(j) != null) {//decide tile type
                        GameTile tileView = new GameTile(activity);
                        ArrayList nextFirstColumnEvent = (ArrayList) activity.melodyMap.get(j);
                        // Only the first event of the next tick is compared with this tick's lane.
                        int newlane = activity.getLaneForKey(((int[]) nextFirstColumnEvent.get(0))[0]);
                        FrameLayout.LayoutParams foo_layoutParams;
                        // A gap longer than resolution ticks makes a long tile, and the next lane
                        // picks its kind. For example, with resolution 12 and the next event at
                        // idx+20: a higher lane gives a right slide, a lower lane a left slide,
                        // and the same lane a hold tile. A gap of 12 or less gives a single tap.
                        if (j - idx > GameConfig.resolution && newlane > lane) {//Slide to right(slide tile)
                            // Right slides use animation set 11 and left slides set 10. Slides
                            // take one lane width and unitHeight like taps, but count 24 beats.
                            AnimationDrawable anim = AccleratorSYNCActivity.createTapAnimation(11);
                            activity.setViewBackground(tileView, anim);
                            anim.start();
                            foo_layoutParams = new FrameLayout.LayoutParams(activity.laneWidth, (int) activity.unitHeight);
                            activity.totalBeats += 24;
                            foo_layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                            foo_layoutParams.leftMargin = lane * activity.laneWidth;
                            foo_layoutParams.topMargin = 0;
                            // hitsLeft 0 is one of the two values TileSettleListener sends to
                            // rightLaneTiles.
                            tileView.hitsLeft = 0;
                            // Only the right-slide branch advances lastBeat.
                            activity.lastBeat++;
                        } else if (j - idx > GameConfig.resolution && newlane < lane) {//Slide to left(slide tile)
                            AnimationDrawable anim = AccleratorSYNCActivity.createTapAnimation(10);
                            activity.setViewBackground(tileView, anim);
                            anim.start();
                            foo_layoutParams = new FrameLayout.LayoutParams(activity.laneWidth, (int) activity.unitHeight);
                            activity.totalBeats += 24;
                            foo_layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                            foo_layoutParams.leftMargin = lane * activity.laneWidth;
                            foo_layoutParams.topMargin = 0;
                            // hitsLeft 1 marks the left slide, which TileSettleListener also sends
                            // to rightLaneTiles.
                            tileView.hitsLeft = 1;
                        } else if (j - idx > GameConfig.resolution) {//Hold tile
                            {
                                activity.setViewBackground(tileView, MyiApplication.longDropBlock);
                                // A hold tile's height is its event's [2] value rather than
                                // unitHeight.
                                foo_layoutParams = new FrameLayout.LayoutParams(activity.laneWidth, ((int[]) tilesToBeAdded.get(i))[2]);

                                activity.totalBeats += 24;
                                foo_layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                                foo_layoutParams.leftMargin = lane * activity.laneWidth;
                                // the hold tile starts above the layout by its own height
                                foo_layoutParams.topMargin = -((int[]) tilesToBeAdded.get(i))[2];
                                tileView.laneIndex = lane;
                                // holdCount 1 makes the listener place this tile by its bottom
                                // edge when the drop ends.
                                tileView.holdCount = 1;
                                tilesToBeAdded.get(i);
                            }
                        } else {//Single tile
                            // Taps pick one of animation sets 0 to 4 at random and count 4 beats
                            // instead of the 24 of long tiles.
                            AnimationDrawable anim = AccleratorSYNCActivity.createTapAnimation(activity.random.nextInt(5));
                            activity.setViewBackground(tileView, anim);
                            anim.start();
                            foo_layoutParams = new FrameLayout.LayoutParams(activity.laneWidth, (int) activity.unitHeight);
                            activity.totalBeats += 4;
                            foo_layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                            foo_layoutParams.leftMargin = lane * activity.laneWidth;
                            foo_layoutParams.topMargin = 0;
                        }
                        // The tile keeps a one-element subList view, which shares storage with
                        // melodyMap's list.
                        tileView.noteEvents = tilesToBeAdded.subList(i, i + 1);
                        // The tile is queued before its animation starts, so it is already in
                        // pendingTiles when the end callback looks there. This is the same lock
                        // the listeners take when they remove it.
                        synchronized (activity.pendingTiles) {
                            activity.pendingTiles.add(tileView);
                        }

                        activity.gameLayout.addView(tileView, foo_layoutParams);
                        tileView.startAnimation(animationSet);
                    }
                }
            }
        } else if (tilesToBeAdded.size() > 1 && GameConfig.bpm < 130.0F) {//Several events in one step
            // Both tap tiles of this step share one animation set, picked from 5 to 9.
            int drawableIdx = (activity.random.nextInt(5) + 5);
            int i;
            {
                int j = idx;
                while (j < GameConfig.lastMelodyTick) {
                    j++;
                    if (activity.melodyMap.get(j) != null) {
                        break;
                    }
                }
                if (activity.melodyMap.get(j) != null) {
                    // Here the threshold is twice resolution: with resolution 12, the next event
                    // must be more than 24 ticks away for a pair of hold tiles.
                    if (j - idx > GameConfig.resolution * 2.0F) {//Hold tile
                        // Exactly two tiles are made. The size > 1 test guarantees that indexes 0
                        // and 1 exist for their heights.
                        for (i = 0; i < 2; i++) {
                            tilesToBeAdded.get(i);
                            tilesToBeAdded.get(i);
                            TranslateAnimation animTranslate = new TranslateAnimation(0, 0, 0, activity.difficulty);
                            animTranslate.setDuration(activity.delayMs);
                            animTranslate.setFillEnabled(true);
                            animTranslate.setFillAfter(true);
                            ScaleAnimation animScale = new ScaleAnimation(0.1F, 1.0F, 0.1F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                            animScale.setDuration(activity.delayMs);
                            animScale.setFillEnabled(true);
                            animScale.setFillAfter(true);
                            AnimationSet animationSet = new AnimationSet(true);
                            animationSet.setInterpolator(new LinearInterpolator());
                            animationSet.setFillEnabled(true);
                            animationSet.setFillAfter(true);
                            animationSet.addAnimation(animTranslate);
                            animationSet.addAnimation(animScale);
                            // Hold pairs use TileRemoveListener, which sends the settled tile to
                            // leftLaneTiles whatever its lane.
                            animationSet.setAnimationListener(new TileRemoveListener(this));
                            GameTile tileView = new GameTile(activity);
                            tileView.holdCount = 1;
                            activity.setViewBackground(tileView, MyiApplication.longDropBlock);

                            // Each hold tile's height comes from its own event's [2] value: index
                            // 0 for the first tile, index 1 for the second.
                            FrameLayout.LayoutParams foo_layoutParams = new FrameLayout.LayoutParams(activity.laneWidth, ((int[]) tilesToBeAdded.get(i))[2]);
                            foo_layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                            if (i == 0) {
                                // The first tile goes to a random lane 0 to 2 and the second to
                                // lane 4 to 6, keeping the pair on opposite sides. Each tile takes
                                // half the events; with 3 events the first gets index 0 and the
                                // second indexes 1 and 2.
                                lane = (activity.random.nextInt(3));
                                foo_layoutParams.leftMargin = lane * activity.laneWidth;
                                foo_layoutParams.topMargin = -((int[]) tilesToBeAdded.get(i))[2];
                                tileView.laneIndex = lane;
                                tileView.noteEvents = tilesToBeAdded.subList(0, tilesToBeAdded.size() / 2);
                            } else {
                                lane = (activity.random.nextInt(3)) + 4;
                                foo_layoutParams.leftMargin = lane * activity.laneWidth;
                                foo_layoutParams.topMargin = -((int[]) tilesToBeAdded.get(i))[2];
                                tileView.laneIndex = lane;
                                tileView.noteEvents = tilesToBeAdded.subList(tilesToBeAdded.size() / 2, tilesToBeAdded.size());
                            }
                            synchronized (activity.pendingTiles) {
                                activity.pendingTiles.add(tileView);
                            }

                            // Each hold tile adds 24, so the pair adds 48 to totalBeats.
                            activity.totalBeats += 24;
                            activity.gameLayout.addView(tileView, foo_layoutParams);
                            tileView.startAnimation(animationSet);

                        }
                    } else {//Two tap tiles side by side
                        // The second tile reuses the first tile's lane plus 4, so the two taps are
                        // exactly four lanes apart.
                        lane = 0;
                        for (i = 0; i < 2; i++) {
                            tilesToBeAdded.get(i);
                            tilesToBeAdded.get(i);
                            TranslateAnimation animTranslate = new TranslateAnimation(0, 0, 0, activity.difficulty);
                            animTranslate.setDuration(activity.delayMs);
                            animTranslate.setFillEnabled(true);
                            animTranslate.setFillAfter(true);
                            ScaleAnimation animScale = new ScaleAnimation(0.1F, 1.0F, 0.1F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                            animScale.setDuration(activity.delayMs);
                            animScale.setFillEnabled(true);
                            animScale.setFillAfter(true);
                            AnimationSet animationSet = new AnimationSet(true);
                            animationSet.setInterpolator(new LinearInterpolator());
                            animationSet.setFillEnabled(true);
                            animationSet.setFillAfter(true);
                            animationSet.addAnimation(animTranslate);
                            animationSet.addAnimation(animScale);
                            animationSet.setAnimationListener(new TileRecycleListener(this));
                            GameTile tileView = new GameTile(activity);
                            AnimationDrawable anim = AccleratorSYNCActivity.createTapAnimation(drawableIdx);
                            activity.setViewBackground(tileView, anim);
                            anim.start();
                            FrameLayout.LayoutParams foo_layoutParams = new FrameLayout.LayoutParams(activity.laneWidth, (int) activity.unitHeight);
                            foo_layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                            if (i == 0) {
                                lane = (activity.random.nextInt(3));
                                foo_layoutParams.leftMargin = lane * activity.laneWidth;
                                foo_layoutParams.topMargin = 0;
                                tileView.noteEvents = tilesToBeAdded.subList(0, tilesToBeAdded.size() / 2);
                                // The left tap gets maxHits 1 and the right one 0.
                                tileView.maxHits = 1;
                            } else {
                                foo_layoutParams.leftMargin = (lane + 4) * activity.laneWidth;
                                foo_layoutParams.topMargin = 0;
                                tileView.noteEvents = tilesToBeAdded.subList(tilesToBeAdded.size() / 2, tilesToBeAdded.size());
                                tileView.maxHits = 0;
                            }


                            synchronized (activity.pendingTiles) {
                                activity.pendingTiles.add(tileView);
                            }
                            // Each tap of the pair adds 4, so the step adds 8.
                            activity.totalBeats += 4;
                            activity.gameLayout.addView(tileView, foo_layoutParams);
                            tileView.startAnimation(animationSet);
                        }

                    }
                }
            }

        } else if (tilesToBeAdded.size() > 1 && GameConfig.bpm >= 130.0F) {

            {
                if (activity.melodyMap.get(idx) != null) {

                    TranslateAnimation animTranslate = new TranslateAnimation(0, 0, 0, activity.difficulty);
                    animTranslate.setDuration(activity.delayMs);
                    animTranslate.setFillEnabled(true);
                    animTranslate.setFillAfter(true);
                    ScaleAnimation animScale = new ScaleAnimation(0.1F, 1.0F, 0.1F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                    animScale.setDuration(activity.delayMs);
                    animScale.setFillEnabled(true);
                    animScale.setFillAfter(true);
                    AnimationSet animationSet = new AnimationSet(true);
                    animationSet.setInterpolator(new LinearInterpolator());
                    animationSet.setFillEnabled(true);
                    animationSet.setFillAfter(true);
                    animationSet.addAnimation(animTranslate);
                    animationSet.addAnimation(animScale);
                    animationSet.setAnimationListener(new RecycleAnimationListener(this));
                    GameTile tileView = new GameTile(activity);
                    AnimationDrawable anim = AccleratorSYNCActivity.createTapAnimation(activity.random.nextInt(5));
                    activity.setViewBackground(tileView, anim);
                    anim.start();
                    FrameLayout.LayoutParams foo_layoutParams = new FrameLayout.LayoutParams(activity.laneWidth, (int) activity.unitHeight);
                    foo_layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

                    // At 130 BPM and above, the whole step becomes one tap tile in a random lane 0
                    // to 5.
                    lane = (activity.random.nextInt(6));
                    foo_layoutParams.leftMargin = lane * activity.laneWidth;
                    foo_layoutParams.topMargin = 0;
                    // This tile holds the full event list itself rather than a subList.
                    tileView.noteEvents = tilesToBeAdded;

                    tileView.maxHits = 1;



                    synchronized (activity.pendingTiles) {
                        activity.pendingTiles.add(tileView);
                    }
                    activity.totalBeats += 4;
                    activity.gameLayout.addView(tileView, foo_layoutParams);
                    tileView.startAnimation(animationSet);

                }
            }

        }
    }
}
