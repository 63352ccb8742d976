/*
 * Handler that makes the view in each message visible and, for code 0 or 1, sets tile alpha index
 * 4 or 3 respectively to full opacity; any other code only shows the view.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Handler.
 */
final class ViewShowHandler3 extends Handler {

    /**
     * Activity.
     */
    private TwoRowSYNCActivity activity;

    /**
     * Handler.
     * @param c Context
     */
    ViewShowHandler3(final TwoRowSYNCActivity c) {
        super();
        this.activity = c;
    }

    @Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);
        ((View) msg.obj).setVisibility(View.VISIBLE);
        if (msg.what == 0) {
            this.activity.updateTileAlpha(4, 1.0f);
        }
        if (msg.what == 1) {
            this.activity.updateTileAlpha(3, 1.0f);
        }
    }
}
