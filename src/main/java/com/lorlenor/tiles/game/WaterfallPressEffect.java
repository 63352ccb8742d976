/*
 * Plays one scheduled note event for WaterfallActivitystep, built by GameTimerTask from an int
 * array. On its track it highlights and sounds the key whose id is in info[6]. On the track chosen
 * by GameConfig.progressTrack it moves the progress bar to info[7]. Playback needs autoPlay on
 * and, apart from the sound-only case on track 2, oneHandMode off.
 */
package com.lorlenor.tiles.game;

final class WaterfallPressEffect implements Runnable {

    private GameTimerTask activity;
    // info[5]: volume in percent, info[6]: key id, info[7]: progress, info[8]: track (1 or 2)
    private int[] info;
    private boolean isLastNote;
    WaterfallPressEffect(GameTimerTask activity, int[] info, boolean isLastNote) {
        this.activity = activity;
        this.info = info;
        this.isLastNote = isLastNote;
    }
    @Override
    public void run() {
        switch (info[8]) {
            case 1:
                // tileById must hold a tile for info[6], since its score is read first. Scores
                // other than 1 and 2 are not played.
                if (activity.activity.tileById.get(info[6]).score == 1 & !WaterfallActivitystep.oneHandMode & activity.activity.autoPlay) {
                    WaterfallActivitystep.setBackgroundCompat(activity.activity.tileById.get(info[6]), MyiApplication.pianoKeyWhitePressed);
                    // The cast to float comes before the division, so a volume of 80 gives 0.8
                    // rather than the 0 of integer division.
                    WaterfallActivitystep.setNoteVolume(activity.activity, info[6], (float) info[5] / 100);
                    // The last note clears gameRunning only when its key was played in this
                    // branch.
                    if (isLastNote) {
                        WaterfallActivitystep.gameRunning = false;
                    }
                } else if (activity.activity.tileById.get(info[6]).score == 2 & !WaterfallActivitystep.oneHandMode & activity.activity.autoPlay) {
                    WaterfallActivitystep.setBackgroundCompat(activity.activity.tileById.get(info[6]), MyiApplication.pianoKeyBlackPressed);
                    WaterfallActivitystep.setNoteVolume(activity.activity, info[6], (float) info[5] / 100);
                    if (isLastNote) {
                        WaterfallActivitystep.gameRunning = false;
                    }
                }
                if (GameConfig.progressTrack == 1) {
                    activity.activity.progressBar.setProgress(info[7]);
                }
                break;
            case 2:
                if (activity.activity.tileById.get(info[6]).score == 1 & !WaterfallActivitystep.oneHandMode & activity.activity.autoPlay) {
                    // On track 2 the volume is set before the drawable, the reverse of track 1.
                    WaterfallActivitystep.setNoteVolume(activity.activity, info[6], (float) info[5] / 100);
                    WaterfallActivitystep.setBackgroundCompat(activity.activity.tileById.get(info[6]), MyiApplication.pianoKeyWhitePressed);
                    if (isLastNote) {
                        WaterfallActivitystep.gameRunning = false;
                    }
                } else if (activity.activity.tileById.get(info[6]).score == 2 & !WaterfallActivitystep.oneHandMode & activity.activity.autoPlay) {
                    WaterfallActivitystep.setNoteVolume(activity.activity, info[6], (float) info[5] / 100);
                    WaterfallActivitystep.setBackgroundCompat(activity.activity.tileById.get(info[6]), MyiApplication.pianoKeyBlackPressed);
                    if (isLastNote) {
                        WaterfallActivitystep.gameRunning = false;
                    }
                } else if (WaterfallActivitystep.oneHandMode & activity.activity.autoPlay) {
                    // In one-hand mode, track 2 notes are still sounded without a highlight, while
                    // track 1 notes are neither sounded nor highlighted. Here the last note leaves
                    // gameRunning as it is.
                    WaterfallActivitystep.setNoteVolume(activity.activity, info[6], (float) info[5] / 100);
                }
                if (GameConfig.progressTrack == 2) {
                    activity.activity.progressBar.setProgress(info[7]);
                }
                break;
            // A track other than 1 or 2 does nothing, not even a progress update.
            default:
                break;
        }
    }
}
