package com.lorlenor.tiles.game;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {
    private ActivityListview listview;

    ToggleClickListener(ActivityListview activity){
        listview = activity;
    }

    @Override
    public void onClick(View button) {
        // The first click only sets spinning. The next click stops the music, task and animation,
        // and clears the flag.
        if (!listview.spinning) {
            listview.spinning = true;
        } else {
            listview.playButton.getAnimation().cancel();
            listview.scoreText.setText("");
            listview.setWindowFlags(false);
            listview.musicPlayNanos(false);
            listview.spinning = false;
            listview.gameHandler.removeCallbacks(listview.gameTask);
            listview.pausePlay(null);
        }
    }
}
