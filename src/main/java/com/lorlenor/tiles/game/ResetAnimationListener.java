/*
 * Restarts a round when the life-icon animation started by LifeClickListener ends. onAnimationEnd
 * removes the life icons, result views and the falling, missed and idle tiles from the root
 * layout, and hides the tiles in hitLog. It then zeroes score, combo, streak and timing fields,
 * restores the tick speed, and rewinds the static indices so spawning starts again from the top.
 * Only the first end callback on a listener does this work.
 */
package com.lorlenor.tiles.game;

import android.view.View;
import android.view.animation.Animation;

import java.util.ArrayList;
import java.util.List;

final class ResetAnimationListener implements Animation.AnimationListener {

    private LifeClickListener owner;
    /**
     * Set on the first end callback, so any later callback on the same listener does nothing.
     */
    private boolean finished;

    ResetAnimationListener(LifeClickListener owner) {
        this.owner = owner;
        finished = false;
    }

    public final void onAnimationEnd(Animation animation) {
        if(!finished) {
            finished = true;
            for (final View imgView : (List<View>) MyiApplication.gameLifeIcons) {
                owner.activity.rootLayout.removeView(imgView);
            }
            for (final View lv : (ArrayList<View>) owner.activity.resultViews) {
                owner.activity.rootLayout.removeView(lv);
            }
            for (final GameTile tile: (List<GameTile>) owner.activity.fallingTiles) {
                owner.activity.rootLayout.removeView(tile);
            }
            for (final GameTile tile: (List<GameTile>) owner.activity.missedNotes) {
                owner.activity.rootLayout.removeView(tile);
            }
            owner.activity.missedNotes.clear();
            for (final GameTile tile: (List<GameTile>) owner.activity.hitLog) {
                tile.setVisibility(View.GONE);
            }

            owner.activity.fallingTiles.clear();
            for (int i = 0; i < owner.activity.idleTiles.size(); i++) {
                owner.activity.rootLayout.removeView((View) owner.activity.idleTiles.get(i));
            }
            for (final GameTile tile: (List<GameTile>) owner.activity.idleTiles) {
                owner.activity.rootLayout.removeView(tile);
            }
            owner.activity.idleTiles.clear();
            owner.activity.startView.setImageBitmap(ScaleActivity.getOverlayBitmap(owner.activity));
            owner.activity.applyBackground(owner.activity.startView, null);
            ScaleActivity.resetMissStreak(owner.activity, 0);
            owner.activity.score = 0;
            // beatWindow is recomputed from the current bpm. For example, a bpm of 120 gives 6.
            owner.activity.beatWindow = owner.activity.bpm / 20;
            owner.activity.scoreLabel.setText("0");
            owner.activity.comboCount = 0;
            owner.activity.lastIndex = 0;
            owner.activity.streak = 0;
            owner.activity.progressBar.setProgress(owner.activity.missStreak);
            owner.activity.lastHitTime = 0L;
            owner.activity.lastMissTime = 0L;
            ScaleActivity.frameIndex = 0;
            // Starting at minus leadTime makes noteIndex + leadTime, the value SpawnHandler puts
            // on the progress bar, begin at 0.
            ScaleActivity.noteIndex = -owner.activity.leadTime;
            GameConfig.speedTickNanos = GameConfig.initialScaledTickDuration;
            owner.activity.pauseStart = 0L;
            // running is turned back on only after every list and counter above has been reset.
            owner.activity.running = true;
        }
    }

    public final void onAnimationRepeat(Animation animation) {
    }

    public final void onAnimationStart(Animation animation) {
    }
}
