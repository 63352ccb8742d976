package com.lorlenor.tiles.game;

import java.util.ArrayList;

public final class SongListHolder {
  int count;
  ArrayList items;
}
