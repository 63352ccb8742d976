/*
 * Handles a message by showing the gold count stored under the preference key "glod" (0 when
 * absent). It then slides and scales the gold text and icon into place, plays sound 0 and rebinds
 * the first song row.
 */
package com.lorlenor.tiles.game;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

final class GoldUpdateHandler extends Handler {
    private ActivityListview listview;
    GoldUpdateHandler(ActivityListview activity){
        listview = activity;
    }

    @Override
    public void handleMessage(Message msg){
        super.handleMessage(msg);
        // Update gold display
        int gold = MyiApplication.prefs.getInt("glod", 0);
        ActivityListview.goldText.setText(String.valueOf(gold));

        // Starting one screen width to the left, the slide brings each view in from off-screen to
        // its laid-out position over one second.
        float fromXDelta = 0 - listview.screenWidth;
        float toXDelta = 0;
        float fromYDelta = 0;
        float toYDelta = 0;
        Animation slideanm = new TranslateAnimation(fromXDelta,toXDelta,fromYDelta,toYDelta);
        slideanm.setDuration(1000);

        // Grows from nothing to full size about the view's centre (pivots 0.5, 0.5 relative to
        // self), alongside the slide.
        Animation scaleAnim = new ScaleAnimation(0,1,0,1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(1000);

        AnimationSet set = new AnimationSet(true);
        set.addAnimation(slideanm);
        set.addAnimation(scaleAnim);
        // With fill disabled, the views return to their normal state when the set ends.
        set.setFillEnabled(false);
        set.setFillAfter(false);
        ActivityListview.goldText.startAnimation(set);

        ActivityListview.playSound(0);
        listview.goldIcon.startAnimation(set);

        // The child index for row 0 is minus the first visible position, so it is only on screen
        // when the list is scrolled to the top.
        View songElement = listview.songList.getChildAt(0-listview.songList.getFirstVisiblePosition());
        songElement = listview.songList.getAdapter().getView(
                0, songElement, listview.songList);
    }
}
