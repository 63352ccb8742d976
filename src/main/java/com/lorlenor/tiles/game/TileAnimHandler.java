/*
 * Shows a view and plays a cue, based on msg.what. For what 0 and 1 the message carries a
 * GameTile: it is made visible, and its AnimationDrawable is started, taken from the background
 * for 0 and from the image drawable for 1. For what 4 the view is only made visible. For what 0 to
 * 3, playNote is called with ids 2, 5, 6 and 7 respectively.
 */
package com.lorlenor.tiles.game;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;

final class TileAnimHandler extends Handler {
    private ScaleActivity activity;

    TileAnimHandler(ScaleActivity activity) {
        super();
        this.activity = activity;
    }

    public final void handleMessage(Message msg) {
        super.handleMessage(msg);

        if (msg.what == 0) {
            GameTile tile = (GameTile) msg.obj;
            // 0 is View.VISIBLE. The cast below requires the tile's background to be an
            // AnimationDrawable.
            tile.setVisibility(0);
            AnimationDrawable animation = (AnimationDrawable) tile.getBackground();
            animation.start();
        }

        if (msg.what == 1)
        {
            GameTile tile = (GameTile) msg.obj;
            tile.setVisibility(0);
            AnimationDrawable animation = (AnimationDrawable) tile.getDrawable();
            animation.start();
        }

        if (msg.what == 4) {
            View view = (View) msg.obj;
            view.setVisibility(View.VISIBLE);
        }

        if (msg.what == 0) {
            ScaleActivity.playNote(activity, 2, 1.0F);
        }

        if (msg.what == 1) {
            ScaleActivity.playNote(activity, 5, 1.0F);
        }

        if (msg.what == 2) {
            ScaleActivity.playNote(activity, 6, 1.0F);
        }

        if (msg.what == 3) {
            ScaleActivity.playNote(activity, 7, 1.0F);
        }
    }
}
