/*
 * Returns a WaterfallActivity tile to its resting look: the view found in tileViews under args[6]
 * gets the white drawable for score 1 and the black one for score 2, and is left as it is for
 * other scores.
 */
package com.lorlenor.tiles.game;

final class TileFeedbackRunnable implements Runnable {
    private ActivityHolder owner;
    private int[] args;

    TileFeedbackRunnable(ActivityHolder holder, int[] params) {
        owner = holder;
        args = params;
    }

    @Override
    public final void run() {
        if ((owner.activity.tileViews.get(Integer.valueOf(args[6]))).score == 1) {
            WaterfallActivity.setViewBackground(owner.activity.tileViews.get(Integer.valueOf(args[6])), MyiApplication.pianoKeyWhite);
        } else if ((owner.activity.tileViews.get(Integer.valueOf(args[6]))).score == 2) {
            WaterfallActivity.setViewBackground(owner.activity.tileViews.get(Integer.valueOf(args[6])), MyiApplication.pianoKeyBlack);
        }
    }
}
