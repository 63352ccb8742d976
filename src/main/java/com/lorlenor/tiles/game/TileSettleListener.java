/*
 * Finishes a tap or slide drop started by TileAnimHandler2: on animation end, it pins the oldest
 * pending tile where fill-after left it, files it by hitsLeft and removes it from pendingTiles.
 */
package com.lorlenor.tiles.game;

import android.view.animation.Animation;
import android.widget.FrameLayout;

import java.util.List;

final class TileSettleListener implements Animation.AnimationListener {

    /**
     * Keeps the end callback from doing its work twice.
     */
    private boolean done;
    private TileAnimHandler2 handler;

    TileSettleListener(TileAnimHandler2 handler) {
        super();
        this.handler = handler;
        done = false;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {

        if (!done) {
            done = true;

            // Index 0 is used, relying on tiles finishing in queue order; nothing happens when the
            // queue is empty.
            if (handler.activity.pendingTiles.size() > 0) {
                GameTile tileView = (GameTile) handler.activity.pendingTiles.get(0);
                tileView.clearAnimation();

                FrameLayout.LayoutParams foo_layoutParams = (android.widget.FrameLayout.LayoutParams) tileView.getLayoutParams();
                // After clearAnimation the margin must hold the end position. Tiles with a nonzero
                // holdCount started one height above the layout, so their top lands at difficulty
                // minus height.
                if (tileView.holdCount == 0) {
                    foo_layoutParams.topMargin = handler.activity.difficulty;
                } else {
                    foo_layoutParams.topMargin = handler.activity.difficulty - tileView.getHeight();
                    tileView.getHeight();
                }
                tileView.setLayoutParams(foo_layoutParams);
                boolean action = false;
                // hitsLeft 10 goes to leftLaneTiles, and 0 or 1 (the slide values set by the
                // handler) goes to rightLaneTiles. A tile with any other value is only removed
                // from pendingTiles.
                if (tileView.hitsLeft == 10) {
                    synchronized (handler.activity.leftLaneTiles) {
                        handler.activity.leftLaneTiles.add(tileView);
                    }
                } else {
                    action = (tileView.hitsLeft == 0 || tileView.hitsLeft == 1) | action;
                }
                if (action) {
                    List list = handler.activity.rightLaneTiles;
                    synchronized (list) {
                        handler.activity.rightLaneTiles.add(tileView);
                    }
                }

                synchronized (handler.activity.pendingTiles) {
                    handler.activity.pendingTiles.remove(tileView);
                }
            }
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
