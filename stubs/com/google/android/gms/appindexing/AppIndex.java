// Stand-in for Google App Indexing's AppIndex: the API token for GoogleApiClient.Builder.addApi
// and the (no-op) AppIndexApi.
package com.google.android.gms.appindexing;

public class AppIndex {

    public static final Object API = new Object();

    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }
}
