/*
 * Dispatches on msg.what. Code 1 shows the bundle's "time" string in the hidden text, and 3
 * removes the life timer task from the activity's life handler. Code 0 lights the first life_num
 * life icons, pops the last lit icon and the life counter, and writes the lives to table hh and
 * saveStoredValue. Other codes do nothing.
 */
package com.lorlenor.tiles.game;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

final class LifeUpdateHandler extends Handler {
    private ActivityListview listview;

    LifeUpdateHandler(ActivityListview activity){
        listview = activity;
    }

    @Override
    public void handleMessage(Message msg){
        super.handleMessage(msg);
        // Update timer display
        if(msg.what==1){
            listview.hiddenText.setText(msg.getData().getString("time", ""));
        }

        // Stop the update task
        if(msg.what==3){
            listview.lifeHandler.removeCallbacks(MyiApplication.lifeTimerTask);
        }

        // Update life display and save to DB
        if(msg.what==0){
            // With life_num missing, the loop's default of 0 lights no icon. The lines below
            // default to 5, so icon index 4 pops and "5" is shown.
            for(int i = 0;i<msg.getData().getInt("life_num",0);i++){
                ((ImageView) MyiApplication.listLifeIcons.get(i)).setBackgroundResource(R.drawable.life);
            }
            ((ImageView) MyiApplication.listLifeIcons.get(msg.getData().getInt("life_num",5)-1)).startAnimation(ActivityListview.popAnimation);
            ActivityListview.lifeText.setText(String.valueOf(msg.getData().getInt("life_num",5)));
            ActivityListview.lifeText.startAnimation(ActivityListview.popAnimation);
            // The database file sits in the app's internal files directory; it is opened, created
            // if absent, for each code 0 message and closed after both writes.
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(listview.getApplicationContext().getFilesDir().getAbsolutePath()+"/"+MyiApplication.songDatabaseName, null);
            // The value saved is lives, not life_num. It goes both to table hh and through
            // saveStoredValue.
            db.execSQL("update hh set "
                    + "ll" + "='" + MyiApplication.xorTransform(String.valueOf(MyiApplication.lives),1)
                    + "' where " + "_id" + "=0");
            MyiApplication.saveStoredValue(String.valueOf(MyiApplication.lives),3);
            db.close();
        }
    }
}
