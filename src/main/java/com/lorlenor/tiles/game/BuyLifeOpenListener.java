package com.lorlenor.tiles.game;

import android.view.View;

/**
 * Tap on the lives count: opens the buy-life dialog.
 */
final class BuyLifeOpenListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        ActivityListview.showBuyLifeDialog(view.getContext());
    }
}
