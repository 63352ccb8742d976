/*
 * Handles a scheduled note hit in WaterfallActivity_SMALL. args[8] picks track 1 or 2. With
 * autoPlay on and oneHandMode off, the key in tileById under args[6] is drawn pressed by its score
 * and its note is played at args[5] percent volume. In one-hand mode, track 2 also sounds the note
 * without lighting the key. The progress bar moves to args[7] only when GameConfig.mode equals the
 * track.
 */
package com.lorlenor.tiles.game;

final class TileHitRunnable implements Runnable {
    private SmallActivityHolder owner;
    // args[5]: volume in percent, args[6]: key id, args[7]: progress, args[8]: track
    private int[] args;
    private boolean flag;

    TileHitRunnable(SmallActivityHolder holder, int[] params, boolean ended) {
        owner = holder;
        args = params;
        flag = ended;
    }

    @Override
    public final void run() {
        // Track values other than 1 and 2 do nothing, not even a progress update.
        switch (args[8]) {
            case 1:
                // A tile is lit and sounded only while autoPlay is on and oneHandMode is off; score 1
                // uses the white pressed drawable, score 2 the black one.
                if (((owner.activity.tileById.get(Integer.valueOf(args[6]))).score == 1) & (
                        !WaterfallActivity_SMALL.oneHandMode) & owner.activity.autoPlay) {
                    WaterfallActivity_SMALL.setBackgroundCompat(owner.activity.tileById.get(Integer.valueOf(args[6])), MyiApplication.pianoKeyWhitePressed);
                    // The volume is args[5] / 100.0F, so 80 gives 0.8f and 100 gives 1.0f.
                    owner.activity.playPianoSound(args[6], args[5] / 100.0F);
                    if (flag && WaterfallActivity_SMALL.oneHandMode) {
                        WaterfallActivity_SMALL.gameRunning = false;
                    }
                } else if (owner.activity.tileById.get(Integer.valueOf(args[6])).score == 2 & (
                        !WaterfallActivity_SMALL.oneHandMode) & owner.activity.autoPlay) {
                    WaterfallActivity_SMALL.setBackgroundCompat(owner.activity.tileById.get(Integer.valueOf(args[6])), MyiApplication.pianoKeyBlackPressed);
                    owner.activity.playPianoSound(args[6], args[5] / 100.0F);
                    if (flag && WaterfallActivity_SMALL.oneHandMode) {
                        WaterfallActivity_SMALL.gameRunning = false;
                    }
                }
                // Progress is set here only in mode 1, so track 2 hits do not move the bar in that
                // mode.
                if (GameConfig.mode == 1) {
                    owner.activity.progressBar.setProgress(args[7]);
                    break;
                }
                break;
            case 2:
                // The single & evaluates every operand, so the tileById lookup runs even when
                // autoPlay is off, and args[6] must be present in the map.
                if (owner.activity.tileById.get(Integer.valueOf(args[6])).score == 1 & (
                        !WaterfallActivity_SMALL.oneHandMode) & owner.activity.autoPlay) {
                    // Track 2 plays the sound before setting the drawable, the reverse of track 1.
                    owner.activity.playPianoSound(args[6], args[5] / 100.0F);
                    WaterfallActivity_SMALL.setBackgroundCompat(owner.activity.tileById.get(Integer.valueOf(args[6])), MyiApplication.pianoKeyWhitePressed);
                    if (flag && WaterfallActivity_SMALL.oneHandMode) {
                        WaterfallActivity_SMALL.gameRunning = false;
                    }
                } else if (owner.activity.tileById.get(Integer.valueOf(args[6])).score == 2 & (
                        !WaterfallActivity_SMALL.oneHandMode) & owner.activity.autoPlay) {
                    owner.activity.playPianoSound(args[6], args[5] / 100.0F);
                    WaterfallActivity_SMALL.setBackgroundCompat(owner.activity.tileById.get(Integer.valueOf(args[6])), MyiApplication.pianoKeyBlackPressed);
                    if (flag && WaterfallActivity_SMALL.oneHandMode) {
                        WaterfallActivity_SMALL.gameRunning = false;
                    }
                } else if (WaterfallActivity_SMALL.oneHandMode & owner.activity.autoPlay) {
                    // In one-hand mode with autoPlay on, track 2 still sounds the note but leaves
                    // the key's drawable alone; track 1 does neither.
                    owner.activity.playPianoSound(args[6], args[5] / 100.0F);
                }
                if (GameConfig.mode == 2) {
                    owner.activity.progressBar.setProgress(args[7]);
                    break;
                }
                break;
        }
    }
}
