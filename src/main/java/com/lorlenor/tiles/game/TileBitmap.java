/*
 * Mutable wrapper around one tile Bitmap, filled by TileSplitter and kept in
 * GameConfig.tileBitmaps.
 */
package com.lorlenor.tiles.game;

import android.graphics.Bitmap;

public final class TileBitmap {
  public Bitmap bitmap = null;
}
