/*
 * Finishes a hold-tile drop started by TileAnimHandler2: when the animation ends, it pins the
 * oldest tile in pendingTiles at its landing spot, moves it to leftLaneTiles and takes it out of
 * pendingTiles.
 */
package com.lorlenor.tiles.game;

import android.view.animation.Animation;
import android.widget.FrameLayout;

final class TileRemoveListener implements Animation.AnimationListener {

    /**
     * Makes the end callback act at most once per listener.
     */
    private boolean done;
    private TileAnimHandler2 handler;

    TileRemoveListener(TileAnimHandler2 handler) {
        super();
        this.handler = handler;
        done = false;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        if (!done) {
            done = true;
            // Works on index 0 rather than the animation's own view, relying on tiles ending in
            // the order they were queued; an empty queue does nothing.
            if (handler.activity.pendingTiles.size() > 0) {
                GameTile tileView = (GameTile) handler.activity.pendingTiles.get(0);
                tileView.clearAnimation();

                FrameLayout.LayoutParams foo_layoutParams = (android.widget.FrameLayout.LayoutParams) tileView.getLayoutParams();
                // clearAnimation drops the fill-after offset, so the margin must reproduce it. A
                // tap ends with its top at difficulty. A hold tile that started one height above
                // the layout, e.g. height 300 with difficulty 1200, ends with its top at 900.
                if (tileView.holdCount == 0) {
                    foo_layoutParams.topMargin = handler.activity.difficulty;
                } else {
                    foo_layoutParams.topMargin = handler.activity.difficulty - tileView.getHeight();
                    tileView.getHeight();
                }
                tileView.setLayoutParams(foo_layoutParams);

                synchronized (handler.activity.leftLaneTiles) {
                    handler.activity.leftLaneTiles.add(tileView);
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
