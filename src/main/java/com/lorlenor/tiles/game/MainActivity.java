/*
 * Prepares the game screen: onCreate measures the screen, loads the game drawables into static
 * fields and maps of MyiApplication, registers the activity on the application's activity stack
 * and attaches a MidiParseListener to the play button. Drawables come through loadDrawable, which
 * picks the Drawable API by the SDK level the constructor caches. When
 * MyiApplication.activeSession is null, it starts the package's launch intent with CLEAR_TOP and
 * finishes every activity on that stack. The constructor fills two note tables that between them
 * hold each number from 24 to 107 once.
 */
package com.lorlenor.tiles.game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MainActivity extends Activity {

    public static final String[] noteNames = {
            "C", "C#", "D", "D#", "E", "F",
            "F#", "G", "G#", "A", "A#", "B"
    }; // Note names within one octave

    /**
     * This and the other static fields belong to the class, so their values carry over across
     * MainActivity instances in one process and the constructor does not reset them; starting at
     * Integer.MAX_VALUE means any other int is smaller.
     */
    public static int minFrontStart = Integer.MAX_VALUE; // Sentinel
    public static int minBackStart = Integer.MAX_VALUE;
    private int sdkVersion; // Device SDK level
    InputStream midiFilePathOne; // Input stream of the bundled MIDI asset
    public static int lastMelodyTick = 0;
    public static int lastBackMelodyTick = 0;
    public static int startOrder = 0;
    public static int startGap = 0;
    public static int progressTrack = 0;
    public static int lastTick = 0;
    static float resolution;
    public static List usedLowTones = new ArrayList();
    public static List usedHighTones = new ArrayList();
    private MyiApplication application; // App instance
    public static int minNoteNumber = Integer.MAX_VALUE;
    public static int maxNoteNumber = 0;
    float bpm;
    int trackWidth;
    int velocity;
    int noteIndex;
    int tickOffset; // taken from each note's start tick until its note-off sets the length
    HashMap melody = new HashMap();
    HashMap backMelody = new HashMap();
    HashMap noteMap;
    Integer[] lowTones; // MIDI notes of the black keys
    Integer[] highTones; // MIDI notes of the white keys
    private int screenHeight; // Screen height in pixels

    public MainActivity() {
        new ArrayList();
        new ArrayList();
        noteMap = new HashMap();
        sdkVersion = Build.VERSION.SDK_INT; // Cache SDK level for drawable API selection
        // Thirty-five ascending entries; with highTones they cover every integer from 24 to 107
        // exactly once, so for example 25 is found here while its neighbours 24 and 26 are in
        // highTones.
        this.lowTones = new Integer[]{Integer.valueOf(25), Integer.valueOf(27), Integer.valueOf(30), Integer.valueOf(32), Integer.valueOf(34), Integer.valueOf(37), Integer.valueOf(39), Integer.valueOf(42), Integer.valueOf(44), Integer.valueOf(46), Integer.valueOf(49), Integer.valueOf(51), Integer.valueOf(54), Integer.valueOf(56), Integer.valueOf(58), Integer.valueOf(61), Integer.valueOf(63), Integer.valueOf(66), Integer.valueOf(68), Integer.valueOf(70), Integer.valueOf(73), Integer.valueOf(75), Integer.valueOf(78), Integer.valueOf(80), Integer.valueOf(82), Integer.valueOf(85), Integer.valueOf(87), Integer.valueOf(90), Integer.valueOf(92), Integer.valueOf(94), Integer.valueOf(97), Integer.valueOf(99), Integer.valueOf(102), Integer.valueOf(104), Integer.valueOf(106)};
        // Forty-nine ascending entries, the exact complement of lowTones over 24 to 107: 35 plus
        // 49 gives the 84 numbers of that range.
        this.highTones = new Integer[]{Integer.valueOf(24), Integer.valueOf(26), Integer.valueOf(28), Integer.valueOf(29), Integer.valueOf(31), Integer.valueOf(33), Integer.valueOf(35), Integer.valueOf(36), Integer.valueOf(38), Integer.valueOf(40), Integer.valueOf(41), Integer.valueOf(43), Integer.valueOf(45), Integer.valueOf(47), Integer.valueOf(48), Integer.valueOf(50), Integer.valueOf(52), Integer.valueOf(53), Integer.valueOf(55), Integer.valueOf(57), Integer.valueOf(59), Integer.valueOf(60), Integer.valueOf(62), Integer.valueOf(64), Integer.valueOf(65), Integer.valueOf(67), Integer.valueOf(69), Integer.valueOf(71), Integer.valueOf(72), Integer.valueOf(74), Integer.valueOf(76), Integer.valueOf(77), Integer.valueOf(79), Integer.valueOf(81), Integer.valueOf(83), Integer.valueOf(84), Integer.valueOf(86), Integer.valueOf(88), Integer.valueOf(89), Integer.valueOf(91), Integer.valueOf(93), Integer.valueOf(95), Integer.valueOf(96), Integer.valueOf(98), Integer.valueOf(100), Integer.valueOf(101), Integer.valueOf(103), Integer.valueOf(105), Integer.valueOf(107)};
    }

    /**
     * Load a drawable in a way compatible with the running SDK. API 21 added
     * the theme-aware overload; without it the resource id overload is the only
     * choice.
     */
    private Drawable loadDrawable(int resId) {
        // sdkVersion is set in the constructor, which runs before onCreate, so it is ready by the
        // time any drawable is loaded.
        if (sdkVersion >= 21) {
            return this.getResources().getDrawable(resId, this.getTheme());
        }
        return this.getResources().getDrawable(resId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the play button is looked up at the end of this method,
        // otherwise findViewById finds no button.
        setContentView(R.layout.activity_main);
        // Capture screen dimensions
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenHeight = displaymetrics.heightPixels;
        // --- Load drawables up front into the shared static fields ---
        MyiApplication.bottomKey = loadDrawable(R.drawable.bottom_key);
        MyiApplication.bottomKeyAlt = loadDrawable(R.drawable.bottom_key2);
        MyiApplication.alaNote1 = loadDrawable(R.drawable.ala_note1);
        MyiApplication.alaNote2 = loadDrawable(R.drawable.ala_note2);
        MyiApplication.progressBarRed = loadDrawable(R.drawable.background_progressbar_red);
        MyiApplication.pressedScoreCool = loadDrawable(R.drawable.pressed_score_cool);
        MyiApplication.pressedScoreGreat = loadDrawable(R.drawable.pressed_score_great);
        MyiApplication.pressedScoreBad = loadDrawable(R.drawable.pressed_score_bad);
        MyiApplication.scoreOne = loadDrawable(R.drawable.score_1);
        MyiApplication.scoreTwo = loadDrawable(R.drawable.score_2);
        MyiApplication.scoreFour = loadDrawable(R.drawable.score_4);
        MyiApplication.scoreBestBottom = loadDrawable(R.drawable.scorebest_bottom);
        MyiApplication.longDropBlock = loadDrawable(R.drawable.long_dropblock);
        MyiApplication.longDropBlockClicked = loadDrawable(R.drawable.long_dropblock_clicked);
        MyiApplication.pianoKeyWhite = loadDrawable(R.drawable.pianokey_whit);
        MyiApplication.pianoKeyWhitePressed = loadDrawable(R.drawable.pianokey_whit_pressed);
        MyiApplication.pianoKeyBlack = loadDrawable(R.drawable.pianokey_black);
        MyiApplication.pianoKeyBlackPressed = loadDrawable(R.drawable.pianokey_black_pressed);
        // put replaces the value for an existing Integer key, so repeated onCreate calls keep this
        // map, and the drop map below, at the keys 0 to 5 instead of adding entries.
        MyiApplication.stsynonymDrawables.put(Integer.valueOf(0), loadDrawable(R.drawable.stsynonym_red));
        MyiApplication.stsynonymDrawables.put(Integer.valueOf(1), loadDrawable(R.drawable.stsynonym_purple));
        MyiApplication.stsynonymDrawables.put(Integer.valueOf(2), loadDrawable(R.drawable.stsynonym_orange));
        MyiApplication.stsynonymDrawables.put(Integer.valueOf(3), loadDrawable(R.drawable.stsynonym_green));
        MyiApplication.stsynonymDrawables.put(Integer.valueOf(4), loadDrawable(R.drawable.stsynonym_ching));
        MyiApplication.stsynonymDrawables.put(Integer.valueOf(5), loadDrawable(R.drawable.stsynonym_blue));
        MyiApplication.dropBitmaps.put(Integer.valueOf(0), loadDrawable(R.drawable.drop_bitmap_bs));
        MyiApplication.dropBitmaps.put(Integer.valueOf(1), loadDrawable(R.drawable.drop_bitmap_qls));
        MyiApplication.dropBitmaps.put(Integer.valueOf(2), loadDrawable(R.drawable.drop_bitmap_hs));
        MyiApplication.dropBitmaps.put(Integer.valueOf(3), loadDrawable(R.drawable.drop_bitmap_hts));
        MyiApplication.dropBitmaps.put(Integer.valueOf(4), loadDrawable(R.drawable.drop_bitmap_ls));
        MyiApplication.dropBitmaps.put(Integer.valueOf(5), loadDrawable(R.drawable.drop_bitmap_qls));
        // The left and right arrow-head maps use keys 0 to 3 with matching resource suffixes bs,
        // ls, rs and zs, so one index gives the matching pair from both maps.
        MyiApplication.arrowHeadSlDrawables.put(Integer.valueOf(0), loadDrawable(R.drawable.piano_key_arrow_head_sl_bs));
        MyiApplication.arrowHeadSlDrawables.put(Integer.valueOf(1), loadDrawable(R.drawable.piano_key_arrow_head_sl_ls));
        MyiApplication.arrowHeadSlDrawables.put(Integer.valueOf(2), loadDrawable(R.drawable.piano_key_arrow_head_sl_rs));
        MyiApplication.arrowHeadSlDrawables.put(Integer.valueOf(3), loadDrawable(R.drawable.piano_key_arrow_head_sl_zs));
        MyiApplication.arrowHeadSrDrawables.put(Integer.valueOf(0), loadDrawable(R.drawable.piano_key_arrow_head_sr_bs));
        MyiApplication.arrowHeadSrDrawables.put(Integer.valueOf(1), loadDrawable(R.drawable.piano_key_arrow_head_sr_ls));
        MyiApplication.arrowHeadSrDrawables.put(Integer.valueOf(2), loadDrawable(R.drawable.piano_key_arrow_head_sr_rs));
        MyiApplication.arrowHeadSrDrawables.put(Integer.valueOf(3), loadDrawable(R.drawable.piano_key_arrow_head_sr_zs));
        // One fifteenth of the screen height
        double tileHeight = screenHeight * 0.06666667014360428D;
        // The cast throws ClassCastException unless the running Application object is a
        // MyiApplication.
        application = (MyiApplication) getApplication();
        // getActivityStack returns null until resetActivityStack has run, so that call must come
        // first in the process; registering before the guard below means the guard's loop finishes
        // this activity as well.
        application.getActivityStack().add(this); // Register this activity with global stack
        // Session guard
        if (MyiApplication.activeSession == null) {
            Intent introIntent = getPackageManager().getLaunchIntentForPackage(this.getPackageName());
            // CLEAR_TOP makes the system close the activities above an existing instance of the
            // launch activity in the task.
            introIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(introIntent);

            // Finish every Activity currently on the global stack
            Iterator iterator = application.getActivityStack().iterator();
            while (iterator.hasNext()) {
                ((Activity) iterator.next()).finish();
            }
        }

        try {
            // The stream is opened once per onCreate and kept in a field; on IOException the trace
            // is printed and midiFilePathOne stays null, so anything reading it must allow for
            // null.
            midiFilePathOne = getAssets().open("songs/zhoujielun/jiandanai.mid");
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
        // Path of a MIDI file in the app's private files directory
        String absolutePath = getApplicationContext().getFilesDir().getAbsolutePath() + "/tuerqijinxingqu.mid";
        Button button = (Button) findViewById(R.id.button_play);
        // The listener gets this activity, the path above and the tile height, all fixed at
        // creation, so a later screen change is not reflected until the activity is created again.
        button.setOnClickListener(new MidiParseListener(this, absolutePath, tileHeight));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Standard Android stub menu handling
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        // Standard Android stub menu handling
        int i = menuitem.getItemId();
        if (i == R.id.action_settings) {
            // The settings item is reported as handled but triggers nothing else; any other item
            // gets the superclass's default handling.
            return true;
        } else {
            return super.onOptionsItemSelected(menuitem);
        }
    }
}
