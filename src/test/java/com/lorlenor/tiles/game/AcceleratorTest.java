package com.lorlenor.tiles.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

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

/**
 * The accelerating screen (game mode 2, the menu's default speed setting) as the song list starts it for a new player
 * (no speed record yet), with the songs of the shipped database; touches go through the screen's own listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AcceleratorTest {
  private ActivityController<ActivityListview> listController;
  private ActivityListview list;
  private View songRow;
  private Intent gameIntent;
  private ActivityController<AccleratorSYNCActivity> controller;
  private AccleratorSYNCActivity game;
  /** What the game played: "index@volume" one-shot, "index@volume loop" looped. */
  private final List<String> sounds = new CopyOnWriteArrayList<String>();

  /** Ends the game thread, as the screen's own exits do, and the list's life timer, as leaving the list does. */
  @After
  public void stopGame() {
    if (game != null)
      AccleratorSYNCActivity.stopThreads(game, false);
    if (listController != null)
      listController.pause().stop();
  }

  /** Menu -> the list that menu button opens -> the begin button of the song's row -> the game. */
  private void play(Class<?> menuButton, String title) {
    ShowTimeActivity menu = Host.startMenu();
    AccleratorSYNCActivity.sLevelCount = AccleratorSYNCActivity.sInstanceCount = 0; // as the last game's exit left them
    Host.listen((index, volume, loop) -> sounds.add(index + "@" + volume + (loop ? " loop" : "")));
    Host.withListener(menu.getWindow().getDecorView(), menuButton).performClick();
    listController = Robolectric.buildActivity(ActivityListview.class, shadowOf(menu).getNextStartedActivity()).setup();
    list = listController.get();
    Host.run(100);
    songRow = null;
    for (int i = 0; i < list.songList.getChildCount(); i++)
      if (title.equals(((TextView) list.songList.getChildAt(i).findViewById(R.id.song_name)).getText().toString()))
        songRow = list.songList.getChildAt(i);
    Host.withListener(songRow, LifePlayClickListener.class).performClick();
    ShadowActivity.IntentForResult started = Host.startedForResult(list);
    assertEquals(AccleratorSYNCActivity.class.getName(), started.intent.getComponent().getClassName());
    gameIntent = started.intent;
    controller = Robolectric.buildActivity(AccleratorSYNCActivity.class, gameIntent).setup();
    game = controller.get();
  }

  /** Host.touch on the screen, whose touch listener must take the event. */
  private void touch(int action, float... xy) {
    assertTrue(Host.touch(game.gameLayout, action, xy));
  }

  private static int top(View tile) {
    return ((FrameLayout.LayoutParams) tile.getLayoutParams()).topMargin;
  }

  /** x of a tile's lane; the lane keys lie below the judge bar, where the fingers go. */
  private float laneX(View tile) {
    return ((FrameLayout.LayoutParams) tile.getLayoutParams()).leftMargin + game.laneWidth / 2;
  }

  private float keyY() {
    return game.screenHeight - 40;
  }

  /** Waits for a falling tile of the kind (holdCount) whose top is within [from, to] of the judge line. */
  private GameTile tileAt(List tiles, int from, int to, int kind) {
    assertTrue(Host.waitFor(() -> near(tiles, from, to, kind) != null, 20000));
    return near(tiles, from, to, kind);
  }

  /** Plays the tap tiles (and, with swipe, the slide tiles) at the judge line until done holds. */
  private void playUntil(BooleanSupplier done, boolean swipe, long limitMs) {
    assertTrue(Host.waitFor(() -> {
      if (done.getAsBoolean())
        return true;
      for (Object o : game.leftLaneTiles.toArray())
        if (((GameTile) o).holdCount == 0 && Math.abs(top((View) o) - game.judgeLineY1) < 30) {
          touch(MotionEvent.ACTION_DOWN, laneX((View) o), keyY());
          touch(MotionEvent.ACTION_UP, laneX((View) o), keyY());
        }
      for (Object o : game.rightLaneTiles.toArray())
        if (swipe && Math.abs(top((View) o) - game.judgeLineY1) < 30 && !((GameTile) o).missed) {
          float x = laneX((View) o), to = x + (((GameTile) o).hitsLeft == 0 ? 40 : -40);
          touch(MotionEvent.ACTION_DOWN, x, keyY());
          touch(MotionEvent.ACTION_MOVE, to, keyY());
          touch(MotionEvent.ACTION_UP, to, keyY());
        }
      return false;
    }, limitMs));
  }

  /** The first tile of the kind (holdCount) in the list whose top is within [from, to] of the judge line, or null. */
  private GameTile near(List tiles, int from, int to, int kind) {
    for (Object tile : tiles.toArray()) {
      int distance = top((View) tile) - game.judgeLineY1;
      if (((GameTile) tile).holdCount == kind && distance >= from && distance <= to && !((GameTile) tile).missed)
        return (GameTile) tile;
    }
    return null;
  }

  /** Whether a text view with this text is on screen (it and its parents visible) under the view. */
  private static boolean shown(View view, String text) {
    if (view.getVisibility() != View.VISIBLE)
      return false;
    if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
      return true;
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
      if (shown(((ViewGroup) view).getChildAt(i), text))
        return true;
    return false;
  }

  private static int visible(List views) {
    int count = 0;
    for (Object view : views)
      count += ((View) view).getVisibility() == View.VISIBLE ? 1 : 0;
    return count;
  }

  @Test
  public void boardComesUpAndTilesFallFromTheMelodyWhileTheAccompanimentPlays() throws Exception {
    play(PganqiaOpenListener.class, "Morning Walk");
    assertEquals(7, game.bottomTiles.size());
    for (Object key : game.bottomTiles)
      assertSame(MyiApplication.bottomKey, ((View) key).getBackground());
    assertEquals("Morning Walk", Host.texts(game.gameLayout).get(0));
    // lives: the song's bpm column / 20
    assertEquals(String.valueOf(game.bpm / 20), game.speedText.getText().toString());
    assertTrue(game.livesLeft > 1);
    // 20 speed icons, hidden until the speed steps; progress up to the song's last tick
    assertEquals(20, game.tileViews.size());
    assertEquals(0, visible(game.tileViews));
    assertEquals(6720, game.progressBar.getMax());
    Host.waitFor(() -> false, 1500);
    assertEquals(0, AccleratorSYNCActivity.sLevelCount);
    Host.shot(game, "accel_board");
    assertTrue(Host.waitFor(() -> AccleratorSYNCActivity.sLevelCount > 0, 3000));
    // the first melody note (60) falls in lane 0; the accompaniment's first note (48, velocity 80) sounds untouched
    GameTile first = tileAt(game.leftLaneTiles, -300, -200, 0);
    assertEquals(0, ((FrameLayout.LayoutParams) first.getLayoutParams()).leftMargin);
    assertEquals(60, ((int[]) first.noteEvents.get(0))[0]);
    assertTrue(Host.waitFor(() -> sounds.contains("48@0.8"), 5000));
    assertFalse(sounds.contains("60@1.0"));
    int falling = top(first);
    assertTrue(Host.waitFor(() -> top(first) > falling + 50, 2000));
  }

  @Test
  public void tapInTheLanePlaysTheTileAndScoresByDistance() {
    play(PganqiaOpenListener.class, "Morning Walk");
    int[] bands = { -30, 30, 55, 90, 110, 240 };
    int[] points = { 4, 2, 1 };
    Object[] sprites = { MyiApplication.pressedScoreCool, MyiApplication.pressedScoreGreat, MyiApplication.pressedScoreBad };
    for (int band = 0; band < 3; band++) {
      GameTile tile = tileAt(game.leftLaneTiles, bands[2 * band], bands[2 * band + 1], 0);
      int before = game.currentScore;
      synchronized (game.leftLaneTiles) { // holds the tile still while the finger lands
        int distance = Math.abs(top(tile) - game.judgeLineY1);
        int expected = distance <= game.unitHeight ? 4 : distance < 2 * (int) game.unitHeight ? 2 : 1;
        assertEquals(points[band], expected);
        touch(MotionEvent.ACTION_DOWN, laneX(tile), keyY());
      }
      touch(MotionEvent.ACTION_UP, laneX(tile), keyY());
      assertEquals(before + points[band], game.currentScore);
      assertEquals("+" + points[band], game.bestText.getText().toString());
      assertEquals(String.valueOf(game.currentScore), game.scoreText.getText().toString());
      assertSame(sprites[band], game.tileA.getBackground());
      assertTrue(sounds.contains(((int[]) tile.noteEvents.get(0))[0] + "@1.0"));
      assertFalse(game.leftLaneTiles.contains(tile));
      // the tile bursts and is gone after 540 ms
      assertTrue(Host.waitFor(() -> tile.getParent() == null, 2000));
    }
  }

  @Test
  public void secondFingerWithinTenMillisecondsScoresTheDouble() {
    play(PganqiaOpenListener.class, "Morning Walk");
    // the chord at tick 1920 falls as a pair: left tile (maxHits 1) and right tile (maxHits 0) four lanes apart
    GameTile[] pair = new GameTile[2];
    assertTrue(Host.waitFor(() -> {
      for (Object tile : game.leftLaneTiles.toArray())
        if (((GameTile) tile).maxHits < 2 && Math.abs(top((View) tile) - game.judgeLineY1) <= 30)
          pair[((GameTile) tile).maxHits] = (GameTile) tile;
      return pair[0] != null && pair[1] != null;
    }, 20000));
    int before = game.currentScore;
    int views = game.gameLayout.getChildCount();
    long down = System.nanoTime();
    synchronized (game.leftLaneTiles) { // the game thread waits while both fingers land
      touch(MotionEvent.ACTION_DOWN, laneX(pair[1]), keyY());
      // the first finger's tap time is kept; it is moved to just now (+5 ms), as Robolectric takes far more than
      // 10 ms to draw the first tap's burst
      assertTrue(game.tickOffset >= down);
      game.tickOffset = System.nanoTime() + 5000000L;
      touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, laneX(pair[1]), keyY(), laneX(pair[0]), keyY());
    }
    assertEquals(before + 4 + 6, game.currentScore);
    assertEquals("+6", game.bestText.getText().toString());
    assertSame(MyiApplication.stripeDrawable, game.tileC.getBackground());
    // a note sprite rises from the second tile
    assertEquals(views + 1, game.gameLayout.getChildCount());
    assertFalse(game.leftLaneTiles.contains(pair[0]) || game.leftLaneTiles.contains(pair[1]));
  }

  @Test
  public void holdTilePlaysLoopedWhileHeldAndStopsOnRelease() throws Exception {
    // English pop: City Lights, whose note 70 at tick 3360 is held until the next note in the same lane
    play(PopSongListOpenListener.class, "City Lights");
    assertEquals("City Lights", game.songName);
    playUntil(() -> near(game.leftLaneTiles, -520, -440, 1) != null, true, 20000);
    GameTile hold = near(game.leftLaneTiles, -520, -440, 1);
    assertEquals(480, hold.getHeight());
    GameTile key = (GameTile) game.bottomTiles.get(hold.laneIndex);
    touch(MotionEvent.ACTION_DOWN, laneX(hold), keyY());
    assertTrue(sounds.contains("70@1.0 loop"));
    assertSame(MyiApplication.longDropBlockClicked, hold.getBackground());
    assertNotEquals(-1, key.lastHitIndex);
    // +4 for every sixth of the tile that passes the judge line while held
    int before = game.currentScore;
    assertTrue(Host.waitFor(() -> game.currentScore >= before + 8, 3000));
    Host.shot(game, "accel_hold");
    touch(MotionEvent.ACTION_UP, laneX(hold), keyY());
    assertEquals(-1, key.lastHitIndex);
    assertFalse(game.leftLaneTiles.contains(hold));
    assertEquals(null, hold.getParent());
    Host.waitFor(() -> false, 100); // a +4 the game posted just before the release
    int released = game.currentScore;
    Host.waitFor(() -> false, 500);
    assertEquals(released, game.currentScore);
  }

  @Test
  public void slideTileSwipedInItsDirectionSlidesOffAndScoresOnce() {
    play(PganqiaOpenListener.class, "Morning Walk");
    // tick 2400 (note 65, lane 3) is followed by a lower note after a long gap: a slide-left tile
    playUntil(() -> near(game.rightLaneTiles, -30, 30, 0) != null, false, 20000);
    GameTile slide = near(game.rightLaneTiles, -30, 30, 0);
    assertEquals(1, slide.hitsLeft);
    int before = game.currentScore;
    float x = laneX(slide);
    touch(MotionEvent.ACTION_DOWN, x, keyY());
    touch(MotionEvent.ACTION_MOVE, x - 40, keyY());
    assertTrue(sounds.contains("65@1.0"));
    assertFalse(game.rightLaneTiles.contains(slide));
    assertEquals(-1, game.gameLayout.indexOfChild(slide));
    assertEquals(before + 24, game.currentScore);
    assertEquals("+24", game.bestText.getText().toString());
    touch(MotionEvent.ACTION_MOVE, x - 60, keyY());
    touch(MotionEvent.ACTION_UP, x - 60, keyY());
    assertEquals(before + 24, game.currentScore);
  }

  @Test
  public void laneKeysLightUnderTheFingersAndFollowThem() {
    play(PganqiaOpenListener.class, "Morning Walk");
    float lane3 = game.laneWidth * 3.5f, lane4 = game.laneWidth * 4.5f, lane6 = game.laneWidth * 6.5f;
    touch(MotionEvent.ACTION_DOWN, lane3, keyY());
    touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, lane3, keyY(), lane6, keyY());
    assertLit(3, 6);
    touch(MotionEvent.ACTION_MOVE, lane4, keyY(), lane6, keyY());
    assertLit(4, 6);
    touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, lane4, keyY(), lane6, keyY());
    assertLit(4);
    touch(MotionEvent.ACTION_UP, lane4, keyY());
    assertLit();
    // a finger that slides off every lane lets its key go; the other finger's stays lit until it lifts
    float off = game.screenHeight / 2f;
    touch(MotionEvent.ACTION_DOWN, lane3, keyY());
    touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, lane3, keyY(), lane6, keyY());
    touch(MotionEvent.ACTION_MOVE, lane3, off, lane6, keyY());
    touch(MotionEvent.ACTION_MOVE, lane3, off, lane6, keyY());
    assertLit(6);
    touch(MotionEvent.ACTION_POINTER_UP, lane3, off, lane6, keyY());
    assertLit(6);
    touch(MotionEvent.ACTION_UP, lane6, keyY());
    assertLit();
  }

  private void assertLit(int... lanes) {
    for (int lane = 0; lane < 7; lane++) {
      boolean lit = false;
      for (int l : lanes)
        lit |= l == lane;
      assertEquals("lane " + lane, lit, game.keyPressed[lane]);
      assertSame(lit ? MyiApplication.bottomKeyAlt : MyiApplication.bottomKey, ((View) game.bottomTiles.get(lane)).getBackground());
    }
  }

  @Test
  public void tilesSpeedUpStepByStepAndEachStepShowsOneMoreSpeedIcon() throws Exception {
    play(PganqiaOpenListener.class, "Morning Walk");
    long start = GameConfig.speedTickNanos;
    assertTrue(GameConfig.accelerationStep > 0);
    assertTrue(Host.waitFor(() -> game.hitCount >= 3 && visible(game.tileViews) == game.hitCount
        && GameConfig.speedTickNanos == start - game.hitCount * GameConfig.accelerationStep, 10000));
    for (int i = 0; i < 20; i++)
      assertEquals(i < game.hitCount ? View.VISIBLE : View.GONE, ((View) game.tileViews.get(i)).getVisibility());
    Host.shot(game, "accel_speed");
  }

  @Test
  public void missedTilesCostLivesAndNoLivesEndTheGameWithTheBestScoreSaved() throws Exception {
    play(PganqiaOpenListener.class, "Rain Song");
    int lives = game.bpm / 20;
    GameTile first = tileAt(game.leftLaneTiles, -30, 30, 0);
    touch(MotionEvent.ACTION_DOWN, laneX(first), keyY());
    touch(MotionEvent.ACTION_UP, laneX(first), keyY());
    // the next tile passes untouched: a life lost, the effect sound, the label shows it, the phone vibrates
    assertTrue(Host.waitFor(() -> game.livesLeft == lives - 1 && String.valueOf(lives - 1).equals(game.speedText.getText().toString()), 10000));
    assertTrue(sounds.contains("1@1.0"));
    assertEquals(200, shadowOf(game.vibrator).getMilliseconds());
    assertFalse(game.gameOver);
    assertTrue(Host.waitFor(() -> game.gameOver, 15000));
    assertEquals(0, game.livesLeft);
    assertNotNull(Host.withListener(game.gameLayout, RestartClickListener.class));
    Host.shot(game, "accel_gameover");
    // select song: back to the list, whose row shows the saved best score
    Host.withListener(game.gameLayout, ResultClickListener.class).performClick();
    assertTrue(game.isFinishing());
    assertEquals(1, shadowOf(game).getResultCode());
    assertEquals(gameIntent.getIntExtra("_id", -1), shadowOf(game).getResultIntent().getIntExtra("id", 0));
    shadowOf(list).receiveResult(gameIntent, 1, shadowOf(game).getResultIntent());
    assertEquals("4", ((TextView) songRow.findViewById(R.id.list_score)).getText().toString());
  }

  @Test
  public void songPlayedToItsEndShowsTheClearScreenAndTryAgainSpendsALife() throws Exception {
    play(PganqiaOpenListener.class, "Little Waltz");
    int lives = MyiApplication.lives;
    int gold = Integer.parseInt(ActivityListview.goldText.getText().toString());
    playUntil(() -> game.gameOver, true, 40000);
    assertEquals(10, game.resumeState);
    // best speed: the last (fastest) tile clock is the new record
    assertEquals((int) GameConfig.speedTickNanos, MyiApplication.getBestSpeedTickNanos());
    // stars one by one, then the gold earned and, the song's level (its bpm column) being above the player's, a new level
    assertTrue(game.starNum > 0 && game.newRecord);
    assertTrue(Host.waitFor(() -> shown(game.gameLayout, String.valueOf(game.goldNum)) && shown(game.gameLayout, String.valueOf(game.bpm)), 5000));
    for (int i = 0; i < 5; i++)
      assertEquals(i < game.starNum, ((AnimationDrawable) ((View) game.starViews.get(i)).getBackground()).isRunning());
    Host.shot(game, "accel_clear");
    // try again: one life spent, the board cleared and the song replayed from the start
    Host.withListener(game.gameLayout, RestartClickListener.class).performClick();
    assertEquals(lives - 1, MyiApplication.lives);
    assertEquals(0, game.currentScore);
    assertTrue(Host.waitFor(() -> AccleratorSYNCActivity.sLevelCount > 500 && !game.leftLaneTiles.isEmpty(), 5000));
    // leaving: the list shows the saved gold (run and level-up), level and lives, and the row's score
    game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
    shadowOf(list).receiveResult(gameIntent, 1, shadowOf(game).getResultIntent());
    listController.pause().resume();
    assertEquals(String.valueOf(gold + game.goldNum + game.upgradedGoldNum), ActivityListview.goldText.getText().toString());
    assertEquals(game.bpm, ActivityListview.level);
    assertEquals(String.valueOf(lives - 1), ActivityListview.lifeText.getText().toString());
    assertEquals(String.valueOf(game.bestScore), ((TextView) songRow.findViewById(R.id.list_score)).getText().toString());
  }

  @Test
  public void backOrLeavingOpensThePauseDialogToResumeOrExitToTheList() {
    play(PganqiaOpenListener.class, "Morning Walk");
    assertTrue(Host.waitFor(() -> AccleratorSYNCActivity.sLevelCount > 300, 10000));
    game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    Host.waitFor(() -> false, 100);
    int paused = AccleratorSYNCActivity.sLevelCount;
    Host.waitFor(() -> false, 300);
    assertEquals(paused, AccleratorSYNCActivity.sLevelCount);
    // resume: the song goes on from where it stopped
    dialog.findViewById(R.id.pause).performClick();
    assertFalse(dialog.isShowing());
    assertTrue(AccleratorSYNCActivity.sLevelCount >= paused);
    assertTrue(Host.waitFor(() -> AccleratorSYNCActivity.sLevelCount > paused + 100, 5000));
    // leaving the screen pauses too; exit returns to the list
    controller.pause().stop();
    Dialog again = ShadowDialog.getLatestDialog();
    assertNotEquals(dialog, again);
    assertTrue(again.isShowing());
    assertFalse(game.running);
    again.findViewById(R.id.exit).performClick();
    assertTrue(game.isFinishing());
    assertEquals(1, shadowOf(game).getResultCode());
    assertEquals(gameIntent.getIntExtra("_id", -1), shadowOf(game).getResultIntent().getIntExtra("id", 0));
  }
}
