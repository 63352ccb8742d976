/*
 * Posts the animated tile to the activity's timerHandler 100 ms after its animation ends, at most
 * once per listener; the start and repeat callbacks do nothing.
 */
package com.lorlenor.tiles.game;

import android.os.Message;
import android.view.animation.Animation;

final class AnimationEndListener3 implements Animation.AnimationListener {
    private AccleratorSYNCActivity activity;
    private GameTile tile;
    private boolean notified;

    AnimationEndListener3(AccleratorSYNCActivity activityRef, GameTile tileView) {
        this.activity = activityRef;
        this.tile = tileView;
        this.notified = false;
    }

    @Override
    public final void onAnimationStart(Animation animation) {}
    @Override
    public final void onAnimationRepeat(Animation animation) {}

    @Override
    public final void onAnimationEnd(Animation animation) {
        // notified blocks a second end callback, so the handler gets one message per listener;
        // reusing the listener for another animation posts nothing.
        if (!notified) {
            notified = true;
            Message message = new Message();
            message.obj = tile;
            activity.timerHandler.sendMessageDelayed(message, 100L);
        }
    }
}
