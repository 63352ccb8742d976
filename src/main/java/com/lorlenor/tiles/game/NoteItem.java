/*
 * Plain data holder pairing an int count with a raw ArrayList.
 */
package com.lorlenor.tiles.game;

import java.util.ArrayList;

public final class NoteItem {
  int count;
  ArrayList items;
}
