/*
 * Puts the key view whose id is in info[6] back to its unpressed drawable, white for score 1 and
 * black for score 2. It clears Waterfallhh.isRunning when this is the last tile.
 */
package com.lorlenor.tiles.game;

final class WaterfallhhReleaseEffect implements Runnable {

    private GameLoopRunnable4 activity;
    private int[] info;
    private boolean isLastTile;

    WaterfallhhReleaseEffect(GameLoopRunnable4 activity, int[] info, boolean isLastTile) {
        this.activity = activity;
        this.info = info;
        this.isLastTile = isLastTile;
    }

    @Override
    public void run() {
        // Other scores leave the view as it is, and isLastTile is then ignored. No volume call is
        // made on release.
        if (activity.activity.keyViews.get(info[6]).score == 1) {
            Waterfallhh.setBackgroundCompat(activity.activity.keyViews.get(info[6]), MyiApplication.pianoKeyWhite);
            if (isLastTile) {
                Waterfallhh.isRunning = false;
            }
        } else if (activity.activity.keyViews.get(info[6]).score == 2) {
            Waterfallhh.setBackgroundCompat(activity.activity.keyViews.get(info[6]), MyiApplication.pianoKeyBlack);
            if (isLastTile) {
                Waterfallhh.isRunning = false;
            }
        }
    }
}
