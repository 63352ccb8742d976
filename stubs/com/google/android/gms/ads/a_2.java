// Stand-in for the Google Mobile Ads (obfuscated) AdListener: a base class whose callbacks do nothing.
package com.google.android.gms.ads;

public abstract class a_2 {

    /** An ad was loaded. */
    public void a() {
    }

    /** An ad failed to load, with its error code. */
    public void a(int errorCode) {
    }

    /** Another ad event (the callers only pass it on to this class). */
    public void b() {
    }

    /** An ad was closed (AdCloseListener loads the next interstitial here). */
    public void c() {
    }

    /** Another ad event (the callers only pass it on to this class). */
    public void d() {
    }
}
