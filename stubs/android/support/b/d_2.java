// Stand-in for the support library's (obfuscated) MultiDexApplication: a plain Application,
// as no multidex set-up is needed here.
package android.support.b;

import android.app.Application;

public class d_2 extends Application {
}
