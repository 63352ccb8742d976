/*
 * Subclasses com.google.android.gms.ads.a_2 and overrides its five callbacks only to call the
 * superclass versions, with a() also logging "onAdLoaded". The activity passed in is not kept.
 */
package com.lorlenor.tiles.game;

import android.util.Log;

final class ShowTimeAdListener extends com.google.android.gms.ads.a_2 {
    ShowTimeAdListener(ShowTimeActivity activity) {
    }

    @Override
    public final void a() {
        super.a();
        Log.d("abc", "onAdLoaded");
    }

    @Override
    public final void a(int code) {
        super.a(code);
    }

    @Override
    public final void b() {
        super.b();
    }

    @Override
    public final void c() {
        super.c();
    }

    @Override
    public final void d() {
        super.d();
    }
}
