package com.lorlenor.tiles.game;

import java.util.ArrayList;

/**
 * Busy-waits while waitingStart and advances the note counters each time a new step of
 * nanosPerStep has passed.
 */
final class TimingRunnable implements Runnable{
    final ActivityListview listview;

    TimingRunnable(ActivityListview activity){
        listview = activity;
    }

    @Override
    public void run() {
        while(listview.waitingStart){
            long currentNanos;
            if(listview.running){
                currentNanos = System.nanoTime() - listview.startNanos;
                // E.g. 2,500,000,000 ns since start at 500,000,000 per step is step 5. The block
                // runs once for each larger step.
                if(currentNanos / SongTiming.nanosPerStep > listview.elapsedNanos){
                    listview.elapsedNanos = currentNanos / SongTiming.nanosPerStep;
                    if(SongTiming.indexEffects.get(listview.noteIndex)!=null){
                        ArrayList<int[]> tempV = (ArrayList<int[]>) SongTiming.indexEffects.get(listview.noteIndex);
                        for(int i = 0; i< tempV.size(); i++){
                            // The second value is a percentage, e.g. 150 becomes 1.5f.
                            listview.accelerate(tempV.get(i)[0],tempV.get(i)[1]/100f);
                        }
                        // Mode 2 stops at targetIndex counted by noteIndex; mode 1 below counts by
                        // noteCount.
                        if(SongTiming.mode == 2 && listview.noteIndex == SongTiming.targetIndex & listview.running){
                            listview.musicPlayNanos(false);
                            listview.setWindowFlags(false);
                            listview.gameHandler.removeCallbacks(listview.gameTask);
                            listview.pausePlay(null);
                            // Views are changed only through runOnUiThread.
                            listview.runOnUiThread(new ClearAnimationRunnable(this));
                        }
                    }
                    listview.noteIndex++;
                    if(SongTiming.countEffects.get(listview.noteCount)!=null){
                        ArrayList<int[]> tempV = (ArrayList<int[]>) SongTiming.countEffects.get(listview.noteCount);
                        for(int i = 0; i< tempV.size(); i++){
                            listview.accelerate(tempV.get(i)[0],tempV.get(i)[1]/100f);
                        }
                        if(SongTiming.mode == 1 && listview.noteCount == SongTiming.targetIndex & listview.running){
                            listview.setWindowFlags(false);
                            listview.musicPlayNanos(false);
                            listview.runOnUiThread(new ClearAnimationRunnable2(this));
                        }
                    }

                    // A duration entry changes the step length and resets elapsedNanos to 0.
                    if(SongTiming.countDurations.get(listview.noteCount) != null){
                        try{
                            SongTiming.nanosPerStep = (Long) SongTiming.countDurations.get(listview.noteCount);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        listview.elapsedNanos = 0;
                    }
                    listview.noteCount++;
                }
            }
        }
    }
}
