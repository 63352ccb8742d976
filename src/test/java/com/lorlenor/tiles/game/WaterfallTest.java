package com.lorlenor.tiles.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.internal.overlay.a_2;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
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
 * The waterfall screen as the song list's begin_drop opens it, mostly with the first shipped piano song, Morning Walk
 * (melody C4..C5 at velocity 100 in track 2, from C4 at tick 0; bass C3/F3/G3 at 80 in track 3, from C3 at tick 0).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaterfallTest {
  private static final int ORANGE = Color.argb(180, 252, 144, 5), YELLOW = Color.argb(180, 208, 252, 5);
  private ActivityController<WaterfallActivitystep> controller;
  private WaterfallActivitystep w;
  private WaterfallView band;
  private final Bitmap frame = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);

  /** Menu, piano button, the song list's row (0 Morning Walk, 2 Rain Song), its begin_drop. */
  private void open(int row) throws Exception {
    ShowTimeActivity menu = Host.startMenu();
    Host.withListener(menu.getWindow().getDecorView(), PganqiaOpenListener.class).performClick();
    ActivityListview list = Host.follow(menu, ActivityListview.class);
    Host.run(300);
    list.songList.getChildAt(row).findViewById(R.id.begin_drop).performClick();
    Intent intent = shadowOf(list).getNextStartedActivity();
    for (int i = 0; i < 2000 && intent == null; i++) {
      Host.run(10);
      intent = shadowOf(list).getNextStartedActivity();
    }
    assertEquals(WaterfallActivitystep.class.getName(), intent.getComponent().getClassName());
    controller = Robolectric.buildActivity(WaterfallActivitystep.class, intent).setup();
    w = controller.get();
    // Robolectric's SoundPool gives every sound loaded from a file descriptor id 0: load each key under a path of
    // its own, so that the pool's shadow tells the keys apart.
    for (int key = 21; key <= 107; key++)
      MyiApplication.activeSession.put(key, new SoundPoolSound(a_2.b, a_2.b.load("m" + key, 1)));
    giveTheBandASurface();
  }

  /** The player leaves through the pause dialog's exit, which ends the game thread and clears the static note lists. */
  @After
  public void close() throws Exception {
    band.surfaceDestroyed(null);
    if (!w.isFinishing()) {
      w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
      ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
    }
    w.gameHandler.getLooper().getThread().join(10000);
  }

  @Test
  public void screenShowsIconsBandKeyboardOverTheSongsRangeAndProgressBarAndStartsTwoSecondsLater() throws Exception {
    open(0);
    assertEquals(R.drawable.sound, iconArt(StepSoundToggleListener.class));
    assertEquals(R.drawable.hand_one, iconArt(StepHandModeListener.class));
    assertEquals(w.boardHeight, band.getLayoutParams().height);
    assertEquals("[60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72]", keys().toString());
    assertEquals(1280 / 8, w.columnWidth);
    assertEquals(GameConfig.totalNotes, w.progressBar.getMax());
    assertEquals(0, w.progressBar.getProgress());
    Host.run(1800);
    assertEquals(0, w.elapsedTime);
    until("the melody falls", () -> drawn(YELLOW));
    shot("waterfall-start");
  }

  @Test
  public void notesFallAndOnTheKeyboardLightTheirKeysAndPlayAtTheirVelocityWhileTheBarFollows() throws Exception {
    open(0);
    icon(StepHandModeListener.class).performClick();
    until("the bass falls", () -> !WaterfallActivitystep.tapNotes.isEmpty());
    int[] bass = (int[]) WaterfallActivitystep.tapNotes.get(0);
    int top = bass[3];
    assertEquals(48, bass[6]);
    assertEquals(left(48), bass[0]);
    until("the bass moves down and is drawn", () -> bass[3] > top + 50 && drawn(ORANGE));
    until("C3 reaches the keyboard", () -> look(48) == MyiApplication.pianoKeyWhitePressed);
    assertEquals(0.8f, plays(48).get(0).leftVolume, 0f);
    until("C4 sounds with it", () -> !plays(60).isEmpty());
    assertEquals(1.0f, plays(60).get(0).leftVolume, 0f);
    until("C3 ends", () -> look(48) == MyiApplication.pianoKeyWhite);
    assertEquals(1, plays(48).size());
    until("the bar follows the melody", () -> w.progressBar.getProgress() >= 1920);
    shot("waterfall-falling");
  }

  @Test
  public void theSongEndsOnItsLastNotesAndATouchGoesOn() throws Exception {
    // Rain Song (the shortest): its melody ends on a long A4 at tick 5760
    open(2);
    icon(StepHandModeListener.class).performClick();
    until("the song ends", () -> !WaterfallActivitystep.gameRunning);
    until("on its last notes", () -> look(69) == MyiApplication.pianoKeyWhitePressed);
    assertEquals(5760, w.progressBar.getMax());
    assertEquals(5760, w.progressBar.getProgress());
    long elapsed = assertStopped();
    assertFalse(w.isFinishing());
    shot("waterfall-end");
    touch(MotionEvent.ACTION_DOWN, 62);
    assertTrue(WaterfallActivitystep.gameRunning);
    until("the game goes on", () -> w.elapsedTime > elapsed);
  }

  @Test
  public void keysPlayUnderSeveralFingersAndWhenSlidingOntoThem() throws Exception {
    open(0);
    touch(MotionEvent.ACTION_DOWN, 60);
    touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 60, 64);
    assertSame(MyiApplication.pianoKeyWhitePressed, look(60));
    assertSame(MyiApplication.pianoKeyWhitePressed, look(64));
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
    for (int key = 60; key <= 64; key++)
      assertEquals("plays of " + key, key == 61 ? 0 : 1, plays(key).size());
    assertEquals(1.0f, plays(63).get(0).leftVolume, 0f);
  }

  @Test
  public void theSoundIconTurnsAutoPlayedNotesSoundAndLightOffAndOn() throws Exception {
    open(0);
    icon(StepHandModeListener.class).performClick();
    icon(StepSoundToggleListener.class).performClick();
    assertEquals(R.drawable.mute, iconArt(StepSoundToggleListener.class));
    for (int i = 0; i < 40; i++) {
      Host.run(100);
      assertFalse("a key lit at " + i, lit());
    }
    assertTrue(w.elapsedTime > 1000000000L);
    assertEquals(0, playCount());
    icon(StepSoundToggleListener.class).performClick();
    assertEquals(R.drawable.sound, iconArt(StepSoundToggleListener.class));
    until("notes sound again", () -> playCount() > 0 && lit());
  }

  @Test
  public void theHandIconLeavesTheMelodyToThePlayerOnTheSongsRangeOrPlaysBothHandsOnTheWholeKeyboard() throws Exception {
    open(0);
    until("the bass sounds", () -> !plays(48).isEmpty());
    Host.run(100);
    assertTrue(plays(60).isEmpty());
    assertFalse(lit());
    assertTrue(drawn(YELLOW));
    assertFalse(drawn(ORANGE));
    icon(StepHandModeListener.class).performClick();
    assertEquals(R.drawable.hand_two, iconArt(StepHandModeListener.class));
    assertEquals(84, keys().size());
    assertEquals(1280 / 49, w.columnWidth);
    until("the melody sounds and lights and the bass shows", () -> playCount() > plays(48).size() + plays(53).size() + plays(55).size() && lit() && drawn(ORANGE));
    shot("waterfall-two-hands");
    icon(StepHandModeListener.class).performClick();
    assertEquals(R.drawable.hand_one, iconArt(StepHandModeListener.class));
    assertEquals(13, keys().size());
  }

  @Test
  public void backOpensThePauseDialogWhoseButtonsPauseOrResumeAndExitCloses() throws Exception {
    open(0);
    until("the game runs", () -> w.elapsedTime > 0);
    w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertFalse(shadowOf(dialog).isCancelable());
    assertStopped();
    dialog.findViewById(R.id.pause).performClick();
    assertFalse(dialog.isShowing());
    assertTrue(WaterfallActivitystep.gameRunning);
    // while the dialog is up the player leaves and comes back: the game runs, and pause pauses it first
    w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    dialog = ShadowDialog.getLatestDialog();
    controller.pause().resume();
    dialog.findViewById(R.id.pause).performClick();
    assertTrue(dialog.isShowing());
    assertStopped();
    dialog.findViewById(R.id.pause).performClick();
    assertFalse(dialog.isShowing());
    w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
    assertTrue(w.isFinishing());
    assertTrue(WaterfallActivitystep.tapNotes.isEmpty() && WaterfallActivitystep.chordNotes.isEmpty());
    Thread loop = w.gameHandler.getLooper().getThread();
    loop.join(10000);
    assertFalse(loop.isAlive());
  }

  @Test
  public void leavingAndComingBackRebuildsTheKeyboardAndGoesOn() throws Exception {
    open(0);
    until("the melody falls", () -> !WaterfallActivitystep.chordNotes.isEmpty());
    View key = w.tileById.get(60);
    controller.pause().stop();
    assertStopped();
    controller.restart().start().resume();
    assertNotSame(key, w.tileById.get(60));
    assertEquals(13, keys().size());
    int[] note = (int[]) WaterfallActivitystep.chordNotes.get(0);
    assertEquals(left(note[6]), note[0]);
    long elapsed = w.elapsedTime;
    until("the game goes on", () -> w.elapsedTime > elapsed);
  }

  /** The game loop's clock stands still. */
  private long assertStopped() {
    assertFalse(WaterfallActivitystep.gameRunning);
    Host.run(50);
    long elapsed = w.elapsedTime;
    Host.run(200);
    assertEquals(elapsed, w.elapsedTime);
    return elapsed;
  }

  /** Runs the clock (in step with the real one, like Host.run) until the condition holds, for up to 25 s. */
  private static void until(String what, BooleanSupplier condition) throws InterruptedException {
    long start = System.nanoTime();
    for (int i = 1; i <= 2500; i++) {
      if (condition.getAsBoolean())
        return;
      Host.run(10);
      Thread.sleep(Math.max(0, (start + i * 10000000L - System.nanoTime()) / 1000000));
    }
    fail(what + ": not within 25 s");
  }

  private int iconArt(Class<?> listener) {
    return shadowOf(icon(listener).getBackground()).getCreatedFromResId();
  }

  private View icon(Class<?> listener) {
    return Host.withListener(w.getWindow().getDecorView(), listener);
  }

  /** The keys on the keyboard, in order. */
  private List<Integer> keys() {
    ViewGroup keyboard = (ViewGroup) w.tileById.get(60).getParent();
    List<Integer> keys = new ArrayList<Integer>();
    for (int i = 0; i < keyboard.getChildCount(); i++)
      if (keyboard.getChildAt(i) instanceof GameTile)
        keys.add(keyboard.getChildAt(i).getId());
    keys.sort(null);
    return keys;
  }

  private int left(int key) {
    return ((FrameLayout.LayoutParams) w.tileById.get(key).getLayoutParams()).leftMargin;
  }

  private boolean lit() {
    for (int key : keys())
      if (look(key) == MyiApplication.pianoKeyWhitePressed || look(key) == MyiApplication.pianoKeyBlackPressed)
        return true;
    return false;
  }

  private Drawable look(int key) {
    return w.tileById.get(key).getBackground();
  }

  private static List<org.robolectric.shadows.ShadowSoundPool.Playback> plays(int key) {
    return shadowOf(a_2.b).getPathPlaybacks("m" + key);
  }

  private static int playCount() {
    int count = 0;
    for (int key = 21; key <= 107; key++)
      count += plays(key).size();
    return count;
  }

  /** Hands the keyboard's touch listener one event with a finger on (the middle of) each given key. */
  private void touch(int action, int... fingerKeys) {
    MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingerKeys.length];
    MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingerKeys.length];
    for (int i = 0; i < fingerKeys.length; i++) {
      properties[i] = new MotionEvent.PointerProperties();
      properties[i].id = i;
      ViewGroup.LayoutParams key = w.tileById.get(fingerKeys[i]).getLayoutParams();
      coords[i] = new MotionEvent.PointerCoords();
      coords[i].x = left(fingerKeys[i]) + key.width / 2;
      coords[i].y = key.height * 5 / 6; // below the black keys on a white one
    }
    MotionEvent event = MotionEvent.obtain(0, 0, action, fingerKeys.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    View keyboard = (View) w.tileById.get(60).getParent();
    shadowOf(keyboard).getOnTouchListener().onTouch(keyboard, event);
    event.recycle();
  }

  /**
   * Robolectric gives a SurfaceView no surface: give the band one, as the system would, that keeps the last frame
   * WaterfallView's own render loop posts.
   */
  private void giveTheBandASurface() throws Exception {
    for (int i = 0; i < w.rootLayout.getChildCount(); i++)
      if (w.rootLayout.getChildAt(i) instanceof WaterfallView)
        band = (WaterfallView) w.rootLayout.getChildAt(i);
    final Bitmap back = Bitmap.createBitmap(w.screenWidth, w.boardHeight, Bitmap.Config.ARGB_8888);
    Field holder = WaterfallView.class.getDeclaredField("holder");
    holder.setAccessible(true);
    holder.set(band, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
      if (method.getName().equals("lockCanvas"))
        return new Canvas(back);
      if (method.getName().equals("unlockCanvasAndPost"))
        synchronized (frame) {
          frame.eraseColor(Color.TRANSPARENT);
          new Canvas(frame).drawBitmap(back, 0, 0, null);
        }
      return null;
    }));
    band.surfaceCreated(band.getHolder());
  }

  /** Whether the band's last frame holds a pixel of (about) the colour. */
  private boolean drawn(int color) {
    int[] pixels = new int[frame.getWidth() * frame.getHeight()];
    synchronized (frame) {
      frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
    }
    for (int pixel : pixels) {
      int distance = 0;
      for (int shift = 0; shift < 32; shift += 8)
        distance += Math.abs((pixel >>> shift & 255) - (color >>> shift & 255));
      if (distance < 8)
        return true;
    }
    return false;
  }

  /** Host.shot with the band's last frame laid in (a SurfaceView's pixels are not in its window's drawing). */
  private void shot(String name) throws Exception {
    View decor = w.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    decor.draw(canvas);
    synchronized (frame) {
      canvas.drawBitmap(frame, 0, ((FrameLayout.LayoutParams) band.getLayoutParams()).topMargin, null);
    }
    new java.io.File("target/screens").mkdirs();
    try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
