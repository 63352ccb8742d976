package com.lorlenor.tiles.game;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import java.util.List;

/**
 * Spends one life to continue. It clears the results, stores the new life count and flies a life
 * icon. ResetAnimationListener resets the board when the flight ends.
 */
public final class LifeClickListener implements View.OnClickListener {


    final ScaleActivity activity;
    public LifeClickListener(ScaleActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View component) {

        this.activity.gameOver = false;
        this.activity.isHighestScore = false;
        this.activity.isNewBest = false;
        this.activity.totalNotes = 0;
        for (int k = 0; k < this.activity.rowsCleared.size(); k++) {
            this.activity.rootLayout.removeView((View) this.activity.rowsCleared.get(k));
        }
        this.activity.rowsCleared.clear();
        for (final View imgView : (List<View>) MyiApplication.gameLifeIcons) {
            imgView.setVisibility(View.VISIBLE);
        }
        // lives must be at least 1 here, since the icon at lives - 1 is read. Below
        // 6 lives that icon is shown as empty.
        if (MyiApplication.lives < 6) {
            ImageView imgView = (ImageView) MyiApplication.gameLifeIcons.get(MyiApplication.lives - 1);
            imgView.setBackgroundResource(R.drawable.life_null);
        }
        MyiApplication.lives--;
        // The decremented count is passed through xorTransform and stored in table hh, row _id 0,
        // of the song database.
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(this.activity.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + MyiApplication.songDatabaseName, null);
        database
                .execSQL("update hh set ll='"
                        + MyiApplication.xorTransform(String.valueOf(MyiApplication.lives), 1)
                        + "' where _id=" + 0);
        database.close();
        int[] location = new int[2];
        component.getLocationOnScreen(location);
        int i = location[0];
        int j = location[1];
        int k0 = this.activity.containerX;
        int m;
        // m is the life count capped at 5, the number of icons. The icon that flies is slot m, or
        // the last one, 4. For example, with m = 3, lifeStartX 40 and lifeSize 50 the slot is at
        // 190, and a button at x 400 gives an x offset of 210.
        if (MyiApplication.lives < 5) {
            m = MyiApplication.lives;
        } else {
            m = 5;
        }
        int n = this.activity.containerY;
        TranslateAnimation flyAnimation = new TranslateAnimation(0.0F, i - (k0 + (m < 5 ? m : 4) * this.activity.pauseLeftMargin), 0.0F, j - n);
        flyAnimation.setDuration(800L);
        flyAnimation.setFillEnabled(true);
        flyAnimation.setFillBefore(true);
        if (MyiApplication.lives < 5) {
            ((ImageView) MyiApplication.gameLifeIcons.get(MyiApplication.lives)).startAnimation(flyAnimation);
        } else {
            ((ImageView) MyiApplication.gameLifeIcons.get(4)).startAnimation(flyAnimation);
        }
        // The listener is attached right after startAnimation, before any frame runs, so it still
        // receives onAnimationEnd.
        flyAnimation.setAnimationListener(new ResetAnimationListener(this));

    }
}
