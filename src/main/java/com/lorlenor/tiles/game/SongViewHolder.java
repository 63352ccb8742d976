/*
 * Plain holder of one song row's views, with public fields the caller assigns; all start null, and
 * the constructor takes an ActivityListview without storing it.
 */
package com.lorlenor.tiles.game;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class SongViewHolder {
  public TextView titleView;
  public TextView artistView;
  public TextView scoreView;
  public TextView timeView;
  public ImageView coverImage;
  public ImageButton infoButton;
  public ImageButton lockButton;
  public ImageButton playButton;
  public ImageButton waterfallButton;
  public ImageButton sheetButton;
  public LinearLayout itemLayout;

  public SongViewHolder(ActivityListview listview) {
  }
}
