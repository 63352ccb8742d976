/*
 * Click listener with an empty onClick, so clicks have no effect.
 */
package com.lorlenor.tiles.game;

import android.view.View;

final class NoOpClickListener3 implements View.OnClickListener{
    @Override
    public void onClick(View view) {
    }
}
