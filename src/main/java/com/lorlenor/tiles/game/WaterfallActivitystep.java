/*
 * Builds a full-screen piano game screen with three parts: a black top bar holding a sound button
 * and a hand-mode button, a WaterfallView board, and one bottom row of natural and sharp key tiles
 * laid out across a key range. onCreate measures the screen, sizes the columns from the count of
 * natural keys, reads the two melody maps from the intent extras and prepares a GameTimerTask.
 * onResume builds the tiles, writes each note's left and right x into the static note lists from
 * its key's tile, and starts a background handler thread that runs the task after 2000 ms. The
 * note lists, run flags and start ticks are public static, so they outlive any one instance;
 * onPause and the back key clear gameRunning. findWideTileAt and findWhiteTileAt map a point in
 * the tile row to a key tile.
 */
package com.lorlenor.tiles.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class WaterfallActivitystep extends Activity {

    FrameLayout rootLayout;
    private FrameLayout tileLayer;
    public boolean autoPlay = true;
    ProgressBar progressBar;
    int screenWidth;
    private int screenHeight;
    /**
     * Width of one natural-key column: screenWidth divided by the number of natural keys between
     * firstKey and lastKey, using integer division; for example, 1920 px over the 49 natural keys
     * from 24 to 107 gives 39.
     */
    int columnWidth;
    private int rowHeight;
    private int iconSize;
    int boardHeight;
    /**
     * Sharp tiles are two thirds of a column wide (39 gives 26), and hold and slide notes use this
     * width for their right edge.
     */
    int wideTileWidth;
    /**
     * Sharp tile height is nine fourteenths of rowHeight; a 1080 px screen gives rowHeight 270 and
     * this 173.
     */
    private int blackTileHeight;
    /**
     * Each of these synchronized lists holds int[] notes; onResume fills slots 0 and 2 from the
     * key in slot 6. onCreate clears all four when the melody extras are missing.
     */
    public static List tapNotes = Collections.synchronizedList(new ArrayList());
    public static List holdNotes = Collections.synchronizedList(new ArrayList());
    public static List slideNotes = Collections.synchronizedList(new ArrayList());
    public static List chordNotes = Collections.synchronizedList(new ArrayList());
    List sharpKeys;
    List naturalKeys;
    /**
     * Set true in onCreate and onResume, and set false by onPause and by the back key before the
     * pause dialog shows.
     */
    public static boolean gameRunning = true;
    public static boolean timerRunning = true;
    public static int backStartTick = 0;
    public static int melodyStartTick = 0;
    HashMap melody;
    HashMap backMelody;
    public static boolean oneHandMode = false;

    public long startNanos;

    /**
     * Top y of the key row and of the progress bar: screenHeight - rowHeight - 5, so 1080 - 270 -
     * 5 = 805. Although static, it is written through this in onCreate.
     */
    private static int bottomBarTop;
    /**
     * Built once, on the first onResume, over its own HandlerThread; onDestroy quits that looper.
     */
    Handler gameHandler;

    /**
     * Sharp key numbers from 25 to 106, five in each run of twelve (35 in all); onCreate wraps
     * this array in sharpKeys for contains lookups.
     */
    private Integer[] sharpKeyIds = new Integer[]{25, 27, 30, 32, 34, 37, 39, 42, 44, 46, 49, 51, 54, 56, 58, 61, 63, 66, 68, 70, 73, 75, 78, 80, 82, 85, 87, 90, 92, 94, 97, 99, 102, 104, 106};
    /**
     * Natural key numbers from 24 to 107, seven in each run of twelve (49 in all); the number of
     * these that fall inside firstKey..lastKey sets the column count.
     */
    private Integer[] naturalKeyIds = new Integer[]{24, 26, 28, 29, 31, 33, 35, 36, 38, 40, 41, 43, 45, 47, 48, 50, 52, 53, 55, 57, 59, 60, 62, 64, 65, 67, 69, 71, 72, 74, 76, 77, 79, 81, 83, 84, 86, 88, 89, 91, 93, 95, 96, 98, 100, 101, 103, 105, 107};
    /**
     * Inclusive key range laid out as tiles; the first onResume replaces both ends with
     * GameConfig.minNoteNumber and maxNoteNumber.
     */
    int firstKey = 24;
    int lastKey = 107;
    /**
     * Running count of natural columns placed so far; it is reset to 0 before each layout pass.
     */
    private int columnIndex;

    /**
     * Hit-test lists for the sharp (wide) and natural tiles, rebuilt on every onResume.
     */
    private ArrayList wideTiles = new ArrayList();
    private ArrayList normalTiles = new ArrayList();
    public HashMap<Integer, GameTile> tileCache = new HashMap<Integer, GameTile>();
    /**
     * Key number to tile left x; onResume presets keys 0 to 99 to 0, then overwrites each key it
     * lays out.
     */
    public HashMap keyLeftMargins = new HashMap();
    /**
     * Key number to tile. onResume reads it to place notes; it is not cleared between passes, so
     * an entry stays until a later pass replaces it.
     */
    public HashMap<Integer, GameTile> tileById = new HashMap<Integer, GameTile>();
    private List time1 = new ArrayList();
    private List time2 = new ArrayList();
    private List time3 = new ArrayList();
    private List time4 = new ArrayList();
    private List time5 = new ArrayList();
    private List time6 = new ArrayList();

    private int[] fireColors = {R.drawable.verticalline,R.drawable.verticalline1,
            R.drawable.verticalline};
    private int[] startColors = {R.drawable.start3,R.drawable.start4};
    private int[] fallingstar = {R.drawable.falling_star1,R.drawable.falling_star2,R.drawable.falling_star3,R.drawable.falling_star4,R.drawable.falling_star5};

    private int[] keyWhite1 = {24,25,36,37,48,49,80,61,72,73,84,85,96,97};
    private int[] keyWhite2 = {26,27,38,39,50,51,62,63,74,75,86,87,98,99};
    private int[] keyWhite3 = {28,40,52,64,76,88,100};
    private int[] keyWhite4 = {29,30,41,42,53,54,65,66,77,78,89,90,101,102};
    private int[] keyWhite5 = {31,32,43,44,55,56,67,68,79,80,91,92,103,104};
    private int[] keyWhite6 = {33,34,45,46,57,58,69,70,81,82,93,94,105,106};
    private int[] keyWhite7 = {35,47,59,64,71,83,95,107};

    public long elapsedTime = 0;
    private HashMap trailViews = new HashMap();
    /**
     * True until the first onResume, which narrows the key range and then lays everything out
     * again once.
     */
    private boolean pendingLayout = true;
    /**
     * setBackground exists only from API 16, so older versions fall back to setBackgroundDrawable.
     */
    public static void setBackgroundCompat(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT < 16) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    /**
     * Casts entry index of MyiApplication.activeSession to FloatMapper and hands it volume through
     * applyScale; any other entry type throws ClassCastException.
     */
    static void setNoteVolume(WaterfallActivitystep activity, int index, float volume) {
        ((FloatMapper) MyiApplication.activeSession.get(index)).applyScale(volume);
    }

    /**
     * Scans the sharp tiles in the order they were added and returns the first whose box strictly
     * contains the point, or null if none does. Edges are exclusive: a tile at leftMargin 26 with
     * width 26 misses x = 26 and hits x = 27. Margins are relative to tileLayer, so x and y must
     * use that layer's coordinates. A sharp tile reaches into the next natural column, so a point
     * can lie in both a wide tile and a white tile. Any per-tile exception is printed, and that
     * tile is skipped.
     */
    final GameTile findWideTileAt(float x, float y) {
        for(int i = 0; i < this.wideTiles.size(); i++) {
            try {
                FrameLayout.LayoutParams e = (FrameLayout.LayoutParams)((GameTile)this.wideTiles.get(i)).getLayoutParams();
                if((float)e.leftMargin < x && x < (float)(e.leftMargin + this.wideTileWidth) && (float)e.topMargin < y && y < (float)(e.topMargin + this.blackTileHeight)) {
                    return (GameTile)this.wideTiles.get(i);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Same strict-box scan over the natural tiles, using columnWidth by rowHeight. These tiles
     * step by exactly columnWidth, so at most one can match a given point.
     */
    public final GameTile findWhiteTileAt(float x, float y) {
        for(int i = 0; i < this.normalTiles.size(); i++) {
            try {
                FrameLayout.LayoutParams e = (FrameLayout.LayoutParams)((GameTile)this.normalTiles.get(i)).getLayoutParams();
                if((float)e.leftMargin < x && x < (float)(e.leftMargin + this.columnWidth) && (float)e.topMargin < y && y < (float)(e.topMargin + this.rowHeight)) {
                    return (GameTile)this.normalTiles.get(i);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }
    long lastTickTime = 0;
    Runnable gameTask;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (MyiApplication) getApplication();
        // When the application reports it is not running, the launcher activity is started with
        // CLEAR_TOP and the activity stack is reset to hold only this activity. Setup below still
        // continues.
        if (!app.isRunning()) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            MyiApplication app1 = (MyiApplication)getApplication();
            app1.resetActivityStack();
            app1.getActivityStack().add(this);
        }
        // requestWindowFeature must run before setContentView, or the framework throws, so window
        // setup comes first.
        this.requestWindowFeature(1);
        this.getWindow().setFlags(1024, 1024);
        this.getWindow().setFlags(128, 128);
        this.getWindow().setFlags(16777216, 16777216);
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.app = (MyiApplication)this.getApplication();
        this.screenHeight = dm.heightPixels;
        this.screenWidth = dm.widthPixels;
        this.rootLayout = new FrameLayout(this);
        FrameLayout.LayoutParams e = new FrameLayout.LayoutParams(-1, -1);
        this.rootLayout.setLayoutParams(e);
        this.rootLayout.setBackgroundResource(R.drawable.waterfall_bg);
        this.setContentView(this.rootLayout);
        this.rootLayout.setClickable(true);
        // Icons scale at 80 px per 1080 px of screen height: 1080 gives 80, and 720 gives 53.
        this.iconSize = this.screenHeight * 80 / 1080;
        RelativeLayout mode = new RelativeLayout(this);
        mode.setBackgroundColor(-16777216);
        ImageView soundBtn = new ImageView(this);
        soundBtn.setBackgroundResource(R.drawable.sound);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(this.iconSize, this.iconSize);
        lp.addRule(10);
        lp.addRule(9, -1);
        mode.addView(soundBtn, lp);
        soundBtn.setOnClickListener(new StepSoundToggleListener(this, soundBtn));

        // Arrays.asList over Integer[] keeps boxed elements, so contains(key) with an autoboxed
        // int matches by Integer.equals.
        sharpKeys = Arrays.asList(sharpKeyIds);
        naturalKeys = Arrays.asList(naturalKeyIds);
        this.oneHandMode = true;
        int keyCount = 0;

        int key;
        // Counts the natural keys in range; 24 to 107 gives 49.
        for(key = this.firstKey; key <= this.lastKey; ++key) {
            if(this.naturalKeys.contains(key)) {
                ++keyCount;
            }
        }

        // Worked on a 1920 by 1080 screen: columnWidth 39, wideTileWidth 26, rowHeight 270 and
        // blackTileHeight 173.
        this.columnWidth = this.screenWidth / keyCount;
        this.wideTileWidth = this.columnWidth * 2 / 3;
        this.rowHeight = this.screenHeight / 4;
        this.blackTileHeight = this.rowHeight * 9 / 14;

        // 两指按钮
        ImageView twoFingerBtn = new ImageView(this);
        twoFingerBtn.setBackgroundResource(R.drawable.hand_one);
        lp = new RelativeLayout.LayoutParams(this.iconSize * 2, this.iconSize);
        lp.addRule(10);
        lp.addRule(11, -1);
        mode.addView(twoFingerBtn, lp);
        twoFingerBtn.setOnClickListener(new StepHandModeListener(this, twoFingerBtn));
        // mode 条
        e = new FrameLayout.LayoutParams(this.screenWidth, this.iconSize);
        e.gravity = 51;
        e.leftMargin = 0;
        e.topMargin = 0;
        this.rootLayout.addView(mode, e);
        this.bottomBarTop = this.screenHeight - this.rowHeight - 5;
        // The board fills the space between the bar and the key row: 805 - 80 = 725 px.
        this.boardHeight = this.bottomBarTop - this.iconSize;

        // WaterfallView
        WaterfallView waterfallView = new WaterfallView(this);
        FrameLayout.LayoutParams lpFall = new FrameLayout.LayoutParams(this.screenWidth, this.boardHeight);
        lpFall.gravity = Gravity.TOP | Gravity.LEFT;
        lpFall.leftMargin = 0;
        lpFall.topMargin = this.iconSize;
        // Placed directly below the top bar, at topMargin iconSize.
        rootLayout.addView(waterfallView, lpFall);

        // tileLayer — 仅承载键盘 tile
        this.tileLayer = new FrameLayout(this);
        e = new FrameLayout.LayoutParams(this.screenWidth, this.rowHeight);
        e.gravity = 51;
        e.leftMargin = 0;
        e.topMargin = this.bottomBarTop;
        this.rootLayout.addView(this.tileLayer, e);
        // Touches are taken on the whole layer rather than on each tile, so the listener must map
        // positions to tiles itself.
        this.tileLayer.setOnTouchListener(new TileTouchListener4(this));
        this.progressBar = new ProgressBar(this, (AttributeSet)null, 16842872);
        this.progressBar.setMax(GameConfig.totalNotes);
        this.progressBar.setProgress(0);
        this.progressBar.setProgressDrawable(MyiApplication.progressBarRed);
        e = new FrameLayout.LayoutParams(-1, 6);
        e.gravity = 51;
        e.leftMargin = 0;
        e.topMargin = this.bottomBarTop;
        // The progress bar is 6 px tall and shares tileLayer's topMargin. It is added later, so it
        // draws over the top edge of the key row.
        this.rootLayout.addView(this.progressBar, e);

        Intent intent= getIntent();
        // A missing extras bundle makes getExtras return null, which throws inside the try. A
        // value that is not a HashMap fails its cast. Either way the activity finishes.
        try {
            Bundle bundle = getIntent().getExtras();
            Serializable serialBack = bundle.getSerializable( "serial_back_melody" );
            Serializable serialMelody = bundle.getSerializable("serial_melody");
            // The game starts only when both the melody and the back melody are present.
            if (serialMelody != null && serialBack != null) {
                melody = (HashMap) serialMelody;
                backMelody = (HashMap) serialBack;
                elapsedTime = 0;
                // The start ticks are reset, then taken from GameConfig.
                backStartTick = 0;
                melodyStartTick = 0;
                this.timerRunning = true;
                this.gameRunning = true;
                // The time baseline is taken here, at creation, not when the task first runs 2000
                // ms after onResume.
                startNanos = System.nanoTime();
                this.melodyStartTick = GameConfig.minFrontStart;
                this.backStartTick = GameConfig.minBackStart;
                // The task is built only on this path; the finish paths leave gameTask null.
                this.gameTask = new GameTimerTask(this);
            } else {
                // Clears the static lists so that notes from an earlier launch are not left in
                // them.
                holdNotes.clear();
                tapNotes.clear();
                chordNotes.clear();
                slideNotes.clear();
                this.finish();
            }
        }catch (Exception e1){
            this.finish();
        }

    }

    int tickInterval = 3000000;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key stops the game, shows a pause dialog that neither the back key nor an
        // outside touch can cancel, and returns true so default back handling does not finish the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.gameRunning = false;

            final Dialog dlg = new Dialog(this, R.style.CustomDialogStyle);

            Window window = dlg.getWindow();
            window.setWindowAnimations(R.style.dialogWindowAnim);
            dlg.setCancelable(false);
            // Both buttons are looked up through the dialog window that holds this content view;
            // one button dismisses the dialog and the other exits.
            window.setContentView(R.layout.alter_diaglo_pause);
            dlg.setCanceledOnTouchOutside(false);
            LayoutInflater new_inflater = LayoutInflater.from(this);
            View inflate = new_inflater.inflate(R.layout.alter_diaglo_pause, null);
            ImageButton btnpause = (ImageButton) window.findViewById(R.id.pause);
            btnpause.setOnClickListener(new WaterfallDialogDismissListener(this, dlg));
            ImageButton btnexit = (ImageButton) window.findViewById(R.id.exit);
            btnexit.setOnClickListener(new WaterfallExitListener(this, dlg));
            dlg.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        gameRunning = false;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // gameHandler stays null if onResume never ran. Quitting the looper ends the thread and
        // drops any delayed posts of gameTask.
        if (this.gameHandler != null) {
            this.gameHandler.getLooper().quit();
        }
    }
    private MyiApplication app;
    @Override
    protected void onResume() {
        super.onResume();

        // Removes the previous tiles and labels so that a repeated layout does not stack
        // duplicates.
        this.tileLayer.removeAllViews();
        this.normalTiles.clear();
        this.wideTiles.clear();

        this.columnIndex = 0;

        for(int key = 0; key < 100; ++key) {
            this.keyLeftMargins.put(Integer.valueOf(key), Integer.valueOf(0));
        }

        int key = firstKey;

        FrameLayout.LayoutParams e;
        // First pass: each natural key gets a white tile in the next column and a label below it.
        // Sharp keys only advance key here.
        while(key <= this.lastKey) {
            if(this.naturalKeys.contains(Integer.valueOf(key))) {
                GameTile textView = new GameTile(this);
                textView.setId(key);
                textView.score = 1;
                setBackgroundCompat(textView, MyiApplication.pianoKeyWhite);
                e = new FrameLayout.LayoutParams(this.columnWidth, this.rowHeight);
                e.gravity = 51;
                e.leftMargin = this.columnIndex * this.columnWidth;
                e.topMargin = 0;
                this.keyLeftMargins.put(Integer.valueOf(key), Integer.valueOf(e.leftMargin));
                this.tileById.put(Integer.valueOf(key), textView);
                this.tileLayer.addView(textView, e);
                this.normalTiles.add(textView);
                // The label is key / 12 - 1 followed by noteNames[key % 12]: key 24 gives 1 with
                // index 0, and key 60 gives 4 with index 0.
                int key2 = key / 12 - 1;
                int key1 = key % 12;
                String name = GameConfig.noteNames[key1];
                TextView keyName = new TextView(this);
                keyName.setGravity(17);

                // Label colour changes in bands of twelve keys, starting at 24 and ending at 107.
                if((key <= 35) & (key >= 24)) {
                    keyName.setTextColor(Color.argb(255,239,29,1));
                }
                if((key <= 47) & (key >= 36)) {
                    keyName.setTextColor(Color.argb(255,239,135,1));
                }
                if((key <= 59) & (key >= 48)) {
                    keyName.setTextColor(Color.argb(255,68,239,1));
                }
                if((key <= 71) & (key >= 60)) {
                    keyName.setTextColor(Color.argb(255,1,225,207));
                }
                if((key <= 83) & (key >= 72)) {
                    keyName.setTextColor(Color.argb(255,1,124,139));
                }
                if((key <= 95) & (key >= 84)) {
                    keyName.setTextColor(Color.argb(255,203,1,239));
                }
                if((key <= 107) & (key >= 96)) {
                    keyName.setTextColor(Color.argb(255,239,1,214));
                }
                String keyNameStr = key2 + name;
                keyName.setText(keyNameStr);
                keyName.setTextSize(8.0F);
                e = new FrameLayout.LayoutParams(this.columnWidth, -2);
                e.gravity = 51;
                e.leftMargin = this.columnIndex * this.columnWidth;
                // Labels sit two thirds of the way down the row; 270 gives 180.
                e.topMargin = this.rowHeight * 2 / 3;
                this.tileLayer.addView(keyName, e);
                ++this.columnIndex;
            }

            ++key;
        }

        // Second pass: columnIndex now counts the natural keys already passed, and each sharp key
        // is placed relative to them.
        this.columnIndex = 0;

        for(key = this.firstKey; key <= this.lastKey; ++key) {
            GameTile tilediv;
            if(this.sharpKeys.contains(Integer.valueOf(key))) {
                // A sharp key before any natural key in range is centred on the left screen edge,
                // half off screen at -wideTileWidth / 2.
                if(this.columnIndex == 0) {
                    tilediv = new GameTile(this);
                    tilediv.setId(key);
                    tilediv.score = 2;
                    setBackgroundCompat(tilediv, MyiApplication.pianoKeyBlack);
                    e = new FrameLayout.LayoutParams(this.wideTileWidth, this.blackTileHeight);
                    e.gravity = 51;
                    e.leftMargin = -this.wideTileWidth / 2;
                    e.topMargin = 0;
                    this.keyLeftMargins.put(Integer.valueOf(key), Integer.valueOf(e.leftMargin));
                    this.tileLayer.addView(tilediv, e);
                    this.tileById.put(Integer.valueOf(key), tilediv);
                    this.wideTiles.add(tilediv);
                } else {
                    tilediv = new GameTile(this);
                    tilediv.setId(key);
                    tilediv.score = 2;
                    setBackgroundCompat(tilediv, MyiApplication.pianoKeyBlack);
                    e = new FrameLayout.LayoutParams(this.wideTileWidth, this.blackTileHeight);
                    e.gravity = 51;
                    // A sharp key starts two thirds into the natural column before it. With
                    // columnWidth 39 and key 25 at columnIndex 1, its left is 0 + 26 = 26, so its
                    // 26 px span crosses the column boundary at 39.
                    e.leftMargin = (this.columnIndex - 1) * this.columnWidth + this.columnWidth * 2 / 3;
                    e.topMargin = 0;
                    this.keyLeftMargins.put(Integer.valueOf(key), Integer.valueOf(e.leftMargin));
                    this.tileLayer.addView(tilediv, e);
                    this.tileById.put(Integer.valueOf(key), tilediv);
                    this.wideTiles.add(tilediv);
                }
            }

            // The column count advances after the sharp check, so a sharp key is placed before the
            // natural key that follows it is counted.
            if(this.naturalKeys.contains(Integer.valueOf(key))) {
                ++this.columnIndex;
            }
        }
//音符的左坐标
        for(int idx = 0; idx < tapNotes.size(); ++idx) {
            // Each note is an int[] whose slot 6 holds its key number; slots 0 and 2 are filled
            // here as its left and right x. This must run after tileById is filled above, and
            // every key from 24 to 107 has a tile there from the first, full layout.
            int leftMargin = ((FrameLayout.LayoutParams)((GameTile)this.tileById.get(Integer.valueOf(((int[])this.tapNotes.get(idx))[6]))).getLayoutParams()).leftMargin;
            ((int[])this.tapNotes.get(idx))[0] = leftMargin;
            ((int[])this.tapNotes.get(idx))[2] = leftMargin + this.columnWidth;
        }

        // Chord notes get the same natural-column width as tap notes.
        for(int idx = 0; idx < chordNotes.size(); ++idx) {
            int leftMargin = ((FrameLayout.LayoutParams)((GameTile)this.tileById.get(Integer.valueOf(((int[])this.chordNotes.get(idx))[6]))).getLayoutParams()).leftMargin;
            ((int[])this.chordNotes.get(idx))[0] = leftMargin;
            ((int[])this.chordNotes.get(idx))[2] = leftMargin + this.columnWidth;
        }

        // Hold and slide notes take their right edge from wideTileWidth rather than columnWidth.
        for(int idx = 0; idx < holdNotes.size(); ++idx) {
            int leftMargin = ((FrameLayout.LayoutParams)((GameTile)this.tileById.get(Integer.valueOf(((int[])this.holdNotes.get(idx))[6]))).getLayoutParams()).leftMargin;
            ((int[])this.holdNotes.get(idx))[0] = leftMargin;
            ((int[])this.holdNotes.get(idx))[2] = leftMargin + this.wideTileWidth;
        }

        for(int idx = 0; idx < slideNotes.size(); ++idx) {
            int leftMargin = ((FrameLayout.LayoutParams)((GameTile)this.tileById.get(Integer.valueOf(((int[])this.slideNotes.get(idx))[6]))).getLayoutParams()).leftMargin;
            ((int[])this.slideNotes.get(idx))[0] = leftMargin;
            ((int[])this.slideNotes.get(idx))[2] = leftMargin + this.wideTileWidth;
        }
        this.gameRunning = true;
        // Only the first resume creates the thread and posts gameTask; later resumes, including
        // the nested one below, reuse the handler and do not post again.
        if (this.gameHandler == null) {
            HandlerThread gameHandlerThread = new HandlerThread("gameHandlerThread");
            gameHandlerThread.start();
            this.gameHandler = new Handler(gameHandlerThread.getLooper());
            this.gameHandler.postDelayed(this.gameTask, 2000);

        }
        // On the first resume only, the range narrows to GameConfig's note span. columnWidth and
        // wideTileWidth are recomputed, and onResume runs once more to lay tiles and notes out
        // again; rowHeight and blackTileHeight stay the same. For example, 48 to 83 holds 21
        // natural keys, so 1920 / 21 = 91 and the wide width is 60. A span with no natural key
        // makes keyCount 0, and the division throws.
        if (pendingLayout) {
            pendingLayout = false;
            oneHandMode = true;
            firstKey = GameConfig.minNoteNumber;
            lastKey = GameConfig.maxNoteNumber;
            int keyCount = 0;
            for (int k = firstKey; k <= lastKey; k++) {
                if (naturalKeys.contains(k)) keyCount++;
            }
            columnWidth = screenWidth / keyCount;
            wideTileWidth = columnWidth * 2 / 3;
            onResume();
        }
    }

}
