/*
 * Spawns falling note tiles. Each message's what is a row tick, and the list of int arrays that
 * melodyMap holds for it decides how many tiles to make. Every tile gets a drop of speedSetting
 * pixels over delayMs, is queued in lockedNotes, is added to gameLayout, and gets an end listener
 * that later moves it on. The gap to the next row with notes picks a hold tile (totalBeats += 24)
 * or an animated short tile (+= 4). Rows with more than one note split on GameConfig.bpm: below
 * 130 they make two tiles, otherwise one tile carrying every note.
 */
package com.lorlenor.tiles.game;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import java.util.ArrayList;

final class TileSpawnHandler3 extends Handler {
	final TwoRowSYNCActivity activity;

	TileSpawnHandler3(TwoRowSYNCActivity activity) {
		this.activity = activity;
	}

	public final void handleMessage(Message message) {
		super.handleMessage(message);
		// melodyMap must hold a non-null list for this row, since notes.size() is read without a
		// check.
		int row = message.what;
		// Known notes at this row
		ArrayList<int[]> notes = (ArrayList<int[]>) activity.melodyMap
				.get(row);

		// ====== SINGLE NOTE ======
		if (notes.size() == 1) {
			// With exactly one note, this loop runs only for j 0.
			for (int j = 0; j < notes.size(); j++) {
				// Element 0 of a note array is its lane; getRowPosition returns the left margin in
				// [0] and the width in [1].
				int desiredLane = notes.get(j)[0];

				// Find its CURRENT row position
				int[] rowPos = activity.getRowPosition(desiredLane);
				notes.get(j);

				// The tile moves down by speedSetting pixels from its laid-out spot while
				// ScaleAnimation grows it from 10% to full size about its centre, both over
				// delayMs.
				Animation animTop = new TranslateAnimation(0.0F, 0.0F, 0, 0.0F
						+ activity.speedSetting);
				animTop.setDuration(activity.delayMs);
				animTop.setFillEnabled(true);
				animTop.setFillAfter(true);

				Animation animClang = new ScaleAnimation(0.1F, 1.0F, 0.1F,
						1.0F, 1, 0.5F, 1, 0.5F);
				animClang.setDuration(activity.delayMs);
				animClang.setFillEnabled(true);
				animClang.setFillAfter(true);

				// AnimationSet(true) makes both children use the set's LinearInterpolator, so the
				// fall runs at constant speed.
				AnimationSet animSet = new AnimationSet(true);
				animSet.setInterpolator(new LinearInterpolator());
				animSet.setFillEnabled(true);
				animSet.setFillAfter(true);
				animSet.addAnimation(animTop);
				animSet.addAnimation(animClang);
				animSet.setAnimationListener(new TileAnimationEndListener2(this));

				// Advance to the next row that has notes
				int checkRow = row;
				while (checkRow < GameConfig.lastMelodyTick) {
					checkRow++;
					if (activity.melodyMap.get(checkRow) != null) {
						break;
					}
				}

				// No tile is made for this row when the scan ends on an empty tick.
				if (activity.melodyMap.get(checkRow) != null) {
					GameTile tile = new GameTile(activity);
					activity.getRowPosition(((int[]) ((ArrayList) activity.melodyMap
							.get(checkRow)).get(0))[0]);

					FrameLayout.LayoutParams tileParams;
					// A gap wider than resolution ticks makes a hold tile; with resolution 24,
					// rows 100 and 130 (gap 30) give a hold tile and rows 100 and 112 a short one.
					if (checkRow - row > GameConfig.resolution) {
						// Long drop-style note
						activity.setViewBackground(tile,
								MyiApplication.longDropBlock);
						tileParams = new FrameLayout.LayoutParams(
								rowPos[1], notes.get(j)[2]);
						activity.totalBeats += 24;
						tileParams.gravity = 51;
						tileParams.leftMargin = rowPos[0];
						tileParams.topMargin = -notes.get(j)[2];
						tile.laneIndex = rowPos[0];
						// holdCount 1 tells the end listener to subtract the tile's height from
						// its landing margin.
						tile.holdCount = 1;
						notes.get(j);
					} else {
						// Regular row-style note
						AnimationDrawable rowAnim;
						// A width equal to laneWidth picks the regular row animation and any other
						// width the alternate one; nextInt(5) chooses variant 0 to 4.
						if (rowPos[1] == activity.laneWidth) {
							rowAnim = TwoRowSYNCActivity.createRowAnim(activity.random.nextInt(5));
						} else {
							rowAnim = TwoRowSYNCActivity.createAltRowAnim(activity.random.nextInt(5));
						}
						activity.setViewBackground(tile, rowAnim);
						rowAnim.start();

						// Short tiles are rowStep pixels tall and start at the top edge.
						tileParams = new FrameLayout.LayoutParams(rowPos[1],
								(int) activity.rowStep);
						activity.totalBeats += 4;
						tileParams.gravity = 51;
						tileParams.leftMargin = rowPos[0];
						tileParams.topMargin = 0;
					}

					// subList is a view of the row's list in melodyMap, so the tile refers to
					// those same note arrays.
					tile.noteEvents = notes.subList(j, j + 1);
					// The tile is queued before its animation starts, because the end listener
					// takes its tile from the head of lockedNotes.
					synchronized (activity.lockedNotes) {
						activity.lockedNotes.add(tile);
					}

					activity.gameLayout.addView(tile, tileParams);
					tile.startAnimation(animSet);
				}
			}

			// ====== MULTIPLE NOTES ======
		} else {
			// Two-note fall
			if (notes.size() > 1 && GameConfig.bpm < 130.0F) {
				// nextInt(5) + 5 yields variant 5 to 9, shared by both short tiles of the pair.
				int animVariant = activity.random.nextInt(5) + 5;
				// Advance to the next row that has notes
				int nextRow = row;
				// This is the same forward scan as in the single-note path.
				while (nextRow < GameConfig.lastMelodyTick) {
					nextRow++;
					if (activity.melodyMap.get(nextRow) != null) {
						break;
					}
				}

				if (activity.melodyMap.get(nextRow) != null) {
					// The threshold is twice resolution here, so a two-note row needs a wider gap
					// than a single note to become hold tiles.
					if (nextRow - row > GameConfig.resolution * 2.0F) {
						// ===== Long two-note drop =====
						for (int j = 0; j < 2; j++) {
							notes.get(j);
							activity.getRowPosition(notes.get(j)[0]);

							Animation longAnimTop = new TranslateAnimation(
									0.0F, 0.0F, 0,
									0.0F + activity.speedSetting
							);
							longAnimTop.setDuration(activity.delayMs);
							longAnimTop.setFillEnabled(true);
							longAnimTop.setFillAfter(true);

							Animation longAnimClang = new ScaleAnimation(
									0.1F, 1.0F, 0.1F, 1.0F,
									1, 0.5F, 1, 0.5F
							);
							longAnimClang.setDuration(activity.delayMs);
							longAnimClang.setFillEnabled(true);
							longAnimClang.setFillAfter(true);

							AnimationSet longSet = new AnimationSet(true);
							longSet.setInterpolator(new LinearInterpolator());
							longSet.setFillEnabled(true);
							longSet.setFillAfter(true);
							longSet.addAnimation(longAnimTop);
							longSet.addAnimation(longAnimClang);
							longSet.setAnimationListener(new TileAnimationEndQuietListener(this));

							GameTile bigTile = new GameTile(activity);
							bigTile.holdCount = 1;
							activity.setViewBackground(bigTile, MyiApplication.longDropBlock);

							// Both hold tiles are one lane wide, and their heights come from
							// element 2 of notes 0 and 1.
							FrameLayout.LayoutParams bigParams = new FrameLayout.LayoutParams(
									activity.laneWidth,
									notes.get(j)[2]
							);
							bigParams.gravity = 51;

							if (j == 0) {
								// The first tile takes lane 0 to 2 and the second, drawn on its
								// own, lane 4 to 6, so the two never share a lane.
								int lane = activity.random.nextInt(3);
								bigParams.leftMargin = activity.laneWidth * lane;
								bigParams.topMargin = -notes.get(j)[2];
								bigTile.laneIndex = lane;
								// With an odd count the second half gets the extra note: for 3
								// notes the split is subList(0, 1) and subList(1, 3).
								bigTile.noteEvents = notes.subList(0, notes.size() / 2);
							} else {
								int lane = activity.random.nextInt(3) + 4;
								bigParams.leftMargin = activity.laneWidth * lane;
								bigParams.topMargin = -notes.get(j)[2];
								bigTile.laneIndex = lane;
								bigTile.noteEvents = notes.subList(notes.size() / 2, notes.size());
							}

							synchronized (activity.lockedNotes) {
								activity.lockedNotes.add(bigTile);
							}
							activity.totalBeats += 24;
							activity.gameLayout.addView(bigTile, bigParams);
							bigTile.startAnimation(longSet);
						}
					} else {
						// ===== Two-note normal drop =====
						int firstLane = 0;
						for (int j = 0; j < 2; j++) {
							notes.get(j);
							notes.get(j);

							Animation shortTop = new TranslateAnimation(
									0.0F, 0.0F, 0,
									0.0F + activity.speedSetting
							);
							shortTop.setDuration(activity.delayMs);
							shortTop.setFillEnabled(true);
							shortTop.setFillAfter(true);

							Animation shortScale = new ScaleAnimation(
									0.1F, 1.0F, 0.1F, 1.0F,
									1, 0.5F, 1, 0.5F
							);
							shortScale.setDuration(activity.delayMs);
							shortScale.setFillEnabled(true);
							shortScale.setFillAfter(true);

							AnimationSet shortSet = new AnimationSet(true);
							shortSet.setInterpolator(new LinearInterpolator());
							shortSet.setFillEnabled(true);
							shortSet.setFillAfter(true);
							shortSet.addAnimation(shortTop);
							shortSet.addAnimation(shortScale);
							shortSet.setAnimationListener(new TileSlideEndListener(this));

							GameTile shortTile = new GameTile(activity);
							AnimationDrawable shortAnim = TwoRowSYNCActivity.createRowAnim(animVariant);
							activity.setViewBackground(shortTile, shortAnim);
							shortAnim.start();

							FrameLayout.LayoutParams shortParams = new FrameLayout.LayoutParams(
									activity.laneWidth, (int) activity.rowStep);
							shortParams.gravity = 51;

							if (j == 0) {
								firstLane = activity.random.nextInt(3);
								shortParams.leftMargin = activity.laneWidth * firstLane;
								shortParams.topMargin = 0;
								shortTile.noteEvents = notes.subList(0, notes.size() / 2);
								shortTile.maxHits = 1;
							} else {
								// Second tile mirrors the first one, four lanes over
								shortParams.leftMargin = (firstLane + 4) * activity.laneWidth;
								shortParams.topMargin = 0;
								shortTile.noteEvents = notes.subList(notes.size() / 2, notes.size());
								shortTile.maxHits = 0;
							}

							synchronized (activity.lockedNotes) {
								activity.lockedNotes.add(shortTile);
							}
							activity.totalBeats += 4;
							activity.gameLayout.addView(shortTile, shortParams);
							shortTile.startAnimation(shortSet);
						}
					}
				}
				// One tile carrying all notes of the row
			} else if (notes.size() > 1 && GameConfig.bpm >= 130.0F
					&& activity.melodyMap.get(row) != null) {
				// Position and width come from the first note only, even though every note of the
				// row goes on this one tile.
				int[] firstTile = activity.getRowPosition(notes.get(0)[0]);

				Animation topAnim = new TranslateAnimation(0.0F, 0.0F, 0,
						0.0F + activity.speedSetting);
				topAnim.setDuration(activity.delayMs);
				topAnim.setFillEnabled(true);
				topAnim.setFillAfter(true);

				Animation clangAnim = new ScaleAnimation(0.1F, 1.0F, 0.1F, 1.0F, 1, 0.5F, 1,
						0.5F);
				clangAnim.setDuration(activity.delayMs);
				clangAnim.setFillEnabled(true);
				clangAnim.setFillAfter(true);

				AnimationSet tapSet = new AnimationSet(true);
				tapSet.setInterpolator(new LinearInterpolator());
				tapSet.setFillEnabled(true);
				tapSet.setFillAfter(true);
				tapSet.addAnimation(topAnim);
				tapSet.addAnimation(clangAnim);
				// This drop ends in AnimEndRecycler rather than one of the listeners that move
				// tiles into fallingNotes.
				tapSet.setAnimationListener(new AnimEndRecycler(this));

				GameTile tapTile = new GameTile(activity);
				AnimationDrawable tapAnimBg;

				if (firstTile[1] == activity.laneWidth) {
					tapAnimBg = TwoRowSYNCActivity.createRowAnim(activity.random.nextInt(5));
				} else {
					tapAnimBg = TwoRowSYNCActivity.createAltRowAnim(activity.random.nextInt(5));
				}

				activity.setViewBackground(tapTile, tapAnimBg);
				tapAnimBg.start();

				FrameLayout.LayoutParams tapParams = new FrameLayout.LayoutParams(
						firstTile[1], (int) activity.rowStep);
				tapParams.gravity = 51;

				activity.random.nextInt(6);
				tapParams.leftMargin = firstTile[0];
				tapParams.topMargin = 0;
				// The tile holds the row's whole list itself, not a subList.
				tapTile.noteEvents = notes;
				tapTile.maxHits = 1;

				synchronized (activity.lockedNotes) {
					activity.lockedNotes.add(tapTile);
				}

				activity.totalBeats += 4;
				activity.gameLayout.addView(tapTile, tapParams);
				tapTile.startAnimation(tapSet);
			}
		}
	}

}
