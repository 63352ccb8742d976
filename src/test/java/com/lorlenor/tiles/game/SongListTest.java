/*
 * Robolectric tests for ActivityListview as the main menu's buttons open it: rows and their
 * backgrounds, preview playback, starting games, the waterfall, the sheet viewer, favourites,
 * search, the life timer and the buy dialogs. Each test opens a list with open(), which starts the
 * menu once per test with external storage mounted. Lives and gold are checked in three places:
 * the list's labels, the hh table read through Host.hh, and MyiApplication.loadStoredValue.
 * Preview sounds are read by played() from the Robolectric shadow of a_2.b, and stopLoops clears
 * lifeTimerRunning after every test.
 */
package com.lorlenor.tiles.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.internal.overlay.a_2;
import com.midisheetmusic.SheetMusicActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The song list as the main menu opens it: rows, preview, play, waterfall, sheet, favourites, search, lives, buy dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SongListTest {
  /**
   * Japanese names written into the pganqia and artist tables by the locale test, then searched
   * for.
   */
  private static final String WALTZ_JA = "\u5c0f\u3055\u306a\u30ef\u30eb\u30c4";
  private static final String MELODIA_JA = "\u30e1\u30ed\u30c7\u30a3\u30a2";
  /**
   * Created lazily by menu(); JUnit builds a fresh instance for each test, so each test gets its
   * own menu.
   */
  private ShowTimeActivity menu;

  @After
  public void stopLoops() {
    // the life timer is a busy loop on its own thread; end it as leaving the screen does
    MyiApplication.lifeTimerRunning = false;
    // Gives the timer thread time to see the cleared flag and finish.
    Host.run(100);
  }

  @Test
  public void rowsShowTheTableWithLivesGoldAndLevelAndBackCloses() throws Exception {
    ActivityListview piano = open(PganqiaOpenListener.class);
    Host.shot(piano, "songlist");
    List<String> texts = Host.texts(piano.getWindow().getDecorView());
    // Five titles from the piano table.
    for (String shown : new String[] { "Morning Walk", "Little Waltz", "Rain Song", "Melodia", "Nimbus" })
      assertTrue(shown + " in " + texts, texts.contains(shown));
    // A fresh install starts with 5 lives, 100 gold and level 1.
    assertEquals("5", ActivityListview.lifeText.getText().toString());
    assertEquals("100", ActivityListview.goldText.getText().toString());
    // levelText is private, so it is read by reflection.
    TextView level = ReflectionHelpers.getField(piano, "levelText");
    assertEquals("1", level.getText().toString());
    assertTrue(ActivityListview.goldText.getRight() <= level.getLeft()); // the gold count is not under the level badge
    assertEquals("132", text(row(piano, 2), R.id.textview_challenge_counter));
    // An ordinary row has tile background Two.
    assertSame(MyiApplication.bitmapTileTwo, row(piano, 0).getBackground());
    assertSame(MyiApplication.bitmapTileFour, row(piano, 2).getBackground()); // hot
    assertTrue(row(piano, 0).findViewById(R.id.begin_sheet).getRight() <= row(piano, 0).getWidth()); // the row fits
    // onKeyDown consumes the back key and finishes the list.
    assertTrue(piano.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    assertTrue(piano.isFinishing());

    ActivityListview pop = open(PopSongListOpenListener.class);
    // The pop button opens the same activity on the englishpop table.
    assertEquals("englishpop", ActivityListview.tableName);
    assertEquals("Paper Boat", text(row(pop, 2), R.id.song_name));
    assertSame(MyiApplication.bitmapTileOne, row(pop, 2).getBackground()); // locked
  }

  @Test
  public void previewPlaysTheSongsNotesAndStops() throws Exception {
    ActivityListview list = open(PganqiaOpenListener.class);
    list.playButton.performClick(); // nothing playing: nothing to stop
    row(list, 0).findViewById(R.id.button_play).performClick();
    // The label reads the playing string followed by the row's title.
    assertEquals("Playing: Morning Walk", list.scoreText.getText().toString());
    assertNotNull(list.playButton.getAnimation());
    // the effect sound, then the first tick's notes at their velocities through the loader's pool
    List<Float> expected = new ArrayList<Float>();
    expected.add(1.0f);
    for (HashMap<Integer, ArrayList<int[]>> part : new HashMap[] { GameConfig.backMelody, GameConfig.melody })
      if (part.containsKey(0))
        for (int[] note : part.get(0))
          expected.add(note[1] / 100f);
    // waitFor polls in real time, because preview playback runs off the looper.
    assertTrue(Host.waitFor(() -> played().size() >= expected.size(), 30000));
    assertEquals(expected, played().subList(0, expected.size()));
    assertTrue(Host.waitFor(() -> played().size() > expected.size(), 30000)); // and the song goes on
    Host.shot(list, "songlist-preview");

    row(list, 1).findViewById(R.id.button_play).performClick(); // another row switches to it
    assertEquals(list.getString(R.string.playing) + "Little Waltz", list.scoreText.getText().toString());
    row(list, 1).findViewById(R.id.button_play).performClick(); // the same row again stops it
    assertStopped(list);

    row(list, 0).findViewById(R.id.button_play).performClick();
    Host.run(500);
    list.playButton.performClick(); // the top toggle stops it
    assertStopped(list);
  }

  @Test
  public void playSpendsALifeStartsTheChosenGameAndRereadsTheRowOnReturn() {
    ActivityListview list = open(PganqiaOpenListener.class);
    row(list, 1).findViewById(R.id.begin).performClick();
    // Play spends one life, 5 to 4, and the new count is shown, written to hh and held in the
    // stored value.
    assertEquals("4", ActivityListview.lifeText.getText().toString());
    assertEquals("4", Host.hh("ll", 1));
    assertEquals(4, MyiApplication.loadStoredValue(3));
    ShadowActivity.IntentForResult game = Host.startedForResult(list);
    assertEquals(AccleratorSYNCActivity.class.getName(), game.intent.getComponent().getClassName()); // speed setting 2
    // The extra carries the song's _id, 2 for row 1.
    assertEquals(2, game.intent.getIntExtra("_id", 0));
    assertEquals(GameConfig.melody, game.intent.getSerializableExtra("serial_melody"));
    assertFalse(GameConfig.melody.isEmpty());

    // the game saved a result for the song and answers 1 with its id
    SQLiteDatabase db = Host.database();
    db.execSQL("update pganqia set score=1234, gread=3 where _id=2");
    db.close();
    // Result code 1 with an id makes the list read that row again from the table.
    shadowOf(list).receiveResult(game.intent, 1, new Intent().putExtra("id", 2));
    assertEquals("1234", text(row(list, 1), R.id.list_score));
    // A gread of 3 shows the three-star drawable.
    assertEquals(R.drawable.score_star3, shadowOf(row(list, 1).findViewById(R.id.score_star).getBackground()).getCreatedFromResId());

    // the menu's speed toggle picks the game screen: 2 -> 0 Scale, 0 -> 1 TwoRow
    View speed = Host.withListener(menu.getWindow().getDecorView(), SpeedToggleListener.class);
    // One click turns speed 2 into 0, so the next play starts ScaleActivity; a second click turns
    // 0 into 1, which starts TwoRowSYNCActivity.
    speed.performClick();
    row(list, 0).findViewById(R.id.begin).performClick();
    assertEquals(ScaleActivity.class.getName(), Host.startedForResult(list).intent.getComponent().getClassName());
    speed.performClick();
    row(list, 0).findViewById(R.id.begin).performClick();
    assertEquals(TwoRowSYNCActivity.class.getName(), Host.startedForResult(list).intent.getComponent().getClassName());
    // Three plays in this test: 5 lives down to 2.
    assertEquals("2", Host.hh("ll", 1));
  }

  @Test
  public void waterfallSpendsOneGoldAndStartsTheWaterfallWithTheNotes() {
    ActivityListview list = open(PganqiaOpenListener.class);
    row(list, 0).findViewById(R.id.begin_drop).performClick();
    // The waterfall costs 1 gold: 100 to 99.
    assertEquals("99", ActivityListview.goldText.getText().toString());
    assertEquals("99", Host.hh("gg", 3));
    assertEquals(99, MyiApplication.loadStoredValue(4));
    // The waterfall is started without asking for a result.
    Intent waterfall = Host.started(list);
    assertEquals(WaterfallActivitystep.class.getName(), waterfall.getComponent().getClassName());
    assertFalse(GameConfig.melody.isEmpty());
    assertEquals(GameConfig.melody, waterfall.getSerializableExtra("serial_melody"));
    assertEquals(GameConfig.backMelody, waterfall.getSerializableExtra("serial_back_melody"));
    // The title travels in the "CN" extra.
    assertEquals("Morning Walk", waterfall.getStringExtra("CN"));
    // the backup now holds gold but no lives: opening a list again restores the gold and keeps the lives
    list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    open(PganqiaOpenListener.class);
    assertEquals("5", ActivityListview.lifeText.getText().toString());
    assertEquals("99", ActivityListview.goldText.getText().toString());
  }

  @Test
  public void sheetMusicOpensTheSheetViewerWithTheSong() {
    ActivityListview list = open(PganqiaOpenListener.class);
    row(list, 2).findViewById(R.id.begin_sheet).performClick();
    SheetMusicActivity sheet = Host.follow(list, SheetMusicActivity.class);
    assertEquals("songs/pganqia/Nimbus/rain_song.mkd", sheet.getIntent().getStringExtra("path"));
    assertEquals("file:///android_asset/songs/pganqia/Nimbus/rain_song.mkd", sheet.getIntent().getData().toString());
    // The viewer's first text starts with the song's title.
    assertTrue(Host.texts(sheet.getWindow().getDecorView()).get(0).startsWith("Rain Song"));
    assertEquals("100", Host.hh("gg", 3)); // sheet music is free
  }

  @Test
  public void favouriteStarAddsAndRemovesTheSongAndTheFavouritesListFollows() {
    ActivityListview piano = open(PganqiaOpenListener.class);
    // Starring writes a favoritesongs row, keyed by egname, that names the song's table, and sets
    // the song's favorite column to 1.
    row(piano, 0).findViewById(R.id.favorite).performClick();
    assertEquals(R.drawable.button_favorite_small_on, shadowOf(row(piano, 0).findViewById(R.id.favorite).getBackground()).getCreatedFromResId());
    assertEquals("pganqia", Host.stored("select tablename from favoritesongs where egname='morning_walk'"));
    assertEquals("1", Host.stored("select favorite from pganqia where _id=1"));
    // Host.stored returns null here because no favoritesongs row is left.
    row(piano, 0).findViewById(R.id.favorite).performClick(); // off again
    assertEquals(null, Host.stored("select tablename from favoritesongs"));
    assertEquals("0", Host.stored("select favorite from pganqia where _id=1"));
    assertEquals(R.drawable.button_favorite_small_off, shadowOf(row(piano, 0).findViewById(R.id.favorite).getBackground()).getCreatedFromResId());
    // Starred once more, so that the favourites list opened next holds the song.
    row(piano, 0).findViewById(R.id.favorite).performClick();
    piano.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

    ActivityListview favourites = open(FavoriteSongsOpenListener.class);
    assertEquals(1, favourites.songList.getAdapter().getCount());
    assertEquals("Morning Walk", text(row(favourites, 0), R.id.song_name));
    row(favourites, 0).findViewById(R.id.begin_sheet).performClick(); // the song file is found through its own table
    assertEquals("songs/pganqia/Melodia/morning_walk.mkd", Host.started(favourites).getStringExtra("path"));
    // Unstarring inside the favourites list removes the song from the adapter and clears both
    // tables.
    row(favourites, 0).findViewById(R.id.favorite).performClick();
    assertEquals(0, favourites.songList.getAdapter().getCount());
    assertEquals(null, Host.stored("select tablename from favoritesongs"));
    assertEquals("0", Host.stored("select favorite from pganqia where _id=1"));
  }

  @Test
  @Config(qualifiers = "ja-w1280dp-h720dp-land-mdpi")
  public void titlesInThePhonesLanguageAndSearchFromTheMagnifier() {
    menu(); // the song and its artist get their own Japanese names
    SQLiteDatabase db = Host.database();
    // Writes the JA columns directly, before the list reads them.
    db.execSQL("update pganqia set JA=? where _id=2", new Object[] { WALTZ_JA });
    db.execSQL("update artist set JA=? where ARTISTID='Melodia'", new Object[] { MELODIA_JA });
    db.close();
    ActivityListview list = open(PganqiaOpenListener.class);
    // Under the ja locale the row shows the JA title and artist.
    assertEquals(WALTZ_JA, text(row(list, 1), R.id.song_name));
    assertEquals(MELODIA_JA, text(row(list, 1), R.id.artist_name));
    View magnifier = Host.withListener(list.getWindow().getDecorView(), SearchDialogClickListener.class);
    assertTrue(magnifier.isShown());
    magnifier.performClick();
    Dialog dialog = ShadowDialog.getLatestDialog();
    ((EditText) dialog.findViewById(R.id.edit_search)).setText(WALTZ_JA);
    dialog.findViewById(R.id.button_SEARCH).performClick();
    assertFalse(dialog.isShowing());
    assertSame(MyiApplication.bitmapTileThree, row(list, 1).getBackground());
    assertSame(MyiApplication.bitmapTileTwo, row(list, 0).getBackground());

    magnifier.performClick();
    dialog = ShadowDialog.getLatestDialog();
    // With the artist button chosen, the search matches on the artist, and row 0 is highlighted.
    dialog.findViewById(R.id.radioBtn_artist).performClick();
    ((EditText) dialog.findViewById(R.id.edit_search)).setText("Melodia");
    dialog.findViewById(R.id.button_SEARCH).performClick();
    assertSame(MyiApplication.bitmapTileThree, row(list, 0).getBackground());

    magnifier.performClick();
    dialog = ShadowDialog.getLatestDialog();
    ((EditText) dialog.findViewById(R.id.edit_search)).setText("Nothing Like It");
    dialog.findViewById(R.id.button_SEARCH).performClick();
    assertEquals(list.getString(R.string.search_fail), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void livesComeBackForTimeAwayAndWhileTheListIsOpenUpToFive() throws Exception {
    ActivityListview list = open(PganqiaOpenListener.class);
    // Three plays bring the lives from 5 to 2; startedForResult takes each recorded launch off the
    // queue.
    for (int i = 0; i < 3; i++) {
      row(list, 0).findViewById(R.id.begin).performClick();
      Host.startedForResult(list);
    }
    assertEquals("2", Host.hh("ll", 1));
    // 700 s away: two lives (one per 300 s), 200 s left to the next
    awayAndBack(list, 700);
    assertEquals("4", ActivityListview.lifeText.getText().toString());
    assertEquals("4", Host.hh("ll", 1));
    // Allows 2 s of slack for the time the test itself takes.
    assertEquals(200, MyiApplication.secondsToNextLife, 2);
    // leaving and coming straight back credits that time away no second time
    awayAndBack(list, 0);
    assertEquals("4", ActivityListview.lifeText.getText().toString());
    // on the list the countdown runs; at its end one life comes back and the timer stops at 5
    MyiApplication.secondsToNextLife = 1;
    assertTrue(Host.waitFor(() -> "5".equals(ActivityListview.lifeText.getText().toString()), 30000));
    assertEquals("5", Host.hh("ll", 1));
    assertEquals(5, MyiApplication.loadStoredValue(3));
    // The timer stops itself once the lives reach 5.
    assertTrue(Host.waitFor(() -> !MyiApplication.lifeTimerRunning, 30000));
    // a long time away never gives more than 5
    row(list, 0).findViewById(R.id.begin).performClick();
    Host.startedForResult(list);
    awayAndBack(list, 5000);
    assertEquals("5", ActivityListview.lifeText.getText().toString());
    assertEquals("5", Host.hh("ll", 1));
  }

  @Test
  public void buyLifeFromTheLivesCountThenBuyGoldWhenGoldRunsOut() throws Exception {
    ActivityListview list = open(PganqiaOpenListener.class);
    // Each BUYLIFE_1 adds 10 lives for 20 gold; after five buys that is 55 lives and 0 gold.
    for (int bought = 1; bought <= 5; bought++) {
      ActivityListview.lifeText.performClick();
      Dialog buyLife = ShadowDialog.getLatestDialog();
      assertTrue(buyLife.isShowing());
      buyLife.findViewById(R.id.BUYLIFE_1).performClick();
      assertFalse(buyLife.isShowing());
      assertEquals(String.valueOf(5 + 10 * bought), ActivityListview.lifeText.getText().toString());
      assertEquals(String.valueOf(100 - 20 * bought), ActivityListview.goldText.getText().toString());
    }
    assertEquals("55", Host.hh("ll", 1));
    assertEquals("0", Host.hh("gg", 3));
    assertEquals(55, MyiApplication.loadStoredValue(3));
    assertEquals(0, MyiApplication.loadStoredValue(4));

    ActivityListview.lifeText.performClick();
    Dialog buyLife = ShadowDialog.getLatestDialog();
    buyLife.findViewById(R.id.BUYLIFE_1).performClick(); // not enough gold: the buy-gold dialog instead
    Dialog buyGold = ShadowDialog.getLatestDialog();
    assertNotSame(buyLife, buyGold);
    assertFalse(buyLife.isShowing());
    assertTrue(buyGold.isShowing());
    buyGold.findViewById(R.id.BUYGOLD_1).performClick(); // the purchase answers unpaid
    assertEquals("0", Host.hh("gg", 3));
    assertEquals("0", ActivityListview.goldText.getText().toString());
    // BUYGOLD_2 closes the buy-gold dialog.
    buyGold.findViewById(R.id.BUYGOLD_2).performClick();
    assertFalse(buyGold.isShowing());

    ActivityListview.lifeText.performClick();
    buyLife = ShadowDialog.getLatestDialog();
    // BUYLIFE_2 closes the dialog and leaves the lives as they were.
    buyLife.findViewById(R.id.BUYLIFE_2).performClick();
    assertFalse(buyLife.isShowing());
    assertEquals("55", Host.hh("ll", 1));
  }

  @Test
  public void adsAtAGamesEndDoNotNeedTheList() {
    Host.startMenu();
    // a game started from the MIDI browser: the list never made its interstitial in this process
    ReflectionHelpers.setStaticField(ActivityListview.class, "interstitialAd", null);
    // The test passes as long as this returns without throwing while the static ad is null.
    ActivityListview.showInterstitial();
  }

  private ShowTimeActivity menu() {
    if (menu == null) {
      // Mounted before the menu starts, so the backup of lives and gold can be read and written.
      ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the backup store of lives and gold
      menu = Host.startMenu();
    }
    return menu;
  }

  private ActivityListview open(Class<?> menuButton) {
    Host.withListener(menu().getWindow().getDecorView(), menuButton).performClick();
    ActivityListview list = Host.follow(menu, ActivityListview.class);
    // Drops the launches recorded while the list was opening, so that Host.started and
    // startedForResult later see only the test's own clicks.
    shadowOf(list).clearNextStartedActivities();
    // Lets the rows lay out before tests read them.
    Host.run(300);
    return list;
  }

  private static View row(ActivityListview list, int position) {
    // The ListView holds children only for visible rows, so the position is offset by the first
    // visible one.
    return list.songList.getChildAt(position - list.songList.getFirstVisiblePosition());
  }

  private static String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }

  private static void assertStopped(ActivityListview list) {
    // A stopped preview clears the label and the spinning flag, and after a 300 ms settle no play
    // is added over the next 700 ms.
    assertEquals("", list.scoreText.getText().toString());
    assertFalse(list.spinning);
    Host.run(300);
    int count = played().size();
    Host.run(700);
    assertEquals(count, played().size());
  }

  /** Volumes of the plays on the sound loader's pool (its sound ids are all 0 under Robolectric). */
  private static List<Float> played() {
    // Reads the private playedSounds list of the pool's shadow and keeps each play's left volume.
    List<?> plays = ReflectionHelpers.getField(shadowOf(a_2.b), "playedSounds");
    List<Float> volumes = new ArrayList<Float>();
    for (Object play : plays.toArray())
      volumes.add(((ShadowSoundPool.Playback) play).leftVolume);
    return volumes;
  }

  /** Leaves the list for a game and comes back the given seconds later (the clock of the last launch is set back). */
  private static void awayAndBack(ActivityListview list, long seconds) {
    // The activity's own Instrumentation drives the lifecycle calls the list would get on leaving
    // and coming back.
    Instrumentation host = ReflectionHelpers.getField(list, "mInstrumentation");
    host.callActivityOnPause(list);
    host.callActivityOnStop(list);
    long launched = ReflectionHelpers.getField(list, "lastPauseTime");
    // lastPauseTime is in nanoseconds, so it is set back by seconds × 10^9 to look like that much
    // time away.
    ReflectionHelpers.setField(list, "lastPauseTime", launched - seconds * 1000000000L);
    // The restart, start and resume calls are where the list credits the time away; the 100 ms run
    // lets the labels update.
    host.callActivityOnRestart(list);
    host.callActivityOnStart(list);
    host.callActivityOnResume(list);
    Host.run(100);
  }
}
