/*
 * A non-clickable ImageView that carries one tile's play state in package fields: hit and hold
 * counts, hits left out of ten, note events, lane, row and score.
 */
package com.lorlenor.tiles.game;

import android.app.Activity;
import android.widget.ImageView;

import java.util.List;

public final class GameTile extends ImageView
{
  int hitCount = 0;
  int holdCount = 0;
  int hitsLeft = 10;
  List<int[]> noteEvents;
  int maxHits = 10;
  boolean missed = false;
  int laneIndex;
  boolean pressed = false;
  int rowIndex;
  int lastHitIndex = -1;
  public int score = 0;

  public GameTile(Activity activity)
  {
    super(activity);
    int size = ShowTimeActivity.tileSize;
    setClickable(false);
  }
}
