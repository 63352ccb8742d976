/*
 * TimingRunnable runs this on the UI thread when backMelody ends; it cancels the play button
 * animation and blanks the score text.
 */
package com.lorlenor.tiles.game;

final class ClearAnimationRunnable implements Runnable {
    private TimingRunnable task;

    ClearAnimationRunnable(TimingRunnable timingTask){
        task = timingTask;
    }

    @Override
    public void run() {
        task.listview.playButton.getAnimation().cancel();
        task.listview.scoreText.setText("");
    }
}
