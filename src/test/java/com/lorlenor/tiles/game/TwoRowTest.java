/*
 * Drives the game screen TwoRowSYNCActivity under Robolectric, reaching it the way a player would:
 * through the menu, the piano song list and a row's begin button, or through the MIDI file
 * browser. The activity is then built from the very intent the list or browser started. Touches go
 * into game.gameLayout through Host.touch, and time passes on the main looper through Host.run and
 * Host.until. Sounds are counted from the plays the SoundPool shadow records. The Sounds shadow
 * applies to every test in the class, so each loaded sound gets its own id and stopped streams can
 * be checked. endGame must run after each test, because the loop thread and the static notesHit
 * counter would otherwise carry over into the next test.
 */
package com.lorlenor.tiles.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.android.gms.ads.internal.overlay.a_2;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** Game mode 1 (TwoRowSYNCActivity), started by the song list with the menu's speed setting 1, and by the MIDI browser. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = TwoRowTest.Sounds.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TwoRowTest {
  /**
   * Kept so the game's result can be fed back into the list with receiveResult; the browser test
   * never sets it.
   */
  private ActivityListview list;
  /**
   * Kept so a test can drive the same activity through pause and stop.
   */
  private ActivityController<TwoRowSYNCActivity> controller;
  /**
   * Set by startGame or by the browser test; endGame only acts on it when it is non-null.
   */
  private TwoRowSYNCActivity game;

  /** The SoundPool as the tests see it: each loaded sound has its own id, and stopped streams are kept. */
  @Implements(SoundPool.class)
  public static class Sounds extends ShadowSoundPool {
    /**
     * Static, so it outlives any one shadow instance; nothing clears it between tests, so a test
     * clears it right before the step it checks.
     */
    static final List<Integer> stopped = new ArrayList<Integer>();
    /**
     * Counts loads per shadow instance, so the first asset loaded gets id 1, the next 2, and so
     * on.
     */
    private int loaded;

    /**
     * Numbering each loaded sound makes every asset's id distinct, which plays() needs to tell one
     * sound's plays from another's.
     */
    @Implementation
    protected int load(AssetFileDescriptor afd, int priority) {
      return ++loaded;
    }

    /**
     * Only records the stream id. The hold test expects this list to read exactly [1] after the
     * finger is lifted.
     */
    @Implementation
    protected void stop(int streamId) {
      stopped.add(streamId);
    }
  }

  @After
  public void endGame() {
    // the loop thread runs until the screen takes no more touches; a new process starts its counter at 0
    if (game != null)
      TwoRowSYNCActivity.stopAcceptingTouch(game, false);
    // Advances the main looper before the static counter is cleared.
    Host.run(200);
    // Without this reset, the next test's checks such as notesHit < 100 or notesHit > 500 would
    // start from this test's count.
    TwoRowSYNCActivity.notesHit = 0;
  }

  /** Menu (speed icon to setting 1) -> piano list -> the song's begin button -> the game the list starts for a result. */
  private void startGame(String song, String sql) throws InterruptedException {
    ShowTimeActivity menu = Host.startMenu();
    // The optional SQL runs on the installed database before the list reads it, so the list's rows
    // and the intent's extras reflect the change; null keeps the installed data.
    if (sql != null) {
      SQLiteDatabase db = Host.database();
      db.execSQL(sql);
      db.close();
    }
    View buttons = menu.getWindow().getDecorView();
    // Each click moves GameConfig.speedMode on by one setting, so clicking until it reads 1 works
    // whatever setting the preferences left. The next check confirms the choice was also saved
    // under change_speed_int, which reads 2 if absent.
    while (GameConfig.speedMode != 1)
      Host.withListener(buttons, SpeedToggleListener.class).performClick();
    assertEquals(1, MyiApplication.prefs.getInt("change_speed_int", 2));
    Host.withListener(buttons, PganqiaOpenListener.class).performClick();
    list = Host.follow(menu, ActivityListview.class);
    // Lets the list lay out its rows before they are searched.
    Host.run(100);
    // Rows are matched by their visible title rather than their position, so a test can pick
    // Morning Walk or Rain Song by name.
    for (int row = 0; row < list.songList.getChildCount(); row++)
      if (Host.texts(list.songList.getChildAt(row)).contains(song))
        list.songList.getChildAt(row).findViewById(R.id.begin).performClick();
    // The game is started by the list for a result, so its intent carries the list's own extras,
    // such as bpm.
    ShadowActivity.IntentForResult started = Host.startedForResult(list);
    // This check shows that speed setting 1 made the list choose this screen.
    assertEquals(TwoRowSYNCActivity.class.getName(), started.intent.getComponent().getClassName());
    // setup() takes the activity through create, start and resume.
    controller = Robolectric.buildActivity(TwoRowSYNCActivity.class, started.intent).setup();
    game = controller.get();
  }

  /** Taps each single tile (and each chord tile, if asked) that reaches the hit line, until the condition holds. */
  private void playUntil(String what, BooleanSupplier condition, long limitMs, boolean chords) throws InterruptedException {
    Host.until(what, () -> {
      // Only tiles that are not long (holdCount 0) and whose top is within half a row of the hit
      // line are tapped. With a rowStep of 200, for example, that is 100 px either side.
      GameTile tile = falling(0, (int) game.rowStep / 2);
      // In the chord test, single tiles show maxHits 10 and the two tiles of a chord show 1 and 0,
      // so chords=false leaves chord tiles to fall past.
      if (tile != null && (chords || tile.maxHits == 10)) {
        // A DOWN then UP in the key strip 10 px above the screen's bottom, at the tile's x, makes
        // one tap.
        touch(MotionEvent.ACTION_DOWN, keyX(tile), game.screenHeight - 10);
        touch(MotionEvent.ACTION_UP, keyX(tile), game.screenHeight - 10);
      }
      return condition.getAsBoolean();
    }, limitMs);
  }

  private void touch(int action, float... xy) {
    // xy holds one x,y pair per pointer, in pointer order, as the multi-finger calls show.
    Host.touch(game.gameLayout, action, xy);
  }

  private static FrameLayout.LayoutParams at(View view) {
    // Tiles and keys are placed by FrameLayout margins, so leftMargin and topMargin serve as their
    // x and y.
    return (FrameLayout.LayoutParams) view.getLayoutParams();
  }

  /** The middle of the key under the tile's lane. */
  private static float keyX(GameTile tile) {
    // For example, a tile at leftMargin 0 with width 182 gives x 92.
    return at(tile).leftMargin + tile.getWidth() / 2 + 1;
  }

  /** The first unpressed falling tile of that holdCount whose top is within distance px of the hit line, or null. */
  private GameTile falling(int holdCount, int distance) {
    // Works on an array copy, so the game can change fallingNotes while the search runs without
    // disturbing the iteration.
    for (Object o : game.fallingNotes.toArray()) {
      GameTile tile = (GameTile) o;
      // The width > 0 test skips tiles not yet laid out. The distance is measured either side of
      // hitLineY: with hitLineY 560 and distance 100, tops from 460 to 660 match.
      if (tile.holdCount == holdCount && !tile.pressed && tile.getWidth() > 0 && Math.abs(at(tile).topMargin - game.hitLineY) <= distance)
        return tile;
    }
    return null;
  }

  /** How often the sound at that index (note number or effect) was played, with loop 1 when held. */
  private static int plays(int index, int loop) {
    // Turns the index into the loaded sound's id through a_2.d, then counts recorded plays with
    // that id and loop value.
    int id = (Integer) a_2.d.get(index), count = 0;
    // playedSounds is a private field of the shadow, so it is read by reflection.
    List<?> played = ReflectionHelpers.getField(shadowOf(a_2.b), "playedSounds");
    // Works on a copy, and skips any null entries.
    for (Object o : played.toArray())
      if (o != null && ((ShadowSoundPool.Playback) o).soundId == id && ((ShadowSoundPool.Playback) o).loop == loop)
        count++;
    return count;
  }

  @Test
  public void theBoardComesUpAndTheSongStartsTwoSecondsLater() throws Exception {
    startGame("Morning Walk", null);
    // Measured on the real clock right after setup, to check the song's start delay.
    long start = System.nanoTime();
    assertEquals(7, game.bottomTiles.size());
    assertEquals(12, game.tileMap.size());
    // title, lives (the song's bpm column / 20), score, "+n"
    assertEquals("[Morning Walk, " + game.getIntent().getIntExtra("bpm", 0) / 20 + ", , ]", Host.texts(game.gameLayout).toString());
    // The bar's maximum comes from GameConfig.totalNotes.
    assertEquals(GameConfig.totalNotes, game.progressBar.getMax());
    // After 1.5 s nothing has started: notesHit is still 0 and both tile lists are empty.
    Host.run(1500);
    Host.shot(game, "tworow_board");
    assertEquals(0, TwoRowSYNCActivity.notesHit);
    assertTrue(game.lockedNotes.isEmpty() && game.fallingNotes.isEmpty());
    Host.until("the first tile falls", () -> game.fallingNotes.size() > 0, 20000);
    // More than 2,000,000,000 ns (2 s) of real time passed between setup and the first falling
    // tile.
    assertTrue(System.nanoTime() - start > 2000000000L);
    // the melody's first note, C4, falls in the first lane
    GameTile first = game.fallingNotes.get(0);
    assertEquals(60, first.noteEvents.get(0)[0]);
    // Left margin 0 puts the tile in the first lane.
    assertEquals(0, at(first).leftMargin);
    int top = at(first).topMargin;
    Host.until("the tile moves down", () -> at(first).topMargin > top + 20, 5000);
    assertTrue(game.progressBar.getProgress() > 0);
    // the accompaniment (C3, F3, G3) plays by itself
    Host.until("the accompaniment plays", () -> plays(48, 0) > 0, 20000);
    Host.shot(game, "tworow_falling");
  }

  @Test
  public void aTapIsJudgedByTheTilesDistanceToTheHitLine() throws Exception {
    startGame("Morning Walk", null);
    // row is rowStep cut to whole pixels, and y lies in the key strip near the screen's bottom.
    int row = (int) game.rowStep, y = game.screenHeight - 10;
    // on the hit line: the note plays, +4 and the "cool" image, the tile bursts and goes
    Host.until("a tile reaches the hit line", () -> falling(0, row) != null, 30000);
    GameTile tile = falling(0, row);
    touch(MotionEvent.ACTION_DOWN, keyX(tile), y);
    touch(MotionEvent.ACTION_UP, keyX(tile), y);
    // One string checks three things at once: the score field, the "+n" shown in timerView, and
    // the total shown in scoreView.
    assertEquals("4 +4 4", game.score + " " + game.timerView.getText() + " " + game.scoreView.getText());
    assertSame(MyiApplication.pressedScoreCool, game.ballCenter.getBackground());
    assertEquals(1, plays(tile.noteEvents.get(0)[0], 0));
    assertFalse(game.fallingNotes.contains(tile));
    // The tapped tile leaves fallingNotes at once, but it stays in the layout showing its burst
    // animation until it is taken away.
    assertTrue(tile.getDrawable() instanceof AnimationDrawable);
    Host.run(100);
    Host.shot(game, "tworow_tap");
    Host.until("the burst is taken away", () -> tile.getParent() == null, 2000);
    // two rows or more above the line: +1 and the "bad" image
    Host.until("the next tile falls", () -> falling(0, 2 * row + 40) != null && falling(0, 2 * row) == null, 30000);
    touch(MotionEvent.ACTION_DOWN, keyX(falling(0, 2 * row + 40)), y);
    assertEquals("5 +1", game.score + " " + game.timerView.getText());
    assertSame(MyiApplication.pressedScoreBad, game.ballCenter.getBackground());
    // between one and two rows: +2 and the "great" image
    Host.until("the third tile falls", () -> falling(0, 2 * row - 10) != null && falling(0, row + 10) == null, 30000);
    touch(MotionEvent.ACTION_DOWN, keyX(falling(0, 2 * row - 10)), y);
    assertEquals("7 +2", game.score + " " + game.timerView.getText());
    assertSame(MyiApplication.pressedScoreGreat, game.ballCenter.getBackground());
  }

  @Test
  public void aSecondFingerWithinTenMillisecondsScoresTheDouble() throws Exception {
    startGame("Morning Walk", null);
    int row = (int) game.rowStep, y = game.screenHeight - 10;
    // each of the song's two chords falls as two tiles four lanes apart; the second chord is tried only when this
    // machine took 10 ms or more from the first finger to the second on the first chord
    for (int chord = 0; ; chord++) {
      // Single tiles are tapped on the way so the run goes on. The loop stops once the tile within
      // a row is a chord's first tile, which shows maxHits 1.
      playUntil("a chord reaches the hit line", () -> falling(0, row) != null && falling(0, row).maxHits == 1, 40000, false);
      GameTile first = falling(0, row), second = null;
      // The chord's other tile shows maxHits 0.
      for (Object tile : game.fallingNotes.toArray())
        if (((GameTile) tile).maxHits == 0)
          second = (GameTile) tile;
      assertEquals(at(first).leftMargin + 4 * game.laneWidth, at(second).leftMargin);
      // The score, the layout's child count and the plays of the second note are recorded before
      // the two fingers go down, so the changes can be compared.
      int score = game.score, views = game.gameLayout.getChildCount(), played = plays(second.noteEvents.get(0)[0], 0);
      touch(MotionEvent.ACTION_DOWN, keyX(first), y);
      // The pointer index 1 is shifted into the action, so this is the second finger going down.
      touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, keyX(first), y, keyX(second), y);
      assertEquals(played + 1, plays(second.noteEvents.get(0)[0], 0));
      // Both times are nanoseconds from the real clock, so 10,000,000 is the 10 ms window.
      if (game.secondTapTime - game.lastTickTime < 10000000L) {
        // +4 for the first finger, +6, the "meanwhile" image and a sparkle for the second
        assertEquals(score + 4 + 6, game.score);
        assertEquals("+6", game.timerView.getText().toString());
        assertSame(MyiApplication.stripeDrawable, game.ballSmall.getBackground());
        // The one extra child of the layout is the sparkle.
        assertEquals(views + 1, game.gameLayout.getChildCount());
        break;
      }
      // A second finger that comes too late earns +3 instead of +6, and adds no sparkle.
      assertEquals(score + 4 + 3, game.score);
      assertEquals(views, game.gameLayout.getChildCount());
      assertEquals("no chord was played within 10 ms", 0, chord);
    }
    Host.run(100);
    Host.shot(game, "tworow_double");
  }

  @Test
  public void aHeldLongTilePlaysAndScoresWhileHeldAndStopsItsSoundOnRelease() throws Exception {
    startGame("Morning Walk", null);
    // Waits for a long tile (holdCount 1) that is within 700 px yet still more than 200 px above
    // the hit line, so the hold starts early enough to score. Every other tile on the way is
    // tapped.
    playUntil("a long tile falls", () -> falling(1, 700) != null && at(falling(1, 700)).topMargin < game.hitLineY - 200, 40000, true);
    GameTile tile = falling(1, 700);
    int score = game.score, y = game.screenHeight - 10;
    touch(MotionEvent.ACTION_DOWN, keyX(tile), y);
    assertSame(MyiApplication.longDropBlockClicked, tile.getBackground());
    // A loop value of 1 shows the held note's sound was started looping.
    assertEquals(1, plays(tile.noteEvents.get(0)[0], 1));
    // +4 for every sixth of its height that goes by above the hit line
    Host.until("the tile passes the hit line", () -> at(tile).topMargin > game.hitLineY, 20000);
    Host.run(100);
    // At least two +4 steps, and the rise must be a whole number of 4s.
    assertTrue(game.score >= score + 8);
    assertEquals(0, (game.score - score) % 4);
    Host.shot(game, "tworow_hold");
    // Cleared right before release, so only the stop caused by lifting the finger is recorded.
    Sounds.stopped.clear();
    touch(MotionEvent.ACTION_UP, keyX(tile), y);
    assertEquals("[1]", Sounds.stopped.toString());
    assertNull(tile.getParent());
    assertFalse(game.fallingNotes.contains(tile));
  }

  @Test
  public void keysLightUnderTheFingersAndGoBackWhenTheFingerMovesOn() throws Exception {
    startGame("Morning Walk", null);
    // The first two keys along the bottom row.
    GameTile c = (GameTile) game.bottomTiles.get(0), d = (GameTile) game.bottomTiles.get(1);
    // tileMap is looked up by an x position: here, laneWidth minus about a third of it, which lies
    // between the first two keys.
    GameTile cSharp = game.tileMap.get(game.laneWidth - game.laneWidth * 2 / 6);
    // low is in the bottom strip of the keys. high is three quarters down the screen, where the
    // black key is hit (with a 720 px screen, 540).
    float w = game.laneWidth, low = game.screenHeight - 10, high = game.screenHeight * 3 / 4;
    touch(MotionEvent.ACTION_DOWN, w / 2, low);
    assertSame(MyiApplication.pianoKeyWhitePressed, c.getBackground());
    // Sliding into the next lane lets C go and presses D, with no new DOWN.
    touch(MotionEvent.ACTION_MOVE, w * 3 / 2, low);
    assertSame(MyiApplication.pianoKeyWhite, c.getBackground());
    assertSame(MyiApplication.pianoKeyWhitePressed, d.getBackground());
    // on to the black key between C and D, then up
    touch(MotionEvent.ACTION_MOVE, w + 5, high);
    assertSame(MyiApplication.pianoKeyWhite, d.getBackground());
    assertSame(MyiApplication.pianoKeyBlackPressed, cSharp.getBackground());
    Host.run(100);
    Host.shot(game, "tworow_keys");
    touch(MotionEvent.ACTION_UP, w + 5, high);
    assertSame(MyiApplication.pianoKeyBlack, cSharp.getBackground());
    // two keys held: lifting one finger lets only its own key go
    touch(MotionEvent.ACTION_DOWN, w / 2, low);
    touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, w / 2, low, w * 3 / 2, low);
    // Lifting pointer index 1 lets go of D only; C stays pressed until the last UP.
    touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, w / 2, low, w * 3 / 2, low);
    assertSame(MyiApplication.pianoKeyWhitePressed, c.getBackground());
    assertSame(MyiApplication.pianoKeyWhite, d.getBackground());
    touch(MotionEvent.ACTION_UP, w / 2, low);
    assertSame(MyiApplication.pianoKeyWhite, c.getBackground());
  }

  @Test
  public void aMissCostsALifeAtNoLivesTheGameIsOverWithTheBestScoreSavedAndTryAgainSpendsALife() throws Exception {
    // a song whose bpm column gives three lives
    startGame("Morning Walk", "update pganqia set bpm=60 where _id=1");
    // 60 / 20 gives 3 lives.
    assertEquals(3, game.lifeCount);
    assertEquals(4, MyiApplication.lives);
    // One tile is played so there is a score to save.
    playUntil("a tile is played", () -> game.score > 0, 30000, false);
    // No further tiles are tapped after this, so the score saved at game over equals this value.
    int best = game.score;
    // the next tile goes by: the miss sound, the lives flash and the phone vibrates
    Host.until("a tile is missed", () -> game.lifeCount < 3, 30000);
    Host.run(50);
    assertEquals(String.valueOf(game.lifeCount), game.bpmView.getText().toString());
    // The sound at index 1 has played once for each life lost so far.
    assertEquals(3 - game.lifeCount, plays(1, 0));
    assertTrue(game.hpIconView.getAnimation().hasStarted());
    // The shadow Vibrator records the last vibration's length: 200 ms.
    assertEquals(200, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    Host.until("the game is over", () -> game.gameOver, 30000);
    assertEquals(3, plays(1, 0));
    // The sound at index 7 plays exactly once by the end.
    assertEquals(1, plays(7, 0));
    // Reads the song row's score and gread columns joined as "score|gread".
    assertEquals(best + "|4", Host.stored("select score || '|' || gread from pganqia where _id=1"));
    Host.run(200);
    Host.shot(game, "tworow_gameover");
    // Restarting spends one of the stored lives (4 to 3) and writes the new count back to hh.
    Host.withListener(game.gameLayout, RestartClickListener4.class).performClick();
    assertEquals(3, MyiApplication.lives);
    assertEquals("3", Host.hh("ll", 1));
    assertFalse(game.gameOver);
    assertEquals("0 3", game.score + " " + game.lifeCount);
    assertNull(game.resultViews.get(0).getParent());
    // the song starts again from its beginning
    assertTrue(TwoRowSYNCActivity.notesHit < 100);
    Host.until("tiles fall again", () -> game.fallingNotes.size() > 0, 20000);
  }

  @Test
  public void theSongPlayedToItsEndShowsTheClearScreenAndSelectSongReturnsTheResult() throws Exception {
    startGame("Rain Song", null);
    // The gold stored before the run, so what the clear adds can be checked.
    int gold = Integer.parseInt(Host.hh("gg", 3));
    // The stored level value starts below the list's bpm; the clear is then expected to raise it
    // to that bpm.
    assertTrue(Integer.parseInt(Host.hh("gr", 0)) < ActivityListview.bpm);
    // Chord tiles are tapped too, so the song is played to its end.
    playUntil("the song is cleared", () -> game.gameOver, 90000, true);
    assertTrue(game.score > 0);
    // Gives the clear screen time to show its stars and results before the screenshot.
    Host.run(2500);
    Host.shot(game, "tworow_clear");
    // best score and stars in the song's row; gold and level (the song's bpm column) in hh; best speed in the preferences
    int stars = Math.min(5, game.score * 5 / game.totalBeats), earned = game.score * 10 / game.totalBeats;
    assertEquals(game.score + "|" + stars, Host.stored("select score || '|' || gread from pganqia where _id=3"));
    assertTrue(game.upgradeGold > 0);
    // The stored gold grows by the level-up gold plus the gold earned for the run.
    assertEquals(String.valueOf(gold + game.upgradeGold + earned), Host.hh("gg", 3));
    assertEquals(String.valueOf(ActivityListview.bpm), Host.hh("gr", 0));
    assertEquals(GameConfig.speedTickNanos, MyiApplication.prefs.getInt("fasebpm", 0));
    int shining = 0;
    // The count of star animations still running must equal the stars earned.
    for (Object star : game.levelUpStars)
      shining += ((AnimationDrawable) ((View) star).getBackground()).isRunning() ? 1 : 0;
    assertEquals(stars, shining);
    Host.withListener(game.gameLayout, ResultExitListener.class).performClick();
    assertTrue(game.isFinishing());
    assertEquals(1, shadowOf(game).getResultCode());
    // Feeding the result back makes the list update the selected row's best score and stars.
    shadowOf(list).receiveResult(game.getIntent(), 1, shadowOf(game).getResultIntent());
    assertEquals(game.score, list.scores[list.selectedPosition]);
    assertEquals(stars, list.starIndexes[list.selectedPosition]);
  }

  @Test
  public void backOrLeavingOpensThePauseDialogResumeGoesOnAndExitReturnsToTheList() throws Exception {
    startGame("Morning Walk", null);
    // Waits until the song has moved well past its start before pausing.
    Host.until("the song plays", () -> TwoRowSYNCActivity.notesHit > 500, 20000);
    game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    // While the dialog is open the counter must not move, which shows the game is paused.
    int step = TwoRowSYNCActivity.notesHit;
    Host.run(300);
    assertEquals(step, TwoRowSYNCActivity.notesHit);
    // resume: the song goes on where it was
    dialog.findViewById(R.id.pause).performClick();
    assertFalse(dialog.isShowing());
    assertTrue(TwoRowSYNCActivity.notesHit >= step);
    Host.until("the song goes on", () -> TwoRowSYNCActivity.notesHit > step + 100, 10000);
    // Pausing and stopping the activity opens a new dialog (not the one shown before) and stops
    // the game running.
    controller.pause().stop();
    Dialog leaving = ShadowDialog.getLatestDialog();
    assertNotSame(dialog, leaving);
    assertTrue(leaving.isShowing());
    assertFalse(game.running);
    leaving.findViewById(R.id.exit).performClick();
    assertTrue(game.isFinishing());
    assertEquals(1, shadowOf(game).getResultCode());
    assertEquals(1, shadowOf(game).getResultIntent().getIntExtra("id", 0));
    shadowOf(list).receiveResult(game.getIntent(), 1, shadowOf(game).getResultIntent());
    // Nothing was tapped in this run, so the list's score for the row is still 0.
    assertEquals(0, list.scores[list.selectedPosition]);
  }

  @Test
  public void theBrowserStartsTheGameWithTheChosenFileAndNothingIsWrittenToTheSongLists() throws Exception {
    // The browser needs mounted external storage and read and write permission before it can list
    // the copied file.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    File root = Environment.getExternalStorageDirectory();
    root.mkdirs();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    ShowTimeActivity menu = Host.startMenu();
    InputStream in = menu.getAssets().open("songs/zhoujielun/jiandanai.mid");
    Files.copy(in, new File(root, "jiandanai.mid").toPath());
    in.close();
    View buttons = menu.getWindow().getDecorView();
    // Speed setting 1 makes the browser start this game screen.
    while (GameConfig.speedMode != 1)
      Host.withListener(buttons, SpeedToggleListener.class).performClick();
    Host.withListener(buttons, MusicBrowserOpenListener.class).performClick();
    Activity_browser browser = Host.follow(menu, Activity_browser.class);
    ListView files = (ListView) browser.findViewById(R.id.files);
    // Rows are found by the "filename" key of the adapter's map items; the matching row is then
    // clicked.
    for (int i = 0; i < files.getCount(); i++)
      if ("jiandanai.mid".equals(((Map<?, ?>) files.getAdapter().getItem(i)).get("filename")))
        files.performItemClick(files.getAdapter().getView(i, null, files), i, i);
    ShadowDialog.getLatestDialog().findViewById(R.id.browser_play).performClick();
    Intent started = shadowOf(browser).getNextStartedActivity();
    // The browser may start other activities first, so started intents are skipped until this
    // screen's comes up.
    while (!TwoRowSYNCActivity.class.getName().equals(started.getComponent().getClassName()))
      started = shadowOf(browser).getNextStartedActivity();
    game = Robolectric.buildActivity(TwoRowSYNCActivity.class, started).setup().get();
    int lives = started.getIntExtra("bpm", 0) / 20;
    assertTrue(lives > 0);
    // The title shows the file name without its ".mid" ending.
    assertEquals("[jiandanai, " + lives + ", , ]", Host.texts(game.gameLayout).toString());
    playUntil("the song is cleared", () -> game.gameOver, 90000, true);
    assertTrue(game.score > 0);
    // The sum over every song row is still 0 after the clear, so a browser run stores no scores or
    // stars.
    assertEquals("0", Host.stored("select sum(score) + sum(gread) from pganqia"));
    Host.run(2500);
    Host.shot(game, "tworow_browser_clear");
    Host.withListener(game.gameLayout, ResultExitListener.class).performClick();
    assertTrue(game.isFinishing());
  }
}
