/*
 * Toggles the piano between two key ranges on each click. It flips the static
 * Waterfallhh.soundPanelVisible flag, swaps the toggle icon and sizes the keys to the screen, then
 * calls the activity's onResume.
 */
package com.lorlenor.tiles.game;

import android.view.View;
import android.widget.ImageView;

final class HandToggleListener implements View.OnClickListener {

    private Waterfallhh activity;
    private ImageView handToggler;
    HandToggleListener(Waterfallhh activity, ImageView handToggler) {
        this.activity = activity;
        this.handToggler = handToggler;
    }

    @Override
    public void onClick(View view) {
        if (!Waterfallhh.soundPanelVisible) {
            Waterfallhh.soundPanelVisible = true;
            handToggler.setBackgroundResource(R.drawable.hand_one);
            activity.firstKey = GameConfig.minNoteNumber;
            activity.lastKey = GameConfig.maxNoteNumber;
            int whiteKeyCount = 0;

            for (int keyIndex = activity.firstKey; keyIndex <= activity.lastKey; keyIndex++) {
                if (activity.whiteKeys.contains(keyIndex)) {
                    whiteKeyCount++;
                }
            }

            // Each white key gets an equal integer share of screenWidth, so the range must contain
            // at least one white key. Pixels lost to integer division stay unused.
            activity.whiteKeyWidth = activity.screenWidth / whiteKeyCount;
            activity.blackKeyWidth = activity.whiteKeyWidth * 2 / 3;
            // The range and widths are assigned before onResume, so that call already sees them.
            activity.onResume();
        } else {
            Waterfallhh.soundPanelVisible = false;
            handToggler.setBackgroundResource(R.drawable.hand_two);
            activity.firstKey = 24;
            activity.lastKey = 107;

            // The white-key count here is fixed at 49 rather than counted; a 1080 px screen gives
            // 1080 / 49 = 22 and a black width of 22 * 2 / 3 = 14.
            activity.whiteKeyWidth = activity.screenWidth / 49;
            activity.blackKeyWidth = activity.whiteKeyWidth * 2 / 3;
            activity.onResume();

        }
    }
}
