/*
 * Scores a hit at a tile's position. It shows pressedScoreCool on flashRight, adds 4 to score with
 * a "+4" popup, counts it in perfectCount, and places a lane-width square explosion tile there.
 * The explosion's frame animation starts at once, and the tile goes to scoreHandler with what 0
 * after 540 ms. flashRight's animation starts last.
 */
package com.lorlenor.tiles.game;

import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.widget.FrameLayout;

final class SpawnTileRunnable implements Runnable {
    private Acclerator_FulledSYNCActivity activity;
    private FrameLayout.LayoutParams params;

    SpawnTileRunnable(Acclerator_FulledSYNCActivity activity, FrameLayout.LayoutParams params) {
        this.activity = activity;
        this.params = params;
    }

    @Override
    public final void run() {
        this.activity.setTileDrawable(this.activity.flashRight, MyiApplication.pressedScoreCool);
        this.activity.score = this.activity.score + 4;
        this.activity.comboText.setText("+4");
        this.activity.comboText.startAnimation(this.activity.cmebotextAnim);
        this.activity.scoreText.setText(String.valueOf(this.activity.score));
        ++this.activity.perfectCount;
        GameTile boomTile = new GameTile(this.activity);
        FrameLayout.LayoutParams boomParams = new FrameLayout.LayoutParams(this.activity.laneWidth, this.activity.laneWidth);
        boomParams.gravity = 51;
        boomParams.leftMargin = this.params.leftMargin;
        // A tile above the top edge has its explosion placed one lane width above hitLineY
        // instead; for example, hitLineY 900 and laneWidth 150 give topMargin 750.
        if (this.params.topMargin < 0) {
            boomParams.topMargin = this.activity.hitLineY - this.activity.laneWidth;
        } else {
            boomParams.topMargin = this.params.topMargin;
        }

        this.activity.root.addView(boomTile, boomParams);
        boomTile.setImageResource(R.drawable.boom_animation);
        ((AnimationDrawable) boomTile.getDrawable()).start();
        Message message = new Message();
        message.obj = boomTile;
        message.what = 0;
        this.activity.scoreHandler.sendMessageDelayed(message, 540L);
        this.activity.flashRight.startAnimation(this.activity.animRight);
    }
}
