/*
 * Plays a short three-note cue for any message. For code 1 it also pops the ImageView carried in
 * message.obj.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

final class PulseHandler extends Handler {
    private ScaleActivity activity;

    PulseHandler(ScaleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        if (message.what == 1) {
            ImageView imageView = (ImageView) message.obj;
            // Scales from 1.0 to 1.2 around the view's own centre (type 1 is relative to self, and
            // 0.5 is the midpoint). fillAfter keeps the view enlarged afterwards.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0F, 1.2F, 1.0F, 1.2F, 1, 0.5F, 1, 0.5F);
            scaleAnimation.setDuration(100L);
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(scaleAnimation);
            animationSet.setFillEnabled(true);
            animationSet.setFillAfter(true);
            imageView.startAnimation(animationSet);
        }
        // Trace: i 0 plays note 96, i 1 plays 101 and then 105, and i 2 hits the continue. So
        // three notes sound in total.
        for (int i = 0; i < 3; i++) {
            if (i == 0)
                ScaleActivity.playNote(this.activity, 96, 1.0F);
            if (i == 1)
                ScaleActivity.playNote(this.activity, 101, 1.0F);
            if (i != 1)
                continue;
            ScaleActivity.playNote(this.activity, 105, 1.0F);
        }
    }
}
