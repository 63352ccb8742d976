/*
 * Opens Activity_browser with table "mcouinzu" unless an exit overlay is showing.
 * ShowTimeActivity.isAllowed() is called first, and nothing here depends on its outcome.
 */
package com.lorlenor.tiles.game;

import android.content.Intent;
import android.view.View;

final class MusicBrowserOpenListener implements View.OnClickListener {
    private ShowTimeActivity activity;

    MusicBrowserOpenListener(ShowTimeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if(!this.activity.exitShowing) {
            ShowTimeActivity.isAllowed();
            Intent intent = new Intent(this.activity, Activity_browser.class);
            intent.putExtra("table", "mcouinzu");
            this.activity.startActivity(intent);
        }

    }
}
