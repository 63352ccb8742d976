/*
 * Handles a missed tile on the main thread. The message carries the GameTile, which flashes
 * between full and half opacity and, when it is taller than two tile heights, also slides up. The
 * device then vibrates for 200 ms, running is cleared so play stops, and endHandler gets an empty
 * message with what 0 after 1.5 seconds.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

final class MissHandler extends Handler {
    private ScaleActivity activity;

    MissHandler(ScaleActivity activity) {
        super();
        this.activity = activity;
    }

    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        GameTile tile = (GameTile) msg.obj;
        TranslateAnimation slideUp = null;
        if (tile.getHeight() > this.activity.tileHeight * 2.0D) {

            // The offset leaves one tile height in view. For example, with tileHeight 100 and a
            // tile 350 high, the tile moves up 250.
            slideUp = new TranslateAnimation(0.0F, 0.0F, 0.0F, (float) (-tile.getHeight() + this.activity.tileHeight));
            slideUp.setDuration(500L);
        }
        AlphaAnimation fade = new AlphaAnimation(1.0F, 0.5F);
        fade.setDuration(100L);
        // A repeat count of 10 plays the fade 11 times at 100 ms each, so the flashing lasts about
        // 1.1 s and ends before the 1.5 s endHandler message.
        fade.setRepeatCount(10);

        AnimationSet flashOut = new AnimationSet(true);
        flashOut.setInterpolator(new LinearInterpolator());
        flashOut.setFillEnabled(true);
        flashOut.setFillAfter(true);

        // This is the same height test as above, so the set is given slideUp only when it was
        // created and never receives null.
        if (tile.getHeight() > this.activity.tileHeight * 2.0D) {
            flashOut.addAnimation(slideUp);
        }
        flashOut.addAnimation(fade);

        this.activity.vibrator.vibrate(200L);
        tile.startAnimation(flashOut);
        this.activity.running = false;
        this.activity.endHandler.sendEmptyMessageDelayed(0, 1500L);
    }
}
