/*
 * Flips activity.needsLayout on each click and shows the matching icon: sound while it is true,
 * mute while false. WaterfallhhPressEffect only sounds and highlights auto-played keys while
 * needsLayout is true.
 */
package com.lorlenor.tiles.game;

import android.view.View;
import android.widget.ImageView;

final class SoundToggleListener2 implements View.OnClickListener {

    private Waterfallhh activity;
    private ImageView soundToggler;
    SoundToggleListener2(Waterfallhh activity, ImageView soundToggler) {
        this.activity = activity;
        this.soundToggler = soundToggler;
    }
    @Override
    public void onClick(View view) {
        if (activity.needsLayout) {
            activity.needsLayout = false;
            soundToggler.setBackgroundResource(R.drawable.mute);
        } else {
            activity.needsLayout = true;
            soundToggler.setBackgroundResource(R.drawable.sound);
        }
    }
}
