// Stand-in for MidiSheetMusic's (obfuscated) message helper: shows the message as a Toast.
package com.midisheetmusic;

import android.content.Context;
import android.widget.Toast;

public class g {

    private g() {
    }

    public static void a(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
