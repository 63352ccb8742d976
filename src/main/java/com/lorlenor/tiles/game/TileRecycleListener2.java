/*
 * Lands the single fast-tempo chord tile: once per listener it pins the head of pausedObjects at
 * levelIndex through its layout, moves it into leftTiles whatever its hit fields and unqueues it.
 */
package com.lorlenor.tiles.game;

import android.view.animation.Animation;
import android.widget.FrameLayout;

final class TileRecycleListener2 implements Animation.AnimationListener 
{
			private TileSpawnHandler2 spawner;
			private boolean finished;
			
			TileRecycleListener2(TileSpawnHandler2 spawner)
			{
				this.spawner = spawner;
				this.finished = false;
			}
			
			public final void onAnimationEnd(Animation animation)
			{
				if(!finished)
				{
					finished = true;
					if(spawner.activity.pausedObjects.size() > 0) {
						// The head tile is used, not the animated view, so drops must finish in
						// queue order.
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

			public final void onAnimationRepeat(Animation animation){}

			public final void onAnimationStart(Animation animation){}
			
			
		};
