/*
 * Lands a tile of the long-gap chord pair: the first end callback pins the head of pausedObjects,
 * sets its top to levelIndex or, with holdCount non-zero, levelIndex minus its height, then files
 * it by hitsLeft and unqueues it.
 */
package com.lorlenor.tiles.game;

import android.view.animation.Animation;
import android.widget.FrameLayout;

final class SecondRowTileEndListener implements Animation.AnimationListener 
{
			private TileSpawnHandler2 spawner;
			private boolean finished;
			
			SecondRowTileEndListener(TileSpawnHandler2 spawner)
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
						final GameTile tile = (GameTile)spawner.activity.pausedObjects.get(0);
						tile.clearAnimation();
						FrameLayout.LayoutParams wrap = (FrameLayout.LayoutParams)tile.getLayoutParams();
						if(tile.holdCount == 0)
						{
							wrap.topMargin = spawner.activity.levelIndex;
						}
						else
						{
							// Every tile given this listener has holdCount 1, so this arm applies;
							// a 100-pixel swipe tile with levelIndex 800 gets top 700.
							wrap.topMargin = spawner.activity.levelIndex - tile.getHeight();
						}
						tile.setLayoutParams(wrap);
						boolean flag1=tile.hitsLeft==10,
								flag2=tile.hitsLeft==0 ;
						boolean flag3= tile.hitsLeft==1;
						if(flag1)
						{
							synchronized (spawner.activity.leftTiles) 
							{  
								spawner.activity.leftTiles.add(tile);
							} 
						}
						else if((flag2|flag3))
						{
							synchronized (spawner.activity.rightTiles) 
							{
								spawner.activity.rightTiles.add(tile);						
							}
						}
						synchronized (spawner.activity.pausedObjects) 
						{
							spawner.activity.pausedObjects.remove(tile);
						}
					}
				}
			}

			public final void onAnimationRepeat(Animation animation){}

			public final void onAnimationStart(Animation animation){}
			
		}
