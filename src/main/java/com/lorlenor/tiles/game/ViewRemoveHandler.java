/*
 * Removes any View passed in a message's obj from root. It clears the view's animation first, so a
 * running or filled animation no longer applies, and then frees its drawing cache.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class ViewRemoveHandler extends Handler {
    private Acclerator_FulledSYNCActivity activity;

    ViewRemoveHandler(Acclerator_FulledSYNCActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        ((View) message.obj).clearAnimation();
        activity.root.removeView((View) message.obj);
        ((View) message.obj).destroyDrawingCache();
    }
}
