// Stand-in for the Google Mobile Ads AdView: a View that shows nothing; no ads are served here.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(a_2 listener) {
    }

    public void loadAd(AdRequest request) {
    }
}
