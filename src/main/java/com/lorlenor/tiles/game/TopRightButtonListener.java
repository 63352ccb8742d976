package com.lorlenor.tiles.game;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class TopRightButtonListener implements View.OnClickListener {
    private ShowTimeActivity activity;

    TopRightButtonListener(ShowTimeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Ignored while the exit overlay shows; otherwise opens the game's store page to rate it.
        if (!this.activity.exitShowing) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.lorlenor.tiles.mkfc"));
            this.activity.startActivity(intent);
        }
    }
}
