/*
 * Spawns falling tiles for one beat row: msg.what picks a row in tileLanes, and the row's entries
 * decide how many tiles appear and their lanes, sizes and drawables. Every tile is put in
 * pendingTiles, added to root and started on a linear animation set that drops it speedMode pixels
 * while growing it from a tenth of its size. The listener on that set later takes the oldest
 * pending tile out of pendingTiles. One-entry rows look ahead to the next non-empty row to choose
 * a tile kind, larger rows become a left/right pair below 130 bpm or one tile otherwise, and empty
 * rows spawn nothing.
 */
package com.lorlenor.tiles.game;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The no-argument Handler constructor binds to the creating thread's looper; that thread must be
 * the UI thread, because handleMessage adds views.
 */
final class TileSpawnHandler extends Handler {
    
    /**
     * Package-visible so the end listeners, which receive this handler, can reach the activity's
     * lists and speedMode.
     */
    final Acclerator_FulledSYNCActivity activity;


    /**
     * Takes the activity whose lists, sizes, random source and root layout every spawn reads and
     * changes.
     */
    TileSpawnHandler(Acclerator_FulledSYNCActivity a) {
        super();
        activity = a;

    }
    
    @Override
    public final void handleMessage(Message msg) {
        // The row for msg.what must be present in tileLanes, because its list is read without a
        // null check.
        super.handleMessage(msg);
        
        //get row/tile info from message that triggered tile event to fire
        int eventRow = msg.what;
        
        //get lane data for the row
        ArrayList<int[]> currentTiles = activity.tileLanes.get(eventRow);
        
       //check the number of concurrent tiles to determine generation
        if(currentTiles.size()==1){
            
            // currentTiles has exactly one entry here, so this loop runs once, with i equal to 0.
            for(int i=0; i<currentTiles.size(); i++){
                //get master lane position
                int nextLaneMaster = currentTiles.get(i)[0];
                
                //the corresponding current lane
                int eventLaneIndex = activity.getLaneIndex(nextLaneMaster);
                
                        int[] thisLane = currentTiles.get(i);
                        
                        //one regular tile for this event
                        GameTile thisTile = null;
                        // Falls speedMode pixels below its start over animDuration ms.
                        TranslateAnimation thisMove = new TranslateAnimation(0, 0, 0, activity.speedMode);
                        thisMove.setDuration(activity.animDuration);
                        thisMove.setFillEnabled(true);
                        // Fill after holds the tile at its dropped position until the end listener
                        // clears the animation and moves the layout margin there.
                        thisMove.setFillAfter(true);
						
                        // Grows from 10% to full size around the tile's center over the same
                        // duration as the drop, so both parts of the set end together.
                        ScaleAnimation scaleAnim = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f, 
                            Animation.RELATIVE_TO_SELF, 0.5f, 
                            Animation.RELATIVE_TO_SELF, 0.5f);
                        scaleAnim.setDuration(activity.animDuration);
                        scaleAnim.setFillEnabled(true);
                        scaleAnim.setFillAfter(true);
                        
                        AnimationSet tileAnim = new AnimationSet(true);
                        // The set was built with a shared interpolator, so this linear one drives
                        // both children and the fall speed stays constant.
                        tileAnim.setInterpolator(new LinearInterpolator());
                        tileAnim.setFillEnabled(true);
                        tileAnim.setFillAfter(true);
                        tileAnim.addAnimation(thisMove);
                        tileAnim.addAnimation(scaleAnim);
                        // TileSortEndListener later files the oldest pending tile by hitsLeft, 10
                        // into tiles and 0 or 1 into fallingNotes, and always removes it from
                        // pendingTiles.
                        tileAnim.setAnimationListener(new TileSortEndListener(this));
                        
                        //refer to next note event
                        int checkMilestone = eventRow;
                        // Steps forward one row at a time to the next row with tiles, stopping at
                        // lastMelodyTick. Example: eventRow 40 with the next row at 52 stops at
                        // 52, a gap of 12. With no row up to lastMelodyTick the check below fails
                        // and no tile is spawned. If eventRow is already at or past lastMelodyTick
                        // the scan never moves, the gap is 0 and the short-tile branch runs.
                        while(checkMilestone<GameConfig.lastMelodyTick){
                            checkMilestone++;
                            if(activity.tileLanes.get(checkMilestone)!=null)
                                break;
                        }
                        
                        //check that future row actually exists
                        if(activity.tileLanes.get(checkMilestone)!=null){
                            //future note event tile
                            thisTile = new GameTile(activity);

                            //tiles of the next row
                            ArrayList<int[]> future = activity.tileLanes.get(checkMilestone);
                            // Only the first entry of the next row decides its lane, converted by
                            // getLaneIndex.
                            int futureLaneMaster = future.get(0)[0];
                            
                            //get index
                            int futureLaneIndex = activity.getLaneIndex(futureLaneMaster);
                            
                            // Each branch below sets params, a drawable and its own tile fields
                            // before the shared steps that add the tile.
                            FrameLayout.LayoutParams params;
							
                            //choose the tile kind from the gap to the next row and its lane
                             if(checkMilestone-eventRow > GameConfig.resolution
                            	&& futureLaneIndex>eventLaneIndex){
                            	 // Gap longer than resolution with the next row in a lane to the
                            	 // right, for example resolution 8, gap 12, current lane 2 and
                            	 // next lane 4: tile animation 11, hitsLeft 0 so the tile ends in
                            	 // fallingNotes, and the only branch that increments fallCount.
                            	 AnimationDrawable tileAnimation = Acclerator_FulledSYNCActivity.createTileAnimation(2*5+1);
                            		
                             	activity.setTileDrawable(thisTile, tileAnimation);
                             	// A frame animation set as a drawable does not run until start is
                             	// called.
                             	tileAnimation.start();

                                //set view parameters
                                params = new FrameLayout.LayoutParams(activity.laneWidth, (int)activity.detectionRange);
                                // Tiles for long gaps add 24 to spawnOffset, and short tiles add
                                // 4.
                                activity.spawnOffset+=24;
                                params.gravity = Gravity.TOP|Gravity.LEFT;
                                params.leftMargin = activity.laneWidth*eventLaneIndex;
                                params.topMargin  =  0;
                                thisTile.hitsLeft = 0;
                                activity.fallCount++;
                            }
                            else if(checkMilestone-eventRow > GameConfig.resolution
                            		&& futureLaneIndex<eventLaneIndex){
                            	// Same long gap with the next row to the left: tile animation 10
                            	// and hitsLeft 1, which also sends the tile to fallingNotes but
                            	// leaves fallCount unchanged.
                            	AnimationDrawable tileAnimation = Acclerator_FulledSYNCActivity.createTileAnimation(2*5+0);
                             	activity.setTileDrawable(thisTile, tileAnimation);
                             	tileAnimation.start();

                                //set view parameters
                                params = new FrameLayout.LayoutParams(activity.laneWidth, (int)activity.detectionRange);
                                activity.spawnOffset+=24;
                                params.gravity = Gravity.TOP|Gravity.LEFT;
                                params.leftMargin = activity.laneWidth*eventLaneIndex;
                                params.topMargin  =  0;
                                thisTile.hitsLeft = 1;
                            }
                            else if(checkMilestone-eventRow > GameConfig.resolution){
                                // Long gap with the next row in the same lane gives a held tile
                                // whose height is entry [2] of this row. A top margin of minus
                                // that height starts it just above the root's top edge, and the
                                // drop ends it at speedMode minus the height, the value the end
                                // listener sets. Example: height 200 and speedMode 600 start at
                                // -200 and end at 400.
                                activity.setTileDrawable(thisTile, MyiApplication.longDropBlock);
                                
                                 //set view parameters
                                params = new FrameLayout.LayoutParams(activity.laneWidth, 
                                    currentTiles.get(i)[2]);
                                activity.spawnOffset+=24;
                                params.gravity = Gravity.TOP|Gravity.LEFT;
                                params.leftMargin = activity.laneWidth*eventLaneIndex;
                                params.topMargin  = -currentTiles.get(i)[2];
                                // A non-zero holdCount makes the end listener line up the tile's
                                // bottom edge, not its top, with speedMode.
                                thisTile.holdCount = 1;
                                // In this branch laneIndex is recorded only for the held tile; the
                                // other kinds keep only their leftMargin.
                                thisTile.laneIndex = eventLaneIndex;
                            }
                            else{
                            	// Gap of at most resolution rows: a short tile with tile animation
                            	// 0 to 4 picked at random, and no hitsLeft set here.
                            	AnimationDrawable tileAnimation = Acclerator_FulledSYNCActivity.createTileAnimation(activity.random.nextInt(5));
                             	activity.setTileDrawable(thisTile, tileAnimation);
                             	tileAnimation.start();

                                //set view parameters
                                params = new FrameLayout.LayoutParams(activity.laneWidth, (int)activity.detectionRange);
                                activity.spawnOffset+=4;
                                
                                params.gravity = Gravity.TOP|Gravity.LEFT;
                                params.leftMargin = activity.laneWidth*eventLaneIndex;
                                params.topMargin  = 0;
                            }
                            
                            //get notes for tile
                            List<int[]> eventNotes = currentTiles.subList(i, i+1);
                            // subList(i, i+1) holds just this one entry and is a view backed by
                            // the row list in tileLanes, not a copy.
                            thisTile.noteEvents = eventNotes;
                            
                            //add to active tiles found via this lane
                            synchronized(activity.pendingTiles){
                                // The tile joins pendingTiles before its animation starts, so its
                                // end listener can find it there. All tiles use one animDuration,
                                // so the earliest started tile is the one at index 0 that the
                                // listeners take.
                                activity.pendingTiles.add(thisTile);
                            }
                            
                            //add to display
                            activity.root.addView(thisTile, params);
                            thisTile.startAnimation(tileAnim);

                        }
                    }
            
                    
        //check if we have a concurrent pair
        }else if(currentTiles.size()>1){
            //spawn in pairs if speed isn't too high
            if(GameConfig.bpm < 130){
                // Drawn once so both regular tiles of a pair get the same animation, one of
                // indices 5 to 9.
                int linkMaster = activity.random.nextInt(5)+5;

                
                //refer to next note event
                int checkMilestone = eventRow;
                // Same forward scan as for one-entry rows; with no following row, no pair is
                // spawned.
                while(checkMilestone<GameConfig.lastMelodyTick){
                    checkMilestone++;
                    if(activity.tileLanes.get(checkMilestone)!=null)
                        break;
                }
                
                //check that future row actually exists
                if(activity.tileLanes.get(checkMilestone)!=null){
                    
                    //long gap to the next row: a pair of held tiles,
                    //otherwise a pair of regular tiles
                    if(checkMilestone-eventRow > GameConfig.resolution*2){
                        //generate set of held tiles
                        for(int i = 0; i< 2; i++){

                        
                            //one tile per half of the events
                            GameTile thisTile = null;
                            // Held pair, used when the gap exceeds twice resolution; for example,
                            // resolution 8 needs a gap of at least 17 rows.
                            TranslateAnimation thisMove = new TranslateAnimation(0, 0, 0, activity.speedMode);
                            thisMove.setDuration(activity.animDuration);
                            thisMove.setFillEnabled(true);
                            thisMove.setFillAfter(true);
							
                            ScaleAnimation scaleAnim = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f, 
                                Animation.RELATIVE_TO_SELF, 0.5f, 
                                Animation.RELATIVE_TO_SELF, 0.5f);
                            scaleAnim.setDuration(activity.animDuration);
                            scaleAnim.setFillEnabled(true);
                            scaleAnim.setFillAfter(true);

                            AnimationSet tileAnim = new AnimationSet(true);
                            tileAnim.setInterpolator(new LinearInterpolator());
                            tileAnim.setFillEnabled(true);
                            tileAnim.setFillAfter(true);
                            tileAnim.addAnimation(thisMove);
                            tileAnim.addAnimation(scaleAnim);
                            // TileMissEndListener places the oldest pending tile's bottom edge at
                            // speedMode when holdCount is non-zero and files it in tiles.
                            tileAnim.setAnimationListener(new TileMissEndListener(this));

                            
                            thisTile = new GameTile(activity);
                            // Set before the tile is added, because the end listener reads
                            // holdCount to choose the bottom-edge placement.
                            thisTile.holdCount = 1;
                            activity.setTileDrawable(thisTile, MyiApplication.longDropBlock);
                            //choose lane partition to animate
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(activity.laneWidth, 
                                currentTiles.get(i)[2]);
                            params.gravity = Gravity.TOP|Gravity.LEFT;
                            if(i==0){//left lane tile
                                // The left tile takes lane 0, 1 or 2 and the right tile lane 4, 5
                                // or 6, so lane 3 stays empty between them; the two lanes are
                                // drawn independently.
                                int laneIndex = activity.random.nextInt(3);//0-2
                                params.leftMargin = activity.laneWidth*laneIndex;
                                params.topMargin  = -currentTiles.get(i)[2];
                                thisTile.laneIndex = laneIndex;
                                // The row is split in half: with 3 entries the left tile gets
                                // entry 0 and the right tile entries 1 and 2. The heights come
                                // from entry 0 for the left tile and entry 1 for the right.
                                thisTile.noteEvents = currentTiles.subList(0, currentTiles.size()/2);
                            }
                            else{//right lane tile
                                int laneIndex = activity.random.nextInt(3)+4;//4-6
                                params.leftMargin = activity.laneWidth*laneIndex;
                                params.topMargin  = -currentTiles.get(i)[2];
                                thisTile.laneIndex = laneIndex;
                                thisTile.noteEvents = currentTiles.subList(currentTiles.size()/2, currentTiles.size());
                            }
                            

                            //add to active tiles
                            synchronized(activity.pendingTiles){
                                activity.pendingTiles.add(thisTile);
                            }

                            //increase tile count
                            activity.spawnOffset+=24;

                            //add view to window
                            activity.root.addView(thisTile, params);
                            thisTile.startAnimation(tileAnim);
                        }
                    }
                    else{//generate a pair of concurrent tiles
                        // Declared outside the loop so the lane drawn for the left tile at i 0 is
                        // still there at i 1, where the right tile mirrors it four lanes over; for
                        // example, left lane 2 gives right lane 6.
                        int eventLaneIndex = 0;
                        
                        //generate set of tiles
                        for(int i = 0; i< 2; i++){

                        
                            //one tile per half of the events
                            GameTile thisTile = null;
                            TranslateAnimation thisMove = new TranslateAnimation(0, 0, 0, activity.speedMode);
                            thisMove.setDuration(activity.animDuration);
                            thisMove.setFillEnabled(true);
                            thisMove.setFillAfter(true);
							
                            ScaleAnimation scaleAnim = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f, 
                                Animation.RELATIVE_TO_SELF, 0.5f, 
                                Animation.RELATIVE_TO_SELF, 0.5f);
                            scaleAnim.setDuration(activity.animDuration);
                            scaleAnim.setFillEnabled(true);
                            scaleAnim.setFillAfter(true);

                            AnimationSet tileAnim = new AnimationSet(true);
                            tileAnim.setInterpolator(new LinearInterpolator());
                            tileAnim.setFillEnabled(true);
                            tileAnim.setFillAfter(true);
                            tileAnim.addAnimation(thisMove);
                            tileAnim.addAnimation(scaleAnim);
                            // TileDoneEndListener pins the oldest pending tile's top edge at
                            // speedMode and files it in tiles.
                            tileAnim.setAnimationListener(new TileDoneEndListener(this));

                            
                                thisTile = new GameTile(activity);
                                AnimationDrawable normalAnimation = Acclerator_FulledSYNCActivity.createTileAnimation(linkMaster);
                                
                                activity.setTileDrawable(thisTile, normalAnimation);
                                normalAnimation.start();
                                //set params
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(activity.laneWidth, (int)activity.detectionRange);
                                params.gravity = Gravity.TOP|Gravity.LEFT;
                                if(i==0){//left lane tile
                                    eventLaneIndex = activity.random.nextInt(3);//0-2
                                    params.leftMargin = activity.laneWidth*eventLaneIndex;
                                    params.topMargin  = 0;
                                    thisTile.noteEvents = currentTiles.subList(0, currentTiles.size()/2);
                                    // The left tile gets maxHits 1 and the right tile maxHits 0.
                                    thisTile.maxHits = 1;
                                }
                                else{//right lane tile
                                    params.leftMargin = ((eventLaneIndex+4))*activity.laneWidth;//4-6
                                    params.topMargin  = 0;
                                    thisTile.noteEvents = currentTiles.subList(currentTiles.size()/2, currentTiles.size());
                                    thisTile.maxHits = 0;
                                }
                                

                                //add to active tiles
                                synchronized(activity.pendingTiles){
                                    activity.pendingTiles.add(thisTile);
                                }

                                //increase tile count
                                activity.spawnOffset+=4;

                                //add view to window
                                activity.root.addView(thisTile, params);
                                thisTile.startAnimation(tileAnim);

                        }
                    }

                 }
            }
            else{//higher speed so just release the tiles
                //sort the events into corresponding tiles
                if(activity.tileLanes.get(eventRow)!=null){
                    
                    //one regular tile for this event
                    GameTile thisTile = null;
                
                    // At 130 bpm or more, a row with several entries becomes one regular tile
                    // instead of a pair.
                    TranslateAnimation thisMove = new TranslateAnimation(0, 0, 0, activity.speedMode);
                    thisMove.setDuration(activity.animDuration);
                    thisMove.setFillEnabled(true);
                    thisMove.setFillAfter(true);

                    ScaleAnimation scaleAnim = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f, 
                        Animation.RELATIVE_TO_SELF, 0.5f, 
                        Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnim.setDuration(activity.animDuration);
                    scaleAnim.setFillEnabled(true);
                    scaleAnim.setFillAfter(true);

                    AnimationSet tileAnim = new AnimationSet(true);
                    tileAnim.setInterpolator(new LinearInterpolator());
                    tileAnim.setFillEnabled(true);
                    tileAnim.setFillAfter(true);
                    tileAnim.addAnimation(thisMove);
                    tileAnim.addAnimation(scaleAnim);
                    // TileReleaseEndListener pins the oldest pending tile's top edge at speedMode
                    // and moves it into tiles.
                    tileAnim.setAnimationListener(new TileReleaseEndListener(this));
                    
                    
                    thisTile = new GameTile(activity);
                    AnimationDrawable normalAnimation = Acclerator_FulledSYNCActivity.createTileAnimation(activity.random.nextInt(5));
                    activity.setTileDrawable(thisTile, normalAnimation);
                    normalAnimation.start();
                    //set params
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(activity.laneWidth, (int)activity.detectionRange);
                    params.gravity = Gravity.TOP|Gravity.LEFT;
                    // nextInt(6) yields lanes 0 to 5, so this tile never lands in lane 6.
                    int laneIndex = activity.random.nextInt(6);//generate any random lane index
                    
                    params.leftMargin = laneIndex*activity.laneWidth;
                    params.topMargin  = 0;
                    // This single tile carries every entry of the row rather than half of them.
                    thisTile.noteEvents = currentTiles;
                    thisTile.maxHits = 1;
                
                    synchronized(activity.pendingTiles){
                        activity.pendingTiles.add(thisTile);
                    }
                    
                    //increase tile count
                    activity.spawnOffset+=4;
                
                    //add view to window
                    activity.root.addView(thisTile, params);
                    thisTile.startAnimation(tileAnim);
                    
                   
                }
            }
        } 
        
        
    }
}
