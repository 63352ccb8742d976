/*
 * Opens ActivityListview with table "favoritesongs" unless an exit overlay is showing.
 * ShowTimeActivity.isAllowed() is called first, and nothing here depends on its outcome.
 */
package com.lorlenor.tiles.game;

import android.content.Intent;
import android.view.View;

final class FavoriteSongsOpenListener implements View.OnClickListener {
    private ShowTimeActivity activity;

    FavoriteSongsOpenListener(ShowTimeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if(!this.activity.exitShowing) {
            ShowTimeActivity.isAllowed();
            Intent intent = new Intent(this.activity, ActivityListview.class);
            intent.putExtra("table", "favoritesongs");
            this.activity.startActivity(intent);
        }

    }
}
