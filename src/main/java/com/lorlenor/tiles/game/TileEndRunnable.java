/*
 * Runs when a scheduled tile's note ends in WaterfallActivity_SMALL. At the final progress value
 * it stops the game and finishes the activity. It then restores the tile named by args[6] to its
 * resting drawable.
 */
package com.lorlenor.tiles.game;

final class TileEndRunnable implements Runnable {
    private SmallActivityHolder owner;
    private int[] args;
    private boolean flag;

    TileEndRunnable(SmallActivityHolder holder, int[] params, boolean ended) {
        owner = holder;
        args = params;
        flag = ended;
    }

    @Override
    public final void run() {
        // A match on GameConfig.endProgress clears both static flags and removes the posted
        // gameTask before finish.
        if (args[7] == GameConfig.endProgress) {
            WaterfallActivity_SMALL.timerRunning = false;
            WaterfallActivity_SMALL.gameRunning = false;
            owner.activity.gameHandler.removeCallbacks(owner.activity.gameTask);
            owner.activity.gameTask = null;
            owner.activity.finish();
        }
        // This reset still runs after finish. args[6] must be a key in tileById, because the
        // lookup is used with no null check. The tile's pressed state is not changed here, only
        // its drawable.
        if (owner.activity.tileById.get(Integer.valueOf(args[6])).score == 1) {
            WaterfallActivity_SMALL.setBackgroundCompat(owner.activity.tileById.get(Integer.valueOf(args[6])), MyiApplication.pianoKeyWhite);
            if (flag && WaterfallActivity_SMALL.oneHandMode) {
                WaterfallActivity_SMALL.gameRunning = false;
            }
        } else if (owner.activity.tileById.get(Integer.valueOf(args[6])).score == 2) {
            WaterfallActivity_SMALL.setBackgroundCompat(owner.activity.tileById.get(Integer.valueOf(args[6])), MyiApplication.pianoKeyBlack);
            if (flag && WaterfallActivity_SMALL.oneHandMode) {
                WaterfallActivity_SMALL.gameRunning = false;
            }
        }
    }
}
