/*
 * When MyiApplication.unusedCountB is at least 20, a click refills 10 lives. Otherwise it closes
 * the buy-life dialog and opens the buy-gold dialog.
 */
package com.lorlenor.tiles.game;

import android.content.Context;
import android.view.View;

final class RetryClickListener implements View.OnClickListener {
    private Context context;

    RetryClickListener(Context c) {
        context = c;
    }

    @Override
    public void onClick(View view) {
        if (MyiApplication.unusedCountB >= 20) {
            ActivityListview.refillLives(10, context);
        } else {
            ActivityListview.buyLifeDialog.dismiss();
            ActivityListview.showBuyGoldDialog(context);
        }
    }
}
