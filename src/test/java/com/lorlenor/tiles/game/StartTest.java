/*
 * Goes from the launcher's loading screen to the main menu, then checks what loading left behind:
 * the installed songs_4.db file, the number of sound entries in MyiApplication.activeSession, the
 * kind of entry at note 60, and the stored lives.
 */
package com.lorlenor.tiles.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class StartTest {
  @Test
  public void launcherLoadsSoundsAndDatabaseThenOpensTheMenu() {
    ShowTimeActivity menu = Host.startMenu();
    assertTrue(new File(menu.getFilesDir(), "songs_4.db").exists());
    // 8 effect sounds and the piano notes 21..107
    assertEquals(95, MyiApplication.activeSession.size());
    assertTrue(MyiApplication.activeSession.get(60) instanceof FloatMapper);
    // lives read from the installed database
    assertEquals(5, MyiApplication.lives);
  }
}
