/*
 * Drives playback while the activity's waitingStart flag is set, polling System.nanoTime without
 * sleeping. Each time elapsed time enters a new tick of GameConfig.speedTickNanos, it plays the
 * backMelody keys at noteIndex and the melody keys at noteCount. It then advances both counters
 * and applies any tempo change from noteSpeeds. It stops when the track chosen by progressTrack
 * reaches totalNotes and hands cleanup to the UI thread.
 */
package com.lorlenor.tiles.game;

import java.util.ArrayList;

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
                // elapsedNanos holds a tick count, not nanoseconds. With a 250,000,000 ns tick and
                // 1.1 s elapsed, the tick is 4. If elapsedNanos was 3, a step fires and it becomes
                // 4.
                if(currentNanos / GameConfig.speedTickNanos > listview.elapsedNanos){
                    listview.elapsedNanos = currentNanos / GameConfig.speedTickNanos;
                    if(GameConfig.backMelody.get(listview.noteIndex)!=null){
                        ArrayList<int[]> tempV = (ArrayList<int[]>) GameConfig.backMelody.get(listview.noteIndex);
                        for(int i = 0; i< tempV.size(); i++){
                            // The second value is divided by 100, so an entry {60, 80} plays key
                            // 60 with 0.8f.
                            listview.playKey(tempV.get(i)[0],tempV.get(i)[1]/100f);
                        }
                        // Checked only when backMelody has an entry at this index. Ending on this
                        // track also removes and clears the game task.
                        if(GameConfig.progressTrack == 2 && listview.noteIndex == GameConfig.totalNotes & listview.running){
                            listview.waitingStart = false;
                            listview.running = false;
                            listview.gameHandler.removeCallbacks(listview.gameTask);
                            listview.gameTask = null;
                            listview.runOnUiThread(new ClearAnimationRunnable(this));
                        }
                    }
                    listview.noteIndex++;
                    if(GameConfig.melody.get(listview.noteCount)!=null){
                        ArrayList<int[]> tempV = (ArrayList<int[]>) GameConfig.melody.get(listview.noteCount);
                        for(int i = 0; i< tempV.size(); i++){
                            listview.playKey(tempV.get(i)[0],tempV.get(i)[1]/100f);
                        }
                        if(GameConfig.progressTrack == 1 && listview.noteCount == GameConfig.totalNotes & listview.running){
                            listview.running = false;
                            listview.waitingStart = false;
                            listview.runOnUiThread(new ClearAnimationRunnable2(this));
                        }
                    }

                    if(GameConfig.noteSpeeds.get(listview.noteCount) != null){
                        try{
                            GameConfig.speedTickNanos = (Long) GameConfig.noteSpeeds.get(listview.noteCount);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        // After a tempo change, the next tick is counted from zero against the new
                        // tick length.
                        listview.elapsedNanos = 0;
                    }
                    listview.noteCount++;
                }
            }
        }
    }
}
