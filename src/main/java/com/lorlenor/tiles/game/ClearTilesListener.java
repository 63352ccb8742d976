/*
 * Removes the exit overlay views listed in exitOverlays from rootLayout and clears exitShowing, so
 * the menu listeners that check that flag react to clicks again. A click while no overlay is
 * showing does nothing.
 */
package com.lorlenor.tiles.game;

import android.view.View;

final class ClearTilesListener implements View.OnClickListener {
    private ShowTimeActivity activity;

    ClearTilesListener(ShowTimeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if(this.activity.exitShowing) {
            for(int i = 0; i < this.activity.exitOverlays.size(); ++i) {
                this.activity.rootLayout.removeView((View)this.activity.exitOverlays.get(i));
            }

            this.activity.exitShowing = false;
            this.activity.exitOverlays.clear();
        }

    }
}
