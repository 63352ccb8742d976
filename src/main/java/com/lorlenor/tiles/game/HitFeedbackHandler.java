/*
 * Handler that plays the miss feedback for the tile passed in the message. It shows the life
 * count, flashes the tile and the life icon, and vibrates. It then clears the running flag and
 * schedules the end handler 1.5 seconds later.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Feedback.
 */
final class HitFeedbackHandler extends Handler {

    /**
     * Main activity.
     */
    private TwoRowSYNCActivity activity;

    /**
     * Feedback.
     * @param c Context
     */
    HitFeedbackHandler(final TwoRowSYNCActivity c) {
        super();
        this.activity = c;
    }

    @Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);
        // Flash the tile, vibrate and stop the game for a moment
        GameTile g = (GameTile) msg.obj;
        this.activity.bpmView.setText(String.valueOf(this.activity.lifeCount));
        TranslateAnimation a = null;
        // Only tiles taller than two row steps also slide up by their height minus one row step
        // over 500 ms; for example, height 300 with rowStep 100 moves by -200.
        if (g.getHeight() > this.activity.rowStep * 2.0) {
            a = new TranslateAnimation(0.0f, 0.0f, 0.0f,
                    (float) (-g.getHeight() + this.activity.rowStep));
            a.setDuration(500L);
        }
        AlphaAnimation aa = new AlphaAnimation(1f, 0.5f);
        aa.setDuration(100L);
        // Ten repeats after the first run give eleven 100 ms fades, about 1.1 s of flashing.
        aa.setRepeatCount(10);
        AnimationSet as = new AnimationSet(true);
        as.setInterpolator(new LinearInterpolator());
        as.setFillEnabled(true);
        as.setFillAfter(true);
        if (g.getHeight() > this.activity.rowStep * 2.0) {
            as.addAnimation(a);
        }
        as.addAnimation(aa);
        // The life icon runs the same fade object that is in the tile's set, so both flash in
        // step.
        this.activity.hpIconView.startAnimation(aa);
        this.activity.vibrator
                .vibrate(200L);
        g.startAnimation(as);
        // Play stops here, and message 0 reaches endHandler after the 1.1 s flash has finished.
        this.activity.running = false;
        this.activity.endHandler.sendEmptyMessageDelayed(0,
                1500L);
    }
}
