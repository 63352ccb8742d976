// Stand-in for the Google Mobile Ads (obfuscated) request builder: a() builds an empty AdRequest.
package com.google.android.gms.ads;

public class e {

    public AdRequest a() {
        return new AdRequest();
    }
}
