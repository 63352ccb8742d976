package com.lorlenor.tiles.game;

import android.view.animation.Animation;

final class AnimationEndListener implements Animation.AnimationListener {
    AnimationEndListener(ActivityListview listview) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // When the animation ends, the text goes back to the stored lives.
        ActivityListview.lifeText.setText(String.valueOf(MyiApplication.lives));
    }
}
