package com.lorlenor.tiles.game;

import android.view.View;

/**
 * Close button of the buy-gold dialog: closes the dialog without buying.
 */
final class BuyGoldExitListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        ActivityListview.buyGoldDialog.dismiss();
    }
}
