package com.lorlenor.tiles.game;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/** The host's part in the tests: starts the launcher and the activities the app asks for, runs the clock, takes pictures. */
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
    for (long done = 0; done < millis; done += 10) {
      long behind = start + (done + 10) * 1000000L - System.nanoTime();
      if (behind > 0) {
        try {
          Thread.sleep(behind / 1000000L, (int) (behind % 1000000L));
        } catch (InterruptedException e) {
          throw new RuntimeException(e);
        }
      }
      shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
    }
  }

  /** Hands one touch (action at x, y; pointer 0) to the listener, as the view would. */
  static boolean touch(View.OnTouchListener listener, View view, int action, float x, float y) {
    MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
    boolean handled = listener.onTouch(view, event);
    event.recycle();
    return handled;
  }

  /** Waits (up to 20 s of app time) for the activity to start another one, then starts it as the host would. */
  static <T extends Activity> T follow(Activity from, Class<T> type) {
    Intent intent = null;
    for (int i = 0; i < 2000 && intent == null; i++) {
      intent = shadowOf(from).getNextStartedActivity();
      if (intent == null)
        run(10);
    }
    assertNotNull(type.getSimpleName() + " was not started", intent);
    assertEquals(type.getName(), intent.getComponent().getClassName());
    ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
    return controller.get();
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

  /** Writes a PNG of the activity's window to target/screens/name.png. */
  static void shot(Activity activity, String name) throws Exception {
    View decor = activity.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
    decor.draw(new Canvas(bitmap));
    new File("target/screens").mkdirs();
    FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png");
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    out.close();
  }
}
