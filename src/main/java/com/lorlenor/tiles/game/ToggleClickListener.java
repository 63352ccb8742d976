package com.lorlenor.tiles.game;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {
    private ActivityListview listview;

    ToggleClickListener(ActivityListview activity){
        listview = activity;
    }

    @Override
    public void onClick(View button) {
        // With nothing playing a click does nothing. While a song plays it stops the music, task and
        // animation, and clears the flag.
        if (!listview.spinning) {
        } else {
            listview.playButton.getAnimation().cancel();
            listview.scoreText.setText("");
            listview.running = false;
            listview.waitingStart = false;
            listview.spinning = false;
            listview.gameHandler.removeCallbacks(listview.gameTask);
            listview.gameTask = null;
        }
    }
}
