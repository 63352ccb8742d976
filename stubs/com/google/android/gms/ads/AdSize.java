// Stand-in for the Google Mobile Ads AdSize: only the banner size, whose height is 50 dp.
package com.google.android.gms.ads;

public class AdSize {

    /** The standard banner. */
    public static final AdSize a = new AdSize(50);

    private final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }

    /** Height in dp. */
    public int a() {
        return heightDp;
    }
}
