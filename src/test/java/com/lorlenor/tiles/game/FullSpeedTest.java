package com.lorlenor.tiles.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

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

/**
 * The full-speed screen (game mode 2) as the song list and the MIDI browser start it, with the shipped songs.
 * The list picks this screen when the song's tile clock is below 700000 ns per pixel and below the player's record
 * (ActivityListview.loadSongAndLaunch; the browser: 600000): for the shipped songs (120-132 bpm) that needs a screen
 * at least ~1610 px high, hence the 1280x720 dp landscape screen at xxhdpi (3840x2160 px); a new player has no record.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-xxhdpi")
public class FullSpeedTest {
  static ShowTimeActivity menu;
  static ActivityListview list;
  static ShadowActivity.IntentForResult started;
  static ActivityController<Acclerator_FulledSYNCActivity> controller;
  static Acclerator_FulledSYNCActivity game;
  /** Sounds played: "note index:volume" for one-shot plays, "note index:volume:loop" for looped ones. */
  static final List<String> sounds = new CopyOnWriteArrayList<String>();

  @After
  public void stopGame() {
    stop();
  }

  @Test
  public void boardComesUpAndTheSongStartsTwoSecondsLater() throws Exception {
    play(PganqiaOpenListener.class, 1);
    assertEquals(7, game.laneKeys.size());
    for (Object key : game.laneKeys)
      assertSame(MyiApplication.bottomKey, ((View) key).getBackground());
    // title, lives label (bpm column 120 / 20) beside its icon, 20 speed icons, progress up to the song's end
    assertEquals("Morning Walk", Host.texts(game.root).get(0));
    assertEquals("6", game.speedText.getText().toString());
    assertSame(MyiApplication.overlayDrawable, game.headerIcon.getBackground());
    assertEquals(20, game.lifeViews.size());
    assertEquals(View.VISIBLE, ((View) game.lifeViews.get(19)).getVisibility());
    assertEquals(6720, game.progressBar.getMax());
    waitFor(() -> false, 1500);
    assertEquals(0, Acclerator_FulledSYNCActivity.beatIndex);
    assertTrue(game.pendingTiles.isEmpty());
    Host.shot(game, "full_board");
    assertTrue(waitFor(() -> Acclerator_FulledSYNCActivity.beatIndex > 0, 5000));
  }

  @Test
  public void missedTilesCostLivesAndTheLastOneEndsTheGameWithTheBestScoreSaved() throws Exception {
    play(PganqiaOpenListener.class, 1);
    GameTile first = waitForTile(game.tiles, FullSpeedTest::atTheLine);
    touch(MotionEvent.ACTION_DOWN, lane(first));
    touch(MotionEvent.ACTION_UP, lane(first));
    assertEquals(4, game.score);
    // the next tiles pass the line untouched
    assertTrue(waitFor(() -> game.remaining == 5, 10000));
    waitFor(() -> false, 100);
    assertEquals("5", game.speedText.getText().toString());
    assertEquals(200, shadowOf(game.vibrator).getMilliseconds());
    assertTrue(waitFor(() -> game.gameEnded, 15000));
    assertEquals(0, game.remaining);
    assertFalse(game.running);
    assertSame(game.getResources().getDrawable(R.drawable.gameoverbg).getConstantState(),
        ((View) game.overlays.get(0)).getBackground().getConstantState());
    assertEquals("4", Host.stored("select score from pganqia where _id=1"));
    // Back on the game-over screen opens no pause dialog
    game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    waitFor(() -> false, 200);
    Host.shot(game, "full_gameover");
  }

  @Test
  public void songPlayedToItsEndShowsTheClearScreenAndSavesTheResults() throws Exception {
    // little_waltz: its level (bpm column 126) is above the player's level 1
    play(PganqiaOpenListener.class, 2);
    assertEquals("1", Host.hh("gr", 0));
    int gold = Integer.parseInt(Host.hh("gg", 3));
    assertTrue(waitFor(() -> playAlong() && game.gameState == 10, 30000));
    int stars = Math.min(5, game.score * 5 / game.spawnOffset);
    int earned = Math.round(game.score * 10 / game.spawnOffset);
    assertEquals(stars, game.starCount);
    waitFor(() -> false, 3000);
    // (the slide tiles slid off stay in this picture: Robolectric starts their animation only when it draws them)
    Host.shot(game, "full_clear");
    assertEquals(String.valueOf(game.score).length(), game.scoreViews.size());
    // the stars earned light up (their frames run); gold earned and the level-up bonus show
    for (int i = 0; i < 5; i++)
      assertEquals(i < stars, ((AnimationDrawable) ((View) game.starViews.get(i)).getBackground()).isRunning());
    assertTrue(game.newRecord);
    assertEquals(Math.round(125 / 2f) * MyiApplication.levelUpGold, game.upGold);
    assertTrue(Host.texts(game.root).containsAll(Arrays.asList(String.valueOf(earned), "126", String.valueOf(game.upGold))));
    // saved: best score and stars in the song's row, the new level and the gold, the best speed
    assertEquals(String.valueOf(game.score), Host.stored("select score from pganqia where _id=2"));
    assertEquals(String.valueOf(stars), Host.stored("select gread from pganqia where _id=2"));
    assertEquals("126", Host.hh("gr", 0));
    assertEquals(gold + game.upGold + earned, Integer.parseInt(Host.hh("gg", 3)));
    assertEquals(GameConfig.speedTickNanos, MyiApplication.getBestSpeedTickNanos());
  }

  @Test
  public void aRecordFasterThanTheSongSendsTheListToTheAcceleratingScreenInstead() {
    menu = Host.startMenu();
    MyiApplication.saveBestSpeedTickNanos(500000);
    Host.withListener(menu.getWindow().getDecorView(), PganqiaOpenListener.class).performClick();
    list = Host.follow(menu, ActivityListview.class);
    list.songList.getAdapter().getView(0, null, list.songList).findViewById(R.id.begin).performClick();
    Intent next = null;
    for (int i = 0; i < 500 && next == null; i++) {
      next = shadowOf(list).getNextStartedActivity();
      Host.run(10);
    }
    assertEquals(AccleratorSYNCActivity.class.getName(), next.getComponent().getClassName());
  }

  @Test
  public void backOrLeavingOpensThePauseDialogToResumeOrExitToTheList() throws Exception {
    play(PganqiaOpenListener.class, 1);
    assertTrue(waitFor(() -> Acclerator_FulledSYNCActivity.beatIndex > 0, 5000));
    game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertEquals(1, ShadowDialog.getShownDialogs().size());
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertFalse(game.isFinishing());
    int beat = Acclerator_FulledSYNCActivity.beatIndex;
    waitFor(() -> false, 500);
    assertEquals(beat, Acclerator_FulledSYNCActivity.beatIndex);
    Host.shot(dialog, "full_pause");
    dialog.findViewById(R.id.pause).performClick();
    assertFalse(dialog.isShowing());
    assertTrue(waitFor(() -> Acclerator_FulledSYNCActivity.beatIndex > beat, 3000));
    // leaving the screen pauses it too; exit returns to the list
    controller.pause().stop();
    dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    controller.restart().start().resume();
    dialog.findViewById(R.id.exit).performClick();
    assertFalse(dialog.isShowing());
    assertReturnedToTheList();
  }

  @Test
  public void tryAgainSpendsALifeAndRestarts() throws Exception {
    play(PganqiaOpenListener.class, 1);
    assertTrue(waitFor(() -> game.gameEnded, 15000));
    int lives = MyiApplication.lives;
    Host.withListener(game.root, ResetClickListener.class).performClick();
    assertEquals(lives - 1, MyiApplication.lives);
    assertEquals(String.valueOf(lives - 1), Host.hh("ll", 1));
    assertEquals("6", game.speedText.getText().toString());
    assertEquals(0, game.score);
    assertEquals(null, Host.withListener(game.root, ResetClickListener.class));
    assertTrue(game.running);
    // the song starts again from its first note
    GameTile tile = waitForTile(game.pendingTiles, t -> true);
    assertEquals(60, tile.noteEvents.get(0)[0]);
  }

  @Test
  public void selectSongReturnsToTheListWithTheRowRefreshed() throws Exception {
    play(PganqiaOpenListener.class, 1);
    GameTile first = waitForTile(game.tiles, FullSpeedTest::atTheLine);
    touch(MotionEvent.ACTION_DOWN, lane(first));
    touch(MotionEvent.ACTION_UP, lane(first));
    assertTrue(waitFor(() -> game.gameEnded, 15000));
    Host.withListener(game.root, RestartClickListener2.class).performClick();
    assertReturnedToTheList();
    assertEquals(4, list.scores[list.selectedPosition]);
  }

  @Test
  public void browserStartsTheScreenWithThePickedFile() throws Exception {
    menu = Host.startMenu();
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    Environment.getExternalStorageDirectory().mkdirs();
    File file = new File(Environment.getExternalStorageDirectory(), "jiandanai.mid");
    InputStream in = menu.getAssets().open("songs/zhoujielun/jiandanai.mid");
    FileOutputStream out = new FileOutputStream(file);
    byte[] bytes = new byte[in.available()];
    out.write(bytes, 0, in.read(bytes));
    out.close();
    Host.withListener(menu.getWindow().getDecorView(), MusicBrowserOpenListener.class).performClick();
    Activity_browser browser = Host.follow(menu, Activity_browser.class);
    ListView files = (ListView) browser.findViewById(R.id.files);
    int row = browser.fileList.indexOf(file);
    files.performItemClick(files.getAdapter().getView(row, null, files), row, row);
    ShadowDialog.getLatestDialog().findViewById(R.id.browser_play).performClick();
    game = Host.follow(browser, Acclerator_FulledSYNCActivity.class);
    assertEquals("jiandanai", ((TextView) game.root.getChildAt(0)).getText().toString());
    GameTile tile = waitForTile(game.tiles, t -> true);
    assertEquals(60, tile.noteEvents.get(0)[0]);
    assertEquals(0, ((FrameLayout.LayoutParams) tile.getLayoutParams()).leftMargin);
  }

  private static void assertReturnedToTheList() {
    assertTrue(game.isFinishing());
    assertEquals(1, shadowOf(game).getResultCode());
    Intent result = shadowOf(game).getResultIntent();
    assertEquals(1, result.getIntExtra("id", 0));
    assertEquals(0, Acclerator_FulledSYNCActivity.beatIndex);
    shadowOf(list).receiveResult(started.intent, 1, result);
  }

  /** Plays as a player would: taps each tap tile and swipes each slide tile in its direction at the hit line. */
  static boolean playAlong() {
    for (GameTile tile : game.tiles.toArray(new GameTile[0]))
      if (!tile.pressed && tile.holdCount == 0 && Math.abs(top(tile) - game.hitLineY) < game.detectionRange / 2) {
        touch(MotionEvent.ACTION_DOWN, lane(tile));
        touch(MotionEvent.ACTION_UP, lane(tile));
      }
    for (Object tile : game.fallingNotes.toArray())
      if (!((GameTile) tile).missed && Math.abs(top((GameTile) tile) - game.hitLineY) < game.detectionRange / 2) {
        float x = lane((GameTile) tile), to = ((GameTile) tile).hitsLeft == 1 ? x - 40 : x + 40;
        touch(MotionEvent.ACTION_DOWN, x);
        touch(MotionEvent.ACTION_MOVE, to);
        touch(MotionEvent.ACTION_UP, to);
      }
    return true;
  }

  /**
   * Main menu → the song list opened by the button with the given listener → the begin button of the row with this
   * _id → the game, started for a result.
   */
  static void play(Class<? extends View.OnClickListener> listButton, int id) {
    sounds.clear();
    menu = Host.startMenu();
    Host.listen((index, volume, loop) -> sounds.add(index + ":" + volume + (loop ? ":loop" : "")));
    Host.withListener(menu.getWindow().getDecorView(), listButton).performClick();
    list = Host.follow(menu, ActivityListview.class);
    int row = 0;
    while (list.songIds[row] != id)
      row++;
    list.songList.getAdapter().getView(row, null, list.songList).findViewById(R.id.begin).performClick();
    started = Host.startedForResult(list);
    assertNotNull(started);
    assertEquals(Acclerator_FulledSYNCActivity.class.getName(), started.intent.getComponent().getClassName());
    controller = Robolectric.buildActivity(Acclerator_FulledSYNCActivity.class, started.intent).setup();
    game = controller.get();
  }

  /** Ends the game thread as the screen's exits do, so that the next game starts from tick 0. */
  static void stop() {
    if (game != null) {
      Acclerator_FulledSYNCActivity.stopActing(game, false);
      waitFor(() -> false, 100);
      Acclerator_FulledSYNCActivity.beatIndex = Acclerator_FulledSYNCActivity.eventIndex = 0;
      game = null;
    }
  }

  /**
   * Runs the main looper in step with the real clock until the condition holds or the limit passes; unlike Host.waitFor
   * it looks every 5 ms and runs the looper by the time that has passed.
   */
  static boolean waitFor(BooleanSupplier condition, long limitMillis) {
    long start = System.nanoTime();
    long done = 0;
    while (!condition.getAsBoolean()) {
      if (done > limitMillis)
        return false;
      try {
        Thread.sleep(5);
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
      long now = (System.nanoTime() - start) / 1000000L;
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - done));
      done = now;
    }
    return true;
  }

  /** The first unpressed tile of the list that matches, or null. */
  static GameTile find(List tiles, Predicate<GameTile> which) {
    synchronized (tiles) {
      for (Object tile : tiles)
        if (!((GameTile) tile).pressed && which.test((GameTile) tile))
          return (GameTile) tile;
    }
    return null;
  }

  static GameTile waitForTile(List tiles, Predicate<GameTile> which) {
    assertTrue("no such tile came", waitFor(() -> find(tiles, which) != null, 25000));
    return find(tiles, which);
  }

  /** A tile just above the hit line: a tap now scores the top band, with room for the tile to move on meanwhile. */
  static boolean atTheLine(GameTile tile) {
    return top(tile) > game.hitLineY - 100 && top(tile) < game.hitLineY - 20;
  }

  static int top(GameTile tile) {
    return ((FrameLayout.LayoutParams) tile.getLayoutParams()).topMargin;
  }

  static float lane(GameTile tile) {
    return ((FrameLayout.LayoutParams) tile.getLayoutParams()).leftMargin + game.laneWidth / 2f;
  }

  /** Hands a touch to the screen's own listener: pointer i at (xs[i], on the lane keys). */
  static void touch(int action, float... xs) {
    float[] xy = new float[2 * xs.length];
    for (int i = 0; i < xs.length; i++) {
      xy[2 * i] = xs[i];
      xy[2 * i + 1] = game.judgeLineY + 100;
    }
    Host.touch(game.root, action, xy);
  }
}
