/*
 * Cuts a horizontal sprite strip into ten equal-width, full-height frames, scales each with
 * ShowTimeActivity.scaleBitmap, and replaces the shared GameConfig.tileBitmaps list with them in
 * left-to-right order.
 */
package com.lorlenor.tiles.game;

import android.graphics.Bitmap;

import java.util.ArrayList;

public final class TileSplitter {
  
  public static void splitIntoTiles(Bitmap sprite, int  x, int y, int  maxHeight, int  maxWidth) {
    GameConfig.tileBitmaps = new ArrayList(10);

    int width = sprite.getWidth();
    int height = sprite.getHeight();

    // Equals width / 10 in integer division: a 1005-pixel strip gives 100-pixel tiles and the last
    // 5 pixels are dropped; a strip narrower than 10 pixels gives width 0, which createBitmap
    // rejects.
    int singleWidth = 10 * width / (10 * 10);

    for (int r = 0; r <= 0; r++) {
      for (int c = 0; c < 10; c++) {
        TileBitmap plane = new TileBitmap();
        plane.bitmap = ShowTimeActivity.scaleBitmap(Bitmap.createBitmap(sprite, c * singleWidth, 0, singleWidth, height), maxHeight, maxWidth);
        GameConfig.tileBitmaps.add(plane);
      }
    }
  }
}
