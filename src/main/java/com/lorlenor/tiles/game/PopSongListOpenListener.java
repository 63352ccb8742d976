/*
 * Opens ActivityListview for the pop list chosen by MyiApplication.popCategory, which
 * PopCategoryToggleListener cycles.
 */
package com.lorlenor.tiles.game;

import android.content.Intent;
import android.view.View;

final class PopSongListOpenListener implements View.OnClickListener {
    private ShowTimeActivity activity;

    PopSongListOpenListener(ShowTimeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // While exitShowing is true a click does nothing, so the overlay has to be cleared first.
        if(!this.activity.exitShowing) {
            // Called before the intent is built, and nothing here depends on its outcome.
            ShowTimeActivity.isAllowed();
            Intent intent = new Intent(this.activity, ActivityListview.class);
            // popCategory picks the table: 1 gives "japan", 2 gives "koreapop", and any other
            // value, 0 and 3 included, gives "englishpop".
            if(MyiApplication.popCategory == 1) {
                intent.putExtra("table", "japan");
            } else if(MyiApplication.popCategory == 2) {
                intent.putExtra("table", "koreapop");
            } else {
                intent.putExtra("table", "englishpop");
            }

            this.activity.startActivity(intent);
        }

    }
}
