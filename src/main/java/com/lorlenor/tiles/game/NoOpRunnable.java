/*
 * Provides a Runnable whose run does nothing; the constructor ignores its activity argument.
 */
package com.lorlenor.tiles.game;

final class NoOpRunnable implements Runnable {
    NoOpRunnable(ActivityListview activityListview) {

    }

    @Override
    public final void run() {
        // 空实现
    }
}
