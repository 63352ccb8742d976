/*
 * Animation listener that, when its animation ends, takes the first tile from the activity's
 * locked list on the handler it was built with. It resets that tile's top margin to the speed
 * setting and moves the tile into the falling list. The start and repeat callbacks do nothing.
 */
package com.lorlenor.tiles.game;

import android.view.animation.Animation;
import android.widget.FrameLayout;

/**
 * Recycler.
 */
final class AnimEndRecycler implements Animation.AnimationListener {

    /**
     * Owning handler.
     */
    private TileSpawnHandler3 holder;

    /**
     * Ended.
     */
    private boolean ended;

    /**
     * Recycler.
     * @param h Holder
     */
    AnimEndRecycler(final TileSpawnHandler3 h) {
        super();
        this.holder = h;
        this.ended = false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onAnimationEnd(final Animation animation) {
        // The flag makes the move happen at most once per listener, even if the end callback fires
        // again.
        if (!this.ended) {
            this.ended = true;
            if (holder.activity.lockedNotes.size() > 0) {
                GameTile g = holder.activity.lockedNotes.get(0);
                // Clearing the animation first drops any leftover transform, so the new top margin
                // alone sets the tile's position.
                g.clearAnimation();
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) g.getLayoutParams();
                lp.topMargin = holder.activity.speedSetting;
                g.setLayoutParams(lp);
                // The tile is added to the falling list before it leaves the locked list, and each
                // list is locked separately, so for a moment the tile is in both.
                synchronized (holder.activity.fallingNotes) {
                    holder.activity.fallingNotes.add(g);
                }
                synchronized (holder.activity.lockedNotes) {
                    holder.activity.lockedNotes.remove(g);
                }
            }
        }
    }

    @Override
    public void onAnimationStart(final Animation animation) {
        //do nothing
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
        //do nothing
    }

}
