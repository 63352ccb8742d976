package com.lorlenor.tiles.game;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The host's part in the tests: starts the launcher and the activities the app asks for, runs the clock, takes pictures;
 * and what the test classes share: touches, the sounds the app plays, the installed database.
 */
final class Host {
  private Host() {
  }

  /** Starts the launcher and follows it to the main menu once loading is done. */
  static ShowTimeActivity startMenu() {
    ShadowChoreographer.setPaused(true);
    LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
    return follow(loading, ShowTimeActivity.class);
  }

  /**
   * Runs the main looper for the given time in step with the real clock, so that the app's background
   * threads (which time themselves with System.nanoTime) and its main-thread handlers keep pace.
   */
  static void run(long millis) {
    long start = System.nanoTime();
    for (long done = 0; done < millis; done += 10)
      step(start + (done + 10) * 1000000L);
  }

  /**
   * Runs the main looper as run() does, 10 ms at a time, until the condition holds: true then, false once limitMs of
   * the real clock have passed without it.
   */
  static boolean waitFor(BooleanSupplier condition, long limitMs) {
    long next = System.nanoTime();
    long end = next + limitMs * 1000000L;
    while (!condition.getAsBoolean()) {
      if (System.nanoTime() > end)
        return false;
      next += 10000000L;
      step(next);
    }
    return true;
  }

  /** waitFor, failing the test with what was awaited when the limit passes. */
  static void until(String what, BooleanSupplier condition, long limitMs) {
    assertTrue(what, waitFor(condition, limitMs));
  }

  /** Waits until the real clock (System.nanoTime) reaches the given time, then runs the main looper for 10 ms. */
  private static void step(long nanoTime) {
    long ahead = nanoTime - System.nanoTime();
    if (ahead > 0) {
      try {
        Thread.sleep(ahead / 1000000L, (int) (ahead % 1000000L));
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
  }

  /** Hands one touch (action at x, y; pointer 0) to the listener, as the view would. */
  static boolean touch(View.OnTouchListener listener, View view, int action, float x, float y) {
    MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
    boolean handled = listener.onTouch(view, event);
    event.recycle();
    return handled;
  }

  /** Hands one touch to the view's own touch listener: action, and pointer i (id i) at xy[2i], xy[2i+1]. */
  static boolean touch(View view, int action, float... xy) {
    int n = xy.length / 2;
    MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
    MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
    for (int i = 0; i < n; i++) {
      ids[i] = new MotionEvent.PointerProperties();
      ids[i].id = i;
      at[i] = new MotionEvent.PointerCoords();
      at[i].x = xy[2 * i];
      at[i].y = xy[2 * i + 1];
    }
    long now = SystemClock.uptimeMillis();
    MotionEvent event = MotionEvent.obtain(now, now, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    boolean handled = shadowOf(view).getOnTouchListener().onTouch(view, event);
    event.recycle();
    return handled;
  }

  /** Waits (up to 20 s of app time) for the activity to start another one, then starts it as the host would. */
  static <T extends Activity> T follow(Activity from, Class<T> type) {
    Intent intent = started(from);
    assertNotNull(type.getSimpleName() + " was not started", intent);
    assertEquals(type.getName(), intent.getComponent().getClassName());
    ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
    return controller.get();
  }

  /** Waits (up to 20 s of app time) for the activity to start another one; its intent, or null. */
  static Intent started(Activity from) {
    for (int i = 0; i < 2000 && shadowOf(from).peekNextStartedActivity() == null; i++)
      run(10);
    return shadowOf(from).getNextStartedActivity();
  }

  /**
   * Waits (up to 20 s of app time) for the activity to start another one for a result; that, or null. Plain starts,
   * which Robolectric lists here too with request code -1, are passed over.
   */
  static ShadowActivity.IntentForResult startedForResult(Activity from) {
    for (int i = 0; i < 2000; i++) {
      ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
      if (started != null && started.requestCode >= 0)
        return started;
      if (started == null)
        run(10);
    }
    return null;
  }

  /** The texts of all TextViews under the view, in order. */
  static List<String> texts(View view) {
    List<String> texts = new ArrayList<String>();
    if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
      texts.add(((TextView) view).getText().toString());
    if (view instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
        texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
    return texts;
  }

  /** The first view under root whose click listener is of the given class, or null. */
  static View withListener(View root, Class<?> listenerType) {
    View.OnClickListener listener = shadowOf(root).getOnClickListener();
    if (listener != null && listenerType.isInstance(listener))
      return root;
    if (root instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        View found = withListener(((ViewGroup) root).getChildAt(i), listenerType);
        if (found != null)
          return found;
      }
    return null;
  }

  /** How many clickable views are under the view. */
  static int buttons(View view) {
    int count = view.isClickable() && view.getVisibility() == View.VISIBLE ? 1 : 0;
    if (view instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
        count += buttons(((ViewGroup) view).getChildAt(i));
    return count;
  }

  /** The resource id that the view's background was made from. */
  static int art(View view) {
    return shadowOf(view.getBackground()).getCreatedFromResId();
  }

  /** Writes a PNG of the activity's window to target/screens/name.png. */
  static void shot(Activity activity, String name) throws Exception {
    save(picture(activity.getWindow().getDecorView()), name);
  }

  /** Writes a PNG of the dialog's window to target/screens/name.png. */
  static void shot(Dialog dialog, String name) throws Exception {
    save(picture(dialog.getWindow().getDecorView()), name);
  }

  /** The view as it draws itself. */
  static Bitmap picture(View view) {
    Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    return bitmap;
  }

  /** Writes the bitmap to target/screens/name.png. */
  static void save(Bitmap bitmap, String name) throws Exception {
    new File("target/screens").mkdirs();
    FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png");
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    out.close();
  }

  /** Hears each sound the app plays through MyiApplication.activeSession (loop: started looped, by findIndex). */
  interface Ear {
    void heard(Object index, float volume, boolean loop);
  }

  /** Wraps each sound of MyiApplication.activeSession so that the ear hears it, then it plays. */
  static void listen(final Ear ear) {
    for (Object o : MyiApplication.activeSession.entrySet()) {
      Map.Entry entry = (Map.Entry) o;
      final Object index = entry.getKey();
      final FloatMapper sound = (FloatMapper) entry.getValue();
      entry.setValue(new FloatMapper() {
        public void applyScale(float volume) {
          ear.heard(index, volume, false);
          sound.applyScale(volume);
        }

        public int findIndex(float volume) {
          ear.heard(index, volume, true);
          return sound.findIndex(volume);
        }
      });
    }
  }

  /** The app's installed song database (files/songs_4.db), open for reading and writing. */
  static SQLiteDatabase database() {
    return SQLiteDatabase.openOrCreateDatabase(new File(RuntimeEnvironment.getApplication().getFilesDir(),
        MyiApplication.songDatabaseName).getPath(), null);
  }

  /** The first column of the first row the query gives on the installed database, or null. */
  static String stored(String sql, String... args) {
    SQLiteDatabase db = database();
    Cursor cursor = db.rawQuery(sql, args);
    String value = cursor.moveToFirst() ? cursor.getString(0) : null;
    cursor.close();
    db.close();
    return value;
  }

  /** A value of the player's row of hh, read the way the app reads it (xorTransform with the value's key). */
  static String hh(String column, int key) {
    return MyiApplication.xorTransform(stored("select " + column + " from hh where _id=0"), key);
  }
}
