/*
 * Tests the main menu that Host.startMenu reaches through the launcher: the activity and song
 * table each button opens, the pop category and speed toggles and their art, the share dialog, the
 * store link, the exit overlay, and the art the menu prepares for the game screens. Buttons are
 * found by the class of their click listener through Host.withListener, and each click's intent is
 * taken off the menu's shadow. The field initializers run for each test, so every test starts from
 * a newly loaded menu.
 */
package com.lorlenor.tiles.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;

import java.security.Permission;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MenuTest {
  private ShowTimeActivity menu = Host.startMenu();
  private View root = menu.getWindow().getDecorView();

  /**
   * Null when the click started nothing; reading the intent also removes it, so each click is
   * checked on its own.
   */
  private Intent click(Class<?> listenerType) {
    Host.withListener(root, listenerType).performClick();
    return shadowOf(menu).getNextStartedActivity();
  }

  @Test
  public void songListButtonsOpenTheirTablesAndFindmidOpensTheBrowser() {
    // The "table" extra picks the song table the list reads.
    assertEquals("pganqia", click(PganqiaOpenListener.class).getStringExtra("table"));
    assertEquals("favoritesongs", click(FavoriteSongsOpenListener.class).getStringExtra("table"));
    Intent pop = click(PopSongListOpenListener.class);
    assertEquals(ActivityListview.class.getName(), pop.getComponent().getClassName());
    assertEquals("englishpop", pop.getStringExtra("table"));
    assertEquals(Activity_browser.class.getName(), click(MusicBrowserOpenListener.class).getComponent().getClassName());
  }

  @Test
  public void popBarCyclesTheCategoryAndThePopButtonsArt() {
    View pop = Host.withListener(root, PopSongListOpenListener.class);
    // The category starts at englishpop, so three clicks go japan, koreapop and back to
    // englishpop.
    String[] tables = {"japan", "koreapop", "englishpop"};
    int[] arts = {R.drawable.main_button_popjp, R.drawable.main_button_popkp, R.drawable.main_button_popep};
    for (int i = 0; i < 3; i++) {
      Host.withListener(root, PopCategoryToggleListener.class).performClick();
      // Each click changes the pop button's art along with its table.
      assertEquals(arts[i], Host.art(pop));
      assertEquals(tables[i], click(PopSongListOpenListener.class).getStringExtra("table"));
    }
  }

  @Test
  public void speedIconCyclesItsArtAndIsRememberedAcrossARestart() {
    View speed = Host.withListener(root, SpeedToggleListener.class);
    // The speed mode starts at 2.
    assertEquals(2, GameConfig.speedMode);
    // Each click moves the mode on by one and wraps after 2: 2 to 0, 1, 2, then 0 again.
    int[] modes = {0, 1, 2, 0};
    for (int i = 0; i < modes.length; i++) {
      Bitmap before = ((BitmapDrawable) speed.getBackground()).getBitmap();
      speed.performClick();
      assertEquals(modes[i], GameConfig.speedMode);
      // Each change is also written to the preferences under change_speed_int.
      assertEquals(modes[i], MyiApplication.prefs.getInt("change_speed_int", -1));
      assertFalse(before.sameAs(((BitmapDrawable) speed.getBackground()).getBitmap()));
    }
    // Setting the static back to 2 means the 0 the new menu shows can only come from the saved
    // preference.
    GameConfig.speedMode = 2;
    ShowTimeActivity again = Robolectric.buildActivity(ShowTimeActivity.class).setup().get();
    assertEquals(0, GameConfig.speedMode);
    // The restarted menu's icon must match the art the old one ended on.
    assertTrue(((BitmapDrawable) Host.withListener(again.getWindow().getDecorView(), SpeedToggleListener.class).getBackground())
        .getBitmap().sameAs(((BitmapDrawable) speed.getBackground()).getBitmap()));
  }

  @Test
  public void shareDialogHandsTheTextOnToEachApp() {
    Host.withListener(root, ShareDialogListener.class).performClick();
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    int[] buttons = {R.id.shareline, R.id.sharewhatsapp, R.id.sharekakao};
    // Each of the three buttons sends a chooser wrapping an ACTION_SEND aimed at one package.
    String[] apps = {"jp.naver.line.android", "com.whatsapp", "com.kakao.talk"};
    String text = menu.getString(R.string.shared_string);
    for (int i = 0; i < buttons.length; i++) {
      dialog.findViewById(buttons[i]).performClick();
      Intent chooser = shadowOf(menu).getNextStartedActivity();
      assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
      Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
      assertEquals(Intent.ACTION_SEND, send.getAction());
      assertEquals(apps[i], send.getPackage());
      // Only the start of the shared text is checked.
      assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(text));
    }
    // This button opens a web share link with ACTION_VIEW instead of a chooser.
    dialog.findViewById(R.id.sharefacebook).performClick();
    Intent facebook = shadowOf(menu).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, facebook.getAction());
    assertTrue(facebook.getDataString().startsWith("https://www.facebook.com/sharer/sharer.php?u="));
  }

  @Test
  public void cornerButtonOpensTheStorePage() {
    Intent rate = click(TopRightButtonListener.class);
    assertEquals(Intent.ACTION_VIEW, rate.getAction());
    // The link ends with the app's own store id.
    assertTrue(rate.getDataString().endsWith("details?id=com.lorlenor.tiles.mkfc"));
  }

  @Test
  public void backShowsTheExitOverlayWhoseButtonsCloseItOrEndTheApp() {
    menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    // Back adds three overlay views.
    assertEquals(3, menu.exitOverlays.size());
    // the menu's buttons wait while the overlay is up
    assertNull(click(PganqiaOpenListener.class));
    // The speed toggle is ignored too: the mode stays at its default 2.
    Host.withListener(root, SpeedToggleListener.class).performClick();
    assertEquals(2, GameConfig.speedMode);
    // its back button removes it
    Host.withListener(root, ClearTilesListener.class).performClick();
    assertFalse(menu.exitShowing);
    assertTrue(click(PganqiaOpenListener.class) != null);
    // a second Back removes it too
    menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    // The second Back closes the overlay it opened.
    menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertFalse(menu.exitShowing);
    // Closing empties the overlay list, not just the shown flag.
    assertTrue(menu.exitOverlays.isEmpty());
    // its exit button goes home and ends the app
    menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    // The exit button calls System.exit; this manager records the code and throws instead, so the
    // test runner survives, and it allows every other permission.
    SecurityManager before = System.getSecurityManager();
    final int[] status = {-1};
    System.setSecurityManager(new SecurityManager() {
      @Override
      public void checkExit(int code) {
        status[0] = code;
        throw new SecurityException("exit");
      }

      @Override
      public void checkPermission(Permission permission) {
      }
    });
    try {
      Host.withListener(root, RestartClickListener3.class).performClick();
    } catch (SecurityException expected) {
    } finally {
      // Restored in finally so later tests run under the usual manager even if the click fails.
      System.setSecurityManager(before);
    }
    assertEquals(0, status[0]);
    // The home intent is started before the exit.
    assertTrue(shadowOf(menu).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
  }

  @Test
  public void menuPreparesTheArtTheGameScreensRead() {
    assertEquals(10, GameConfig.tileBitmaps.size());
    // Tiles 0 and 1 must be different pictures.
    Bitmap zero = ((TileBitmap) GameConfig.tileBitmaps.get(0)).bitmap;
    assertFalse(zero.sameAs(((TileBitmap) GameConfig.tileBitmaps.get(1)).bitmap));
    // the blink frames of entry 12 are three different stars, in both sizes
    List stars = (List) MyiApplication.noteQueueA.get(12);
    assertEquals(3, stars.size());
    assertEquals(3, ((List) MyiApplication.noteQueueC.get(12)).size());
    assertFalse(((BitmapDrawable) stars.get(0)).getBitmap().sameAs(((BitmapDrawable) stars.get(1)).getBitmap()));
    // twenty different speed frames
    for (int i = 1; i < 20; i++)
      assertFalse(((BitmapDrawable) MyiApplication.pendingTaps.get(i - 1)).getBitmap()
          .sameAs(((BitmapDrawable) MyiApplication.pendingTaps.get(i)).getBitmap()));
    // Both bitmaps must be loaded by the menu for the score screens.
    assertTrue(MyiApplication.scoreBestBottom != null && MyiApplication.bitmapTileFive != null);
  }
}
