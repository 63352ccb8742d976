/*
 * Shows the lives left in the speed text, then removes a tile from the game layout and destroys
 * its drawing cache.
 */
package com.lorlenor.tiles.game;

final class ScoreRemoveRunnable implements Runnable
{
  private AccleratorSYNCActivity activity;
  private GameTile tile;

  ScoreRemoveRunnable(AccleratorSYNCActivity paramAccleratorSYNCActivity, GameTile paramGameTile)
  {
    this.activity = paramAccleratorSYNCActivity;
    this.tile = paramGameTile;
  }

  public final void run()
  {
    this.activity.speedText.setText(String.valueOf(this.activity.livesLeft));
    this.activity.gameLayout.removeView(this.tile);
    this.tile.destroyDrawingCache();
  }
}
