/*
 * Removes one tile from the game layout, then destroys its drawing cache.
 */
package com.lorlenor.tiles.game;

final class RemoveTileRunnable3 implements Runnable
{
  private AccleratorSYNCActivity activity;
  private GameTile tile;

  RemoveTileRunnable3(AccleratorSYNCActivity paramAccleratorSYNCActivity, GameTile paramGameTile)
  {
    this.activity = paramAccleratorSYNCActivity;
    this.tile = paramGameTile;
  }

  public final void run()
  {
    // The view is detached first, so the cache is destroyed on a view no longer in the layout.
    this.activity.gameLayout.removeView(this.tile);
    this.tile.destroyDrawingCache();
  }
}
