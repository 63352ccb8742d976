/*
 * Turns one melody tick, given as msg.what, into falling tiles: the note count, the tempo and the
 * gap to the next note pick the tile shape, each GameTile is placed in a column, queued in
 * pausedObjects and dropped, and the drop's end listener moves it from that queue into leftTiles
 * or rightTiles. maxScore rises by 4 for each tap tile and 24 for each swipe or hold tile.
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

final class TileSpawnHandler2 extends Handler {
	final SYNCActivity activity;

	TileSpawnHandler2(SYNCActivity activity)
	{
		this.activity = activity;
	}
	
	/**
	 * melodyNotes.get(msg.what) must be non-null, as its size is read before any check. In each
	 * note int array, element 0 picks the lane via findLaneIndex and element 2 sets hold-tile
	 * height and starting offset.
	 */
	public final void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		int pos =msg.what;
		ArrayList<int[]> notes = (ArrayList<int[]>)(activity.melodyNotes.get(pos));
		if(notes.size()==1)
		{
			for (int i = 0; i < notes.size(); i++)
			{
				int sign = notes.get(i)[0];
				int column = activity.findLaneIndex(sign);
				// Every drop falls levelIndex pixels while growing from 10% to full size about the
				// tile centre, both over fallDuration at a linear pace; fill-after keeps it drawn
				// at the landed spot until the end listener moves its layout there.
				Animation translate = new TranslateAnimation(0, 0, 0,
						activity.levelIndex);
				translate.setDuration(activity.fallDuration);
				translate.setFillEnabled(true);
				translate.setFillAfter(true);
				ScaleAnimation scaleAni = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f,
						ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
						ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
				scaleAni.setDuration(activity.fallDuration);
				scaleAni.setFillEnabled(true);
				scaleAni.setFillAfter(true);
				AnimationSet drop = new AnimationSet(true);
				drop.setInterpolator(new LinearInterpolator());
				drop.setFillEnabled(true);
				drop.setFillAfter(true);
				drop.addAnimation(translate);
				drop.addAnimation(scaleAni);
				drop.setAnimationListener(new RowTileEndListener(this));
				// find the next position that has notes
				int nextStart=pos;
				// Stops at the first later tick with notes or at lastMelodyTick; notes at 100 and
				// 580 give nextStart 580. At or past lastMelodyTick the loop never runs, nextStart
				// stays pos and the gap is 0.
				while(nextStart<GameConfig.lastMelodyTick){
					if(activity.melodyNotes.get(++nextStart)!=null)
						break;
				}
				// If no later tick has notes, this tick spawns nothing.
				if(activity.melodyNotes.get(nextStart)!=null)
				{
					int nextNoteSign = ((ArrayList<int[]>) activity.melodyNotes.get(nextStart)).get(0)[0];
					int nextNoteColumn = activity.findLaneIndex(nextNoteSign);
					GameTile tile = new GameTile(activity);
					FrameLayout.LayoutParams wrap = null;
					// With resolution 480, a gap of 600 and the next note in a lane further right
					// give a swipe tile with frame 11 and hitsLeft 0, which RowTileEndListener
					// files into rightTiles; only this shape raises spareCounter.
					if (nextStart - pos > GameConfig.resolution&&nextNoteColumn>column) {
						AnimationDrawable dropFrame = SYNCActivity
								.createAnimation(11);
						activity.setBackgroundCompat(tile, dropFrame);
						dropFrame.start();
						wrap = new FrameLayout.LayoutParams(
								activity.columnWidth, (int) activity.unitSize);
						activity.maxScore += 24;
						wrap.gravity = Gravity.TOP | Gravity.LEFT;
						wrap.leftMargin = activity.columnWidth * (column);
						wrap.topMargin = 0;
						tile.hitsLeft =0;
						activity.spareCounter++;
					} else if (nextStart - pos > GameConfig.resolution&&nextNoteColumn<column) {
						// A next note further left gives frame 10 and hitsLeft 1, also bound for
						// rightTiles.
						AnimationDrawable dropFrame = SYNCActivity
								.createAnimation(10);
						activity.setBackgroundCompat(tile, dropFrame);
						dropFrame.start();
						wrap = new FrameLayout.LayoutParams(
								activity.columnWidth, (int) activity.unitSize);
						activity.maxScore += 24;
						wrap.gravity = Gravity.TOP | Gravity.LEFT;
						wrap.leftMargin = activity.columnWidth * (column);
						wrap.topMargin = 0;
						tile.hitsLeft =1;
					} else if (nextStart-pos > GameConfig.resolution*2) {
						
						// Reached only when the next note shares this lane, since a gap over twice
						// the resolution also exceeds it and a different lane is caught above;
						// e.g. gap 1000 with resolution 480. Height is element 2 times
						// noteTickNanos over speedTickNanos, the tile starts element 2 pixels
						// above the top, and holdCount 1 makes the end listener set its bottom at
						// levelIndex.
						activity.setBackgroundCompat(tile, MyiApplication.longDropBlock);
						wrap = new FrameLayout.LayoutParams(
								activity.columnWidth,
								(int) (notes.get(i)[2] * GameConfig.noteTickNanos
										/ GameConfig.speedTickNanos));
						activity.maxScore += 24;
						wrap.gravity = Gravity.LEFT | Gravity.TOP;
						wrap.leftMargin = activity.columnWidth * (column);
						wrap.topMargin = -notes.get(i)[2];
						tile.laneIndex = column;
						tile.holdCount = 1;
					} else {
						// Shorter gaps give a unit-size tap tile with a random frame from 0 to 4.
						AnimationDrawable frameAnimation = SYNCActivity
								.createAnimation(activity.random.nextInt(5));
						activity.setBackgroundCompat(tile, frameAnimation);
						frameAnimation.start();
						wrap = new FrameLayout.LayoutParams(
								activity.columnWidth, (int) activity.unitSize);
						activity.maxScore += 4;
						wrap.gravity = Gravity.TOP | Gravity.LEFT;
						wrap.leftMargin = activity.columnWidth * (column);
						wrap.topMargin = 0;
					}
					tile.noteEvents = notes.subList(i, i+1);
					
					// Queued before the drop starts, because the end listener takes the head of
					// pausedObjects.
					synchronized (activity.pausedObjects) {
						activity.pausedObjects.add(tile);
					}
					activity.gameLayout.addView(tile, wrap);
					tile.startAnimation(drop);
				}
			}
		}
		else if(notes.size()>1&&GameConfig.bpm<130)
		{
			// For chords under 130 bpm, t picks one frame (5 to 9) shared by both tiles of a plain
			// pair, and r picks swipe (0) or hold (1) tiles for a long gap.
			int t=activity.random.nextInt(5)+5;
			int r=activity.random.nextInt(2);
			int nextStart=pos;
			while(nextStart<GameConfig.lastMelodyTick){
				if(activity.melodyNotes.get(++nextStart)!=null)
					break;
			}
			if(activity.melodyNotes.get(nextStart)!=null)
			{
				// Long gaps spawn a left tile in lanes 0 to 2 and a right tile in lanes 4 to 6,
				// each with its own random lane; the left gets notes 0 to size/2 and the right the
				// rest, so 3 notes split 1 and 2.
				if(nextStart-pos>GameConfig.resolution*2)
				{
					for (int i = 0; i < 2; i++)
					{
						Animation translate = new TranslateAnimation(0, 0, 0,
								activity.levelIndex);
						translate.setDuration(activity.fallDuration);
						translate.setFillEnabled(true);
						translate.setFillAfter(true);
						ScaleAnimation scaleAni = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f,
								ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
								ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
						scaleAni.setDuration(activity.fallDuration);
						scaleAni.setFillEnabled(true);
						scaleAni.setFillAfter(true);
						AnimationSet drop = new AnimationSet(true);
						drop.setInterpolator(new LinearInterpolator());
						drop.setFillEnabled(true);
						drop.setFillAfter(true);
						drop.addAnimation(translate);
						drop.addAnimation(scaleAni);
						drop.setAnimationListener(new SecondRowTileEndListener(this));
						GameTile tile = new GameTile(activity);
						// Each starts as a hold tile sized from notes.get(i)[2]; size is above 1
						// here, so both indexes exist.
						tile.holdCount = 1;
						activity.setBackgroundCompat(tile, MyiApplication.longDropBlock);
						FrameLayout.LayoutParams wrap= new FrameLayout.LayoutParams(
								activity.columnWidth,
								(int) (notes.get(i)[2] * GameConfig.noteTickNanos
										/ GameConfig.speedTickNanos));
						wrap.gravity = Gravity.LEFT | Gravity.TOP;
						
						if(i==0){
							switch(r)
							{
							// The swipe case swaps in a unit-size layout but keeps holdCount 1, so
							// SecondRowTileEndListener still sets its top to levelIndex minus its
							// height.
							case 0:{
								int c=activity.random.nextInt(3);
								
								AnimationDrawable dropFrame = SYNCActivity
										.createAnimation(11);
								activity.setBackgroundCompat(tile, dropFrame);
								dropFrame.start();
								wrap = new FrameLayout.LayoutParams(
										activity.columnWidth, (int) activity.unitSize);
								activity.maxScore += 24;
								wrap.gravity = Gravity.TOP | Gravity.LEFT;
								wrap.leftMargin = activity.columnWidth * (c);
								wrap.topMargin = 0;
								tile.hitsLeft =0;
								tile.noteEvents = notes.subList(0, notes.size()/2);
								}break;	
							case 1:{
								int c=activity.random.nextInt(3);
								wrap.leftMargin = activity.columnWidth * (c);
								wrap.topMargin = -notes.get(i)[2];
								tile.laneIndex = c;
								tile.noteEvents = notes.subList(0, notes.size()/2);
								}break;	
								}
							
						}
						else{
							switch(r)
							{
							case 0:{
								// Right-hand swipes use frame 10 and hitsLeft 1, mirroring frame
								// 11 and hitsLeft 0 on the left, so both reach rightTiles.
								int c=activity.random.nextInt(3)+4;
								
								AnimationDrawable dropFrame = SYNCActivity
										.createAnimation(10);
								activity.setBackgroundCompat(tile, dropFrame);
								dropFrame.start();
								wrap = new FrameLayout.LayoutParams(
										activity.columnWidth, (int) activity.unitSize);
								activity.maxScore += 24;
								wrap.gravity = Gravity.TOP | Gravity.LEFT;
								wrap.leftMargin = activity.columnWidth * (c);
								wrap.topMargin = 0;
								tile.noteEvents = notes.subList(notes.size()/2, notes.size());
								tile.hitsLeft =1;
								}break;	
							case 1:{
								int c=activity.random.nextInt(3)+4;
								wrap.leftMargin = activity.columnWidth * (c);
								wrap.topMargin = -notes.get(i)[2];
								tile.laneIndex = c;
								tile.noteEvents = notes.subList(notes.size()/2, notes.size());
								}break;	
								}
						}
						synchronized (activity.pausedObjects) {
							activity.pausedObjects.add(tile);
						}
						// Hold tiles get their 24 here, as their case adds nothing; swipe tiles
						// added theirs in the switch.
						if (r == 1)
							activity.maxScore += 24;
						activity.gameLayout.addView(tile, wrap);
						tile.startAnimation(drop);
					}
					return;
				}
				// c is shared by the loop, so the second tile takes the first tile's lane plus 4;
				// c of 1 gives columns 1 and 5.
				int c=0;
				for (int i = 0; i < 2; i++)
				{
					Animation translate = new TranslateAnimation(0, 0, 0,
							activity.levelIndex);
					translate.setDuration(activity.fallDuration);
					translate.setFillEnabled(true);
					translate.setFillAfter(true);
					ScaleAnimation scaleAni = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f,
							ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
							ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
					scaleAni.setDuration(activity.fallDuration);
					scaleAni.setFillEnabled(true);
					scaleAni.setFillAfter(true);
					AnimationSet drop = new AnimationSet(true);
					drop.setInterpolator(new LinearInterpolator());
					drop.setFillEnabled(true);
					drop.setFillAfter(true);
					drop.addAnimation(translate);
					drop.addAnimation(scaleAni);
					drop.setAnimationListener(new TileEndListener(this));
					GameTile tile = new GameTile(activity);
					FrameLayout.LayoutParams wrap = new FrameLayout.LayoutParams(
							activity.columnWidth, (int) activity.unitSize);
					wrap.gravity = Gravity.LEFT | Gravity.TOP;
					if(i==0)
					{
						AnimationDrawable frameAnimation = SYNCActivity
								.createAnimation(t);
						activity.setBackgroundCompat(tile, frameAnimation);
						frameAnimation.start();
						 c = activity.random.nextInt(3);
						wrap.leftMargin = activity.columnWidth * (c);
						wrap.topMargin = 0;
						tile.noteEvents = notes.subList(0, notes.size()/2);
						// TileEndListener files both into leftTiles whatever their hit fields;
						// maxHits is 1 on the left tile and 0 on the right.
						tile.maxHits=1;
						tile.hitsLeft=10;
					}
					else
					{
						AnimationDrawable frameAnimation = SYNCActivity
								.createAnimation(t);
						activity.setBackgroundCompat(tile, frameAnimation);
						frameAnimation.start();
						wrap.leftMargin = activity.columnWidth * (c+4);
						wrap.topMargin = 0;
						
						tile.noteEvents = notes.subList(notes.size()/2, notes.size());
						tile.maxHits=0;
						tile.hitsLeft=10;
					}
					synchronized (activity.pausedObjects) {
						activity.pausedObjects.add(tile);
					}
					activity.maxScore += 4;
					activity.gameLayout.addView(tile, wrap);
					tile.startAnimation(drop);
				}
			}
		}
		else if(notes.size()>1&&GameConfig.bpm>=130){
			
			// At 130 bpm or faster a chord becomes one tap tile in a random lane 0 to 5 that holds
			// every note of the tick.
			if (activity.melodyNotes.get(pos) != null) {
				Animation translate = new TranslateAnimation(0, 0, 0,
						activity.levelIndex);
				translate.setDuration(activity.fallDuration);
				translate.setFillEnabled(true);
				translate.setFillAfter(true);
				ScaleAnimation scaleAni = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f,
						ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
						ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
				scaleAni.setDuration(activity.fallDuration);
				scaleAni.setFillEnabled(true);
				scaleAni.setFillAfter(true);
				AnimationSet drop = new AnimationSet(true);
				drop.setInterpolator(new LinearInterpolator());
				drop.setFillEnabled(true);
				drop.setFillAfter(true);
				drop.addAnimation(translate);
				drop.addAnimation(scaleAni);
				drop.setAnimationListener(new TileRecycleListener2(this));
				GameTile tile = new GameTile(activity);
				AnimationDrawable frameAnimation = SYNCActivity
						.createAnimation(activity.random.nextInt(5));
				activity.setBackgroundCompat(tile, frameAnimation);
				frameAnimation.start();
				FrameLayout.LayoutParams wrap = new FrameLayout.LayoutParams(
						activity.columnWidth, (int) activity.unitSize);
				wrap.gravity = Gravity.LEFT | Gravity.TOP;
				wrap.leftMargin = activity.columnWidth * (activity.random.nextInt(6));
				wrap.topMargin = 0;
			
				tile.noteEvents = notes;
				tile.maxHits=1;
				
				synchronized (activity.pausedObjects) {
					activity.pausedObjects.add(tile);
				}
				activity.maxScore += 4;
				activity.gameLayout.addView(tile, wrap);
				tile.startAnimation(drop);
			}
		}
	}

	
	
}
