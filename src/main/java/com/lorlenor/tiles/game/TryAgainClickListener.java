package com.lorlenor.tiles.game;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import java.util.List;

/**
 * "Try again" on the SYNCActivity result screens (the sibling of LifeClickListener): spends one
 * life, stores the new life count and flies a life icon from the button to its slot.
 * GameResetListener resets the board when the flight ends.
 */
public final class TryAgainClickListener implements View.OnClickListener {
    final SYNCActivity activity;

    public TryAgainClickListener(SYNCActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View component) {
        this.activity.isGameOver = false;
        this.activity.isNewHighScore = false;
        this.activity.scoreImproved = false;
        this.activity.maxScore = 0;
        for (final View imgView : (List<View>) MyiApplication.gameLifeIcons) {
            imgView.setVisibility(View.VISIBLE);
        }
        // The icon of the life being spent shows empty; with 6 or more lives all five stay full.
        if (MyiApplication.lives < 6) {
            ImageView imgView = (ImageView) MyiApplication.gameLifeIcons.get(MyiApplication.lives - 1);
            imgView.setBackgroundResource(R.drawable.life_null);
        }
        MyiApplication.lives--;
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(this.activity.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + MyiApplication.songDatabaseName, null);
        database.execSQL("update hh set ll=? where _id=0",
                new Object[] { MyiApplication.xorTransform(String.valueOf(MyiApplication.lives), 1) });
        database.close();
        int[] location = new int[2];
        component.getLocationOnScreen(location);
        // m is the life count capped at 5, the number of icons.
        int m = MyiApplication.lives < 5 ? MyiApplication.lives : 5;
        TranslateAnimation flyAnimation = new TranslateAnimation(0.0F,
                location[0] - (this.activity.lifeStartX + (m < 5 ? m : 4) * this.activity.lifeSize), 0.0F, location[1] - this.activity.lifeY);
        flyAnimation.setDuration(800L);
        flyAnimation.setFillEnabled(true);
        flyAnimation.setFillBefore(true);
        flyAnimation.setAnimationListener(new GameResetListener(this));
        ((ImageView) MyiApplication.gameLifeIcons.get(m < 5 ? m : 4)).startAnimation(flyAnimation);
    }
}
