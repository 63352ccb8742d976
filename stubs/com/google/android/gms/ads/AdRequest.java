// Stand-in for the Google Mobile Ads AdRequest and its Builder: an empty request; no ads are served here.
package com.google.android.gms.ads;

public class AdRequest {

    AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
