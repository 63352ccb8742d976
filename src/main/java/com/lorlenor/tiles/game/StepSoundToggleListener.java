/*
 * Flips WaterfallActivitystep's autoPlay flag on each click, showing the mute icon when it turns
 * off and the sound icon when it turns on.
 */
package com.lorlenor.tiles.game;

import android.view.View;
import android.widget.ImageView;

final class StepSoundToggleListener implements View.OnClickListener {
    private WaterfallActivitystep activity;
    private ImageView soundIcon;

    StepSoundToggleListener(WaterfallActivitystep act, ImageView icon) {
        activity = act;
        soundIcon = icon;
    }

    @Override
    public final void onClick(View view) {
        if (activity.autoPlay) {
            activity.autoPlay = false;
            soundIcon.setBackgroundResource(R.drawable.mute);
        } else {
            activity.autoPlay = true;
            soundIcon.setBackgroundResource(R.drawable.sound);
        }
    }
}
