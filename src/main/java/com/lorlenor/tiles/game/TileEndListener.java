/*
 * Lands a tile of the plain chord pair: the first end callback moves the head of pausedObjects to
 * levelIndex through its layout so it stays put after clearAnimation, adds it to leftTiles and
 * unqueues it.
 */
package com.lorlenor.tiles.game;

import android.view.animation.Animation;
import android.widget.FrameLayout;

final class TileEndListener implements Animation.AnimationListener {
			private TileSpawnHandler2 spawner;
			private boolean finished;
			
			TileEndListener(TileSpawnHandler2 spawner)
			{
				this.spawner = spawner;
				this.finished = false;
			}
			@Override
			public final void onAnimationEnd(Animation animation)
			{
				if(!finished)
				{
					finished = true;
					// An empty queue makes the callback do nothing, while finished is already set.
					if(spawner.activity.pausedObjects.size() > 0) {
						GameTile tile = (GameTile)spawner.activity.pausedObjects.get(0);
						tile.clearAnimation();
						FrameLayout.LayoutParams wrap = (FrameLayout.LayoutParams)tile.getLayoutParams();
						wrap.topMargin = spawner.activity.levelIndex;
						tile.setLayoutParams(wrap);
						synchronized (spawner.activity.leftTiles) {  
							spawner.activity.leftTiles.add(tile);
						} 
						
						synchronized (spawner.activity.pausedObjects) {
							spawner.activity.pausedObjects.remove(tile);
						}
					}
				}
			}

			@Override
			public final void onAnimationRepeat(Animation animation){}

			@Override
			public final void onAnimationStart(Animation animation){}
			
			
		};
