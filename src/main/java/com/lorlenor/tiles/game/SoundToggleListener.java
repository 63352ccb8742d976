/*
 * Toggles WaterfallActivity_SMALL's autoPlay flag and swaps the icon between mute and sound;
 * TileHitRunnable lights and plays scheduled notes only while autoPlay is on.
 */
package com.lorlenor.tiles.game;

import android.view.View;
import android.widget.ImageView;

final class SoundToggleListener implements View.OnClickListener {
    private WaterfallActivity_SMALL activity;
    private ImageView soundIcon;

    SoundToggleListener(WaterfallActivity_SMALL act, ImageView icon) {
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
