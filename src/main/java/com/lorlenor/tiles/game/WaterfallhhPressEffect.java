/*
 * Plays one scheduled note event for Waterfallhh, built by GameLoopRunnable4 from an int array. On
 * its track it highlights and sounds the key view whose id is in info[6]. On the track chosen by
 * GameConfig.progressTrack it sets the progress bar to info[7]. Playback needs needsLayout true
 * (flipped by SoundToggleListener2) and soundPanelVisible false (flipped by HandToggleListener),
 * apart from the sound-only case on track 2.
 */
package com.lorlenor.tiles.game;

final class WaterfallhhPressEffect implements Runnable {

    private GameLoopRunnable4 activity;
    // info[5]: volume in percent, info[6]: key id, info[7]: progress, info[8]: track (1 or 2)
    private int[] info;
    private boolean isLastNote;
    WaterfallhhPressEffect(GameLoopRunnable4 activity, int[] info, boolean isLastNote) {
        this.activity = activity;
        this.info = info;
        this.isLastNote = isLastNote;
    }
    @Override
    public void run() {
        switch (info[8]) {
            case 1:
                // keyViews must hold a view for info[6], since its score is read first; with &,
                // all three tests run on every check.
                if (activity.activity.keyViews.get(info[6]).score == 1 & !Waterfallhh.soundPanelVisible & activity.activity.needsLayout) {
                    Waterfallhh.setBackgroundCompat(activity.activity.keyViews.get(info[6]), MyiApplication.pianoKeyWhitePressed);
                    // A volume of 50 in info[5] becomes 0.5f, because the cast happens before
                    // dividing by 100.
                    Waterfallhh.setNoteVolume(activity.activity, info[6], (float) info[5] / 100);
                    if (isLastNote) {
                        Waterfallhh.isRunning = false;
                    }
                } else if (activity.activity.keyViews.get(info[6]).score == 2 & !Waterfallhh.soundPanelVisible & activity.activity.needsLayout) {
                    Waterfallhh.setBackgroundCompat(activity.activity.keyViews.get(info[6]), MyiApplication.pianoKeyBlackPressed);
                    Waterfallhh.setNoteVolume(activity.activity, info[6], (float) info[5] / 100);
                    if (isLastNote) {
                        Waterfallhh.isRunning = false;
                    }
                }
                if (GameConfig.progressTrack == 1) {
                    activity.activity.progressBar.setProgress(info[7]);
                }
                break;
            case 2:
                if (activity.activity.keyViews.get(info[6]).score == 1 & !Waterfallhh.soundPanelVisible & activity.activity.needsLayout) {
                    Waterfallhh.setNoteVolume(activity.activity, info[6], (float) info[5] / 100);
                    Waterfallhh.setBackgroundCompat(activity.activity.keyViews.get(info[6]), MyiApplication.pianoKeyWhitePressed);
                    if (isLastNote) {
                        Waterfallhh.isRunning = false;
                    }
                } else if (activity.activity.keyViews.get(info[6]).score == 2 & !Waterfallhh.soundPanelVisible & activity.activity.needsLayout) {
                    Waterfallhh.setNoteVolume(activity.activity, info[6], (float) info[5] / 100);
                    Waterfallhh.setBackgroundCompat(activity.activity.keyViews.get(info[6]), MyiApplication.pianoKeyBlackPressed);
                    if (isLastNote) {
                        Waterfallhh.isRunning = false;
                    }
                } else if (Waterfallhh.soundPanelVisible & activity.activity.needsLayout) {
                    // While soundPanelVisible is true, track 2 notes are sounded without a
                    // highlight and track 1 notes are skipped. The last note then leaves isRunning
                    // unchanged.
                    Waterfallhh.setNoteVolume(activity.activity, info[6], (float) info[5] / 100);
                }
                if (GameConfig.progressTrack == 2) {
                    activity.activity.progressBar.setProgress(info[7]);
                }
                break;
            // Tracks other than 1 and 2 are ignored, progress update included.
            default:
                break;
        }
    }
}
