/*
 * Overrides c to call ActivityListview.loadInterstitial; the constructor ignores its argument.
 */
package com.lorlenor.tiles.game;

final class AdCloseListener extends com.google.android.gms.ads.a_2{
    AdCloseListener(ActivityListview listview){}

    @Override
    public void c(){
        ActivityListview.loadInterstitial();
    }
}
