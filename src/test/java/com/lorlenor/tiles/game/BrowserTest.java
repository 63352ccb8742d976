/*
 * Drives the file browser the menu opens, over Robolectric's shadowed external storage, using
 * Standard MIDI Files the test writes itself. Before each test the storage is mounted and both
 * storage permissions granted; tests then create files, open the browser from a fresh menu, tap
 * rows through the list's adapter and press a button in the dialog a tap opens. The started intent
 * is checked for the chosen screen, the note maps and the tempo and speed values left in
 * GameConfig and MyiApplication. The MIDI writer chains song, notes, chunk and vlq, building every
 * chunk in memory before one write to disk.
 */
package com.lorlenor.tiles.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.ListView;

import com.midisheetmusic.SheetMusicActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowserTest {
  /**
   * Granted in the setup and denied in the permission test to make the root unreadable.
   */
  private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
  // melody track (track 2) and accompaniment track (track 3): {start tick, key, length in ticks}
  private static final int[][] MELODY = {{0, 72, 240}, {480, 74, 240}, {960, 76, 480}};
  /**
   * Times are in ticks at the file's resolution; BACK ends at tick 1920, later than MELODY's last
   * note end at 1440.
   */
  private static final int[][] BACK = {{0, 48, 960}, {960, 55, 480}, {1440, 52, 480}};

  private File root;

  @Before
  public void storage() throws IOException {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    root = Environment.getExternalStorageDirectory();
    root.mkdirs();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
  }

  @Test
  public void listsStorageFoldersFirstWithMidiIcons() throws Exception {
    new File(root, "b.txt").createNewFile();
    song(new File(root, "a.mid"), 480, 0, 500000);
    new File(root, "beats").mkdir();
    new File(root, "music").mkdir();
    Activity_browser browser = openBrowser();
    // The expected order puts folders before files, each group by name, although b.txt was created
    // first.
    assertEquals("[beats, music, a.mid, b.txt]", names(browser).toString());
    assertEquals(R.drawable.folder, row(browser, 0).get("icon"));
    // A .mid file gets the note-pair icon, any other file the plain file icon.
    assertEquals(R.drawable.notepair, row(browser, 2).get("icon"));
    assertEquals(R.drawable.file, row(browser, 3).get("icon"));
    Host.run(200);
    Host.shot(browser, "browser_list");
  }

  @Test
  public void asksForStorageWhenTheListCannotBeReadAndShowsItOnceGranted() throws Exception {
    // storage that can't be listed yet: the root is no folder
    root.delete();
    // Replacing the root folder with a plain file leaves nothing to list, so the browser must
    // request storage with code 124.
    root.createNewFile();
    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
    Activity_browser browser = openBrowser();
    assertEquals(124, shadowOf(browser).getLastRequestedPermission().requestCode);
    assertEquals(0, list(browser).getCount());
    browser.onRequestPermissionsResult(124, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
    // A denial leaves the list with no adapter at all; after the grant below the rebuilt root is
    // listed again.
    assertNull(list(browser).getAdapter());
    // granted: the storage becomes readable
    root.delete();
    root.mkdirs();
    song(new File(root, "a.mid"), 480, 0, 500000);
    new File(root, "music").mkdir();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    browser.onRequestPermissionsResult(124, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    assertEquals("[music, a.mid]", names(browser).toString());
  }

  @Test
  public void entersFoldersAndTheParentButtonGoesUpThenLeavesAtTheRoot() throws Exception {
    File folder = new File(root, "music");
    new File(folder, "inner").mkdirs();
    song(new File(folder, "x.mid"), 480, 0, 500000);
    Activity_browser browser = openBrowser();
    tap(browser, "music");
    assertEquals(folder, browser.currentDir);
    assertEquals("[inner, x.mid]", names(browser).toString());
    tap(browser, "inner");
    assertEquals(0, list(browser).getCount());
    browser.findViewById(R.id.btnParent).performClick();
    // Two presses climb from inner to music to the root; a third press at the root finishes the
    // browser instead of going higher.
    browser.findViewById(R.id.btnParent).performClick();
    assertEquals(root, browser.currentDir);
    assertEquals("[music]", names(browser).toString());
    assertFalse(browser.isFinishing());
    browser.findViewById(R.id.btnParent).performClick();
    assertTrue(browser.isFinishing());
  }

  @Test
  public void aFileThatIsNoMidiShowsTheEmptyNotice() throws Exception {
    new File(root, "notes.txt").createNewFile();
    Activity_browser browser = openBrowser();
    int toasts = ShadowToast.shownToastCount();
    // Tapping a file that is not MIDI must show exactly one toast and open no dialog.
    tap(browser, "notes.txt");
    assertEquals(toasts + 1, ShadowToast.shownToastCount());
    assertEquals("", ShadowToast.getTextOfLatestToast());
    assertNull(ShadowDialog.getLatestDialog());
  }

  @Test
  public void playStartsTheGameScreenOfTheSpeedSettingWithTheNotes() throws Exception {
    song(new File(root, "song.mid"), 480, 0, 500000);
    ShowTimeActivity menu = Host.startMenu();
    // the stored speed setting starts at 2; the menu's toggle goes 2 -> 0 -> 1 -> 2
    Intent game = play(menu, "song.mid");
    // Setting 2 opens the accelerating screen; each toggle click below advances the setting, so
    // the next two plays open the screens for settings 0 and 1, and the third click brings it back
    // to 2.
    assertEquals(AccleratorSYNCActivity.class.getName(), game.getComponent().getClassName());
    assertNotes(game);
    assertEquals("song", game.getSerializableExtra("name"));
    assertEquals(2, game.getIntExtra("switch_last", 0)); // the accompaniment ends last
    // (bpm 120 + 1000 - 2 s / 7 events of track 2 in ms) / 10
    assertEquals((120 + 1000 - 2000000 / 7 / 1000) / 10, game.getIntExtra("bpm", -1));
    Host.withListener(menu.getWindow().getDecorView(), SpeedToggleListener.class).performClick();
    assertEquals(ScaleActivity.class.getName(), play(menu, "song.mid").getComponent().getClassName());
    Host.withListener(menu.getWindow().getDecorView(), SpeedToggleListener.class).performClick();
    assertEquals(TwoRowSYNCActivity.class.getName(), play(menu, "song.mid").getComponent().getClassName());
    Host.withListener(menu.getWindow().getDecorView(), SpeedToggleListener.class).performClick();
    // a song faster than the player's record speed (ns per px, smaller is faster) opens the full-speed screen
    MyiApplication.bestSpeedTickNanos = 1000000;
    // 960 ticks a quarter at 250000 us a quarter gives ticks a quarter as long as song.mid's,
    // enough to beat the record set just above.
    song(new File(root, "fast.mid"), 960, 0, 250000);
    assertEquals(Acclerator_FulledSYNCActivity.class.getName(), play(menu, "fast.mid").getComponent().getClassName());
  }

  @Test
  public void waterfallStartsTheWaterfallWithTheNotes() throws Exception {
    song(new File(root, "song.mid"), 480, 0, 500000);
    Activity_browser browser = openBrowser();
    Intent waterfall = choose(browser, "song.mid", R.id.browser_waterfall);
    assertEquals(WaterfallActivitystep.class.getName(), waterfall.getComponent().getClassName());
    assertNotes(waterfall);
  }

  @Test
  public void sheetOpensTheSheetMusicWithTheFileAndSheetAndPlayRefuseANonMidiFile() throws Exception {
    File file = song(new File(root, "song.mid"), 480, 0, 500000);
    FileOutputStream out = new FileOutputStream(new File(root, "broken.mid"));
    out.write("not a midi file".getBytes());
    out.close();
    Activity_browser browser = openBrowser();
    Intent sheet = choose(browser, "song.mid", R.id.browser_sheet);
    assertEquals(SheetMusicActivity.class.getName(), sheet.getComponent().getClassName());
    assertEquals(file.getAbsolutePath(), sheet.getStringExtra("path"));
    SheetMusicActivity music = Robolectric.buildActivity(SheetMusicActivity.class, sheet).setup().get();
    Host.run(200);
    Host.shot(music, "browser_sheet");
    assertNull(choose(browser, "broken.mid", R.id.browser_sheet));
    assertEquals("Error: Unable to open song: " + new File(root, "broken.mid").getAbsolutePath(), ShadowToast.getTextOfLatestToast());
    assertNull(choose(browser, "broken.mid", R.id.browser_play));
    assertEquals("Not a MIDI file", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void eachFilePlaysWithItsOwnTiming() throws Exception {
    // fast.mid changes tempo twice, 250000 us at tick 0 and 200000 us at tick 480; the expected
    // 300 bpm is 60000000 / 200000, the later one, and the two changes make a map of two entries.
    song(new File(root, "fast.mid"), 480, 0, 250000, 480, 200000);
    song(new File(root, "slow.mid"), 480, 0, 1000000);
    song(new File(root, "none.mid"), 480);
    Activity_browser browser = openBrowser();
    choose(browser, "fast.mid", R.id.browser_play);
    assertEquals(300f, GameConfig.bpm, 0);
    assertEquals(2, GameConfig.noteSwitchMap.size());
    // a slower second file: its own tempo, and no tempo entries left from the first
    choose(browser, "slow.mid", R.id.browser_play);
    assertEquals(60f, GameConfig.bpm, 0);
    // 1000000 us a quarter spread over 480 ticks gives 1000000000 / 480 ns per tick.
    assertEquals(1000000000L / 480, GameConfig.noteTickNanos);
    assertEquals(1000000000L / 480 * MyiApplication.playTick / MyiApplication.maxCombo, GameConfig.speedTickNanos);
    assertEquals("{0=" + 1000000000 / 480 + "}", GameConfig.noteSwitchMap.toString());
    // no tempo event: MIDI's 120 bpm
    choose(browser, "none.mid", R.id.browser_play);
    assertEquals(120f, GameConfig.bpm, 0);
    // With no set-tempo event the MIDI default of 500000 us a quarter applies, and the map stays
    // empty since no tempo was read.
    assertEquals(500000000L / 480, GameConfig.noteTickNanos);
    assertEquals(500000000L / 480 * MyiApplication.playTick / MyiApplication.maxCombo, GameConfig.speedTickNanos);
    assertTrue(GameConfig.noteSwitchMap.isEmpty());
  }

  @Test
  @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
  public void aSlowLowResolutionFileKeepsItsTickLengthInRange() throws Exception {
    // 60 bpm at 96 ticks a quarter: about 10 ms a tick; at 800 px the px scaling is 468 / 347
    song(new File(root, "lowres.mid"), 96, 0, 1000000);
    choose(openBrowser(), "lowres.mid", R.id.browser_play);
    assertEquals(468, MyiApplication.playTick);
    assertEquals(1000000000L / 96, GameConfig.noteTickNanos, 1);
    // Multiplying before dividing matches the exact integer value the game is expected to store.
    long speed = GameConfig.noteTickNanos * 468 / 347;
    assertEquals(speed, GameConfig.speedTickNanos);
    assertEquals(Long.valueOf(speed), GameConfig.noteSpeeds.get(0));
  }

  /** The notes of MELODY and BACK as the game screens get them: tick -> {key, velocity, length}. */
  @SuppressWarnings("unchecked")
  private static void assertNotes(Intent intent) {
    // Both maps are keyed by start tick, each holding a list of {key, velocity, length}; only the
    // first entry at each tick is compared, and every written note has velocity 100.
    Map<Integer, ArrayList<int[]>> melody = (Map<Integer, ArrayList<int[]>>) intent.getSerializableExtra("serial_melody");
    Map<Integer, ArrayList<int[]>> back = (Map<Integer, ArrayList<int[]>>) intent.getSerializableExtra("serial_back_melody");
    assertEquals(MELODY.length, melody.size());
    for (int[] note : MELODY)
      assertEquals(note[1] + " 100 " + note[2], join(melody.get(note[0]).get(0)));
    assertEquals(BACK.length, back.size());
    for (int[] note : BACK)
      assertEquals(note[1] + " 100 " + note[2], join(back.get(note[0]).get(0)));
  }

  private static String join(int[] values) {
    return values[0] + " " + values[1] + " " + values[2];
  }

  /** Opens the browser from a fresh menu's findmid button. */
  private static Activity_browser openBrowser() {
    return openBrowser(Host.startMenu());
  }

  private static Activity_browser openBrowser(ShowTimeActivity menu) {
    Host.withListener(menu.getWindow().getDecorView(), MusicBrowserOpenListener.class).performClick();
    return Host.follow(menu, Activity_browser.class);
  }

  private static Intent play(ShowTimeActivity menu, String name) {
    return choose(openBrowser(menu), name, R.id.browser_play);
  }

  /** Taps the named row, then the dialog's button; returns the activity that it started, or null. */
  private static Intent choose(Activity_browser browser, String name, int button) {
    tap(browser, name);
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    dialog.findViewById(button).performClick();
    assertFalse(dialog.isShowing());
    // Null when the button started nothing, as the broken file's checks expect.
    return shadowOf(browser).getNextStartedActivity();
  }

  private static void tap(Activity_browser browser, String name) {
    ListView list = list(browser);
    int position = names(browser).indexOf(name);
    // The row view is built from the adapter so the item click gets a real view; the position
    // doubles as the row id.
    list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
  }

  private static ListView list(Activity_browser browser) {
    return (ListView) browser.findViewById(R.id.files);
  }

  @SuppressWarnings("unchecked")
  private static Map<String, Object> row(Activity_browser browser, int position) {
    return (Map<String, Object>) list(browser).getAdapter().getItem(position);
  }

  private static List<String> names(Activity_browser browser) {
    List<String> names = new ArrayList<String>();
    // Reads each row's "filename" entry through the adapter, in display order.
    for (int i = 0; i < list(browser).getCount(); i++)
      names.add((String) row(browser, i).get("filename"));
    return names;
  }

  /**
   * Writes a format-1 Standard MIDI File: a tempo track with the given set-tempo events (pairs of tick and
   * microseconds per quarter, none for no pair), MELODY as track 2 and BACK as track 3.
   */
  private static File song(File file, int resolution, int... tempos) throws IOException {
    // The tempo chunk is written even with no pairs, holding then only the end-of-track event.
    ByteArrayOutputStream tempo = new ByteArrayOutputStream();
    for (int i = 0; i < tempos.length; i += 2) {
      // Each delta counts from the previous pair's tick; the first counts from zero.
      vlq(tempo, tempos[i] - (i == 0 ? 0 : tempos[i - 2]));
      int us = tempos[i + 1];
      // Set-tempo meta event: FF 51, length 3, then microseconds per quarter as three big-endian
      // bytes, so 500000 becomes 07 A1 20.
      tempo.write(new byte[]{(byte) 0xFF, 0x51, 3, (byte) (us >> 16), (byte) (us >> 8), (byte) us}, 0, 6);
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Header chunk: length 6, format 1, three tracks, then the resolution as a big-endian 16-bit
    // ticks-per-quarter value.
    out.write(new byte[]{'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 1, 0, 3, (byte) (resolution >> 8), (byte) resolution});
    chunk(out, tempo);
    chunk(out, notes(MELODY));
    chunk(out, notes(BACK));
    FileOutputStream stream = new FileOutputStream(file);
    out.writeTo(stream);
    stream.close();
    return file;
  }

  private static ByteArrayOutputStream notes(int[][] notes) {
    ByteArrayOutputStream track = new ByteArrayOutputStream();
    int now = 0;
    for (int[] note : notes) {
      vlq(track, note[0] - now);
      // Note-on at velocity 100 on channel 0, followed after the note's length by its note-off.
      track.write(new byte[]{(byte) 0x90, (byte) note[1], 100}, 0, 3);
      vlq(track, note[2]);
      track.write(new byte[]{(byte) 0x80, (byte) note[1], 0}, 0, 3);
      // The next delta counts from this note's end: MELODY's second note at 480 follows the
      // first's end at 240, so its delta is 240.
      now = note[0] + note[2];
    }
    return track;
  }

  private static void chunk(ByteArrayOutputStream out, ByteArrayOutputStream events) throws IOException {
    // The end-of-track event (delta 0, FF 2F 00) is appended before the length is taken, so the
    // chunk length includes it.
    events.write(new byte[]{0, (byte) 0xFF, 0x2F, 0});
    int length = events.size();
    // Chunk length as four big-endian bytes.
    out.write(new byte[]{'M', 'T', 'r', 'k', (byte) (length >> 24), (byte) (length >> 16), (byte) (length >> 8), (byte) length});
    events.writeTo(out);
  }

  private static void vlq(ByteArrayOutputStream out, int value) {
    // Writes a MIDI variable-length quantity of up to three bytes, high groups first with the
    // continuation bit set; 480 becomes 0x83 0x60 and 960 becomes 0x87 0x40.
    if (value >= 1 << 14)
      out.write(0x80 | value >> 14);
    if (value >= 1 << 7)
      out.write(0x80 | (value >> 7 & 0x7F));
    out.write(value & 0x7F);
  }
}
