/*
 * When run, starts the parent's nextIntent through startActivityForResult with request code 0;
 * nextIntent is read at run time.
 */
package com.lorlenor.tiles.game;

final class StartActivityForResultRunnable implements Runnable{
    private ActivityListview parent;
    StartActivityForResultRunnable(ActivityListview activity){
        parent = activity;
    }
    @Override
    public void run() {
        parent.startActivityForResult(parent.nextIntent, 0);
    }
}
