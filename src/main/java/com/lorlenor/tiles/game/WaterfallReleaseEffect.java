/*
 * Restores the key whose id is in info[6] to its unpressed drawable, white for score 1 and black
 * for score 2. It clears the static gameRunning flag when this is the last tile.
 */
package com.lorlenor.tiles.game;

final class WaterfallReleaseEffect implements Runnable {

    private GameTimerTask activity;
    private int[] info;
    private boolean isLastTile;

    WaterfallReleaseEffect(GameTimerTask activity, int[] info, boolean isLastTile) {
        this.activity = activity;
        this.info = info;
        this.isLastTile = isLastTile;
    }

    @Override
    public void run() {
        // A key with any other score keeps its drawable, and isLastTile then has no effect.
        if (activity.activity.tileById.get(info[6]).score == 1) {
            WaterfallActivitystep.setBackgroundCompat(activity.activity.tileById.get(info[6]), MyiApplication.pianoKeyWhite);
            if (isLastTile) {
                WaterfallActivitystep.gameRunning = false;
            }
        } else if (activity.activity.tileById.get(info[6]).score == 2) {
            WaterfallActivitystep.setBackgroundCompat(activity.activity.tileById.get(info[6]), MyiApplication.pianoKeyBlack);
            if (isLastTile) {
                WaterfallActivitystep.gameRunning = false;
            }
        }
    }
}
