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
 * Waterfallhh started with the extras the song list's begin_drop gives the waterfall screen, for the first shipped
 * piano song, Morning Walk (melody C4..C5 at velocity 100, from C4 at tick 0; bass C3/F3/G3 at 80, from C3 at tick 0).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaterfallhhTest {
  private static final int ORANGE = Color.argb(180, 252, 144, 5), YELLOW = Color.argb(180, 208, 252, 5);
  private ActivityController<Waterfallhh> controller;
  private Waterfallhh w;
  private WaterfallView band;
  private final Bitmap frame = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);

  /** Menu, piano button, the song list's first row, its begin_drop; Waterfallhh gets the extras it sends. */
  private void open() throws Exception {
    ShowTimeActivity menu = Host.startMenu();
    Host.withListener(menu.getWindow().getDecorView(), PganqiaOpenListener.class).performClick();
    ActivityListview list = Host.follow(menu, ActivityListview.class);
    Host.run(300);
    list.songList.getChildAt(0).findViewById(R.id.begin_drop).performClick();
    Intent intent = shadowOf(list).getNextStartedActivity();
    for (int i = 0; i < 2000 && intent == null; i++) {
      Host.run(10);
      intent = shadowOf(list).getNextStartedActivity();
    }
    controller = Robolectric.buildActivity(Waterfallhh.class, new Intent(list, Waterfallhh.class).putExtras(intent)).setup();
    w = controller.get();
    // Robolectric gives every sound loaded from a file descriptor id 0: reload each key under its own path
    for (int key = 21; key <= 107; key++)
      MyiApplication.activeSession.put(key, new SoundPoolSound(a_2.b, a_2.b.load("m" + key, 1)));
    giveTheBandASurface();
  }

  /** The player leaves through the pause dialog's exit, which ends the game loop. */
  @After
  public void close() throws Exception {
    band.surfaceDestroyed(null);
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
    icon(HandToggleListener.class).performClick();
    until("C3 falls", () -> !Waterfallhh.whiteNotes.isEmpty());
    int[] bass = (int[]) Waterfallhh.whiteNotes.get(0);
    int top = bass[3];
    assertEquals(48, bass[6]);
    assertEquals(left(48), bass[0]);
    assertEquals(left(48) + w.whiteKeyWidth, bass[2]);
    until("the bass moves down", () -> bass[3] > top + 50);
    // the loop posts the bass's effects before the melody's
    until("C3 and C4 reach the keyboard together", () -> w.keyViews.get(60).getBackground() == MyiApplication.pianoKeyWhitePressed);
    assertSame(MyiApplication.pianoKeyWhitePressed, w.keyViews.get(48).getBackground());
    assertEquals(0.8f, plays(48).get(0).leftVolume, 0f);
    assertEquals(1.0f, plays(60).get(0).leftVolume, 0f);
    until("C4 ends", () -> w.keyViews.get(60).getBackground() == MyiApplication.pianoKeyWhite);
    assertEquals(1, plays(60).size());
    until("the bar follows the melody and the band draws both parts", () -> w.progressBar.getProgress() >= 1920 && drawn(YELLOW) && drawn(ORANGE));
    shot("waterfallhh-two-hands");
  }

  @Test
  public void keysPlayUnderSeveralFingersAndWhenSlidingOntoThemAndATouchResumes() throws Exception {
    open();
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
    touch(MotionEvent.ACTION_UP, 62);
    assertSame(MyiApplication.pianoKeyBlack, w.keyViews.get(63).getBackground());
    assertSame(MyiApplication.pianoKeyWhite, w.keyViews.get(62).getBackground());
    for (int key = 60; key <= 64; key++)
      assertEquals("plays of " + key, key == 61 ? 0 : 1, plays(key).size());
    assertEquals(1.0f, plays(63).get(0).leftVolume, 0f);
  }

  @Test
  public void theSoundIconTurnsAutoPlayedNotesSoundAndLightOffAndOn() throws Exception {
    open();
    icon(HandToggleListener.class).performClick();
    icon(SoundToggleListener2.class).performClick();
    assertEquals(R.drawable.mute, art(icon(SoundToggleListener2.class)));
    for (int i = 0; i < 40; i++) {
      Host.run(100);
      assertFalse("a key lit at " + i, lit());
    }
    assertTrue(w.elapsedTime > 1000000000L);
    assertEquals(0, playCount());
    icon(SoundToggleListener2.class).performClick();
    assertEquals(R.drawable.sound, art(icon(SoundToggleListener2.class)));
    until("notes sound again", () -> playCount() > 0 && lit());
  }

  @Test
  public void theHandIconLeavesTheMelodyToThePlayerOnTheSongsRangeOrPlaysBothHandsOnTheWholeKeyboard() throws Exception {
    open();
    assertEquals(R.drawable.hand_one, art(icon(HandToggleListener.class)));
    assertEquals("[60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72]", keys().toString());
    assertEquals(1280 / 8, w.whiteKeyWidth);
    until("the bass sounds", () -> !plays(48).isEmpty());
    Host.run(100);
    assertTrue(plays(60).isEmpty());
    assertFalse(lit());
    assertTrue(drawn(YELLOW));
    assertFalse(drawn(ORANGE));
    shot("waterfallhh-one-hand");
    icon(HandToggleListener.class).performClick();
    assertEquals(R.drawable.hand_two, art(icon(HandToggleListener.class)));
    assertEquals(84, keys().size());
    assertEquals(1280 / 49, w.whiteKeyWidth);
    until("the melody sounds and lights", () -> !plays(60).isEmpty() || !plays(62).isEmpty() || !plays(64).isEmpty());
    until("a key lights", this::lit);
    icon(HandToggleListener.class).performClick();
    assertEquals(R.drawable.hand_one, art(icon(HandToggleListener.class)));
    assertEquals(13, keys().size());
  }

  @Test
  public void backOpensThePauseDialogWhosePauseResumesAndExitCloses() throws Exception {
    open();
    until("the game runs", () -> w.elapsedTime > 0);
    w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertFalse(shadowOf(dialog).isCancelable());
    assertStopped();
    dialog.findViewById(R.id.pause).performClick();
    assertFalse(dialog.isShowing());
    assertTrue(Waterfallhh.isRunning);
    long elapsed = w.elapsedTime;
    until("the game goes on", () -> w.elapsedTime > elapsed);
    exit();
    assertTrue(w.isFinishing());
    assertTrue(Waterfallhh.whiteNotes.isEmpty() && Waterfallhh.extraWhiteNotes.isEmpty());
    assertStopped();
  }

  @Test
  public void leavingAndComingBackRebuildsTheKeyboardAndGoesOn() throws Exception {
    open();
    until("the melody falls", () -> !Waterfallhh.extraWhiteNotes.isEmpty());
    View key = w.keyViews.get(60);
    controller.pause().stop();
    assertStopped();
    controller.restart().start().resume();
    assertNotSame(key, w.keyViews.get(60));
    assertEquals(13, keys().size());
    int[] note = (int[]) Waterfallhh.extraWhiteNotes.get(0);
    assertEquals(left(note[6]), note[0]);
    long elapsed = w.elapsedTime;
    until("the game goes on", () -> w.elapsedTime > elapsed);
  }

  private void assertStopped() {
    long elapsed = w.elapsedTime;
    Host.run(200);
    assertEquals(elapsed, w.elapsedTime);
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

  private View icon(Class<?> listener) {
    return Host.withListener(w.getWindow().getDecorView(), listener);
  }

  private static int art(View view) {
    return shadowOf(view.getBackground()).getCreatedFromResId();
  }

  /** The keys on the keyboard, in order. */
  private List<Integer> keys() {
    ViewGroup keyboard = (ViewGroup) w.keyViews.get(60).getParent();
    List<Integer> keys = new ArrayList<Integer>();
    for (int i = 0; i < keyboard.getChildCount(); i++)
      if (keyboard.getChildAt(i) instanceof GameTile)
        keys.add(keyboard.getChildAt(i).getId());
    keys.sort(null);
    return keys;
  }

  private int left(int key) {
    return ((FrameLayout.LayoutParams) w.keyViews.get(key).getLayoutParams()).leftMargin;
  }

  private boolean lit() {
    for (int key : keys())
      if (w.keyViews.get(key).getBackground() == MyiApplication.pianoKeyWhitePressed || w.keyViews.get(key).getBackground() == MyiApplication.pianoKeyBlackPressed)
        return true;
    return false;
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

  /** Hands the keyboard's touch listener one event with a finger on (the lower part of) each given key. */
  private void touch(int action, int... fingerKeys) {
    MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingerKeys.length];
    MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingerKeys.length];
    for (int i = 0; i < fingerKeys.length; i++) {
      properties[i] = new MotionEvent.PointerProperties();
      properties[i].id = i;
      properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
      ViewGroup.LayoutParams key = w.keyViews.get(fingerKeys[i]).getLayoutParams();
      coords[i] = new MotionEvent.PointerCoords();
      coords[i].x = left(fingerKeys[i]) + key.width / 2;
      coords[i].y = key.height * 5 / 6;
    }
    MotionEvent event = MotionEvent.obtain(0, 0, action, fingerKeys.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    View keyboard = (View) w.keyViews.get(60).getParent();
    shadowOf(keyboard).getOnTouchListener().onTouch(keyboard, event);
    event.recycle();
  }

  /** Robolectric gives a SurfaceView no surface: give the band one that keeps the last frame WaterfallView posts. */
  private void giveTheBandASurface() throws Exception {
    for (int i = 0; i < w.rootLayout.getChildCount(); i++)
      if (w.rootLayout.getChildAt(i) instanceof WaterfallView)
        band = (WaterfallView) w.rootLayout.getChildAt(i);
    final Bitmap back = Bitmap.createBitmap(w.screenWidth, w.gameAreaHeight, Bitmap.Config.ARGB_8888);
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
    for (int pixel : pixels)
      if (Math.abs(Color.alpha(pixel) - Color.alpha(color)) + Math.abs(Color.red(pixel) - Color.red(color)) + Math.abs(Color.green(pixel) - Color.green(color)) + Math.abs(Color.blue(pixel) - Color.blue(color)) < 8)
        return true;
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
    FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png");
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    out.close();
  }
}
