package com.lorlenor.tiles.game;

import android.view.View;

/**
 * Close button of the buy-life dialog: closes the dialog without buying.
 */
final class BuyLifeExitListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        ActivityListview.buyLifeDialog.dismiss();
    }
}
