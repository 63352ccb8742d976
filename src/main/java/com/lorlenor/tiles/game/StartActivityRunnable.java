/*
 * When run, starts the parent's nextIntent as read at that moment, without requesting a result.
 */
package com.lorlenor.tiles.game;

final class StartActivityRunnable implements Runnable {
    private ActivityListview parent;
    StartActivityRunnable(ActivityListview activity){
        parent = activity;
    }
    @Override
    public void run() {
        parent.startActivity(parent.nextIntent);
    }
}
