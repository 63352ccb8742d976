package com.lorlenor.tiles.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.internal.overlay.a_2;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.IntUnaryOperator;

import org.robolectric.shadows.ShadowSoundPool;

/**
 * The waterfall screens (WaterfallActivitystep, Waterfallhh, WaterfallActivity) as their tests see them: the band of
 * falling notes (a WaterfallView), the piano keyboard below it and the keys' sounds.
 */
final class Band {
  /** The colours the band draws the bass and the melody in. */
  static final int ORANGE = Color.argb(180, 252, 144, 5), YELLOW = Color.argb(180, 208, 252, 5);
  final WaterfallView view;
  /** The screen's keys by note number. */
  private final Map<Integer, GameTile> keyViews;
  /** The band's last frame. */
  private final Bitmap frame = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);

  /**
   * Robolectric gives a SurfaceView no surface: gives the band under the screen's root layout one, as the system would,
   * that keeps the last frame WaterfallView's own render loop posts.
   */
  Band(ViewGroup root, Map<Integer, GameTile> keys) throws Exception {
    this.keyViews = keys;
    WaterfallView band = null;
    for (int i = 0; i < root.getChildCount(); i++)
      if (root.getChildAt(i) instanceof WaterfallView)
        band = (WaterfallView) root.getChildAt(i);
    view = band;
    final Bitmap back = Bitmap.createBitmap(view.getLayoutParams().width, view.getLayoutParams().height, Bitmap.Config.ARGB_8888);
    Field holder = WaterfallView.class.getDeclaredField("holder");
    holder.setAccessible(true);
    holder.set(view, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
      if (method.getName().equals("lockCanvas"))
        return new Canvas(back);
      if (method.getName().equals("unlockCanvasAndPost"))
        synchronized (frame) {
          frame.eraseColor(Color.TRANSPARENT);
          new Canvas(frame).drawBitmap(back, 0, 0, null);
        }
      return null;
    }));
    view.surfaceCreated(view.getHolder());
  }

  /** Menu, piano button, the song list's row, its begin_drop: the intent the list sends for the waterfall screen. */
  static Intent beginDrop(int row) {
    ShowTimeActivity menu = Host.startMenu();
    Host.withListener(menu.getWindow().getDecorView(), PganqiaOpenListener.class).performClick();
    ActivityListview list = Host.follow(menu, ActivityListview.class);
    Host.run(300);
    list.songList.getChildAt(row).findViewById(R.id.begin_drop).performClick();
    return Host.started(list);
  }

  /**
   * Robolectric's SoundPool gives every sound loaded from a file descriptor id 0: loads each key under a path of its
   * own, so that the pool's shadow tells the keys apart.
   */
  static void loadKeys() {
    for (int key = 21; key <= 107; key++)
      MyiApplication.activeSession.put(key, new SoundPoolSound(a_2.b, a_2.b.load("m" + key, 1)));
  }

  /** The plays of the key's sound (loaded by loadKeys). */
  static List<ShadowSoundPool.Playback> plays(int key) {
    return shadowOf(a_2.b).getPathPlaybacks("m" + key);
  }

  static int playCount() {
    int count = 0;
    for (int key = 21; key <= 107; key++)
      count += plays(key).size();
    return count;
  }

  /** Whether the band's last frame holds a pixel of (about) the colour. */
  boolean drawn(int color) {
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
  void shot(Activity activity, String name) throws Exception {
    Bitmap bitmap = Host.picture(activity.getWindow().getDecorView());
    synchronized (frame) {
      new Canvas(bitmap).drawBitmap(frame, 0, ((FrameLayout.LayoutParams) view.getLayoutParams()).topMargin, null);
    }
    Host.save(bitmap, name);
  }

  /** The keys on the keyboard, in order. */
  List<Integer> keys() {
    ViewGroup keyboard = (ViewGroup) keyViews.get(60).getParent();
    List<Integer> keys = new ArrayList<Integer>();
    for (int i = 0; i < keyboard.getChildCount(); i++)
      if (keyboard.getChildAt(i) instanceof GameTile)
        keys.add(keyboard.getChildAt(i).getId());
    keys.sort(null);
    return keys;
  }

  int left(int key) {
    return ((FrameLayout.LayoutParams) keyViews.get(key).getLayoutParams()).leftMargin;
  }

  /** Whether a key of the keyboard shows pressed. */
  boolean lit() {
    for (int key : keys())
      if (keyViews.get(key).getBackground() == MyiApplication.pianoKeyWhitePressed || keyViews.get(key).getBackground() == MyiApplication.pianoKeyBlackPressed)
        return true;
    return false;
  }

  /**
   * Hands the keyboard's touch listener one event with a finger on the middle of each given key, at the height fingerY
   * gives for the key's height.
   */
  void touch(IntUnaryOperator fingerY, int action, int... fingerKeys) {
    float[] xy = new float[2 * fingerKeys.length];
    for (int i = 0; i < fingerKeys.length; i++) {
      ViewGroup.LayoutParams key = keyViews.get(fingerKeys[i]).getLayoutParams();
      xy[2 * i] = left(fingerKeys[i]) + key.width / 2;
      xy[2 * i + 1] = fingerY.applyAsInt(key.height);
    }
    Host.touch((View) keyViews.get(60).getParent(), action, xy);
  }
}
