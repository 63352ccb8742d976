package com.lorlenor.tiles.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import com.google.android.gms.ads.internal.overlay.a_2;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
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
 * MainActivity, started by the host once the launcher has loaded, and the WaterfallActivity its play button opens with
 * the bundled songs/zhoujielun/jiandanai.mid (120 bpm, 480 ticks a quarter; melody C4 D4 E4 G4 ... at velocity 100
 * from tick 0, white keys only; bass C3 F3 G3 at 80 from tick 0; both end at tick 7680).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainWaterfallTest {
  private static final int YELLOW = Color.argb(180, 208, 252, 5), ORANGE = Color.argb(180, 252, 144, 5);
  private MainActivity main;
  private ActivityController<WaterfallActivity> controller;
  private WaterfallActivity w;
  private WaterfallView band;
  private final Bitmap frame = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);

  /** Menu (the launcher loads the sounds), then MainActivity as the host starts it. */
  private void startMain() {
    Host.startMenu();
    main = Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  /** MainActivity's play button, then the WaterfallActivity it starts, started as the host would. */
  private Intent play() throws Exception {
    main.findViewById(R.id.button_play).performClick();
    Intent intent = shadowOf(main).getNextStartedActivity();
    assertEquals(WaterfallActivity.class.getName(), intent.getComponent().getClassName());
    controller = Robolectric.buildActivity(WaterfallActivity.class, intent).setup();
    w = controller.get();
    // Robolectric gives every sound loaded from a file descriptor id 0: reload each key under its own path
    for (int key = 21; key <= 107; key++)
      MyiApplication.activeSession.put(key, new SoundPoolSound(a_2.b, a_2.b.load("m" + key, 1)));
    giveTheBandASurface();
    return intent;
  }

  /** The player leaves through the pause dialog's exit, which ends the game loop. */
  @After
  public void close() throws Exception {
    if (band != null)
      band.surfaceDestroyed(null);
    if (w != null && !w.isFinishing())
      exit();
  }

  private void exit() {
    w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
  }

  @Test
  public void mainLoadsItsDrawablesHasItsMenuAndEachTapOfPlayOpensTheWaterfallWithTheSong() throws Exception {
    Host.startMenu();
    MyiApplication.bottomKeyAlt = null;
    MyiApplication.arrowHeadSrDrawables.clear();
    main = Robolectric.buildActivity(MainActivity.class).setup().get();
    Host.run(100);
    Host.shot(main, "main-activity");
    assertEquals(R.drawable.bottom_key2, shadowOf(MyiApplication.bottomKeyAlt).getCreatedFromResId());
    assertEquals(R.drawable.piano_key_arrow_head_sr_zs, shadowOf((android.graphics.drawable.Drawable) MyiApplication.arrowHeadSrDrawables.get(3)).getCreatedFromResId());
    assertNotNull(main.getActionBar());
    Menu menu = new PopupMenu(main, main.findViewById(R.id.button_play)).getMenu();
    assertTrue(main.onCreateOptionsMenu(menu));
    assertEquals(1, menu.size());
    assertTrue(main.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
    for (int tap = 1; tap <= 2; tap++) {
      Intent intent = play();
      HashMap melody = (HashMap) intent.getExtras().getSerializable("serial_melody");
      HashMap back = (HashMap) intent.getExtras().getSerializable("serial_back_melody");
      assertEquals(13, melody.size());
      assertEquals(8, back.size());
      assertArrayEquals(new int[] {60, 100, 240}, (int[]) ((ArrayList) melody.get(0)).get(0));
      assertArrayEquals(new int[] {48, 80, 960}, (int[]) ((ArrayList) back.get(0)).get(0));
      assertEquals(2, ((ArrayList) melody.get(4320)).size());
      assertEquals(6720, w.progressBar.getMax());
      until("the song falls", () -> !WaterfallActivity.finishedNotes.isEmpty());
      band.surfaceDestroyed(null);
      exit();
      assertTrue(w.isFinishing());
    }
  }

  @Test
  public void notesFallAreDrawnAndOnTheKeyboardLightTheirKeysAndPlayAtTheirVelocityWhileTheBarFollows() throws Exception {
    startMain();
    play();
    until("C4 and C3 fall", () -> WaterfallActivity.finishedNotes.size() > 0 && WaterfallActivity.tileQueue.size() > 0);
    int[] melody = (int[]) WaterfallActivity.finishedNotes.get(0);
    int[] bass = (int[]) WaterfallActivity.tileQueue.get(0);
    assertEquals(60, melody[6]);
    assertEquals(48, bass[6]);
    assertEquals(left(60), melody[0]);
    assertEquals(left(60) + w.whiteKeyWidth, melody[2]);
    int top = melody[3];
    until("the notes move down", () -> melody[3] > top + 50);
    // the loop posts the bass's effects before the melody's
    until("C4 and C3 reach the keyboard together", () -> w.tileViews.get(60).getBackground() == MyiApplication.pianoKeyWhitePressed);
    assertSame(MyiApplication.pianoKeyWhitePressed, w.tileViews.get(48).getBackground());
    assertEquals(1.0f, plays(60).get(0).leftVolume, 0f);
    assertEquals(0.8f, plays(48).get(0).leftVolume, 0f);
    until("C4 ends and D4 sounds", () -> w.tileViews.get(60).getBackground() == MyiApplication.pianoKeyWhite && !plays(62).isEmpty());
    assertEquals(1, plays(60).size());
    assertSame(MyiApplication.pianoKeyWhitePressed, w.tileViews.get(48).getBackground());
    until("the bar follows the melody and the band draws both parts", () -> w.progressBar.getProgress() >= 960 && drawn(YELLOW) && drawn(ORANGE));
    shot("main-waterfall");
  }

  @Test
  public void keysPlayUnderSeveralFingersAndWhenSlidingOntoThem() throws Exception {
    startMain();
    play();
    touch(MotionEvent.ACTION_DOWN, 72);
    touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 72, 78);
    assertSame(MyiApplication.pianoKeyWhitePressed, w.tileViews.get(72).getBackground());
    assertSame(MyiApplication.pianoKeyBlackPressed, w.tileViews.get(78).getBackground());
    touch(MotionEvent.ACTION_MOVE, 74, 78);
    assertSame(MyiApplication.pianoKeyWhite, w.tileViews.get(72).getBackground());
    assertSame(MyiApplication.pianoKeyWhitePressed, w.tileViews.get(74).getBackground());
    touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 74, 78);
    touch(MotionEvent.ACTION_UP, 74);
    assertSame(MyiApplication.pianoKeyWhite, w.tileViews.get(74).getBackground());
    assertSame(MyiApplication.pianoKeyBlack, w.tileViews.get(78).getBackground());
    for (int key : new int[] {72, 74, 78})
      assertEquals("plays of " + key, 1, plays(key).size());
    assertEquals(1.0f, plays(78).get(0).leftVolume, 0f);
  }

  @Test
  public void backOpensThePauseDialogWhosePauseResumesAndExitCloses() throws Exception {
    startMain();
    play();
    until("the game runs", () -> w.elapsedTime > 0);
    w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertFalse(shadowOf(dialog).isCancelable());
    assertStopped();
    dialog.findViewById(R.id.pause).performClick();
    assertFalse(dialog.isShowing());
    long elapsed = w.elapsedTime;
    until("the game goes on", () -> w.elapsedTime > elapsed);
    exit();
    assertTrue(w.isFinishing());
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
    until("the melody falls", () -> !WaterfallActivity.finishedNotes.isEmpty());
    controller.pause().stop();
    controller.restart().start().resume();
    assertEquals(views, keyboard.getChildCount());
    assertNotSame(key, w.tileViews.get(60));
    assertEquals(48 * w.whiteKeyWidth, left(107));
    assertEquals(left(60), ((int[]) WaterfallActivity.finishedNotes.get(0))[0]);
    until("the notes play on the new keys", () -> w.tileViews.get(60).getBackground() == MyiApplication.pianoKeyWhitePressed);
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

  private int left(int key) {
    return ((FrameLayout.LayoutParams) w.tileViews.get(key).getLayoutParams()).leftMargin;
  }

  private static List<org.robolectric.shadows.ShadowSoundPool.Playback> plays(int key) {
    return shadowOf(a_2.b).getPathPlaybacks("m" + key);
  }

  /** Hands the keyboard's touch listener one event with a finger on (the lower part of) each given key. */
  private void touch(int action, int... fingerKeys) {
    MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingerKeys.length];
    MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingerKeys.length];
    for (int i = 0; i < fingerKeys.length; i++) {
      properties[i] = new MotionEvent.PointerProperties();
      properties[i].id = i;
      properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
      ViewGroup.LayoutParams key = w.tileViews.get(fingerKeys[i]).getLayoutParams();
      coords[i] = new MotionEvent.PointerCoords();
      coords[i].x = left(fingerKeys[i]) + key.width / 2;
      coords[i].y = key.height / 4;
    }
    MotionEvent event = MotionEvent.obtain(0, 0, action, fingerKeys.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    View keyboard = (View) w.tileViews.get(60).getParent();
    shadowOf(keyboard).getOnTouchListener().onTouch(keyboard, event);
    event.recycle();
  }

  /** Robolectric gives a SurfaceView no surface: give the band one that keeps the last frame WaterfallView posts. */
  private void giveTheBandASurface() throws Exception {
    for (int i = 0; i < w.rootLayout.getChildCount(); i++)
      if (w.rootLayout.getChildAt(i) instanceof WaterfallView)
        band = (WaterfallView) w.rootLayout.getChildAt(i);
    final Bitmap back = Bitmap.createBitmap(1280, band.getLayoutParams().height, Bitmap.Config.ARGB_8888);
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
