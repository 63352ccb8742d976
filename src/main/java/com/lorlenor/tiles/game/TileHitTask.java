package com.lorlenor.tiles.game;

import android.view.View;

// lights up a tile by its state and plays its note / 按状态点亮瓦片并播放音符
final class TileHitTask implements Runnable {
    private ActivityHolder holder;
    private int[] hitData;

    TileHitTask(ActivityHolder holder, int[] hitData) {
        this.holder = holder;
        this.hitData = hitData;
    }

    /**
     * hitData[6] is both the tileViews key and the note played, hitData[5] / 100 is the second
     * playNote argument (80 gives 0.8f), and hitData[7] is the progress value, so hitData needs at
     * least 9 entries. The notes of the track that ends last (hitData[8]) move the progress, and
     * other scores do nothing. This changes views, so it must run on the UI thread.
     */
    @Override
    public final void run() {
        // 按瓦片状态变色 / change tile background by its state
        if(holder.activity.tileViews.get(Integer.valueOf(this.hitData[6])).score == 1){
            WaterfallActivity.setViewBackground((View) holder.activity.tileViews.get(Integer.valueOf(this.hitData[6])), MyiApplication.pianoKeyWhitePressed);
            holder.activity.playPianoSound(hitData[6], (float)this.hitData[5] / 100.0F);
            if(MainActivity.progressTrack == this.hitData[8]){
                holder.activity.progressBar.setProgress(this.hitData[7]);
            }
        }else if(holder.activity.tileViews.get(Integer.valueOf(this.hitData[6])).score == 2){
            WaterfallActivity.setViewBackground((View) holder.activity.tileViews.get(Integer.valueOf(this.hitData[6])), MyiApplication.pianoKeyBlackPressed);
            holder.activity.playPianoSound(hitData[6], (float)this.hitData[5] / 100.0F);
            if(MainActivity.progressTrack == this.hitData[8]){
                holder.activity.progressBar.setProgress(this.hitData[7]);
            }
        }
    }
}
