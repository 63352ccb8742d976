// Stand-in for Google App Indexing's Action: a plain value; nothing is indexed here.
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Action {

    private Action() {
    }

    public static Action newAction(String type, String name, Uri webUrl, Uri appUri) {
        return new Action();
    }
}
