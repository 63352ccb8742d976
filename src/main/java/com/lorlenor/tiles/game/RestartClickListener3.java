/*
 * On a click, devices above API level 7 start the home screen in a new task and then end the
 * process with System.exit. On API level 7 or lower, the ActivityManager is asked to restart this
 * package instead.
 */
package com.lorlenor.tiles.game;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;

final class RestartClickListener3 implements View.OnClickListener
{
    private ShowTimeActivity activity;

    RestartClickListener3(ShowTimeActivity act) {
        this.activity = act;
    }

    public final void onClick(View view) {

        int version = Build.VERSION.SDK_INT;
        if(version > 7){
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            System.exit(0);
        }else{
            ActivityManager manager = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
            manager.restartPackage(activity.getPackageName());
        }
    }
}
