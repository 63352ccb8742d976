// Stand-in for the Facebook SDK entry point: nothing to initialise, as no Facebook service is rebuilt.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
