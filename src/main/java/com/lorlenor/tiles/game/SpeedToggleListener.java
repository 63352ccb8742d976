/*
 * Cycles GameConfig.speedMode on click unless an exit overlay is showing. It saves the mode under
 * "change_speed_int" and shows the matching drawable from speedDrawables on the tile. Mode 2 also
 * stops GameLoopRunnable3 from switching note tempo.
 */
package com.lorlenor.tiles.game;

import android.graphics.drawable.Drawable;
import android.view.View;

final class SpeedToggleListener implements View.OnClickListener {
    private ShowTimeActivity activity;
    private GameTile tile;

    SpeedToggleListener(ShowTimeActivity activity, GameTile tile) {
        this.activity = activity;
        this.tile = tile;
    }

    @Override
    public final void onClick(View view) {
        if(!this.activity.exitShowing) {
            // Cycles the speed mode 0 -> 1 -> 2 -> 0 and persists it
            if(GameConfig.speedMode == 0) {
                GameConfig.speedMode = 1;
                MyiApplication.prefsEditor.putInt("change_speed_int", GameConfig.speedMode);
                // commit() writes synchronously, so the new mode is stored before the click
                // returns.
                MyiApplication.prefsEditor.commit();
            } else if(GameConfig.speedMode == 1) {
                GameConfig.speedMode = 2;
                MyiApplication.prefsEditor.putInt("change_speed_int", GameConfig.speedMode);
                MyiApplication.prefsEditor.commit();
            } else if(GameConfig.speedMode == 2) {
                GameConfig.speedMode = 0;
                MyiApplication.prefsEditor.putInt("change_speed_int", GameConfig.speedMode);
                MyiApplication.prefsEditor.commit();
            }

            // Runs for every mode, so speedDrawables needs an entry at each index from 0 to 2. A
            // value outside 0..2 is neither changed nor saved, but is still used as the index.
            this.tile.setBackgroundDrawable((Drawable)this.activity.speedDrawables.get(GameConfig.speedMode));
        }

    }
}
