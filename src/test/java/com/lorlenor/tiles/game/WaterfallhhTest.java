/*
 * Robolectric tests that run Waterfallhh, a second waterfall screen, with the extras the song
 * list's begin_drop sends, for Morning Walk. They cover the same scenarios as the other waterfall
 * tests, through Waterfallhh's own statics (isRunning, whiteNotes, extraWhiteNotes) and fields
 * (keyViews, whiteKeyWidth), with Band reading the keyboard and injecting touches. Time passes
 * through Host.run and Host.until on the main looper. Here the bass and the melody reach the
 * keyboard together, and a touch sets a stopped game running again. close exits through the pause
 * dialog but joins no thread.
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Waterfallhh started with the extras the song list's begin_drop gives the waterfall screen, for the first shipped
 * piano song, Morning Walk (melody C4..C5 at velocity 100, from C4 at tick 0; bass C3/F3/G3 at 80, from C3 at tick 0).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaterfallhhTest {
  private ActivityController<Waterfallhh> controller;
  private Waterfallhh w;
  private Band band;

  /** Menu, piano button, the song list's first row, its begin_drop; Waterfallhh gets the extras it sends. */
  private void open() throws Exception {
    // putExtras copies the extras of begin_drop's intent onto an intent aimed at Waterfallhh,
    // since begin_drop targets the other screen.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), Waterfallhh.class).putExtras(Band.beginDrop(0));
    controller = Robolectric.buildActivity(Waterfallhh.class, intent).setup();
    w = controller.get();
    Band.loadKeys();
    // keyViews is keyed by note number, as keyViews.get(60) uses it.
    band = new Band(w.rootLayout, w.keyViews);
  }

  /** The player leaves through the pause dialog's exit, which ends the game loop. */
  @After
  public void close() throws Exception {
    // As in the other waterfall tests, the band's surface goes before the exit.
    band.view.surfaceDestroyed(null);
    // Skipped when the test already exited and the activity is finishing.
    if (!w.isFinishing())
      exit();
  }

  private void exit() {
    w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
  }

  @Test
  public void notesFallAreDrawnAndOnTheKeyboardLightTheirKeysAndPlayAtTheirVelocityWhileTheBarFollows() throws Exception {
    open();
    // Two-hand mode, so the bass falls into whiteNotes.
    icon(HandToggleListener.class).performClick();
    Host.until("C3 falls", () -> !Waterfallhh.whiteNotes.isEmpty(), 25000);
    int[] bass = (int[]) Waterfallhh.whiteNotes.get(0);
    int top = bass[3];
    assertEquals(48, bass[6]);
    assertEquals(band.left(48), bass[0]);
    // The note spans one white key: its right edge, index 2, is its left edge plus whiteKeyWidth.
    assertEquals(band.left(48) + w.whiteKeyWidth, bass[2]);
    Host.until("the bass moves down", () -> bass[3] > top + 50, 25000);
    // the loop posts the bass's effects before the melody's
    Host.until("C3 and C4 reach the keyboard together", () -> w.keyViews.get(60).getBackground() == MyiApplication.pianoKeyWhitePressed, 25000);
    // C3 is already pressed when C4 lights, since its effects were posted first.
    assertSame(MyiApplication.pianoKeyWhitePressed, w.keyViews.get(48).getBackground());
    assertEquals(0.8f, plays(48).get(0).leftVolume, 0f);
    assertEquals(1.0f, plays(60).get(0).leftVolume, 0f);
    Host.until("C4 ends", () -> w.keyViews.get(60).getBackground() == MyiApplication.pianoKeyWhite, 25000);
    // C4 sounded once over its whole length.
    assertEquals(1, plays(60).size());
    Host.until("the bar follows the melody and the band draws both parts", () -> w.progressBar.getProgress() >= 1920 && band.drawn(YELLOW) && band.drawn(ORANGE), 25000);
    band.shot(w, "waterfallhh-two-hands");
  }

  @Test
  public void keysPlayUnderSeveralFingersAndWhenSlidingOntoThemAndATouchResumes() throws Exception {
    open();
    // Stops the game by hand, so the first touch can be seen to resume it.
    Waterfallhh.isRunning = false;
    touch(MotionEvent.ACTION_DOWN, 60);
    assertTrue(Waterfallhh.isRunning);
    touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 60, 64);
    assertSame(MyiApplication.pianoKeyWhitePressed, w.keyViews.get(60).getBackground());
    assertSame(MyiApplication.pianoKeyWhitePressed, w.keyViews.get(64).getBackground());
    touch(MotionEvent.ACTION_MOVE, 62, 64);
    touch(MotionEvent.ACTION_MOVE, 62, 63);
    assertSame(MyiApplication.pianoKeyWhite, w.keyViews.get(60).getBackground());
    assertSame(MyiApplication.pianoKeyWhite, w.keyViews.get(64).getBackground());
    assertSame(MyiApplication.pianoKeyWhitePressed, w.keyViews.get(62).getBackground());
    assertSame(MyiApplication.pianoKeyBlackPressed, w.keyViews.get(63).getBackground());
    touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 62, 63);
    assertSame(MyiApplication.pianoKeyWhitePressed, w.keyViews.get(62).getBackground()); // the other finger still holds it
    touch(MotionEvent.ACTION_MOVE, 62); // and a small move doesn't play it again
    touch(MotionEvent.ACTION_UP, 62);
    assertSame(MyiApplication.pianoKeyBlack, w.keyViews.get(63).getBackground());
    assertSame(MyiApplication.pianoKeyWhite, w.keyViews.get(62).getBackground());
    // Only the keys a finger reached played, each once, and 61 was never touched.
    for (int key = 60; key <= 64; key++)
      assertEquals("plays of " + key, key == 61 ? 0 : 1, plays(key).size());
    assertEquals(1.0f, plays(63).get(0).leftVolume, 0f);
    touch(MotionEvent.ACTION_DOWN, 60);
    touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 60, 64);
    touch(MotionEvent.ACTION_POINTER_UP, 60, 64); // the first finger lifts, and a new one comes down before the other
    touch(MotionEvent.ACTION_POINTER_DOWN, 65, 64);
    assertSame(MyiApplication.pianoKeyWhitePressed, w.keyViews.get(65).getBackground());
    band.touch(h -> -1, MotionEvent.ACTION_MOVE, 65, 64); // both slide off the keys and lift there
    band.touch(h -> -1, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 65, 64);
    band.touch(h -> -1, MotionEvent.ACTION_UP, 65);
    assertSame(MyiApplication.pianoKeyWhite, w.keyViews.get(65).getBackground());
    assertSame(MyiApplication.pianoKeyWhite, w.keyViews.get(64).getBackground());
  }

  @Test
  public void theSoundIconTurnsAutoPlayedNotesSoundAndLightOffAndOn() throws Exception {
    open();
    icon(HandToggleListener.class).performClick();
    icon(SoundToggleListener2.class).performClick();
    assertEquals(R.drawable.mute, Host.art(icon(SoundToggleListener2.class)));
    for (int i = 0; i < 40; i++) {
      Host.run(100);
      assertFalse("a key lit at " + i, band.lit());
    }
    // The clock kept running while muted, so the silence is the mute's doing.
    assertTrue(w.elapsedTime > 1000000000L);
    assertEquals(0, playCount());
    icon(SoundToggleListener2.class).performClick();
    assertEquals(R.drawable.sound, Host.art(icon(SoundToggleListener2.class)));
    Host.until("notes sound again", () -> playCount() > 0 && band.lit(), 25000);
  }

  @Test
  public void theHandIconLeavesTheMelodyToThePlayerOnTheSongsRangeOrPlaysBothHandsOnTheWholeKeyboard() throws Exception {
    open();
    assertEquals(R.drawable.hand_one, Host.art(icon(HandToggleListener.class)));
    assertEquals("[60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72]", band.keys().toString());
    // One hand: C4 to C5 has 8 white keys, 160 wide each.
    assertEquals(1280 / 8, w.whiteKeyWidth);
    Host.until("the bass sounds", () -> !plays(48).isEmpty(), 25000);
    Host.run(100);
    // C4 is left to the player in one-hand mode, so it hasn't sounded or lit, and only the melody
    // is drawn, in yellow.
    assertTrue(plays(60).isEmpty());
    assertFalse(band.lit());
    assertTrue(band.drawn(YELLOW));
    assertFalse(band.drawn(ORANGE));
    band.shot(w, "waterfallhh-one-hand");
    icon(HandToggleListener.class).performClick();
    assertEquals(R.drawable.hand_two, Host.art(icon(HandToggleListener.class)));
    assertEquals(84, band.keys().size());
    // The whole keyboard's 49 white keys make columns 26 wide.
    assertEquals(1280 / 49, w.whiteKeyWidth);
    // Any of the melody's first notes (C4, D4, E4) counts as the melody sounding.
    Host.until("the melody sounds and lights", () -> !plays(60).isEmpty() || !plays(62).isEmpty() || !plays(64).isEmpty(), 25000);
    Host.until("a key lights", band::lit, 25000);
    icon(HandToggleListener.class).performClick();
    assertEquals(R.drawable.hand_one, Host.art(icon(HandToggleListener.class)));
    assertEquals(13, band.keys().size());
  }

  @Test
  public void backOpensThePauseDialogWhosePauseResumesAndExitCloses() throws Exception {
    open();
    Host.until("the game runs", () -> w.elapsedTime > 0, 25000);
    w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    assertFalse(w.isFinishing());
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertFalse(shadowOf(dialog).isCancelable());
    // Unlike the other test's helper, this assertStopped doesn't check isRunning, only the clock.
    assertStopped();
    dialog.findViewById(R.id.pause).performClick();
    assertFalse(dialog.isShowing());
    // The pause button resumes a paused game and closes the dialog.
    assertTrue(Waterfallhh.isRunning);
    long elapsed = w.elapsedTime;
    Host.until("the game goes on", () -> w.elapsedTime > elapsed, 25000);
    exit();
    assertTrue(w.isFinishing());
    // Exit empties both note lists, and the clock freezes afterwards.
    assertTrue(Waterfallhh.whiteNotes.isEmpty() && Waterfallhh.extraWhiteNotes.isEmpty());
    assertStopped();
  }

  @Test
  public void leavingAndComingBackRebuildsTheKeyboardAndGoesOn() throws Exception {
    open();
    Host.until("the melody falls", () -> !Waterfallhh.extraWhiteNotes.isEmpty(), 25000);
    View key = w.keyViews.get(60);
    controller.pause().stop();
    assertStopped();
    controller.restart().start().resume();
    // Coming back builds new key views and reuses the 13-key melody range.
    assertNotSame(key, w.keyViews.get(60));
    assertEquals(13, band.keys().size());
    int[] note = (int[]) Waterfallhh.extraWhiteNotes.get(0);
    // The held melody note is laid out on the rebuilt keyboard.
    assertEquals(band.left(note[6]), note[0]);
    long elapsed = w.elapsedTime;
    Host.until("the game goes on", () -> w.elapsedTime > elapsed, 25000);
  }

  private void assertStopped() {
    // The clock must not move over 200 ms.
    long elapsed = w.elapsedTime;
    Host.run(200);
    assertEquals(elapsed, w.elapsedTime);
  }

  private View icon(Class<?> listener) {
    return Host.withListener(w.getWindow().getDecorView(), listener);
  }

  /** Band.touch with each finger on the lower part of the key. */
  private void touch(int action, int... fingerKeys) {
    band.touch(h -> h * 5 / 6, action, fingerKeys);
  }
}
