/*
 * Handler that shows a tile view and starts its frame animation according to the message code,
 * then sets one tile alpha on the activity to full. Codes 0 and 1 both show a GameTile, starting
 * the AnimationDrawable held as its background or as its drawable respectively; code 4 only shows
 * the view.
 */
package com.lorlenor.tiles.game;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Animation.
 */
final class AnimStepHandler extends Handler {

    /**
     * Activity.
     */
    private TwoRowSYNCActivity activity;

    /**
     * Step.
     * @param c Context
     */
    AnimStepHandler(final TwoRowSYNCActivity c) {
        super();
        this.activity = c;
    }

    @Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);
        if (msg.what == 0) {
            GameTile sgtw = (GameTile) msg.obj;
            sgtw.setVisibility(View.VISIBLE);
            ((AnimationDrawable) sgtw.getBackground()).start();
        } else {
            if (msg.what == 1) {
                GameTile sgtw = (GameTile) msg.obj;
                sgtw.setVisibility(View.VISIBLE);
                ((AnimationDrawable) sgtw.getDrawable()).start();
            } else {
                if (msg.what == 4) {
                    ((View) msg.obj).setVisibility(View.VISIBLE);
                }
            }
        }
        // Alpha updates are keyed on their own: code 0 sets index 2, code 1 sets 5, code 2 sets 6
        // and code 3 sets 7. Codes 2 and 3 change no visibility, and code 4 changes no alpha.
        if (msg.what == 0) {
            this.activity.updateTileAlpha(2, 1.0f);
        }
        if (msg.what == 1) {
            this.activity.updateTileAlpha(5, 1.0f);
        }
        if (msg.what == 2) {
            this.activity.updateTileAlpha(6, 1.0f);
        }
        if (msg.what == 3) {
            this.activity.updateTileAlpha(7, 1.0f);
        }
    }
}
