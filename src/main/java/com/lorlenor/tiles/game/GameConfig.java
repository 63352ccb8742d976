package com.lorlenor.tiles.game;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static holder of the loaded song: the MIDI loaders (ActivityListview, Activity_browser) write it,
 * the game, preview and waterfall screens read it.
 */
public class GameConfig {
  // tick -> notes {key, velocity, length in ticks}; melody is the third track, backMelody the rest
  public static HashMap<Integer, ArrayList<int[]>> melody = new HashMap<Integer, ArrayList<int[]>>();
  public static HashMap<Integer, ArrayList<int[]>> backMelody = new HashMap<Integer, ArrayList<int[]>>();
  // key -> {start tick, index in its tick's list} of notes still waiting for their note-off
  public static HashMap<Integer, ArrayList<int[]>> pendingNotes = new HashMap<Integer, ArrayList<int[]>>();
  public static int noteIndex;
  public static int velocity;
  public static int tickOffset;
  public static int minNoteNumber = 200; // lowest and highest key of the song
  public static int maxNoteNumber;
  public static int lastMelodyTick;
  public static int lastBackMelodyTick;
  public static int minFrontStart = Integer.MAX_VALUE; // first tick of the melody and of the rest
  public static int minBackStart = Integer.MAX_VALUE;
  public static int totalNotes; // last tick of the part that ends last
  public static int progressTrack; // 1 when the melody ends last, 2 when the rest does
  public static int resolution; // ticks per quarter note
  public static int speedMode; // game screen and speed: 0, 1 or 2
  public static float bpm; // fastest tempo of the song
  public static long noteTickNanos; // nanoseconds per tick of the music clock
  public static long speedTickNanos; // nanoseconds per pixel of the tile clock
  public static long initialScaledTickDuration;
  public static HashMap<Integer, Integer> noteSwitchMap = new HashMap<Integer, Integer>();
  public static HashMap<Integer, Long> noteSpeeds = new HashMap<Integer, Long>();
  public static boolean canAccelerate;
  public static int accelerationStep;
  public static Integer[] leftHandTones = new Integer[36]; // black keys
  public static Integer[] rightHandTones = new Integer[52]; // white keys
  public static ArrayList<Integer> usedLeftTones = new ArrayList<Integer>();
  public static ArrayList<Integer> usedRightTones = new ArrayList<Integer>();
  public static ArrayList tileBitmaps = new ArrayList(); // the ten score digits
  public static boolean hideTiles;
  public static boolean lockTicks;
  public static String[] noteNames = MainActivity.noteNames;
  public static String filesDirPath;
  public static InputStream midiInputStream;
  public static ArrayList itemList;
  public static int loadCounter;

  static {
    int black = 0;
    int white = 0;
    for (int key = 21; key <= 108; key++) {
      if (noteNames[key % 12].endsWith("#"))
        leftHandTones[black++] = key;
      else
        rightHandTones[white++] = key;
    }
  }

  public static String encode(String text) {
    return MyiApplication.xorTransform(text, 1);
  }
}
