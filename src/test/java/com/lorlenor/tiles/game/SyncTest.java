package com.lorlenor.tiles.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * SYNCActivity (the 7-lane screen that nothing in the app starts) started by the host with the intent the song list
 * builds for its first piano song, Morning Walk (the list's mode picks another screen; the host starts this one).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SyncTest {
  private ActivityListview list;
  private ActivityController<SYNCActivity> controller;
  private SYNCActivity game;
  private Intent listIntent;
  /** Sound indexes played through MyiApplication.activeSession, in order. */
  private final List<Integer> played = new ArrayList<Integer>();

  @After
  public void stopLoop() throws Exception {
    if (game != null) {
      game.isRunning = false;
      game.firstRun = false;
      // the game loop runs on gameHandler's thread: once this marker runs, the loop has returned
      CountDownLatch stopped = new CountDownLatch(1);
      game.gameHandler.post(stopped::countDown);
      assertTrue(stopped.await(5, TimeUnit.SECONDS));
    }
    // the next test starts as a new process would (the screen's own exits reset these)
    SYNCActivity.progress = 0;
    SYNCActivity.tileCounter = 0;
  }

  /** Menu (songs' bpm column set to bpm, which gives bpm / 20 lives) -> piano list -> first row's begin button -> intent -> SYNCActivity. */
  private SYNCActivity startGame(int bpm, int... droppedTicks) {
    ShowTimeActivity menu = Host.startMenu();
    SQLiteDatabase db = Host.database();
    db.execSQL("update pganqia set bpm = " + bpm);
    db.close();
    Host.withListener(menu.getWindow().getDecorView(), PganqiaOpenListener.class).performClick();
    list = Host.follow(menu, ActivityListview.class);
    Host.run(100);
    Host.withListener(list.songList.getChildAt(0), LifePlayClickListener.class).performClick();
    listIntent = Host.startedForResult(list).intent;
    Intent intent = new Intent(listIntent).setClass(list, SYNCActivity.class);
    HashMap<Integer, ArrayList<int[]>> melody = new HashMap<Integer, ArrayList<int[]>>(GameConfig.melody);
    for (int tick : droppedTicks)
      melody.remove(tick);
    intent.putExtra("serial_melody", melody);
    // each sound of the app notes its index when it plays
    Host.listen((index, volume, loop) -> note((Integer) index));
    controller = Robolectric.buildActivity(SYNCActivity.class, intent).setup();
    return game = controller.get();
  }

  private void note(int sound) {
    synchronized (played) {
      played.add(sound);
    }
  }

  private boolean played(int sound) {
    synchronized (played) {
      return played.contains(sound);
    }
  }

  /**
   * Runs the main looper 10 ms at a time until the condition holds (false after limitMs of the real clock). Unlike
   * Host.waitFor it does not sleep: under Robolectric SystemClock.sleep moves the app's clock on instead, so the app's
   * time runs ahead of the real clock here (this class's tests take about half as long as at Host.waitFor's pace).
   */
  private static boolean waitFor(BooleanSupplier condition, long limitMs) {
    long next = System.nanoTime();
    long end = next + limitMs * 1000000L;
    while (!condition.getAsBoolean()) {
      if (System.nanoTime() > end)
        return false;
      next += 10000000L;
      long wait = next - System.nanoTime();
      if (wait > 0)
        SystemClock.sleep(wait / 1000000L);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }
    return true;
  }

  /** The landed tile (left list, or right list for slides) whose first note is at that tick of the melody, or null. */
  private GameTile tile(List<GameTile> tiles, int tick) {
    synchronized (tiles) {
      for (GameTile tile : tiles)
        for (Object note : game.melodyNotes.get(tick))
          if (tile.noteEvents.get(0) == note)
            return tile;
    }
    return null;
  }

  private static int top(GameTile tile) {
    return ((FrameLayout.LayoutParams) tile.getLayoutParams()).topMargin;
  }

  /** Waits until the tile of that tick has landed and its top is within the band around the hit line. */
  private GameTile waitNear(List<GameTile> tiles, int tick, int from, int to) {
    List<Integer> seen = new ArrayList<Integer>();
    assertTrue("tile " + tick + " seen at " + seen, waitFor(() -> {
      GameTile tile = tile(tiles, tick);
      if (tile != null)
        seen.add(top(tile) - game.hitLineY);
      return tile != null && top(tile) - game.hitLineY >= from && top(tile) - game.hitLineY <= to;
    }, 20000));
    return tile(tiles, tick);
  }

  /** X of the tile's key column and Y in the key strip below the hit line. */
  private float x(GameTile tile) {
    return ((FrameLayout.LayoutParams) tile.getLayoutParams()).leftMargin + game.columnWidth / 2;
  }

  private float keyY() {
    return game.screenHeight - 60;
  }

  private void touch(int action, float... xy) {
    Host.touch(game.gameLayout, action, xy);
  }

  private void tap(GameTile tile) {
    touch(MotionEvent.ACTION_DOWN, x(tile), keyY());
    touch(MotionEvent.ACTION_UP, x(tile), keyY());
  }

  /** Taps the first tile at the hit line (+4, its note plays), then waits for the game to end on the first miss. */
  private void tapThenMiss() {
    tap(waitNear(game.leftTiles, 0, -40, 40));
    assertEquals(4, game.currentScore);
    assertTrue(waitFor(() -> game.isGameOver, 20000));
  }

  @Test
  public void tilesFallAndTheSongPlays() throws Exception {
    startGame(400);
    assertEquals("Morning Walk", Host.texts(game.gameLayout).get(0));
    GameTile first = waitNear(game.leftTiles, 0, -1000, 1000);
    int landed = top(first);
    assertEquals(game.levelIndex, landed, 30);
    assertTrue(waitFor(() -> top(first) > landed + 100, 5000));
    Host.shot(game, "sync-play");
    // the accompaniment plays by itself when its notes reach the hit line
    int backNote = GameConfig.backMelody.get(0).get(0)[0];
    assertTrue(waitFor(() -> played(backNote), 5000));
    assertTrue(game.progressBar.getProgress() > 0);
  }

  @Test
  public void tapScoresByDistanceToTheHitLine() {
    startGame(400);
    GameTile near = waitNear(game.leftTiles, 0, -40, 40);
    tap(near);
    assertEquals(4, game.currentScore);
    assertEquals("+4", game.leftTextView.getText().toString());
    assertEquals("4", game.rightTextView.getText().toString());
    assertTrue(played(60));
    assertFalse(game.leftTiles.contains(near));
    // a tap two rows or more from the hit line scores +1
    GameTile far = waitNear(game.leftTiles, 480, -(int) (4 * game.unitSize), -(int) (2 * game.unitSize) - 2);
    tap(far);
    assertEquals(5, game.currentScore);
    assertTrue(played(62));
  }

  @Test
  public void secondFingerTogetherScoresSix() {
    startGame(400);
    // the first tile, taken as a second finger, warms up the paths that the 10 ms window below times
    GameTile single = waitNear(game.leftTiles, 0, -40, 40);
    float emptyColumn = x(single) + 3 * game.columnWidth;
    touch(MotionEvent.ACTION_DOWN, emptyColumn, keyY());
    touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), emptyColumn, keyY(), x(single), keyY());
    touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), emptyColumn, keyY(), x(single), keyY());
    touch(MotionEvent.ACTION_UP, emptyColumn, keyY());
    assertFalse(game.leftTiles.contains(single));
    // the two-note chord at tick 1920 falls as two tiles four columns apart
    GameTile first = waitNear(game.leftTiles, 1920, -35, 35);
    GameTile second = null;
    for (GameTile tile : game.leftTiles)
      if (tile != first && tile.noteEvents.get(0) == game.melodyNotes.get(1920).get(1))
        second = tile;
    assertNotNull(second);
    int before = game.currentScore;
    touch(MotionEvent.ACTION_DOWN, x(first), keyY());
    touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x(first), keyY(), x(second), keyY());
    // the window is real time: on a loaded machine the two presses can land further apart than a player's would
    if (game.touchStartTime - game.lastTouchTime < 10000000L) {
      assertEquals(before + 4 + 6, game.currentScore);
      assertEquals("+6", game.leftTextView.getText().toString());
    } else {
      assertEquals(before + 4 + 3, game.currentScore);
    }
    assertTrue(played(64) && played(67));
  }

  @Test
  public void holdScoresWhileHeldAndEndsOnRelease() {
    // No shipped song has a long gap before a note in the same column, which is what makes a hold tile here:
    // dropping ticks 1440-2400 of Morning Walk leaves E4 (tick 960) followed by E4 (tick 3120).
    startGame(400, 1440, 1920, 2400);
    GameTile hold = waitNear(game.leftTiles, 960, -300, -200);
    assertEquals(1, hold.holdCount);
    touch(MotionEvent.ACTION_DOWN, x(hold), keyY());
    GameTile key = game.columnViews.get(hold.laneIndex);
    assertTrue(key.lastHitIndex != -1);
    assertTrue(played(64));
    // while held above the hit line, every sixth of its height scores +4
    assertTrue(waitFor(() -> game.currentScore >= 8, 5000));
    touch(MotionEvent.ACTION_UP, x(hold), keyY());
    assertEquals(-1, key.lastHitIndex);
    assertFalse(game.leftTiles.contains(hold));
    assertNull(hold.getParent());
  }

  @Test
  public void keysLightUnderTheFingersAndAFingerOffEveryColumnLetsOnlyItsOwnKeyGo() {
    startGame(400);
    float one = game.columnWidth * 1.5f, four = game.columnWidth * 4.5f, off = game.hitLineY / 2f;
    touch(MotionEvent.ACTION_DOWN, one, keyY());
    touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), one, keyY(), four, keyY());
    assertTrue(game.laneFlags[1] && game.laneFlags[4]);
    touch(MotionEvent.ACTION_MOVE, one, off, four, keyY());
    touch(MotionEvent.ACTION_MOVE, one, off, four, keyY());
    assertFalse(game.laneFlags[1]);
    assertTrue(game.laneFlags[4]);
    touch(MotionEvent.ACTION_POINTER_UP, one, off, four, keyY());
    touch(MotionEvent.ACTION_UP, four, keyY());
    assertFalse(game.laneFlags[4]);
    assertSame(MyiApplication.bottomKey, game.columnViews.get(4).getBackground());
  }

  @Test
  public void slideScoresOnceAndSlidesTheTileOut() {
    startGame(400);
    // tick 2400 (F4) is followed after a long gap by a note further left: a left arrow
    GameTile arrow = waitNear(game.rightTiles, 2400, -40, 40);
    assertEquals(1, arrow.hitsLeft);
    int before = game.currentScore;
    touch(MotionEvent.ACTION_DOWN, x(arrow), keyY());
    touch(MotionEvent.ACTION_MOVE, x(arrow) + 10, keyY());
    assertEquals(before + 24, game.currentScore);
    assertTrue(game.rightTiles.contains(arrow));
    touch(MotionEvent.ACTION_MOVE, x(arrow) - 30, keyY());
    assertEquals(before + 24, game.currentScore);
    assertFalse(game.rightTiles.contains(arrow));
    assertTrue(played(65));
  }

  @Test
  public void missCostsALife() {
    startGame(400);
    int lives = game.remainingTiles;
    GameTile first = waitNear(game.leftTiles, 0, -1000, 1000);
    assertTrue(waitFor(() -> game.remainingTiles < lives, 20000));
    assertTrue(waitFor(() -> played(1), 1000));
    assertEquals(lives - 1, game.remainingTiles);
    Host.run(100);
    assertEquals(String.valueOf(lives - 1), game.comboView.getText().toString());
    assertFalse(game.leftTiles.contains(first));
  }

  @Test
  public void lastMissEndsTheGameAndSavesTheScore() throws Exception {
    startGame(20); // bpm 20: one life
    assertEquals(1, game.remainingTiles);
    tapThenMiss();
    assertTrue(waitFor(() -> played(7), 5000));
    assertEquals("4", Host.stored("select score from pganqia where _id=1"));
    assertNotNull(Host.withListener(game.gameLayout, TryAgainClickListener.class));
    assertNotNull(Host.withListener(game.gameLayout, ExitClickListener3.class));
    Host.shot(game, "sync-gameover");
  }

  @Test
  public void songClearedSavesResults() throws Exception {
    startGame(400); // bpm 400: more lives than the song has tiles, and above the player's level
    String gold = Host.stored("select gg from hh where _id=0");
    tap(waitNear(game.leftTiles, 0, -40, 40));
    tap(waitNear(game.leftTiles, 480, -40, 40));
    assertTrue(waitFor(() -> game.isGameOver, 40000));
    assertTrue(game.remainingTiles > 0);
    assertEquals("8", Host.stored("select score from pganqia where _id=1"));
    // gold for the run: the share of the song's points times 10 (a song not played before): 8 of 104 -> 1
    ViewGroup goldRow = null;
    for (Object view : game.gameViews)
      if (goldRow == null && view instanceof ViewGroup)
        goldRow = (ViewGroup) view;
    assertEquals("1", ((TextView) goldRow.getChildAt(1)).getText().toString());
    assertEquals(MyiApplication.xorTransform("400", 0), Host.stored("select gr from hh where _id=0"));
    assertNotEquals(gold, Host.stored("select gg from hh where _id=0"));
    assertTrue(ActivityListview.pendingLevelUp);
    assertTrue(Host.texts(game.gameLayout).contains("Morning Walk"));
    assertTrue(waitFor(() -> played(3), 5000));
    Host.shot(game, "sync-cleared");
  }

  @Test
  public void pauseDialogResumesAndExits() {
    startGame(400);
    waitNear(game.leftTiles, 0, -1000, 1000);
    game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertFalse(game.isRunning);
    int played = SYNCActivity.progress;
    assertTrue(played > 0);
    dialog.findViewById(R.id.pause).performClick();
    assertFalse(dialog.isShowing());
    assertTrue(game.isRunning);
    // resume goes on from where the song was
    assertTrue(SYNCActivity.progress >= played);
    // leaving the screen pauses too; exit finishes with the song's row for the list
    controller.pause();
    dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    dialog.findViewById(R.id.exit).performClick();
    assertTrue(game.isFinishing());
    assertEquals(1, shadowOf(game).getResultCode());
    assertEquals(1, shadowOf(game).getResultIntent().getIntExtra("id", 0));
  }

  @Test
  public void tryAgainSpendsALifeAndRestarts() {
    startGame(20);
    tapThenMiss();
    int hearts = MyiApplication.lives;
    String stored = Host.stored("select ll from hh where _id=0");
    Host.withListener(game.gameLayout, TryAgainClickListener.class).performClick();
    assertEquals(hearts - 1, MyiApplication.lives);
    assertEquals(MyiApplication.xorTransform(String.valueOf(hearts - 1), 1), Host.stored("select ll from hh where _id=0"));
    assertNotEquals(stored, Host.stored("select ll from hh where _id=0"));
    assertTrue(waitFor(() -> game.isRunning, 5000));
    assertFalse(game.isGameOver);
    assertEquals(0, game.currentScore);
    assertEquals(1, game.remainingTiles);
    assertNull(Host.withListener(game.gameLayout, TryAgainClickListener.class));
    // the song starts again from its first note
    assertTrue(waitFor(() -> tile(game.leftTiles, 0) != null, 10000));
  }

  @Test
  public void selectSongReturnsToTheRefreshedList() {
    startGame(20);
    tapThenMiss();
    Host.withListener(game.gameLayout, ExitClickListener3.class).performClick();
    assertTrue(game.isFinishing());
    shadowOf(list).receiveResult(listIntent, shadowOf(game).getResultCode(), shadowOf(game).getResultIntent());
    assertEquals(4, list.scores[0]);
  }
}
