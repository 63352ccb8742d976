/*
 * Lands a single-note tile: the first end callback pins the head of pausedObjects through its
 * layout, files it into leftTiles or rightTiles by hitsLeft and unqueues it.
 */
package com.lorlenor.tiles.game;

import android.view.animation.Animation;
import android.widget.FrameLayout;

final class RowTileEndListener implements Animation.AnimationListener 
{
			private TileSpawnHandler2 spawner;
			private boolean finished;
			
			RowTileEndListener(TileSpawnHandler2 spawner)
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
						// Uses the queue head, not the animated view, so drops must end in queue
						// order.
						final GameTile tile = (GameTile)spawner.activity.pausedObjects.get(0);
						tile.clearAnimation();
						FrameLayout.LayoutParams wrap = (FrameLayout.LayoutParams)tile.getLayoutParams();
						// clearAnimation drops the fill-after offset, so the margin keeps the
						// landed spot; a hold tile 300 high with levelIndex 800 gets top 500, its
						// bottom at 800.
						if(tile.holdCount == 0)
						{
							wrap.topMargin = spawner.activity.levelIndex;
						}
						else
						{
							wrap.topMargin = spawner.activity.levelIndex - tile.getHeight();
						}
						tile.setLayoutParams(wrap);
						boolean flag1=tile.hitsLeft==10,
								flag2=tile.hitsLeft==0 ;
						boolean flag3= tile.hitsLeft==1;
						// hitsLeft 10 goes left, 0 or 1 goes right; other values join neither list
						// but still leave the queue.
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
