/*
 * Toggles WaterfallActivitystep between one-hand and two-hand layout. It flips the static
 * oneHandMode, swaps the icon and sets the key range and column widths, then calls onResume once
 * those fields are set.
 */
package com.lorlenor.tiles.game;

import android.view.View;
import android.widget.ImageView;

final class StepHandModeListener implements View.OnClickListener {
    private WaterfallActivitystep activity;
    private ImageView handIcon;

    StepHandModeListener(WaterfallActivitystep act, ImageView icon) {
        activity = act;
        handIcon = icon;
    }

    @Override
    public final void onClick(View view) {
        int keyCount = 0;
        // oneHandMode is static. When it is set, the range comes from GameConfig, with one column for
        // each key found in naturalKeys.
        if (!WaterfallActivitystep.oneHandMode) {
            WaterfallActivitystep.oneHandMode = true;
            handIcon.setBackgroundResource(R.drawable.hand_one);
            // The one-hand range comes from GameConfig's minNoteNumber and maxNoteNumber, not from
            // firstKey and lastKey.
            activity.firstKey = GameConfig.minNoteNumber;
            activity.lastKey = GameConfig.maxNoteNumber;
            for (int i = activity.firstKey; i <= activity.lastKey; i++) {
                if (activity.naturalKeys.contains(i)) {
                    keyCount++;
                }
            }
            // At least one natural key must fall in the range, or this divides by zero. With 720
            // pixels and 12 keys, columnWidth is 60 and wideTileWidth is 40.
            activity.columnWidth = activity.screenWidth / keyCount;
            activity.wideTileWidth = (2 * activity.columnWidth) / 3;
            activity.onResume();
        } else {
            WaterfallActivitystep.oneHandMode = false;
            handIcon.setBackgroundResource(R.drawable.hand_two);
            activity.firstKey = 24;
            activity.lastKey = 107;
            activity.columnWidth = activity.screenWidth / 49;
            activity.wideTileWidth = (2 * activity.columnWidth) / 3;
            activity.onResume();
        }
    }
}
