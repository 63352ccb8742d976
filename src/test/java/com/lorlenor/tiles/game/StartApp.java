package com.lorlenor.tiles.game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Starts the program under Robolectric (the host): the launcher's loading screen, then the main menu.
 * Prints the texts each screen shows and writes a PNG of each under target/screens/.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class StartApp {
  @Test
  public void start() throws Exception {
    ShadowChoreographer.setPaused(true);
    LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
    Host.run(100);
    System.out.println("Loading screen shows: " + Host.texts(loading.getWindow().getDecorView()));
    Host.shot(loading, "loading");
    ShowTimeActivity menu = Host.follow(loading, ShowTimeActivity.class);
    Host.run(500);
    System.out.println("Main menu shows: " + Host.texts(menu.getWindow().getDecorView())
        + " and " + Host.buttons(menu.getWindow().getDecorView()) + " buttons");
    Host.shot(menu, "menu");
    System.out.println("Pictures: target/screens/loading.png, target/screens/menu.png");
  }
}
