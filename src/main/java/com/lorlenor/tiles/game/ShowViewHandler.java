/*
 * Makes the view carried by a message visible and then calls ScaleActivity.playNote. It uses id 4
 * when what is 0 and id 3 when what is 1; other what values only show the view.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class ShowViewHandler extends Handler {
    private ScaleActivity activity;

    ShowViewHandler(ScaleActivity activity) {
        super();
        this.activity = activity;
    }

    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        View iv = (View) msg.obj;
        iv.setVisibility(View.VISIBLE);

        if (msg.what == 0) {
            ScaleActivity.playNote(activity, 4, 1.0F);
        }
        if (msg.what == 1) {
            ScaleActivity.playNote(activity, 3, 1.0F);
        }
    }
}
