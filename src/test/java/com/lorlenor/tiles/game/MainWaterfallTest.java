/*
 * Drives MainActivity and the WaterfallActivity its play button starts, checking the song extras,
 * falling tiles, key highlighting, sounds, multi-touch play, the pause dialog and a stop/restart
 * cycle. Each test reaches the menu through Host.startMenu, builds MainActivity, and play() builds
 * the waterfall from the intent MainActivity recorded, then wraps its rootLayout and tileViews in
 * a Band helper. Time moves only through Host.run and Host.until, which step the main looper in
 * pace with the real clock so the game's background timing and main-thread effects stay in step.
 * The static queues finishedNotes and tileQueue are read by several tests.
 */
package com.lorlenor.tiles.game;

import static com.lorlenor.tiles.game.Band.ORANGE;
import static com.lorlenor.tiles.game.Band.YELLOW;
import static com.lorlenor.tiles.game.Band.plays;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.HashMap;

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
 * MainActivity, started by the host once the launcher has loaded, and the WaterfallActivity its play button opens with
 * the bundled songs/zhoujielun/jiandanai.mid (120 bpm, 480 ticks a quarter; melody C4 D4 E4 G4 ... at velocity 100
 * from tick 0, white keys only; bass C3 F3 G3 at 80 from tick 0; both end at tick 7680).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainWaterfallTest {
  private MainActivity main;
  /**
   * Kept so a test can drive the waterfall's lifecycle directly; w and band stay null until play()
   * runs.
   */
  private ActivityController<WaterfallActivity> controller;
  private WaterfallActivity w;
  private Band band;

  /** Menu (the launcher loads the sounds), then MainActivity as the host starts it. */
  private void startMain() {
    // The launcher must run first so the sounds and drawables MainActivity and the waterfall read
    // are in place.
    Host.startMenu();
    main = Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  /** MainActivity's play button, then the WaterfallActivity it starts, started as the host would. */
  private Intent play() throws Exception {
    main.findViewById(R.id.button_play).performClick();
    // getNextStartedActivity also removes the intent, so a second tap's intent is read on its own.
    Intent intent = shadowOf(main).getNextStartedActivity();
    assertEquals(WaterfallActivity.class.getName(), intent.getComponent().getClassName());
    // Building with MainActivity's intent hands the song extras to the new activity; nothing is
    // launched by the click itself.
    controller = Robolectric.buildActivity(WaterfallActivity.class, intent).setup();
    w = controller.get();
    Band.loadKeys();
    // A new Band each time, so it refers to this activity's keyboard views rather than an earlier
    // one's.
    band = new Band(w.rootLayout, w.tileViews);
    return intent;
  }

  /** The player leaves through the pause dialog's exit, which ends the game loop. */
  @After
  public void close() throws Exception {
    if (band != null)
      band.view.surfaceDestroyed(null);
    // Skipped when the test has already left, so exit() runs only for a waterfall still on screen.
    if (w != null && !w.isFinishing())
      exit();
  }

  private void exit() {
    // Only ACTION_DOWN is sent; that is enough for the pause dialog to show and be picked up as
    // the latest dialog.
    w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
  }

  @Test
  public void mainLoadsItsDrawablesHasItsMenuAndEachTapOfPlayOpensTheWaterfallWithTheSong() throws Exception {
    Host.startMenu();
    // Both are cleared before MainActivity is created, so the assertions below show MainActivity
    // itself sets them.
    MyiApplication.bottomKeyAlt = null;
    MyiApplication.arrowHeadSrDrawables.clear();
    main = Robolectric.buildActivity(MainActivity.class).setup().get();
    Host.run(100);
    Host.shot(main, "main-activity");
    assertEquals(R.drawable.bottom_key2, shadowOf(MyiApplication.bottomKeyAlt).getCreatedFromResId());
    assertEquals(R.drawable.piano_key_arrow_head_sr_zs, shadowOf((android.graphics.drawable.Drawable) MyiApplication.arrowHeadSrDrawables.get(3)).getCreatedFromResId());
    assertNotNull(main.getActionBar());
    // The PopupMenu only supplies an empty Menu for onCreateOptionsMenu to fill.
    Menu menu = new PopupMenu(main, main.findViewById(R.id.button_play)).getMenu();
    assertTrue(main.onCreateOptionsMenu(menu));
    assertEquals(1, menu.size());
    assertTrue(main.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
    // Two taps show that each one starts a fresh waterfall with the same song data.
    for (int tap = 1; tap <= 2; tap++) {
      Intent intent = play();
      HashMap melody = (HashMap) intent.getExtras().getSerializable("serial_melody");
      HashMap back = (HashMap) intent.getExtras().getSerializable("serial_back_melody");
      // The maps are keyed by start tick; 13 melody keys and 8 bass keys, with two melody events
      // sharing tick 4320.
      assertEquals(13, melody.size());
      assertEquals(8, back.size());
      // 60 and 48 are C4 and C3, and 100 and 80 the velocities of the class comment.
      assertArrayEquals(new int[] {60, 100, 240}, (int[]) ((ArrayList) melody.get(0)).get(0));
      assertArrayEquals(new int[] {48, 80, 960}, (int[]) ((ArrayList) back.get(0)).get(0));
      assertEquals(2, ((ArrayList) melody.get(4320)).size());
      assertEquals(6720, w.progressBar.getMax());
      Host.until("the song falls", () -> !WaterfallActivity.finishedNotes.isEmpty(), 25000);
      // The surface goes before the exit, the same order close() uses.
      band.view.surfaceDestroyed(null);
      exit();
      assertTrue(w.isFinishing());
    }
  }

  @Test
  public void notesFallAreDrawnAndOnTheKeyboardLightTheirKeysAndPlayAtTheirVelocityWhileTheBarFollows() throws Exception {
    startMain();
    play();
    // finishedNotes holds the melody tiles and tileQueue the bass tiles, as index 6 of each shows.
    Host.until("C4 and C3 fall", () -> WaterfallActivity.finishedNotes.size() > 0 && WaterfallActivity.tileQueue.size() > 0, 25000);
    int[] melody = (int[]) WaterfallActivity.finishedNotes.get(0);
    int[] bass = (int[]) WaterfallActivity.tileQueue.get(0);
    assertEquals(60, melody[6]);
    assertEquals(48, bass[6]);
    // Index 0 and 2 are the tile's left and right edges: exactly one white key wide, above C4.
    assertEquals(band.left(60), melody[0]);
    assertEquals(band.left(60) + w.whiteKeyWidth, melody[2]);
    int top = melody[3];
    // melody is the live array, so its index 3 changes as the game moves the tile; 50 pixels rules
    // out jitter.
    Host.until("the notes move down", () -> melody[3] > top + 50, 25000);
    // the loop posts the bass's effects before the melody's
    Host.until("C4 and C3 reach the keyboard together", () -> w.tileViews.get(60).getBackground() == MyiApplication.pianoKeyWhitePressed, 25000);
    // The bass's effects are posted first, so when C4 lights C3 is already lit.
    assertSame(MyiApplication.pianoKeyWhitePressed, w.tileViews.get(48).getBackground());
    // Volume follows velocity over 100: 100 gives 1.0 and 80 gives 0.8.
    assertEquals(1.0f, plays(60).get(0).leftVolume, 0f);
    assertEquals(0.8f, plays(48).get(0).leftVolume, 0f);
    // C4 is released and D4 sounds while C3, four times longer at 960 ticks, is still held.
    Host.until("C4 ends and D4 sounds", () -> w.tileViews.get(60).getBackground() == MyiApplication.pianoKeyWhite && !plays(62).isEmpty(), 25000);
    assertEquals(1, plays(60).size());
    assertSame(MyiApplication.pianoKeyWhitePressed, w.tileViews.get(48).getBackground());
    // 960 ticks is a half note at 480 a quarter.
    Host.until("the bar follows the melody and the band draws both parts", () -> w.progressBar.getProgress() >= 960 && band.drawn(YELLOW) && band.drawn(ORANGE), 25000);
    band.shot(w, "main-waterfall");
  }

  @Test
  public void keysPlayUnderSeveralFingersAndWhenSlidingOntoThem() throws Exception {
    startMain();
    play();
    // Finger one on C5 (72); the helper puts each finger a quarter of the way down its key.
    touch(MotionEvent.ACTION_DOWN, 72);
    // The pointer index sits above ACTION_POINTER_INDEX_SHIFT, so this is the second finger coming
    // down on the black key 78.
    touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 72, 78);
    assertSame(MyiApplication.pianoKeyWhitePressed, w.tileViews.get(72).getBackground());
    assertSame(MyiApplication.pianoKeyBlackPressed, w.tileViews.get(78).getBackground());
    // Sliding finger one from 72 to 74 must release 72 and press 74 without a new down event.
    touch(MotionEvent.ACTION_MOVE, 74, 78);
    assertSame(MyiApplication.pianoKeyWhite, w.tileViews.get(72).getBackground());
    assertSame(MyiApplication.pianoKeyWhitePressed, w.tileViews.get(74).getBackground());
    touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 74, 78);
    assertSame(MyiApplication.pianoKeyWhitePressed, w.tileViews.get(74).getBackground()); // the other finger still holds it
    touch(MotionEvent.ACTION_MOVE, 74); // and a small move doesn't play it again
    touch(MotionEvent.ACTION_UP, 74);
    assertSame(MyiApplication.pianoKeyWhite, w.tileViews.get(74).getBackground());
    assertSame(MyiApplication.pianoKeyBlack, w.tileViews.get(78).getBackground());
    // Across all those moves each key sounded exactly once.
    for (int key : new int[] {72, 74, 78})
      assertEquals("plays of " + key, 1, plays(key).size());
    assertEquals(1.0f, plays(78).get(0).leftVolume, 0f);
    touch(MotionEvent.ACTION_DOWN, 72);
    touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 72, 78);
    // POINTER_UP with no index bits lifts pointer index 0, the first finger.
    touch(MotionEvent.ACTION_POINTER_UP, 72, 78); // the first finger lifts, and a new one comes down before the other
    // The new finger takes index 0 while finger two stays on 78.
    touch(MotionEvent.ACTION_POINTER_DOWN, 76, 78);
    assertSame(MyiApplication.pianoKeyWhitePressed, w.tileViews.get(76).getBackground());
    // A height function of -1 puts each finger just above the key tops.
    band.touch(h -> -1, MotionEvent.ACTION_MOVE, 76, 78); // both slide off the keys and lift there
    band.touch(h -> -1, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 76, 78);
    band.touch(h -> -1, MotionEvent.ACTION_UP, 76);
    // Keys are released when their finger leaves them, not only when it lifts over them.
    assertSame(MyiApplication.pianoKeyWhite, w.tileViews.get(76).getBackground());
    assertSame(MyiApplication.pianoKeyBlack, w.tileViews.get(78).getBackground());
  }

  @Test
  public void backOpensThePauseDialogWhosePauseResumesAndExitCloses() throws Exception {
    startMain();
    play();
    // Waiting for elapsedTime first makes the later stop checks meaningful.
    Host.until("the game runs", () -> w.elapsedTime > 0, 25000);
    w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    // A full Back press must pause, not finish the activity.
    w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    assertFalse(w.isFinishing());
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertFalse(shadowOf(dialog).isCancelable());
    // The game clock must stand still while the dialog is up.
    assertStopped();
    dialog.findViewById(R.id.pause).performClick();
    assertFalse(dialog.isShowing());
    // The clock resumes from where it stopped, so any increase proves the game runs again.
    long elapsed = w.elapsedTime;
    Host.until("the game goes on", () -> w.elapsedTime > elapsed, 25000);
    exit();
    assertTrue(w.isFinishing());
    // Leaving through exit empties both static tile queues.
    assertTrue(WaterfallActivity.finishedNotes.isEmpty() && WaterfallActivity.tileQueue.isEmpty());
    assertStopped();
  }

  @Test
  public void leavingAndComingBackKeepsTheKeyboardAsItWas() throws Exception {
    startMain();
    play();
    ViewGroup keyboard = (ViewGroup) w.tileViews.get(60).getParent();
    int views = keyboard.getChildCount();
    View key = w.tileViews.get(60);
    Host.until("the melody falls", () -> !WaterfallActivity.finishedNotes.isEmpty(), 25000);
    // The same activity instance is stopped and restarted, as when the player leaves and returns.
    controller.pause().stop();
    controller.restart().start().resume();
    // The keys are replaced, not added beside the old ones.
    assertEquals(views, keyboard.getChildCount());
    assertNotSame(key, w.tileViews.get(60));
    // Key 107's left edge is still 48 white-key widths, so the new keys keep the old layout.
    assertEquals(48 * w.whiteKeyWidth, band.left(107));
    // A tile already falling keeps lining up with the new C4 key.
    assertEquals(band.left(60), ((int[]) WaterfallActivity.finishedNotes.get(0))[0]);
    Host.until("the notes play on the new keys", () -> w.tileViews.get(60).getBackground() == MyiApplication.pianoKeyWhitePressed, 25000);
  }

  private void assertStopped() {
    long elapsed = w.elapsedTime;
    // 200 ms of looper and real clock with no change in elapsedTime means the game loop is
    // stopped.
    Host.run(200);
    assertEquals(elapsed, w.elapsedTime);
  }

  /** Band.touch with each finger a quarter of the way down the key. */
  private void touch(int action, int... fingerKeys) {
    // Band.touch takes the key height and returns the finger's y within it.
    band.touch(h -> h / 4, action, fingerKeys);
  }
}
