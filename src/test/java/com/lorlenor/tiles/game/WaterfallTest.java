/*
 * Robolectric tests that run WaterfallActivitystep on a 1280x720 landscape mdpi screen, opened
 * with the intent Band.beginDrop builds for a song row. Band wraps the activity's root layout and
 * its key view map to read the keyboard, the colours drawn, the sounds played, and to inject
 * multi-finger touches. Each test drives the main looper through Host.run and Host.until, which
 * take a timeout in milliseconds. It then checks the activity's static state (gameRunning,
 * tapNotes, chordNotes) along with its fields. The tests share those statics, so each one relies
 * on close having stopped the previous game and joined its loop thread.
 */
package com.lorlenor.tiles.game;

import static com.lorlenor.tiles.game.Band.ORANGE;
import static com.lorlenor.tiles.game.Band.YELLOW;
import static com.lorlenor.tiles.game.Band.playCount;
import static com.lorlenor.tiles.game.Band.plays;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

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
 * The waterfall screen as the song list's begin_drop opens it, mostly with the first shipped piano song, Morning Walk
 * (melody C4..C5 at velocity 100 in track 2, from C4 at tick 0; bass C3/F3/G3 at 80 in track 3, from C3 at tick 0).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaterfallTest {
  /**
   * Kept so tests can drive the lifecycle themselves: pause, stop, restart, start and resume.
   */
  private ActivityController<WaterfallActivitystep> controller;
  private WaterfallActivitystep w;
  private Band band;

  /** Menu, piano button, the song list's row (0 Morning Walk, 2 Rain Song), its begin_drop. */
  private void open(int row) throws Exception {
    Intent intent = Band.beginDrop(row);
    // Proves the song list's own intent targets this activity, so the tests start it the way a
    // player would.
    assertEquals(WaterfallActivitystep.class.getName(), intent.getComponent().getClassName());
    controller = Robolectric.buildActivity(WaterfallActivitystep.class, intent).setup();
    w = controller.get();
    // Runs after setup, once the activity and its keyboard exist.
    Band.loadKeys();
    // tileById is keyed by note number, as look(key) and tileById.get(60) use it.
    band = new Band(w.rootLayout, w.tileById);
  }

  /** The player leaves through the pause dialog's exit, which ends the game thread and clears the static note lists. */
  @After
  public void close() throws Exception {
    // The band's surface goes before the exit, so nothing draws onto it while the activity
    // finishes.
    band.view.surfaceDestroyed(null);
    // A test that already exited leaves the activity finishing, and then no pause dialog is opened
    // again.
    if (!w.isFinishing()) {
      w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
      ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
    }
    // The join is bounded at ten seconds and close asserts nothing about it, so a stuck loop
    // delays the next test but doesn't fail this one.
    w.gameHandler.getLooper().getThread().join(10000);
  }

  @Test
  public void screenShowsIconsBandKeyboardOverTheSongsRangeAndProgressBarAndStartsTwoSecondsLater() throws Exception {
    open(0);
    assertEquals(R.drawable.sound, Host.art(icon(StepSoundToggleListener.class)));
    assertEquals(R.drawable.hand_one, Host.art(icon(StepHandModeListener.class)));
    assertEquals(w.boardHeight, band.view.getLayoutParams().height);
    // One-hand mode shows only the melody's range: 60..72 is the 13 keys from C4 to C5.
    assertEquals("[60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72]", band.keys().toString());
    // C4 to C5 holds 8 white keys, so each column is 1280 / 8 = 160 wide.
    assertEquals(1280 / 8, w.columnWidth);
    assertEquals(GameConfig.totalNotes, w.progressBar.getMax());
    assertEquals(0, w.progressBar.getProgress());
    // 1800 ms is under the two-second start the test name gives, so the clock still reads 0.
    Host.run(1800);
    assertEquals(0, w.elapsedTime);
    Host.until("the melody falls", () -> band.drawn(YELLOW), 25000);
    band.shot(w, "waterfall-start");
  }

  @Test
  public void notesFallAndOnTheKeyboardLightTheirKeysAndPlayAtTheirVelocityWhileTheBarFollows() throws Exception {
    open(0);
    // Switches to two hands (hand_two, 84 keys), so the bass falls as well and shows up in
    // tapNotes.
    icon(StepHandModeListener.class).performClick();
    Host.until("the bass falls", () -> !WaterfallActivitystep.tapNotes.isEmpty(), 25000);
    // Each falling note is an int array: index 0 is its left edge, 3 a vertical position that
    // grows as it falls, and 6 its note number.
    int[] bass = (int[]) WaterfallActivitystep.tapNotes.get(0);
    int top = bass[3];
    // 48 is C3, the bass's first note at tick 0.
    assertEquals(48, bass[6]);
    assertEquals(band.left(48), bass[0]);
    Host.until("the bass moves down and is drawn", () -> bass[3] > top + 50 && band.drawn(ORANGE), 25000);
    Host.until("C3 reaches the keyboard", () -> look(48) == MyiApplication.pianoKeyWhitePressed, 25000);
    // Bass velocity 80 gives a volume of 0.8, and the melody's 100 gives 1.0.
    assertEquals(0.8f, plays(48).get(0).leftVolume, 0f);
    Host.until("C4 sounds with it", () -> !plays(60).isEmpty(), 25000);
    assertEquals(1.0f, plays(60).get(0).leftVolume, 0f);
    Host.until("C3 ends", () -> look(48) == MyiApplication.pianoKeyWhite, 25000);
    // The key stayed lit for the whole note but sounded only once.
    assertEquals(1, plays(48).size());
    // Progress counts song ticks, the same unit as the bar's maximum.
    Host.until("the bar follows the melody", () -> w.progressBar.getProgress() >= 1920, 25000);
    band.shot(w, "waterfall-falling");
  }

  @Test
  public void theSongEndsOnItsLastNotesAndATouchGoesOn() throws Exception {
    // Rain Song (the shortest): its melody ends on a long A4 at tick 5760
    open(2);
    icon(StepHandModeListener.class).performClick();
    Host.until("the song ends", () -> !WaterfallActivitystep.gameRunning, 25000);
    // 69 is A4, Rain Song's last melody note, still held after the loop stops.
    Host.until("on its last notes", () -> look(69) == MyiApplication.pianoKeyWhitePressed, 25000);
    // Both the maximum and the final progress equal the last note's tick, 5760.
    assertEquals(5760, w.progressBar.getMax());
    assertEquals(5760, w.progressBar.getProgress());
    // Keeps the frozen clock value so the touch below can be shown to move it on.
    long elapsed = assertStopped();
    assertFalse(w.isFinishing());
    band.shot(w, "waterfall-end");
    // Touching a key after the end restarts the game rather than closing the screen.
    touch(MotionEvent.ACTION_DOWN, 62);
    assertTrue(WaterfallActivitystep.gameRunning);
    Host.until("the game goes on", () -> w.elapsedTime > elapsed, 25000);
  }

  @Test
  public void keysPlayUnderSeveralFingersAndWhenSlidingOntoThem() throws Exception {
    open(0);
    touch(MotionEvent.ACTION_DOWN, 60);
    // Pointer index 1 goes into the action's index bits, so the second finger, on 64, goes down
    // while the first stays on 60.
    touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 60, 64);
    assertSame(MyiApplication.pianoKeyWhitePressed, look(60));
    assertSame(MyiApplication.pianoKeyWhitePressed, look(64));
    // The first finger slides from 60 to 62, then the second from 64 to black key 63; the keys
    // they leave turn back and the ones they reach light.
    touch(MotionEvent.ACTION_MOVE, 62, 64);
    touch(MotionEvent.ACTION_MOVE, 62, 63);
    assertSame(MyiApplication.pianoKeyWhite, look(60));
    assertSame(MyiApplication.pianoKeyWhite, look(64));
    assertSame(MyiApplication.pianoKeyWhitePressed, look(62));
    assertSame(MyiApplication.pianoKeyBlackPressed, look(63));
    touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 62, 63);
    touch(MotionEvent.ACTION_UP, 62);
    assertSame(MyiApplication.pianoKeyBlack, look(63));
    assertSame(MyiApplication.pianoKeyWhite, look(62));
    // Each key a finger reached (60, 62, 63, 64) played once, and 61 was never under a finger, so
    // it has no plays.
    for (int key = 60; key <= 64; key++)
      assertEquals("plays of " + key, key == 61 ? 0 : 1, plays(key).size());
    assertEquals(1.0f, plays(63).get(0).leftVolume, 0f);
    touch(MotionEvent.ACTION_DOWN, 60);
    touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 60, 64);
    touch(MotionEvent.ACTION_POINTER_UP, 60, 64); // the first finger lifts, and a new one comes down before the other
    // With no index bits this is pointer 0 again, landing on 65 while the finger on 64 still
    // holds.
    touch(MotionEvent.ACTION_POINTER_DOWN, 65, 64);
    assertSame(MyiApplication.pianoKeyWhitePressed, look(65));
    band.touch(h -> -1, MotionEvent.ACTION_MOVE, 65, 64); // both slide off the keys and lift there
    band.touch(h -> -1, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 65, 64);
    band.touch(h -> -1, MotionEvent.ACTION_UP, 65);
    assertSame(MyiApplication.pianoKeyWhite, look(65));
    assertSame(MyiApplication.pianoKeyWhite, look(64));
  }

  @Test
  public void theSoundIconTurnsAutoPlayedNotesSoundAndLightOffAndOn() throws Exception {
    open(0);
    // Two hands first, so the auto-played melody would otherwise sound and light keys.
    icon(StepHandModeListener.class).performClick();
    icon(StepSoundToggleListener.class).performClick();
    assertEquals(R.drawable.mute, Host.art(icon(StepSoundToggleListener.class)));
    // Forty steps of 100 ms each, checking after every step that no key lit while muted.
    for (int i = 0; i < 40; i++) {
      Host.run(100);
      assertFalse("a key lit at " + i, band.lit());
    }
    // Shows the clock ran during the muted stretch, so the silence comes from the mute and not
    // from a stopped game.
    assertTrue(w.elapsedTime > 1000000000L);
    assertEquals(0, playCount());
    icon(StepSoundToggleListener.class).performClick();
    assertEquals(R.drawable.sound, Host.art(icon(StepSoundToggleListener.class)));
    Host.until("notes sound again", () -> playCount() > 0 && band.lit(), 25000);
  }

  @Test
  public void theHandIconLeavesTheMelodyToThePlayerOnTheSongsRangeOrPlaysBothHandsOnTheWholeKeyboard() throws Exception {
    open(0);
    // In one-hand mode the bass plays by itself, while C4 is left to the player and is neither
    // played nor lit.
    Host.until("the bass sounds", () -> !plays(48).isEmpty(), 25000);
    Host.run(100);
    assertTrue(plays(60).isEmpty());
    assertFalse(band.lit());
    assertTrue(band.drawn(YELLOW));
    assertFalse(band.drawn(ORANGE));
    icon(StepHandModeListener.class).performClick();
    assertEquals(R.drawable.hand_two, Host.art(icon(StepHandModeListener.class)));
    assertEquals(84, band.keys().size());
    // The whole keyboard has 49 white keys, so columns shrink to 1280 / 49 = 26.
    assertEquals(1280 / 49, w.columnWidth);
    // More plays than the bass keys C3, F3 and G3 account for means a melody note sounded too.
    Host.until("the melody sounds and lights and the bass shows", () -> playCount() > plays(48).size() + plays(53).size() + plays(55).size() && band.lit() && band.drawn(ORANGE), 25000);
    band.shot(w, "waterfall-two-hands");
    icon(StepHandModeListener.class).performClick();
    assertEquals(R.drawable.hand_one, Host.art(icon(StepHandModeListener.class)));
    assertEquals(13, band.keys().size());
  }

  @Test
  public void backOpensThePauseDialogWhoseButtonsPauseOrResumeAndExitCloses() throws Exception {
    open(0);
    Host.until("the game runs", () -> w.elapsedTime > 0, 25000);
    w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    assertFalse(w.isFinishing());
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    // The dialog can't be cancelled, so only its buttons close it.
    assertFalse(shadowOf(dialog).isCancelable());
    assertStopped();
    // The pause button resumes when the game is paused, and it closes the dialog.
    dialog.findViewById(R.id.pause).performClick();
    assertFalse(dialog.isShowing());
    assertTrue(WaterfallActivitystep.gameRunning);
    // while the dialog is up the player leaves and comes back: the game runs, and pause pauses it first
    w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    dialog = ShadowDialog.getLatestDialog();
    // A lifecycle pause and resume restarts the game under the open dialog, so the next click
    // pauses it and keeps the dialog up.
    controller.pause().resume();
    dialog.findViewById(R.id.pause).performClick();
    assertTrue(dialog.isShowing());
    assertStopped();
    dialog.findViewById(R.id.pause).performClick();
    assertFalse(dialog.isShowing());
    w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
    // Exit finishes the activity and empties both note lists; the loop thread must then end within
    // the join's ten seconds.
    assertTrue(w.isFinishing());
    assertTrue(WaterfallActivitystep.tapNotes.isEmpty() && WaterfallActivitystep.chordNotes.isEmpty());
    Thread loop = w.gameHandler.getLooper().getThread();
    loop.join(10000);
    assertFalse(loop.isAlive());
  }

  @Test
  public void leavingAndComingBackRebuildsTheKeyboardAndGoesOn() throws Exception {
    open(0);
    Host.until("the melody falls", () -> !WaterfallActivitystep.chordNotes.isEmpty(), 25000);
    View key = w.tileById.get(60);
    controller.pause().stop();
    assertStopped();
    controller.restart().start().resume();
    // Coming back builds new key views, and the falling notes are laid out on them.
    assertNotSame(key, w.tileById.get(60));
    assertEquals(13, band.keys().size());
    int[] note = (int[]) WaterfallActivitystep.chordNotes.get(0);
    // The held note's left edge matches its key on the rebuilt keyboard.
    assertEquals(band.left(note[6]), note[0]);
    long elapsed = w.elapsedTime;
    Host.until("the game goes on", () -> w.elapsedTime > elapsed, 25000);
  }

  /** The game loop's clock stands still. */
  private long assertStopped() {
    assertFalse(WaterfallActivitystep.gameRunning);
    // After 50 ms the value is read, then 200 ms more must leave it unchanged.
    Host.run(50);
    long elapsed = w.elapsedTime;
    Host.run(200);
    assertEquals(elapsed, w.elapsedTime);
    return elapsed;
  }

  private View icon(Class<?> listener) {
    // Finds the view in the window whose click listener has the given class.
    return Host.withListener(w.getWindow().getDecorView(), listener);
  }

  private Drawable look(int key) {
    return w.tileById.get(key).getBackground();
  }

  /** Band.touch with each finger below the black keys on a white key. */
  private void touch(int action, int... fingerKeys) {
    // The function maps a key's height to the touch's height on it: 5/6 of the way down.
    band.touch(h -> h * 5 / 6, action, fingerKeys);
  }
}
