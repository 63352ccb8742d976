// Stand-in for the support library's ContextCompat: hands the permission check on to the framework
// (runtime permissions exist from API 23; below that every declared permission is granted).
package android.support.v4.content;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            return context.checkSelfPermission(permission);
        }
        return PackageManager.PERMISSION_GRANTED;
    }
}
