/*
 * Robolectric tests that drive ScaleActivity end to end, from the menu to the game and back to the
 * song list. Each test boots the menu through Host and clicks the speed toggle until the mode is
 * 0. It then opens the piano list or the MIDI browser and builds the game activity from the intent
 * that screen started. Taps and swipes are touch events at a tile's centre, sent to the root
 * layout's touch listener, while Host.run and Host.until advance the looper or poll until a
 * condition holds. Sounds heard through Host.listen are collected in the shared static played
 * list, and stopLoop ends the game loop thread after each test.
 */
package com.lorlenor.tiles.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Game mode 0 (ScaleActivity) as the song list (speed setting 0) and the MIDI browser start it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ScaleTest {
  /** Sounds played, as "key@volume" (melody notes play at 1.0, the accompaniment at 0.8). */
  private static final List<String> played = Collections.synchronizedList(new ArrayList<String>());
  /**
   * Set by startGame; the tests that hand the game's result back to the list use list and request
   * again.
   */
  private ActivityListview list;
  private ShadowActivity.IntentForResult request;
  private ActivityController<ScaleActivity> controller;
  /**
   * Also set directly by the browser test, so that stopLoop ends that game's loop too.
   */
  private ScaleActivity game;

  @After
  public void stopLoop() {
    // game stays null when a test fails before any game activity exists, and then there is no loop
    // to end.
    if (game != null)
      ScaleActivity.clearWaitingFirst(game, false); // the game loop thread ends, as on exit
  }

  /** Starts the app, sets the speed setting to 0 with the menu's icon and records the sounds played. */
  private static ShowTimeActivity menuAtSpeed0() {
    ShowTimeActivity menu = Host.startMenu();
    View speed = Host.withListener(menu.getWindow().getDecorView(), SpeedToggleListener.class);
    // Each click moves the speed mode on by one, so looping until it reads 0 works whatever mode
    // the app starts in.
    while (GameConfig.speedMode != 0)
      speed.performClick();
    // The toggle also writes the mode to the preferences; the -1 default would show that it was
    // never written.
    assertEquals(0, MyiApplication.prefs.getInt("change_speed_int", -1));
    Host.listen((index, volume, loop) -> {
      if (!loop)
        played.add(index + "@" + volume);
    });
    // The list is static and shared by every test, so plays left over from an earlier test or from
    // the clicks above are dropped here.
    played.clear();
    return menu;
  }

  /** Menu, piano list, the row's begin button; the game the list starts for a result. */
  private ScaleActivity startGame(int row) throws Exception {
    ShowTimeActivity menu = menuAtSpeed0();
    // The menu's piano button opens the list; the 300 ms run lets its rows lay out before a row's
    // begin button is clicked.
    Host.withListener(menu.getWindow().getDecorView(), PganqiaOpenListener.class).performClick();
    list = Host.follow(menu, ActivityListview.class);
    Host.run(300);
    list.songList.getChildAt(row).findViewById(R.id.begin).performClick();
    // With speed 0 the list asks for ScaleActivity; Robolectric only records that launch, so the
    // test builds the activity from the same intent, and setup() takes it through create, start
    // and resume.
    request = Host.startedForResult(list);
    assertEquals(ScaleActivity.class.getName(), request.intent.getComponent().getClassName());
    controller = Robolectric.buildActivity(ScaleActivity.class, request.intent).setup();
    return game = controller.get();
  }

  private static int note(GameTile tile) {
    // The first entry of noteEvents is an int array whose element 0 is the key, the same number
    // that appears in played when the tile sounds.
    return ((int[]) tile.noteEvents.get(0))[0];
  }

  private void touch(int action, GameTile tile, float dx) {
    // The point is the tile's centre, taken from its layout margins plus half of scaleTileSize and
    // shifted sideways by dx; it goes to the root layout, so the game must find the tile by its
    // position.
    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tile.getLayoutParams();
    Host.touch(shadowOf(game.rootLayout).getOnTouchListener(), game.rootLayout, action,
        lp.leftMargin + MyiApplication.scaleTileSize / 2 + dx, lp.topMargin + MyiApplication.scaleTileSize / 2);
  }

  /** Taps every tap tile and swipes every swipe tile that is on the board. */
  private void playBoard() {
    // A touched tile leaves idleTiles, and this is what ends each loop.
    while (!game.idleTiles.isEmpty()) {
      GameTile tile = (GameTile) game.idleTiles.get(0);
      touch(MotionEvent.ACTION_DOWN, tile, 0);
      touch(MotionEvent.ACTION_UP, tile, 0);
    }
    while (!game.fallingTiles.isEmpty()) {
      GameTile tile = (GameTile) game.fallingTiles.get(0);
      touch(MotionEvent.ACTION_DOWN, tile, 0);
      // A tile with hitsLeft 1 is swiped left (-30), any other falling tile right (+30), the way
      // the swipe test shows it slides off.
      touch(MotionEvent.ACTION_MOVE, tile, tile.hitsLeft == 1 ? -30 : 30);
      touch(MotionEvent.ACTION_UP, tile, 0);
    }
  }

  @Test
  public void boardComesUpAndTheSongStartsTwoSecondsLaterTilesFromItsMelodyWithItsAccompaniment() throws Exception {
    // Taken before startGame, so that the 2000 ms check below counts from the launch.
    long start = System.nanoTime();
    startGame(0);
    int cells = 0, slots = 0;
    // Backgrounds are compared by identity with the shared drawables: 18 cells where tiles appear
    // and 6 slots that fill with missed tiles.
    for (int i = 0; i < game.rootLayout.getChildCount(); i++) {
      View child = game.rootLayout.getChildAt(i);
      cells += child.getBackground() == MyiApplication.tileBackgroundAlt ? 1 : 0;
      slots += child.getBackground() == MyiApplication.tileBackground ? 1 : 0;
    }
    assertEquals(18, cells);
    assertEquals(6, slots);
    // The first text in the root layout is the song's title.
    assertEquals("Morning Walk", Host.texts(game.rootLayout).get(0));
    assertTrue(game.scoreLabel.getParent() == game.rootLayout && game.progressBar.getParent() == game.rootLayout);
    assertEquals(GameConfig.totalNotes, game.progressBar.getMax());
    Host.run(1000);
    Host.shot(game, "scale-board");
    // One second after setup the note clock still reads -leadTime, so the song has not begun.
    assertEquals(-game.leadTime, ScaleActivity.noteIndex);
    assertTrue(game.idleTiles.isEmpty());
    final List<Integer> notes = new ArrayList<Integer>();
    Host.until("the first three melody notes come as tiles on the cells", () -> {
      // Each new key is handled once: its tile's margins must equal one of the (left, top) pairs
      // in lanePositions, and only the first arrival is timed against the 2000 ms delay.
      for (Object tile : game.idleTiles.toArray())
        if (!notes.contains(note((GameTile) tile))) {
          notes.add(note((GameTile) tile));
          FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ((GameTile) tile).getLayoutParams();
          boolean onCell = false;
          for (Object cell : game.lanePositions.values())
            onCell |= ((int[]) cell)[0] == lp.leftMargin && ((int[]) cell)[1] == lp.topMargin;
          assertTrue(onCell);
          if (notes.size() == 1)
            assertTrue((System.nanoTime() - start) / 1000000L >= 2000);
        }
      return notes.size() >= 3;
    }, 20000);
    assertEquals(Arrays.asList(60, 62, 64), notes);
    Host.shot(game, "scale-tiles");
    // Key 48 at 0.8 is the accompaniment, which plays on its own without any touch.
    Host.until("the accompaniment plays", () -> played.contains("48@0.8"), 20000);
    assertFalse(played.contains("60@1.0")); // melody notes sound when their tiles are played
  }

  @Test
  public void tapPlaysTheTileAndScoresByItsAge() throws Exception {
    startGame(0);
    // Age bands by rowIndex are 0–4, 5–7 and 8–9, awarding 4, 2 and 1; the loop waits for a tile
    // in each band in turn.
    final int[] youngest = {0, 5, 8}, oldest = {4, 7, 9}, awards = {4, 2, 1};
    int[] taps = new int[3];
    List<GameTile> tapped = new ArrayList<GameTile>();
    for (int band = 0; band < 3; band++)
      while (taps[band] == 0) {
        final int b = band;
        final GameTile[] tile = new GameTile[1];
        // The last matching idle tile is kept; it may age further before the tap lands, so the
        // band it scores in is worked out again afterwards.
        Host.until("a tile at age " + youngest[band], () -> {
          for (Object t : game.idleTiles.toArray())
            if (((GameTile) t).rowIndex >= youngest[b] && ((GameTile) t).rowIndex <= oldest[b])
              tile[0] = (GameTile) t;
          return tile[0] != null;
        }, 20000);
        int before = game.score;
        touch(MotionEvent.ACTION_DOWN, tile[0], 0);
        touch(MotionEvent.ACTION_UP, tile[0], 0);
        assertFalse(game.idleTiles.contains(tile[0]));
        int age = tile[0].rowIndex; // the age it was played at: a played tile ages no more
        // For example, a tile found at age 4 but tapped at age 5 scores 2 and counts in band 1, so
        // band 0's loop goes round again.
        int scored = age < 5 ? 0 : age < 8 ? 1 : 2;
        taps[scored]++;
        assertEquals(before + awards[scored], game.score);
        // timeLabel flashes the award, such as "+4".
        assertEquals("+" + awards[scored], game.timeLabel.getText().toString());
        assertEquals(String.valueOf(game.score), game.scoreLabel.getText().toString());
        assertTrue(played.contains(note(tile[0]) + "@1.0"));
        tapped.add(tile[0]);
      }
    // One counter per band: comboCount counts the 4-point taps, lastIndex the 2-point taps and
    // streak the 1-point taps.
    assertEquals(taps[0], game.comboCount);
    assertEquals(taps[1], game.lastIndex);
    assertEquals(taps[2], game.streak);
    // 700 ms after a tap, each played tile has been taken out of the layout.
    Host.run(700);
    for (GameTile tile : tapped)
      assertEquals(-1, game.rootLayout.indexOfChild(tile));
  }

  @Test
  public void swipeTileSlidesOffInItsDirectionAndScoresOnce() throws Exception {
    startGame(0);
    Host.until("a swipe tile comes", () -> {
      // A DOWN alone takes a tile out of idleTiles, so clearing the idle tiles on each poll keeps
      // the board moving until a swipe tile falls.
      if (game.fallingTiles.isEmpty())
        while (!game.idleTiles.isEmpty()) {
          GameTile tile = (GameTile) game.idleTiles.get(0);
          touch(MotionEvent.ACTION_DOWN, tile, 0);
        }
      return !game.fallingTiles.isEmpty();
    }, 20000);
    GameTile tile = (GameTile) game.fallingTiles.get(0);
    int way = tile.hitsLeft == 1 ? -30 : 30;
    touch(MotionEvent.ACTION_DOWN, tile, 0);
    int before = game.score;
    int sounds = Collections.frequency(played, note(tile) + "@1.0");
    // A move the wrong way changes neither the score nor the tile.
    touch(MotionEvent.ACTION_MOVE, tile, -way);
    assertEquals(before, game.score);
    assertTrue(game.fallingTiles.contains(tile));
    touch(MotionEvent.ACTION_MOVE, tile, way);
    // Swipe awards are six times the tap awards: 24, 12 and 6 for the same age bands.
    int award = tile.rowIndex < 5 ? 24 : tile.rowIndex < 8 ? 12 : 6; // by its age: a slid tile ages no more
    assertEquals(before + award, game.score);
    assertEquals(sounds + 1, Collections.frequency(played, note(tile) + "@1.0"));
    assertFalse(game.fallingTiles.contains(tile));
    assertEquals(-1, game.rootLayout.indexOfChild(tile));
    // A further move after the slide scores nothing more.
    touch(MotionEvent.ACTION_MOVE, tile, 2 * way);
    assertEquals(before + award, game.score);
  }

  @Test
  public void missedTilesFillTheSlotsSixEndTheGameAndTryAgainSpendsALifeAndRestartsTheBoard() throws Exception {
    startGame(0);
    // Starting the game from the list spent one of the five lives.
    assertEquals(4, MyiApplication.lives);
    Host.until("the first tile comes", () -> !game.idleTiles.isEmpty(), 20000);
    GameTile tapped = (GameTile) game.idleTiles.get(0);
    // Only the first tile is touched; every later tile is left to be missed.
    touch(MotionEvent.ACTION_DOWN, tapped, 0);
    // A missed tile goes into rowsCleared and is no longer idle.
    Host.until("a tile is missed", () -> game.rowsCleared.size() >= 1, 20000);
    assertFalse(game.idleTiles.contains(game.rowsCleared.get(0)));
    Host.until("the game is over", () -> game.gameOver, 20000);
    // The game ends exactly when the sixth slot fills.
    assertEquals(6, game.rowsCleared.size());
    Host.run(300);
    Host.shot(game, "scale-gameover");
    assertNotNull(Host.withListener(game.rootLayout, ResetClickListener2.class));
    // Key 7 is the sound played when the game is over.
    assertTrue(played.contains("7@1.0"));
    // The one tap, at the youngest age, stored a score of 4 for song _id 1.
    assertEquals("4", Host.stored("select score from pganqia where _id=1"));
    // Trying again spends a life (4 to 3), and the hh table's ll column holds that count
    // transformed.
    Host.withListener(game.rootLayout, LifeClickListener.class).performClick();
    assertEquals(3, MyiApplication.lives);
    assertEquals(MyiApplication.xorTransform("3", 1), Host.stored("select ll from hh")); // stored as the app stores it
    // The restart empties the slots, zeroes the score, removes the life button and plays the song
    // again from its first note, 60.
    Host.until("the board restarts", () -> game.running, 20000);
    assertTrue(game.rowsCleared.isEmpty());
    assertEquals(0, game.score);
    assertNull(Host.withListener(game.rootLayout, LifeClickListener.class));
    Host.until("tiles come again", () -> !game.idleTiles.isEmpty(), 20000);
    assertEquals(60, note((GameTile) game.idleTiles.get(0)));
    Host.shot(game, "scale-again");
  }

  @Test
  public void songPlayedToItsEndShowsTheClearScreenAndTheListShowsTheResult() throws Exception {
    startGame(2); // Rain Song, level 3
    int gold = MyiApplication.unusedCountB, level = ActivityListview.level; // as the list read them
    // The level must be below the song's, so that clearing it pays the level-up gold below.
    assertTrue(level < 3);
    Host.until("the song is cleared", () -> {
      // Every poll plays the whole board, so no tile is missed while the song runs to its end.
      playBoard();
      return game.gameOver;
    }, 20000);
    assertTrue(game.rowsCleared.size() < 6);
    // Integer star rating, capped at 5 because taps can score up to 4 per note; for example a
    // score of 40 over 50 notes gives 4 stars.
    int stars = Math.min(5, game.score * 5 / game.totalNotes);
    assertTrue(stars > 0);
    Host.run(2000);
    Host.shot(game, "scale-clear");
    assertEquals(game.score + "," + stars, Host.stored("select score || ',' || gread from pganqia where _id=3"));
    // 132 is the challenge counter that row 2 shows in the list.
    assertEquals(MyiApplication.xorTransform("132", 0), Host.stored("select gr from hh"));
    // For example, with a score of 50 over 50 notes and level 1 this is 10 + round(65.5) = 66
    // times levelUpGold.
    int coins = game.score * 10 / game.totalNotes + Math.round((132 - level) / 2.0F) * MyiApplication.levelUpGold;
    assertEquals(MyiApplication.xorTransform(String.valueOf(gold + coins), 3), Host.stored("select gg from hh"));
    // The tick length of the speed that was played is saved under "fasebpm".
    assertEquals(GameConfig.speedTickNanos, MyiApplication.prefs.getInt("fasebpm", 0));
    // Key 2 is the sound of the clear screen.
    assertTrue(played.contains("2@1.0"));
    Host.withListener(game.rootLayout, ResetClickListener2.class).performClick();
    assertTrue(game.isFinishing());
    // The result is passed to the list by hand, with the game's own code and intent, because the
    // two activities were built separately.
    shadowOf(list).receiveResult(request.intent, shadowOf(game).getResultCode(), shadowOf(game).getResultIntent());
    Host.run(300);
    TextView score = (TextView) list.songList.getChildAt(2).findViewById(R.id.list_score);
    assertEquals(String.valueOf(game.score), score.getText().toString());
    assertEquals(stars, list.starIndexes[2]);
  }

  @Test
  public void notesQueuedWhileTheBoardIsFullArePlayedAndTakenOffTheQueue() throws Exception {
    startGame(0);
    // Before the loop starts, the spawn handler is handed five later melody ticks, as the loop hands them.
    for (int tick : new int[] {480, 960, 1440, 2400, 3120})
      game.pauseHandler.sendEmptyMessage(tick);
    Host.run(100);
    // The five handed ticks are on the board as tiles, idle or falling.
    assertEquals(5, game.idleTiles.size() + game.fallingTiles.size());
    Host.until("the queued melody note is played", () -> played.contains("60@1.0"), 20000);
    // The queued note plays exactly once.
    assertEquals(1, Collections.frequency(played, "60@1.0"));
    Host.until("the queue is emptied", () -> game.doneTiles.isEmpty(), 20000);
  }

  @Test
  public void backOrLeavingOpensThePauseDialogResumeGoesOnExitReturnsToTheList() throws Exception {
    startGame(0);
    // Waits until the note clock has advanced 300 past its start, so the song is really playing.
    Host.until("the song plays", () -> ScaleActivity.noteIndex > -game.leadTime + 300, 20000);
    game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    // The back key stops the game as the pause dialog opens.
    assertFalse(game.running);
    Host.run(100); // the loop finishes the pass it was in
    int paused = ScaleActivity.noteIndex;
    Host.run(500);
    // While paused, the note clock does not move.
    assertEquals(paused, ScaleActivity.noteIndex);
    // The dialog's pause button is the resume button.
    dialog.findViewById(R.id.pause).performClick();
    assertFalse(dialog.isShowing());
    Host.run(300);
    assertTrue(game.running);
    // The clock continues from where it stopped, and advances less than 1000 in the 300 ms run.
    assertTrue(ScaleActivity.noteIndex > paused && ScaleActivity.noteIndex < paused + 1000);
    // Leaving the activity opens the same pause dialog.
    controller.pause().stop();
    dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertFalse(game.running);
    dialog.findViewById(R.id.exit).performClick();
    assertTrue(game.isFinishing());
    // Exit answers code 1 with the song's id, 1 for row 0.
    assertEquals(1, shadowOf(game).getResultCode());
    assertEquals(1, shadowOf(game).getResultIntent().getIntExtra("id", 0));
    shadowOf(list).receiveResult(request.intent, 1, shadowOf(game).getResultIntent());
    // Nothing was stored for the song, so the reread row keeps a score of 0.
    assertEquals(0, list.scores[0]);
  }

  @Test
  public void theBrowserStartsTheGameWithAMidiFile() throws Exception {
    ShowTimeActivity menu = menuAtSpeed0();
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's storage holds a MIDI file
    File mid = new File(Environment.getExternalStorageDirectory(), "jiandanai.mid");
    // Copies a bundled MIDI asset into the mounted storage, so that the browser lists it.
    Files.copy(menu.getAssets().open("songs/zhoujielun/jiandanai.mid"), mid.toPath());
    Host.withListener(menu.getWindow().getDecorView(), MusicBrowserOpenListener.class).performClick();
    Activity_browser browser = Host.follow(menu, Activity_browser.class);
    Host.run(300);
    ListView files = (ListView) browser.findViewById(R.id.files);
    int position = browser.fileList.indexOf(mid);
    // Clicks the row at the file's index in fileList, using that index as the child position.
    files.performItemClick(files.getChildAt(position), position, position);
    ShadowDialog.getLatestDialog().findViewById(R.id.browser_play).performClick();
    game = Host.follow(browser, ScaleActivity.class);
    // The game is titled with the file's name without its extension.
    assertEquals("jiandanai", Host.texts(game.rootLayout).get(0));
    Host.until("the first tile comes", () -> !game.idleTiles.isEmpty(), 20000);
    touch(MotionEvent.ACTION_DOWN, (GameTile) game.idleTiles.get(0), 0);
    // The first tile, tapped at the youngest age, scores 4.
    assertEquals(4, game.score);
    assertTrue(played.contains("60@1.0"));
  }
}
