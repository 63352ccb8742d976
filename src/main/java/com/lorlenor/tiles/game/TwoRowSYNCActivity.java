/*
 * Runs one song of a falling-note piano game on a full-screen FrameLayout. onCreate measures the
 * screen, builds seven white keys and five black keys below a hit line, decodes bitmaps and
 * animations, and reads the song maps and settings from the intent. onResume then starts a
 * HandlerThread that runs gameTicker after two seconds. moveNotes moves the synchronized note
 * lists down one pixel per call, takes a life for each unpressed note that passes missLineY while
 * running is set, and posts view work to the UI thread. checkLevelEnd, showGameOver and
 * showCongratulations end a run, write score, level and gold to the song database and build result
 * overlays, which resultState lets onResume rebuild after the activity is recreated.
 */
package com.lorlenor.tiles.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Keeps all game state in fields shared by the UI thread, the game-loop thread and the handler
 * objects built in onCreate. Layout values are pixel positions computed once in onCreate from the
 * display size; the worked numbers in these comments use a 1920 x 1080 display.
 */
public class TwoRowSYNCActivity extends Activity {
    /**
     * Static, so one value serves every instance; onCreate sets it to 0 once the song maps load.
     */
    public static int sessionCount = 0;
    /**
     * Static counter that checkLevelEnd compares with GameConfig.totalNotes; onCreate resets
     * sessionCount but does not touch this one.
     */
    public static int notesHit = 0;
    /**
     * Left edge and top of the row of five life icons, written by each result screen as it lays
     * them out.
     */
    int lifeStartX;
    int lifeTopY;
    /**
     * Side of a life icon, screenHeight * 240 / 5400, which is 48 px at height 1080.
     */
    int lifeSize;
    int screenHeight;
    private int halfHeight;
    int screenWidth;
    /**
     * Horizontal middle of the screen, 960 at width 1920; the three ball views are centred on it.
     */
    private int centerX;
    /**
     * Width of one white-key lane, screenWidth / 7, which is 274 px at width 1920 with 2 px left
     * over at the right edge.
     */
    int laneWidth;
    /**
     * Y of the hit line, halfHeight + rowStep truncated, so 540 + 72 = 612 at height 1080. The hit
     * line view, the progress bar, the lower water line and the sparkles all anchor here.
     */
    int hitLineY;
    /**
     * A y position: hitLineY + rowStep, 684 at height 1080, where the upper water line sits and
     * the key row begins.
     */
    private int criliocalLineHeight;
    /**
     * Height of the key row, screenHeight - criliocalLineHeight, 396 px at height 1080; it is also
     * the white-key height.
     */
    private int horizontalLineHeight;
    /**
     * screenHeight - rowStep truncated, 1007 at height 1080. An unpressed note whose top margin
     * reaches it costs a life in moveNotes.
     */
    int missLineY;
    private int starWidth;
    private int starHeight;
    /**
     * One fifteenth of the screen height, 72 px at 1080; the hit-line view is this tall and the
     * block bitmaps are scaled to it.
     */
    double rowStep;
    FrameLayout gameLayout;
    private FrameLayout blackBackground;
    AnimationSet appearAnim;
    AnimationSet leftFlyAnim;
    AnimationSet rightFlyAnim;
    AnimationSet downAnim;
    AnimationSet endAnim;
    String tableName;
    int songId;
    Random random;
    ProgressBar progressBar;
    int score;
    int bestScore;
    int switchLast;
    int bpm;
    MyiApplication app;
    String songName;
    private TextView titleView;
    /**
     * Distance covered by the left and right fly animations, 300 px on a 1080-high screen and
     * scaled in proportion on others.
     */
    private float slideDistance;
    /**
     * Ten entries, each set to -1 in onCreate.
     */
    private int[] slotStates;
    Handler gameLoopHandler;
    Handler timerHandler;
    Handler startHandler;
    Handler endHandler;
    Handler effectHandler;
    Handler goldHandler;
    Handler gameOverHandler;
    Handler resultHandler;
    GameTile ballCenter;
    GameTile ballMiddle;
    GameTile ballSmall;
    GameTile bottomWaterView;
    GameTile topWaterView;
    private GameTile missView;
    GameTile hpIconView;
    int pendingCount;
    private AnimationDrawable topWaterAnim;
    private AnimationDrawable bottomWaterAnim;
    /**
     * The first four block bitmaps, each scaled to one lane wide by one rowStep high.
     */
    private List blockDrawables;
    /**
     * Seven lists of note ids; list i holds the ids that getRowPosition places in white-key lane
     * i.
     */
    private List rowGroups;
    /**
     * The black-key ids from blackKeyIds; getRowPosition gives these the narrow black-key column.
     */
    private List specialNotes;
    /**
     * Black-key width, two thirds of a lane: 182 px at width 1920.
     */
    private int noteWidth;
    /**
     * Black-key height, 9/14 of the key row: 254 px at height 1080.
     */
    private int noteHeight;
    Handler vibrateHandler;
    int upgradeGold;
    int goldCount;
    int starCount;
    int pressedCount;
    int pendingTaps;
    /**
     * Song data taken from the intent extras; onCreate needs both maps present or it finishes the
     * activity.
     */
    HashMap melodyMap;
    HashMap backMelodyMap;
    public long startTimeNanos;
    Runnable gameTicker;
    int speedSetting;
    long lastTickTime;
    long secondTapTime;
    TextView scoreView;
    TextView timerView;
    TextView bpmView;
    Vibrator vibrator;
    Bitmap waterFrame1;
    Bitmap waterFrame2;
    /**
     * These four lists are synchronized wrappers, so any iteration over them must hold the list's
     * own lock, as moveNotes and flyAway do; single calls such as add and remove lock by
     * themselves.
     */
    List<GameTile> fallingNotes = Collections.synchronizedList(new ArrayList<>());
    List<GameTile> flyingNotes = Collections.synchronizedList(new ArrayList<>());
    List<GameTile> lockedNotes = Collections.synchronizedList(new ArrayList<>());
    /**
     * Holds NoteItem entries whose count moveNotes raises by one per call.
     */
    List holdNotes = Collections.synchronizedList(new ArrayList<>());
    /**
     * The seven white keys in lane order, so an index here is also the lane number.
     */
    ArrayList bottomTiles = new ArrayList<>();
    /**
     * The five black keys, left to right.
     */
    private ArrayList sideTiles = new ArrayList<>();
    ArrayList<Bitmap> slots = new ArrayList<>();
    /**
     * One flag per slot; onCreate replaces this with a 21-entry array of false.
     */
    private boolean[] laneUsed;
    /**
     * True while notes are live; moveNotes charges misses only while it is set, and onKeyDown and
     * checkLevelEnd clear it.
     */
    boolean running;
    /**
     * Cleared by stopAcceptingTouch.
     */
    boolean acceptingTouch;
    int pendingHit;
    /**
     * Note spacing in milliseconds; onCreate takes it from the note_space_time extra and flyAway
     * slides for twice this long.
     */
    int animDuration;
    long delayMs;
    private int[] waterResIds;
    private int[] starFrameResIds;
    private int[] blockResIds;
    int laneCount;
    private Integer[] blackKeyIds;
    long beatTime;
    long holdTime;
    long lastBeat;
    public long elapsedTime;
    HashMap<Integer, GameTile> pathMap;
    private int sdkVersion;
    /**
     * Misses left; moveNotes takes one per missed note and reacts when it reaches exactly 0.
     * onCreate sets it to bpm / 20.
     */
    int lifeCount;
    List<GameTile> starViews;
    /**
     * Receives the note whose miss brought lifeCount to 0.
     */
    List<GameTile> goldNotes;
    int noteDuration;
    /**
     * Views added by the result screens, except their life icons, which go to
     * MyiApplication.gameLifeIcons.
     */
    ArrayList<View> resultViews;
    boolean gameOver;
    /**
     * Digit views of the final score on the congratulations screen.
     */
    List scoreDigits;
    /**
     * The five star views of the congratulations screen; only the first starCount of them get an
     * effect message.
     */
    List levelUpStars;
    /**
     * Set when ActivityListview.bpm exceeds the level stored in table hh; newBest below is set
     * when the score beats bestScore and results are saved.
     */
    boolean newRecord;
    boolean newBest;
    int totalBeats;
    public HashMap<Integer, GameTile> backNoteMap;
    /**
     * Key views keyed by their left margin: white keys at multiples of laneWidth (0, 274, 548 and
     * so on), black keys at 183, 457, 1005, 1279 and 1553 on a 1920-wide screen.
     */
    public HashMap<Integer, GameTile> tileMap;
    /**
     * 1 by default, 10 once showCongratulations finishes, and 0 asks onResume for showGameOver.
     * onSaveInstanceState keeps it so a recreated activity can redraw the results.
     */
    int resultState;

    /**
     * Sets defaults only; values that depend on the screen, and most views, are created in
     * onCreate, which also overwrites lifeCount and laneUsed.
     */
    public TwoRowSYNCActivity() {
        new ArrayList<>();
        new ArrayList<>();
        laneUsed = new boolean[22];
        running = true;
        acceptingTouch = true;
        pendingHit = 0;
        animDuration = 300;
        delayMs = 800L;
        // The first and third entries name the same drawable, so each three-frame water loop shows
        // that image twice in its 1.5 s cycle.
        waterResIds = new int[]{R.drawable.verticalline, R.drawable.verticalline1, R.drawable.verticalline};
        starFrameResIds = new int[]{R.drawable.start3, R.drawable.start4};
        blockResIds = new int[]{R.drawable.block_1_1, R.drawable.block_1_2, R.drawable.block_1_3, R.drawable.block_1_4,
                R.drawable.block_1_5, R.drawable.block_1_6};
        int[] blockTwoIds = {R.drawable.block_2_1, R.drawable.block_2_2, R.drawable.block_2_3, R.drawable.block_2_4};
        int[] starIds = {R.drawable.falling_star1, R.drawable.falling_star2, R.drawable.falling_star3,
                R.drawable.falling_star4, R.drawable.falling_star5};
        laneCount = 4;
        int[] laneZeroNotes = {24, 25, 36, 37, 48, 49, 60, 61, 72, 73, 84, 85, 96, 97};
        int[] laneOneNotes = {26, 27, 38, 39, 50, 51, 62, 63, 74, 75, 86, 87, 98, 99};
        int[] laneTwoNotes = {28, 40, 52, 64, 76, 88, 100};
        int[] laneThreeNotes = {29, 30, 41, 42, 53, 54, 65, 66, 77, 78, 89, 90, 101, 102};
        int[] laneFourNotes = {31, 32, 43, 44, 55, 56, 67, 68, 79, 80, 91, 92, 103, 104};
        int[] laneFiveNotes = {33, 34, 45, 46, 57, 58, 69, 70, 81, 82, 93, 94, 105, 106};
        int[] laneSixNotes = {35, 47, 59, 64, 71, 83, 95, 107};
        // Exposed later as specialNotes; each of these ids lies in one of the rowGroups lists
        // built in onCreate.
        blackKeyIds = new Integer[]{25, 27, 30, 32, 34, 37, 39, 42, 44, 46, 49, 51, 54, 56, 58, 61, 63, 66, 68, 70, 73,
                75, 78, 80, 82, 85, 87, 90, 92, 94, 97, 99, 102, 104, 106};
        Integer[] whiteKeyIds = {24, 26, 28, 29, 31, 33, 35, 36, 38, 40, 41, 43, 45, 47, 48, 50, 52, 53, 55, 57, 59, 60,
                62, 64, 65, 67, 69, 71, 72, 74, 76, 77, 79, 81, 83, 84, 86, 88, 89, 91, 93, 95, 96, 98, 100, 101, 103,
                105, 107};
        beatTime = 0L;
        holdTime = 0L;
        lastBeat = 0L;
        elapsedTime = 0L;
        pathMap = new HashMap<>();
        sdkVersion = Build.VERSION.SDK_INT;
        // Default only; onCreate replaces it with bpm / 20.
        lifeCount = 10;
        starViews = new ArrayList<>();
        long[] vibratePattern = {10L, 200L};
        goldNotes = new ArrayList<>();
        noteDuration = 300;
        resultViews = new ArrayList<>();
        gameOver = false;
        scoreDigits = new ArrayList<>();
        levelUpStars = new ArrayList<>();
        newRecord = false;
        newBest = false;
        totalBeats = 0;
        backNoteMap = new HashMap<>();
        tileMap = new HashMap<>();
        // With 1, onResume rebuilds neither result screen.
        resultState = 1;
    }

    /**
     * Sets pendingHit to 0 and always returns 0.
     */
    static int resetPendingHit(TwoRowSYNCActivity activity, int value) {
        activity.pendingHit = 0;
        return 0;
    }

    /**
     * Reads entry index of MyiApplication.activeSession as a FloatMapper and returns its
     * findIndex(scale). Unlike updateTileAlpha there is no catch here, so a bad index, a null
     * session or an entry of another type throws to the caller.
     */
    static int applyNoteScale(TwoRowSYNCActivity activity, int index, Integer key, float scale) {
        FloatMapper note = (FloatMapper) MyiApplication.activeSession.get(index);
        key.intValue();
        return note.findIndex(scale);
    }

    /**
     * Returns a new bitmap stretched to targetWidth x targetHeight with filtering, for example a
     * water line of 1920 x 6 px. The matrix rotation is 0 degrees, so only the scale changes the
     * image; the caller still owns original and recycles it afterwards.
     */
    private static Bitmap scaleBitmap(Bitmap original, double targetWidth, double targetHeight, float rotation) {
        float originalWidth = original.getWidth();
        float originalHeight = original.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(0.0f, original.getWidth() / 2.0f, original.getHeight() / 2.0f);
        matrix.postScale((float) targetWidth / originalWidth, (float) targetHeight / originalHeight);
        Bitmap scaled = Bitmap.createBitmap(original, 0, 0, (int) originalWidth, (int) originalHeight, matrix, true);
        return scaled;
    }

    /**
     * Decodes a raw resource into a bitmap and closes the stream in every case, even when decoding
     * throws. BitmapFactory.decodeStream returns null for data it cannot decode, and the callers
     * in onCreate pass the result straight on, so each resource id used must be a decodable image.
     */
    private Bitmap decodeRawResource(int resId) {
        InputStream stream = getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(stream);
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                // A failed close is only printed; the decoded bitmap is still returned.
                e.printStackTrace();
            }
        }
    }

    /**
     * Calls applyScale(alpha) on entry columnIndex of MyiApplication.activeSession. Every
     * exception, including an out-of-range index or a null session, is printed and swallowed, so
     * moveNotes can call this on each miss without guarding.
     */
    static void updateTileAlpha(int columnIndex, float alpha) {
        try {
            FloatMapper note = (FloatMapper) MyiApplication.activeSession.get(columnIndex);
            note.applyScale(alpha);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Forwards to updateTileAlpha with the same column and value.
     */
    static void updateTileAlphaFor(TwoRowSYNCActivity activity, int columnIndex, float alpha) {
        updateTileAlpha(columnIndex, alpha);
    }

    /** Slides a tile off screen to the right (0) or left (1) and drops it from the flying notes. */
    static void flyAway(TwoRowSYNCActivity activity, GameTile tile, int direction) {
        // Direction 0 slides right and 1 slides left; any other value returns with the tile
        // untouched.
        switch (direction) {
            case 0: {
                Animation slide = new TranslateAnimation(0.0F, 2500.0F, 0.0F, 0.0F);
                // Twice animDuration, so 1000 ms with the intent default of 500.
                slide.setDuration(activity.animDuration << 1);
                AnimationSet set = new AnimationSet(true);
                set.addAnimation(slide);
                tile.startAnimation(set);
                // The tile leaves gameLayout and flyingNotes straight after its animation starts;
                // the flyingNotes lock keeps this removal from interleaving with the iteration in
                // moveNotes.
                activity.gameLayout.removeView(tile);
                synchronized (activity.flyingNotes) {
                    activity.flyingNotes.remove(tile);
                }
                tile.destroyDrawingCache();
                break;
            }
            case 1: {
                // Mirror of the right slide, 2500 px to the left over the same duration.
                Animation slide = new TranslateAnimation(0.0F, -2500.0F, 0.0F, 0.0F);
                slide.setDuration(activity.animDuration << 1);
                AnimationSet set = new AnimationSet(true);
                set.addAnimation(slide);
                tile.startAnimation(set);
                activity.gameLayout.removeView(tile);
                synchronized (activity.flyingNotes) {
                    activity.flyingNotes.remove(tile);
                }
                tile.destroyDrawingCache();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Clears acceptingTouch and always returns false.
     */
    static boolean stopAcceptingTouch(TwoRowSYNCActivity activity, boolean value) {
        activity.acceptingTouch = false;
        return false;
    }

    /**
     * Builds a looping animation of four 100 ms frames, a 400 ms cycle, from row rowIndex of
     * MyiApplication.noteQueueA. That row must be a list holding at least four Drawables, or get
     * throws IndexOutOfBoundsException.
     */
    public static AnimationDrawable createRowAnim(int rowIndex) {
        AnimationDrawable animation = new AnimationDrawable();
        animation.setOneShot(false);
        int i = 0;
        while (true) {
            int frame = i;
            if (frame < 4) {
                ArrayList frameList = (ArrayList) MyiApplication.noteQueueA.get(rowIndex);
                Drawable frameDrawable = (Drawable) frameList.get(frame);
                int durationMs = 100;
                animation.addFrame(frameDrawable, durationMs);
                i = frame + 1;
            } else {
                return animation;
            }
        }
    }

    /**
     * Records a beaten best score, then covers the screen with the game-over background, title,
     * five hidden life icons and the retry and select-song buttons.
     */
    final void showGameOver() {
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(getApplicationContext().getFilesDir().getAbsolutePath() + "/" + MyiApplication.songDatabaseName, (SQLiteDatabase.CursorFactory) null);
        // Stored only when the best score is beaten and saveSongResults is set. laneCount is clamped to
        // 5 before it goes into gread.
        if (this.score > this.bestScore && MyiApplication.saveSongResults) {
            this.newBest = true;
            this.bestScore = this.score;
            if (this.laneCount > 5) {
                this.laneCount = 5;
            }
            // gread is written as quoted text and score as a bare number, both to the row whose
            // _id is songId.
            database.execSQL("update " + this.tableName + " set gread='" + this.laneCount + "' where _id=" + this.songId);
            database.execSQL("update " + this.tableName + " set score=" + this.score + " where _id=" + this.songId);
            // Rereads that row for its egname and favorite columns; the row must exist, because
            // getString on an empty cursor throws.
            Cursor c = database.rawQuery("select * from '" + this.tableName + "' where _id=?", new String[]{String.valueOf(this.songId)});
            c.moveToFirst();
            String favName = c.getString(c.getColumnIndex("egname"));
            int fav = c.getInt(c.getColumnIndex("favorite"));
            // A favourite played from its own table gets the same score and gread copied into
            // favoritesongs, matched by egname.
            if (!this.tableName.equals("favoritesongs") && fav == 1) {
                database.execSQL("update favoritesongs set score=? where egname=?", new Object[]{String.valueOf(this.score), favName});
                database.execSQL("update favoritesongs set gread=? where egname=?", new Object[]{String.valueOf(this.laneCount), favName});
            } else if (this.tableName.equals("favoritesongs") && fav == 1) {
                String table = c.getString(c.getColumnIndex("tablename"));
                database.execSQL("update '" + table + "' set score=? where egname=?", new Object[]{String.valueOf(this.score), favName});
                database.execSQL("update '" + table + "' set gread=? where egname=?", new Object[]{String.valueOf(this.laneCount), favName});
            }
            c.close();
        }
        // The database is closed before any view work; message 3 then goes to effectHandler with
        // no delay.
        database.close();
        Message gameMsg = new Message();
        gameMsg.what = 3;
        this.effectHandler.sendMessageDelayed(gameMsg, 0L);
        // With gameOver set, onKeyDown no longer handles the back key.
        this.gameOver = true;
        GameTile view = new GameTile(this);
        view.setBackgroundResource(R.drawable.gameoverbg);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        // 51 is Gravity.TOP | Gravity.LEFT, so the margins are offsets from the top-left corner;
        // the same value is used for each FrameLayout child placed in this file.
        params.gravity = 51;
        params.leftMargin = 0;
        params.topMargin = 0;
        this.gameLayout.addView(view, params);
        this.resultViews.add(view);
        GameTile gameoverTitle = new GameTile(this);
        gameoverTitle.setBackgroundResource(R.drawable.gameover_text);
        // Half the width by a tenth of the height, centred: 960 x 108 at (480, 216) on 1920 x
        // 1080.
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(this.screenWidth / 2, this.screenHeight / 10);
        titleParams.gravity = 51;
        titleParams.leftMargin = this.screenWidth / 4;
        titleParams.topMargin = (this.screenHeight / 10) + (this.screenHeight / 10);
        this.gameLayout.addView(gameoverTitle, titleParams);
        this.resultViews.add(gameoverTitle);
        // Vibrates only when resumeCount is a multiple of 3.
        if (MyiApplication.resumeCount % 3 == 0) {
            this.vibrateHandler.sendEmptyMessageDelayed(1, 300L);
        }
        MyiApplication.gameLifeIcons.clear();
        // Five icons centred as a row: the first sits 2.5 icon widths left of centre, so with 48
        // px icons the lefts are 840, 888, 936, 984 and 1032, just under the title at y 324.
        for (int i = 0; i < 5; i++) {
            ImageView imageView = new ImageView(this);
            // The first `lives` icons are filled, and all five are filled from 5 up. They
            // start hidden (8 is GONE), and gameLifeIcons is refilled with them.
            if (MyiApplication.lives >= 5 || i < MyiApplication.lives) {
                imageView.setBackgroundResource(R.drawable.life);
            } else {
                imageView.setBackgroundResource(R.drawable.life_null);
            }
            MyiApplication.gameLifeIcons.add(imageView);
            FrameLayout.LayoutParams lifeParams = new FrameLayout.LayoutParams(this.lifeSize, this.lifeSize);
            lifeParams.gravity = 51;
            lifeParams.leftMargin = (int) ((this.screenWidth / 2) - (this.lifeSize * 2.5d) + (this.lifeSize * i));
            this.lifeStartX = (int) ((this.screenWidth / 2) - (this.lifeSize * 2.5d));
            lifeParams.topMargin = titleParams.height + titleParams.topMargin;
            this.lifeTopY = titleParams.height + titleParams.topMargin;
            this.gameLayout.addView(imageView, lifeParams);
            imageView.setVisibility(8);
        }
        GameTile tryAgainBtn = new GameTile(this);
        tryAgainBtn.setBackgroundResource(R.drawable.gameover_tryagain);
        // Both buttons are a sixth of the width by a tenth of the height, three tenths of the
        // height up from the bottom: on 1920 x 1080 try again sits at (1120, 756) and select song
        // at (480, 756).
        FrameLayout.LayoutParams retryBtnParams = new FrameLayout.LayoutParams(this.screenWidth / 6, this.screenHeight / 10);
        retryBtnParams.gravity = 51;
        retryBtnParams.leftMargin = (this.screenWidth / 4) + (this.screenWidth / 3);
        retryBtnParams.topMargin = this.screenHeight - ((this.screenHeight / 10) * 3);
        // RestartClickListener4 and ResultExitListener, each given this activity, handle the two
        // buttons.
        tryAgainBtn.setOnClickListener(new RestartClickListener4(this));
        this.gameLayout.addView(tryAgainBtn, retryBtnParams);
        this.resultViews.add(tryAgainBtn);
        GameTile selectSongBtn = new GameTile(this);
        selectSongBtn.setBackgroundResource(R.drawable.gameover_selectsong);
        FrameLayout.LayoutParams selectSongParams = new FrameLayout.LayoutParams(this.screenWidth / 6, this.screenHeight / 10);
        selectSongParams.gravity = 51;
        selectSongParams.leftMargin = this.screenWidth / 4;
        selectSongParams.topMargin = this.screenHeight - ((this.screenHeight / 10) * 3);
        this.gameLayout.addView(selectSongBtn, selectSongParams);
        this.resultViews.add(selectSongBtn);
        selectSongBtn.setOnClickListener(new ResultExitListener(this));
        ShowTimeActivity.exitChoice.equals("yes");
    }

    /**
     * Same as createRowAnim but reads row rowIndex of MyiApplication.noteQueueB.
     */
    public static AnimationDrawable createAltRowAnim(int rowIndex) {
        AnimationDrawable animation = new AnimationDrawable();
        animation.setOneShot(false);
        int i = 0;
        while (true) {
            int frame = i;
            if (frame < 4) {
                ArrayList frameList = (ArrayList) MyiApplication.noteQueueB.get(rowIndex);
                Drawable frameDrawable = (Drawable) frameList.get(frame);
                int durationMs = 100;
                animation.addFrame(frameDrawable, durationMs);
                i = frame + 1;
            } else {
                return animation;
            }
        }
    }

    /**
     * Returns the first black key whose box strictly contains (x, y), the box being noteWidth by
     * noteHeight from its layout margins, or null. Black keys overlap the upper part of the white
     * keys, so a point there matches both this and findTileNear. A key whose layout parameters
     * cannot be read is printed and skipped.
     */
    final GameTile findTileAt(float x, float y) {
        for (int i = 0; i < this.sideTiles.size(); i++) {
            try {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((GameTile) this.sideTiles.get(i)).getLayoutParams();
                if (params.leftMargin < x && x < params.leftMargin + this.noteWidth && params.topMargin < y && y < params.topMargin + this.noteHeight) {
                    return (GameTile) this.sideTiles.get(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Builds a looping 300 ms animation from the first three Drawables of row 12 of
     * MyiApplication.noteQueueA; the result screens give one to each of their five star views.
     */
    static AnimationDrawable createHeartAnim(int columnIndex) {
        AnimationDrawable heartAnim2 = new AnimationDrawable();
        heartAnim2.setOneShot(false);
        for (int rectId = 0; rectId < 3; rectId++) {
            ArrayList bitmapList = (ArrayList) MyiApplication.noteQueueA.get(12);
            Drawable segmentDrawable = (Drawable) bitmapList.get(rectId);
            heartAnim2.addFrame(segmentDrawable, 100);
        }
        return heartAnim2;
    }

    /** Builds the results screen after a finished song and stores level, gold and stars. */
    static void showCongratulations(TwoRowSYNCActivity activity) {
        // Keeps the lower of GameConfig.speedTickNanos and the stored best, persisting it only
        // when the new one is lower.
        if (GameConfig.speedTickNanos < MyiApplication.bestSpeedTickNanos) {
            MyiApplication.bestSpeedTickNanos = (int) GameConfig.speedTickNanos;
            MyiApplication.saveBestSpeedTickNanos(MyiApplication.bestSpeedTickNanos);
        }
        // Same database file as showGameOver: songDatabaseName under the app's files directory,
        // created if absent.
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(activity.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + MyiApplication.songDatabaseName, (SQLiteDatabase.CursorFactory) null);
        // Same best-score update and favourite mirroring as in showGameOver.
        if (activity.score > activity.bestScore && MyiApplication.saveSongResults) {
            activity.newBest = true;
            activity.bestScore = activity.score;
            if (activity.laneCount > 5) {
                activity.laneCount = 5;
            }
            database.execSQL("update " + activity.tableName + " set gread='" + activity.laneCount + "' where _id=" + activity.songId);
            database.execSQL("update " + activity.tableName + " set score=" + activity.score + " where _id=" + activity.songId);
            Cursor c = database.rawQuery("select * from '" + activity.tableName + "' where _id=?", new String[]{String.valueOf(activity.songId)});
            c.moveToFirst();
            String favName = c.getString(c.getColumnIndex("egname"));
            int fav = c.getInt(c.getColumnIndex("favorite"));
            if (!activity.tableName.equals("favoritesongs") && fav == 1) {
                database.execSQL("update favoritesongs set score=? where egname=?", new Object[]{String.valueOf(activity.score), favName});
                database.execSQL("update favoritesongs set gread=? where egname=?", new Object[]{String.valueOf(activity.laneCount), favName});
            } else if (activity.tableName.equals("favoritesongs") && fav == 1) {
                String table = c.getString(c.getColumnIndex("tablename"));
                database.execSQL("update '" + table + "' set score=? where egname=?", new Object[]{String.valueOf(activity.score), favName});
                database.execSQL("update '" + table + "' set gread=? where egname=?", new Object[]{String.valueOf(activity.laneCount), favName});
            }
            c.close();
        }
        // Row 0 of table hh holds the stored level (gr) and gold (gg); each passes through
        // xorTransform, with keys 0 and 3, before Integer.valueOf, so text that does not come out
        // as a number throws NumberFormatException.
        Cursor cursor = database.rawQuery("select * from hh where _id=?", new String[]{"0"});
        cursor.moveToFirst();
        String savedLevelText = MyiApplication.xorTransform(cursor.getString(cursor.getColumnIndex("gr")), 0);
        String savedGoldText = MyiApplication.xorTransform(cursor.getString(cursor.getColumnIndex("gg")), 3);
        cursor.close();
        int savedLevel = Integer.valueOf(savedLevelText);
        int savedGold = Integer.valueOf(savedGoldText);
        // A level above the stored one sets newRecord and pendingLevelUp and stores the new level,
        // encoded with key 0.
        if (ActivityListview.bpm > savedLevel) {
            activity.newRecord = true;
            ActivityListview.pendingLevelUp = true;
            database.execSQL("update hh set gr=? where _id=0", new Object[]{MyiApplication.xorTransform(String.valueOf(ActivityListview.bpm), 0)});
        }
        // gameOver keeps the pause dialog in onKeyDown from opening over the results.
        activity.gameOver = true;
        GameTile view = new GameTile(activity);
        view.setBackgroundResource(R.drawable.congratulation);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        params.gravity = 51;
        params.leftMargin = 0;
        params.topMargin = 0;
        activity.gameLayout.addView(view, params);
        activity.resultViews.add(view);
        GameTile titleLabel = new GameTile(activity);
        titleLabel.setBackgroundResource(R.drawable.congratulation_title);
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(activity.screenWidth / 2, activity.screenHeight / 10);
        titleParams.gravity = 51;
        titleParams.leftMargin = activity.screenWidth / 4;
        titleParams.topMargin = 0;
        activity.gameLayout.addView(titleLabel, titleParams);
        activity.resultViews.add(titleLabel);
        GameTile resultPanel = new GameTile(activity);
        resultPanel.setBackgroundResource(R.drawable.congr_bg);
        // Three quarters of the width by eight tenths of the height: 1440 x 864 at (240, 108).
        FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams((activity.screenWidth * 3) / 4, (activity.screenHeight / 10) * 8);
        panelParams.gravity = 51;
        panelParams.leftMargin = activity.screenWidth / 8;
        panelParams.topMargin = (activity.screenHeight / 10) * 1;
        activity.gameLayout.addView(resultPanel, panelParams);
        activity.resultViews.add(resultPanel);
        TextView songNameView = new TextView(activity);
        songNameView.setGravity(17);
        songNameView.setTextColor(-1);
        songNameView.setBackgroundResource(R.drawable.congr_itembg);
        FrameLayout.LayoutParams nameParams = new FrameLayout.LayoutParams(activity.screenWidth / 3, activity.screenHeight / 10);
        nameParams.gravity = 51;
        // Without a new record the name box is centred (960 - 320 = 640); with one, this box and
        // the rows below move left to x 480, leaving room for the level-up column at x 1120.
        if (!activity.newRecord) {
            nameParams.leftMargin = (activity.screenWidth / 2) - (activity.screenWidth / 6);
        } else {
            nameParams.leftMargin = activity.screenWidth / 4;
        }
        nameParams.topMargin = (activity.screenHeight / 10) * 2;
        activity.gameLayout.addView(songNameView, nameParams);
        activity.resultViews.add(songNameView);
        songNameView.setText(activity.songName);
        // One image per decimal digit of score, each screenWidth / 20 wide and half again as tall:
        // 96 x 144 on a 1920 screen, spaced screenWidth / 15 = 128 apart.
        int digitCount = String.valueOf(activity.score).length();
        for (int i = 0; i < digitCount; i++) {
            GameTile digitView = new GameTile(activity);
            FrameLayout.LayoutParams digitParams = new FrameLayout.LayoutParams(activity.screenWidth / 20, ((activity.screenWidth / 20) * 3) / 2);
            digitParams.gravity = 51;
            if (!activity.newRecord) {
                // Centred layout, worked for a four-digit score: 960 - 2 * 128 - 64 + 128 * i
                // gives 640, 768, 896 and 1024.
                digitParams.leftMargin = activity.screenWidth / 2 - digitCount / 2 * (activity.screenWidth / 15) - activity.screenWidth / 30
                        + activity.screenWidth / 15 * i;
            } else {
                // New-record layout for four digits: (5 - 4) / 2 is 0 in integer arithmetic, so
                // the lefts are 480 + 64 + 128 * i, that is 544, 672, 800 and 928.
                digitParams.leftMargin = activity.screenWidth / 4 + (5 - digitCount) / 2 * (activity.screenWidth / 15) + activity.screenWidth / 30
                        + activity.screenWidth / 15 * i;
            }
            // 324 + 45 = 369 on a 1080-high screen.
            digitParams.topMargin = ((activity.screenHeight / 10) * 3) + ((activity.screenHeight * 30) / 720);
            // Every character of score is parsed as a digit, so score must not be negative; digit
            // d shows the bitmap at index d of GameConfig.tileBitmaps.
            int currentNum = Integer.parseInt(String.valueOf(String.valueOf(activity.score).charAt(i)));
            digitView.setImageBitmap(((TileBitmap) GameConfig.tileBitmaps.get(currentNum)).bitmap);
            activity.gameLayout.addView(digitView, digitParams);
            activity.resultViews.add(digitView);
            activity.scoreDigits.add(digitView);
        }
        GameTile bestLabelView = new GameTile(activity);
        bestLabelView.setBackgroundResource(R.drawable.hightest_score1);
        // Starts hidden (8 is GONE); goldHandler gets it as message 0 only when newBest is set.
        bestLabelView.setVisibility(8);
        FrameLayout.LayoutParams bestLabelParams = new FrameLayout.LayoutParams(activity.screenWidth / 6, (activity.screenHeight / 10) * 1);
        bestLabelParams.gravity = 51;
        if (!activity.newRecord) {
            bestLabelParams.leftMargin = (activity.screenWidth / 2) + ((activity.screenWidth / 20) * 3);
        } else {
            bestLabelParams.leftMargin = (activity.screenWidth / 4) + ((activity.screenWidth / 15) * 3);
        }
        bestLabelParams.topMargin = (activity.screenHeight / 10) * 3;
        activity.gameLayout.addView(bestLabelView, bestLabelParams);
        activity.resultViews.add(bestLabelView);
        RelativeLayout goldRow = new RelativeLayout(activity);
        // Hidden at first; goldHandler gets it as message 1 after the star sequence.
        goldRow.setVisibility(8);
        FrameLayout.LayoutParams goldRowParams = new FrameLayout.LayoutParams(activity.screenWidth / 3, activity.screenHeight / 10);
        goldRowParams.gravity = 51;
        if (!activity.newRecord) {
            goldRowParams.leftMargin = (activity.screenWidth / 2) - (activity.screenWidth / 15);
        } else {
            goldRowParams.leftMargin = activity.screenWidth / 4;
        }
        goldRowParams.topMargin = (activity.screenHeight / 10) * 5;
        GameTile goldIcon = new GameTile(activity);
        goldIcon.setBackgroundResource(R.drawable.gold);
        RelativeLayout.LayoutParams goldIconParams = new RelativeLayout.LayoutParams(activity.screenHeight / 15, activity.screenHeight / 15);
        // Rule 9 is ALIGN_PARENT_LEFT and 15 is CENTER_VERTICAL; -1 means true.
        goldIconParams.addRule(9, -1);
        goldIconParams.addRule(15, -1);
        goldRow.addView(goldIcon, goldIconParams);
        TextView goldCountView = new TextView(activity);
        goldCountView.setTextColor(-1);
        goldCountView.setGravity(16);
        // Gold earned this run grows with score over totalBeats: score 80, goldMultiplier 10 and
        // totalBeats 100 give 8. onCreate sets goldMultiplier to 10 for a song with no stored
        // score and to 5 otherwise.
        float earnedGold = activity.score * MyiApplication.goldMultiplier / activity.totalBeats;
        if (activity.newRecord) {
            // Level-up bonus: half the levels gained, rounded half up, times levelUpGold. Going
            // from level 4 to 7 gives Math.round(1.5f) = 2, so 2 * levelUpGold.
            activity.upgradeGold = Math.round((ActivityListview.bpm - savedLevel) / 2.0F) * MyiApplication.levelUpGold;
            // The stored total is old gold plus bonus plus earned gold, truncated to int, encoded
            // with key 3 and also passed to saveStoredValue with index 4.
            database.execSQL("update hh set gg=? where _id=0",
                    new Object[]{MyiApplication.xorTransform(String.valueOf((int) (activity.upgradeGold + savedGold + earnedGold)), 3)});
            MyiApplication.saveStoredValue(String.valueOf((int) (savedGold + activity.upgradeGold + earnedGold)), 4);
        } else {
            // Without a level-up only the earned gold is added to the stored total.
            database.execSQL("update hh set gg=? where _id=0",
                    new Object[]{MyiApplication.xorTransform(String.valueOf((int) (savedGold + earnedGold)), 3)});
            MyiApplication.saveStoredValue(String.valueOf((int) (savedGold + earnedGold)), 4);
        }
        // The amount shown is earnedGold rounded to the nearest whole number.
        activity.goldCount = Math.round(earnedGold);
        goldCountView.setText(String.valueOf(activity.goldCount));
        RelativeLayout.LayoutParams goldCountParams = new RelativeLayout.LayoutParams((activity.screenWidth / 3) - (activity.screenHeight / 10), activity.screenHeight / 10);
        // A left margin of 2 * screenHeight / 15, 144 px at height 1080, places the text past the
        // 72 px coin icon.
        goldCountParams.setMargins((activity.screenHeight / 15) << 1, 0, 0, 0);
        goldCountParams.addRule(1, goldIcon.getId());
        goldCountParams.addRule(15, -1);
        goldRow.addView(goldCountView, goldCountParams);
        activity.gameLayout.addView(goldRow, goldRowParams);
        activity.resultViews.add(goldRow);
        GameTile bestTitleView = null;
        // The level-up image exists only for a new record; otherwise bestTitleView stays null and
        // is never sent.
        if (activity.newRecord) {
            bestTitleView = new GameTile(activity);
            bestTitleView.setVisibility(8);
            bestTitleView.setImageResource(R.drawable.levelup_animation);
            FrameLayout.LayoutParams bestTitleParams = new FrameLayout.LayoutParams(activity.screenWidth / 6, (activity.screenHeight / 10) * 3);
            bestTitleParams.gravity = 51;
            bestTitleParams.leftMargin = (activity.screenWidth / 4) + (activity.screenWidth / 3);
            bestTitleParams.topMargin = (activity.screenHeight / 10) * 2;
            activity.gameLayout.addView(bestTitleView, bestTitleParams);
            activity.resultViews.add(bestTitleView);
        }
        activity.levelUpStars.clear();
        // Five star slots a tenth of the height square, screenWidth / 10 apart: on 1920 x 1080 at
        // x 534, 726, 918, 1110 and 1302, y 648.
        for (int i = 0; i < 5; i++) {
            GameTile star = new GameTile(activity);
            activity.setViewBackground(star, createHeartAnim(12));
            FrameLayout.LayoutParams starParams = new FrameLayout.LayoutParams(activity.screenHeight / 10, activity.screenHeight / 10);
            starParams.gravity = 51;
            starParams.leftMargin = activity.screenWidth / 4 + activity.screenWidth / 10 * i + activity.screenHeight / 20;
            starParams.topMargin = (activity.screenHeight / 10) * 6;
            activity.gameLayout.addView(star, starParams);
            activity.resultViews.add(star);
            activity.levelUpStars.add(star);
        }
        GameTile selectSongBtn = new GameTile(activity);
        selectSongBtn.setBackgroundResource(R.drawable.congr_selectsong);
        FrameLayout.LayoutParams selectSongParams = new FrameLayout.LayoutParams(activity.screenWidth / 6, activity.screenHeight / 10);
        selectSongParams.gravity = 51;
        selectSongParams.leftMargin = activity.screenWidth / 4;
        selectSongParams.topMargin = (activity.screenHeight / 10) * 7;
        activity.gameLayout.addView(selectSongBtn, selectSongParams);
        activity.resultViews.add(selectSongBtn);
        selectSongBtn.setOnClickListener(new ResultExitListener(activity));
        GameTile tryAgainBtn = new GameTile(activity);
        tryAgainBtn.setBackgroundResource(R.drawable.congr_tryagain);
        FrameLayout.LayoutParams tryAgainParams = new FrameLayout.LayoutParams(activity.screenWidth / 6, activity.screenHeight / 10);
        tryAgainParams.gravity = 51;
        // 1440 - 320 = 1120, so the button ends at three quarters of the width.
        tryAgainParams.leftMargin = ((activity.screenWidth * 3) / 4) - (activity.screenWidth / 6);
        tryAgainParams.topMargin = (activity.screenHeight / 10) * 7;
        activity.gameLayout.addView(tryAgainBtn, tryAgainParams);
        activity.resultViews.add(tryAgainBtn);
        tryAgainBtn.setOnClickListener(new RestartClickListener4(activity));
        MyiApplication.gameLifeIcons.clear();
        // Same five hidden life icons as in showGameOver, but placed at y = screenHeight / 10.
        for (int i = 0; i < 5; i++) {
            ImageView life = new ImageView(activity);
            if (MyiApplication.lives >= 5 || i < MyiApplication.lives) {
                life.setBackgroundResource(R.drawable.life);
            } else {
                life.setBackgroundResource(R.drawable.life_null);
            }
            MyiApplication.gameLifeIcons.add(life);
            FrameLayout.LayoutParams lifeParams = new FrameLayout.LayoutParams(activity.lifeSize, activity.lifeSize);
            lifeParams.gravity = 51;
            lifeParams.leftMargin = (int) (activity.screenWidth / 2 - 2.5 * activity.lifeSize + activity.lifeSize * i);
            activity.lifeStartX = (int) (activity.screenWidth / 2 - 2.5 * activity.lifeSize);
            lifeParams.topMargin = activity.screenHeight / 10;
            activity.lifeTopY = activity.screenHeight / 10;
            activity.gameLayout.addView(life, lifeParams);
            life.setVisibility(8);
        }
        // score * 5 / totalBeats is integer division before Math.round, so 95 of 100 beats gives
        // 475 / 100 = 4 stars; the cap holds a score above totalBeats to 5.
        activity.starCount = Math.round(activity.score * 5 / activity.totalBeats);
        if (activity.starCount > 5) {
            activity.starCount = 5;
        }
        // When results are saved, gread now holds the star count, replacing the laneCount written
        // above.
        if (MyiApplication.saveSongResults) {
            database.execSQL("update " + activity.tableName + " set gread=" + activity.starCount + " where _id=" + activity.songId);
        }
        // Star i gets effect message 0 after i * 450 ms, so three stars arrive at 0, 450 and 900
        // ms.
        for (int i = 0; i < activity.starCount; i++) {
            Message starMsg = new Message();
            starMsg.what = 0;
            starMsg.obj = activity.levelUpStars.get(i);
            activity.effectHandler.sendMessageDelayed(starMsg, i * 450);
        }
        // levelUpStars always holds five entries here, so the level-up image and level text
        // (messages 1 and 4) come at 2250 ms and message 2 at 3750 ms.
        if (activity.newRecord) {
            TextView levelView = new TextView(activity);
            levelView.setVisibility(8);
            levelView.setGravity(17);
            levelView.setTextColor(-1);
            FrameLayout.LayoutParams levelParams = new FrameLayout.LayoutParams(activity.screenWidth / 6, activity.screenHeight / 10);
            levelParams.gravity = 51;
            levelParams.leftMargin = (activity.screenWidth / 4) + (activity.screenWidth / 3);
            levelParams.topMargin = ((activity.screenHeight / 10) * 2) + ((activity.screenHeight / 20) * 2);
            activity.gameLayout.addView(levelView, levelParams);
            activity.resultViews.add(levelView);
            levelView.setText(String.valueOf(ActivityListview.bpm));
            Message effectMsg = new Message();
            effectMsg.what = 1;
            effectMsg.obj = bestTitleView;
            activity.effectHandler.sendMessageDelayed(effectMsg, activity.levelUpStars.size() * 450);
            Message effectMsg2 = new Message();
            effectMsg2.what = 4;
            effectMsg2.obj = levelView;
            activity.effectHandler.sendMessageDelayed(effectMsg2, activity.levelUpStars.size() * 450);
            Message firstMessage = new Message();
            firstMessage.what = 2;
            activity.effectHandler.sendMessageDelayed(firstMessage, activity.levelUpStars.size() * 450 + 1500);
            // The vibration comes at 2650 ms with a level-up and at 2550 ms without, only when
            // resumeCount is a multiple of 3.
            if (MyiApplication.resumeCount % 3 == 0) {
                activity.vibrateHandler.sendEmptyMessageDelayed(1, activity.levelUpStars.size() * 450 + 400);
            }
        } else if (MyiApplication.resumeCount % 3 == 0) {
            activity.vibrateHandler.sendEmptyMessageDelayed(1, activity.levelUpStars.size() * 450 + 300);
        }
        // The best-score label is revealed at 2250 ms through goldHandler message 0.
        if (activity.newBest) {
            Message bestMsg = new Message();
            bestMsg.obj = bestLabelView;
            bestMsg.what = 0;
            activity.goldHandler.sendMessageDelayed(bestMsg, activity.levelUpStars.size() * 450);
        }
        // The earned-gold row appears after the stars, with the coin sound.
        Message goldMsg = new Message();
        goldMsg.obj = goldRow;
        goldMsg.what = 1;
        activity.goldHandler.sendMessageDelayed(goldMsg, activity.levelUpStars.size() * 450);
        database.close();
        // Marks the results as shown; onSaveInstanceState stores 10, so onResume can rebuild this
        // screen without repeating the database writes.
        activity.resultState = 10;
    }

    /**
     * Always returns null.
     */
    static Bitmap getEmptyBitmap(TwoRowSYNCActivity activity) {
        return null;
    }

    /**
     * Returns the lane of the white key whose box strictly contains (x, y), the box being
     * laneWidth by horizontalLineHeight from its margins, or -1. Since bottomTiles is in lane
     * order, the index equals the lane: x 300 on a 1920 screen (lane 1 spans 274 to 548), with y
     * inside the key row, gives 1. A point exactly on an edge matches no key.
     */
    public final int findLaneIndex(float x, float y) {
        for (int i = 0; i < this.bottomTiles.size(); i++) {
            try {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((GameTile) this.bottomTiles.get(i)).getLayoutParams();
                if (params.leftMargin < x && x < params.leftMargin + this.laneWidth && params.topMargin < y && y < params.topMargin + this.horizontalLineHeight) {
                    return i;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Returns the first flying note whose lane-wide span contains startX and whose top margin is
     * greater than hitLineY - 4 * rowStep (324 at height 1080), or null; notes higher on screen
     * than that are not found, and there is no lower bound.
     */
    public final GameTile findSlideNoteAt(float startX) {
        for (int i = 0; i < this.flyingNotes.size(); i++) {
            try {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((GameTile) this.flyingNotes.get(i)).getLayoutParams();
                if (params.leftMargin < startX && startX < params.leftMargin + this.laneWidth && params.topMargin > this.hitLineY - (this.rowStep * 4.0d)) {
                    return (GameTile) this.flyingNotes.get(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Both branches make the same test and take the same steps, so switchLast 1 and 2 end a level
     * identically.
     */
    final void checkLevelEnd() {
        // The level ends only when notesHit has reached GameConfig.totalNotes and all four
        // note lists are empty, and only for switchLast 1 or 2. Any other switchLast never ends
        // the level here. running goes false first, so moveNotes stops charging misses during the
        // 1.5 s before endHandler gets message 1.
        if (notesHit >= GameConfig.totalNotes && this.switchLast == 1 && this.fallingNotes.size() + this.flyingNotes.size() + this.lockedNotes.size() + this.holdNotes.size() == 0) {
            this.running = false;
            this.endHandler.sendEmptyMessageDelayed(1, 1500L);
        } else if (notesHit >= GameConfig.totalNotes && this.switchLast == 2 && this.fallingNotes.size() + this.flyingNotes.size() + this.lockedNotes.size() + this.holdNotes.size() == 0) {
            this.running = false;
            this.endHandler.sendEmptyMessageDelayed(1, 1500L);
        }
    }

    /**
     * View.setBackground exists only from API 16, so older devices get setBackgroundDrawable
     * instead.
     */
    public final void setViewBackground(View target, Drawable background) {
        if (this.sdkVersion < 16) {
            target.setBackgroundDrawable(background);
        } else {
            target.setBackground(background);
        }
    }

    /**
     * Returns {left x, width} for a note id. The first rowGroups list holding it gives lane i; a
     * black-key id gets the black-key column centred on that lane's right edge, x = (i + 1) *
     * laneWidth - noteWidth / 2. Id 25 (group 0) gives {274 - 91, 182} = {183, 182}, matching the
     * black key at 183; id 28 gives {548, 274}. An id in no group gives {-1, 0}, and an id in two
     * groups, such as 64, takes the first (lane 2).
     */
    public final int[] getRowPosition(int rowIndex) {
        for (int i = 0; i < this.rowGroups.size(); i++) {
            ((List) this.rowGroups.get(i)).get(0);
            if (this.specialNotes.contains(Integer.valueOf(rowIndex)) && ((List) this.rowGroups.get(i)).contains(Integer.valueOf(rowIndex))) {
                return new int[]{((i + 1) * this.laneWidth) - (this.noteWidth / 2), (this.laneWidth << 1) / 3};
            }
            if (((List) this.rowGroups.get(i)).contains(Integer.valueOf(rowIndex))) {
                return new int[]{i * this.laneWidth, this.laneWidth};
            }
        }
        return new int[]{-1, 0};
    }

    /**
     * Returns the first falling note whose x span, from its margin across its measured width,
     * strictly contains startX, or null. The vertical test does not use the note's own position:
     * startY only has to lie above criliocalLineHeight + horizontalLineHeight (1080) for lane-wide
     * notes, or + noteHeight (938) for others. A note not yet laid out has width 0 and cannot
     * match.
     */
    public final GameTile findFallingNoteAt(float startX, float startY) {
        for (int i = 0; i < this.fallingNotes.size(); i++) {
            try {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((GameTile) this.fallingNotes.get(i)).getLayoutParams();
                int width = ((GameTile) this.fallingNotes.get(i)).getWidth();
                if (params.leftMargin < startX && startX < params.leftMargin + width && this.criliocalLineHeight + (width == this.laneWidth ? this.horizontalLineHeight : this.noteHeight) > startY) {
                    return (GameTile) this.fallingNotes.get(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /** Advances hold timers and every falling note by one step, handling misses and finished notes. */
    public final void moveNotes() {
        // Hold notes go first: each call adds one to count, and a note is released when count
        // equals hitLineY exactly, 612 calls after a count of 0 at height 1080.
        synchronized (this.holdNotes) {
            Iterator iter = this.holdNotes.iterator();
            while (iter.hasNext()) {
                NoteItem note = (NoteItem) iter.next();
                note.count++;
                if (note.count == this.hitLineY) {
                    iter.remove();
                    for (int k = 0; k < note.items.size(); k++) {
                        // Each item is {column, percent}: {3, 80} calls updateTileAlpha(3, 0.8f).
                        updateTileAlpha(((int[]) note.items.get(k))[0], ((int[]) note.items.get(k))[1] / 100.0f);
                    }
                }
            }
        }
        synchronized (this.fallingNotes) {
            Iterator iter2 = this.fallingNotes.iterator();
            while (iter2.hasNext()) {
                GameTile tile = (GameTile) iter2.next();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tile.getLayoutParams();
                // A miss needs the note at or past missLineY, unpressed, with running set, so no
                // life is taken while paused or after checkLevelEnd.
                if (params.topMargin >= this.missLineY && !tile.pressed && this.running) {
                    this.lifeCount--;
                    // Every miss also applies scale 1.0 to session entry 1.
                    updateTileAlpha(1, 1.0f);
                    // The miss that brings lifeCount to 0 moves the note to goldNotes and leaves
                    // this loop at once, so the remaining falling notes do not move on this call;
                    // the flying-note pass still runs.
                    if (this.lifeCount == 0) {
                        this.goldNotes.add(tile);
                        iter2.remove();
                        this.runOnUiThread(new TileFadeRunnable2(this, tile));
                        break;
                    }
                    // An ordinary miss removes the note and posts its hide and score-flash work to
                    // the UI thread.
                    iter2.remove();
                    this.runOnUiThread(new TileShowRunnable(this, tile));
                    this.runOnUiThread(new ScoreFlashRunnable(this));
                } else if (params.topMargin > this.missLineY && tile.pressed) {
                    iter2.remove();
                    this.runOnUiThread(new RemoveTileRunnable2(this, tile));
                }
                // Each note moves down one pixel per call, so the falling speed is set by how
                // often the ticker calls moveNotes.
                params.topMargin++;
                // Fires the boom effect every tile.getHeight()/6 pixels while a pressed tile with
                // holdCount 1 is still above hitLineY, so a 254 px tile repeats every 42 px. A
                // tile not yet laid out or under 6 px tall has no step and is skipped.
                if (tile.getHeight() / 6 != 0 && (params.topMargin - this.hitLineY) % (tile.getHeight() / 6) == 0 && tile.holdCount == 1 && tile.pressed && params.topMargin < this.hitLineY) {
                    this.runOnUiThread(new BoomTileRunnable(this, tile, params));
                }
            }
        }
        // Flying notes follow the same miss and removal rules, with their own UI runnables.
        synchronized (this.flyingNotes) {
            Iterator iter3 = this.flyingNotes.iterator();
            while (iter3.hasNext()) {
                GameTile tile2 = (GameTile) iter3.next();
                FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) tile2.getLayoutParams();
                if (params2.topMargin >= this.missLineY && !tile2.pressed && this.running) {
                    this.lifeCount--;
                    updateTileAlpha(1, 1.0f);
                    if (this.lifeCount == 0) {
                        this.goldNotes.add(tile2);
                        iter3.remove();
                        this.runOnUiThread(new FadeOutTileRunnable(this, tile2));
                        // Unlike the falling pass, the last life here returns from moveNotes,
                        // leaving the rest of the flying notes unmoved for this call.
                        return;
                    }
                    iter3.remove();
                    this.runOnUiThread(new DelayedFadeRunnable(this, tile2));
                    this.runOnUiThread(new VibrateFlashRunnable(this));
                } else if (params2.topMargin > this.missLineY && tile2.pressed) {
                    iter3.remove();
                    this.runOnUiThread(new RemoveTileAfterScoreRunnable(this, tile2));
                }
                params2.topMargin++;
            }
        }
    }

    /**
     * Adds a sparkle, half a lane square, at (spawnX, hitLineY) that rises one lane while drifting
     * sideways and growing from 0.3 to full size over 500 ms. Two coin flips pick the drift side
     * and which of MyiApplication.alaNote1 and alaNote2 draws it. nextInt needs laneWidth / 2 to
     * be at least 1.
     */
    public final void spawnNote(int spawnX) {
        GameTile sparkle = new GameTile(this);
        int driftDistance = 0;
        int direction = this.random.nextInt(2);
        int shade = this.random.nextInt(2);
        if (direction == 0) {
            driftDistance = this.random.nextInt(this.laneWidth / 2);
        }
        if (direction == 1) {
            driftDistance = -this.random.nextInt(this.laneWidth / 2);
        }
        if (shade == 0) {
            setViewBackground(sparkle, MyiApplication.alaNote2);
        }
        if (shade == 1) {
            setViewBackground(sparkle, MyiApplication.alaNote1);
        }
        FrameLayout.LayoutParams sparkleParams = new FrameLayout.LayoutParams(this.laneWidth / 2, this.laneWidth / 2);
        sparkleParams.gravity = 51;
        sparkleParams.leftMargin = spawnX;
        sparkleParams.topMargin = this.hitLineY;
        this.gameLayout.addView(sparkle, sparkleParams);
        // The drift is 0 to laneWidth / 2 - 1 px (0 to 136 at width 1920), negative when direction
        // is 1; y moves up by laneWidth.
        Animation driftAnim = new TranslateAnimation(0.0f, driftDistance, 0.0f, -this.laneWidth);
        driftAnim.setDuration(500L);
        // Pivot type 1 is RELATIVE_TO_SELF, so 0.5 scales about the sparkle's centre.
        Animation scaleAnim = new ScaleAnimation(0.3f, 1.0f, 0.3f, 1.0f, 1, 0.5f, 1, 0.5f);
        scaleAnim.setDuration(500L);
        AnimationSet combinedAnim = new AnimationSet(true);
        combinedAnim.addAnimation(driftAnim);
        combinedAnim.addAnimation(scaleAnim);
        combinedAnim.setFillEnabled(true);
        combinedAnim.setFillAfter(true);
        // fillAfter keeps the final frame; TileAnimationListener2 is given the sparkle view.
        combinedAnim.setAnimationListener(new TileAnimationListener2(this, sparkle));
        sparkle.startAnimation(combinedAnim);
    }

    /**
     * Uses the same test as findLaneIndex but returns the white key view instead of its index, or
     * null.
     */
    public final GameTile findTileNear(float x, float y) {
        for (int i = 0; i < this.bottomTiles.size(); i++) {
            try {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((GameTile) this.bottomTiles.get(i)).getLayoutParams();
                if (params.leftMargin < x && x < params.leftMargin + this.laneWidth && params.topMargin < y && y < params.topMargin + this.horizontalLineHeight) {
                    return (GameTile) this.bottomTiles.get(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Runs once per instance: builds rowGroups, restarts through the launcher when the application
     * reports it is not running, sets window flags, derives the layout values from the display,
     * adds views back to front, then reads the intent. The saved Bundle is applied last, so its
     * score and resultState replace anything set before.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        List laneZero = Arrays.asList(new Integer[]{24, 25, 36, 37, 48, 49, 60, 61, 72, 73, 84, 85, 96, 97});
        List laneOne = Arrays.asList(new Integer[]{26, 27, 38, 39, 50, 51, 62, 63, 74, 75, 86, 87, 98, 99});
        List laneTwo = Arrays.asList(new Integer[]{28, 40, 52, 64, 76, 88, 100});
        List laneThree = Arrays.asList(new Integer[]{29, 30, 41, 42, 53, 54, 65, 66, 77, 78, 89, 90, 101, 102});
        List laneFour = Arrays.asList(new Integer[]{31, 32, 43, 44, 55, 56, 67, 68, 79, 80, 91, 92, 103, 104});
        List laneFive = Arrays.asList(new Integer[]{33, 34, 45, 46, 57, 58, 69, 70, 81, 82, 93, 94, 105, 106});
        List laneSix = Arrays.asList(new Integer[]{35, 47, 59, 64, 71, 83, 95, 107});
        rowGroups = new ArrayList<>();
        specialNotes = Arrays.asList(blackKeyIds);
        rowGroups.add(laneZero);
        rowGroups.add(laneOne);
        rowGroups.add(laneTwo);
        rowGroups.add(laneThree);
        rowGroups.add(laneFour);
        rowGroups.add(laneFive);
        rowGroups.add(laneSix);
        app = (MyiApplication) getApplication();
        // If the application is not running, the launcher activity is started with
        // FLAG_ACTIVITY_CLEAR_TOP (67108864) and the activity stack is reset to hold this
        // activity; setup still continues below.
        if (!app.isRunning()) {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            launchIntent.addFlags(67108864);
            startActivity(launchIntent);
            MyiApplication application = (MyiApplication) getApplication();
            application.resetActivityStack();
            application.getActivityStack().add(this);
        }
        // Stream 3 is STREAM_MUSIC, so the volume keys change the game sound.
        setVolumeControlStream(3);
        // Feature 1 is FEATURE_NO_TITLE, which must be requested before setContentView.
        requestWindowFeature(1);
        // The flags are FULLSCREEN (1024), KEEP_SCREEN_ON (128) and HARDWARE_ACCELERATED
        // (16777216).
        getWindow().setFlags(1024, 1024);
        getWindow().setFlags(128, 128);
        getWindow().setFlags(16777216, 16777216);
        vibrator = (Vibrator) getSystemService("vibrator");
        app = (MyiApplication) getApplication();
        app.getActivityStack().add(this);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The sizes below come from heightPixels and widthPixels; on a 1920 x 1080 display
        // ballSize is 270, starSize 52 and halfHeight 540.
        screenHeight = metrics.heightPixels;
        int ballSize = (int) (0.25 * screenHeight);
        rowStep = 0.06666667014360428 * screenHeight;
        slideDistance = screenHeight * 300 / 1080;
        int starSize = (int) (0.0486111119389534 * screenHeight);
        halfHeight = screenHeight / 2;
        screenWidth = metrics.widthPixels;
        centerX = screenWidth / 2;
        laneWidth = screenWidth / 7;
        // Two thirds of a lane: 548 / 3 = 182.
        noteWidth = (laneWidth << 1) / 3;
        hitLineY = (int) (halfHeight + rowStep);
        criliocalLineHeight = (int) (hitLineY + rowStep);
        horizontalLineHeight = screenHeight - criliocalLineHeight;
        // 396 * 9 / 14 = 254 in integer arithmetic.
        noteHeight = horizontalLineHeight * 9 / 14;
        missLineY = (int) (screenHeight - rowStep);
        laneUsed = new boolean[21];
        starWidth = screenHeight * 13 / 1080;
        starHeight = screenHeight * 34 / 1080;
        // * binds before <<, so this is (screenHeight * 120 * 2) / 5400, which is 48 px at height
        // 1080.
        lifeSize = (screenHeight * 120 << 1) / 5400;
        for (int index = 0; index < laneUsed.length; index++) {
            laneUsed[index] = false;
        }
        slotStates = new int[10];
        for (int index = 0; index < slotStates.length; index++) {
            slotStates[index] = -1;
        }
        random = new Random();
        this.speedSetting = ShowTimeActivity.tileSize;
        gameLayout = new FrameLayout(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        gameLayout.setLayoutParams(layoutParams);
        gameLayout.setBackgroundResource(R.drawable.waterfall_bg);
        setContentView(gameLayout);
        gameLayout.setClickable(true);
        // TileTouchListener3 receives every touch on the game area.
        gameLayout.setOnTouchListener(new TileTouchListener3(this));
        titleView = new TextView(this);
        titleView.setGravity(17);
        titleView.setTypeface(MyiApplication.appTypeface);
        titleView.setTextColor(-1);
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(-2, -2);
        titleParams.gravity = 51;
        titleParams.leftMargin = 5;
        titleParams.topMargin = 5;
        gameLayout.addView(titleView, titleParams);
        bpmView = new TextView(this);
        bpmView.setGravity(17);
        bpmView.setTypeface(MyiApplication.appTypeface);
        bpmView.setTextColor(-1);
        // 88 px wide at x 1031 on a 1920-wide screen, starting where the 71 px icon placed at x
        // 960 ends.
        FrameLayout.LayoutParams bpmParams = new FrameLayout.LayoutParams(screenWidth * 50 / 1080, -2);
        bpmParams.gravity = 51;
        bpmParams.leftMargin = screenWidth / 2 + screenWidth * 40 / 1080;
        bpmParams.topMargin = 5;
        gameLayout.addView(bpmView, bpmParams);
        hpIconView = new GameTile(this);
        setViewBackground(hpIconView, MyiApplication.overlayDrawable);
        FrameLayout.LayoutParams hpParams = new FrameLayout.LayoutParams(screenWidth * 40 / 1080, screenWidth * 40 / 1080);
        hpParams.gravity = 51;
        hpParams.leftMargin = screenWidth / 2;
        hpParams.topMargin = 0;
        gameLayout.addView(hpIconView, hpParams);
        scoreView = new TextView(this);
        scoreView.setGravity(17);
        scoreView.setTypeface(MyiApplication.appTypeface);
        scoreView.setTextColor(-1);
        // The score and timer views are each a lane wide at x 1646, the timer 50 px lower at
        // height 1080.
        FrameLayout.LayoutParams scoreParams = new FrameLayout.LayoutParams(laneWidth, -2);
        scoreParams.gravity = 51;
        scoreParams.leftMargin = screenWidth - laneWidth;
        scoreParams.topMargin = 5;
        gameLayout.addView(scoreView, scoreParams);
        timerView = new TextView(this);
        timerView.setGravity(17);
        timerView.setTypeface(MyiApplication.appTypeface);
        timerView.setTextColor(-1);
        FrameLayout.LayoutParams timerParams = new FrameLayout.LayoutParams(laneWidth, -2);
        timerParams.gravity = 51;
        timerParams.leftMargin = screenWidth - laneWidth;
        timerParams.topMargin = screenHeight * 50 / 1080;
        gameLayout.addView(timerView, timerParams);
        GameTile hitLine = new GameTile(this);
        setViewBackground(hitLine, MyiApplication.scoreBestBottom);
        // Full width, one rowStep tall, with its top at hitLineY.
        FrameLayout.LayoutParams hitLineParams = new FrameLayout.LayoutParams(screenWidth, (int) rowStep);
        hitLineParams.gravity = 51;
        hitLineParams.leftMargin = 0;
        hitLineParams.topMargin = hitLineY;
        gameLayout.addView(hitLine, hitLineParams);
        blackBackground = new FrameLayout(this);
        // Opaque black behind the whole key row.
        blackBackground.setBackgroundColor(-16777216);
        FrameLayout.LayoutParams backgroundParams = new FrameLayout.LayoutParams(screenWidth, horizontalLineHeight);
        backgroundParams.gravity = 51;
        backgroundParams.leftMargin = 0;
        backgroundParams.topMargin = screenHeight - horizontalLineHeight;
        gameLayout.addView(blackBackground, backgroundParams);
        // seven white keys along the bottom
        for (int lane = 0; lane < 7; lane++) {
            GameTile whiteKey = new GameTile(this);
            // White key ids 0 to 6 equal the lane; score 1 tells them apart from the black keys,
            // which get 2.
            whiteKey.setId(lane);
            whiteKey.score = 1;
            setViewBackground(whiteKey, MyiApplication.pianoKeyWhite);
            FrameLayout.LayoutParams keyParams = new FrameLayout.LayoutParams(laneWidth, horizontalLineHeight);
            keyParams.gravity = 51;
            // x = lane * laneWidth: 0, 274 and so on up to 1644.
            keyParams.leftMargin = laneWidth * lane;
            keyParams.topMargin = screenHeight - horizontalLineHeight;
            gameLayout.addView(whiteKey, keyParams);
            bottomTiles.add(whiteKey);
            tileMap.put(keyParams.leftMargin, whiteKey);
        }
        // black keys between the white ones, none after the third
        for (int lane = 1; lane < 7; lane++) {
            // Lane 3 is skipped, which leaves five black keys.
            if (lane != 3) {
                GameTile blackKey = new GameTile(this);
                blackKey.setId(7 + lane);
                blackKey.score = 2;
                setViewBackground(blackKey, MyiApplication.pianoKeyBlack);
                FrameLayout.LayoutParams keyParams = new FrameLayout.LayoutParams(noteWidth, noteHeight);
                keyParams.gravity = 51;
                // Centred on the boundary between lanes lane - 1 and lane: 274 * lane - 91, so
                // lane 1 spans 183 to 365 around x 274. Their ids are 8, 9, 11, 12 and 13.
                keyParams.leftMargin = laneWidth * lane - (laneWidth << 1) / 6;
                keyParams.topMargin = screenHeight - horizontalLineHeight;
                gameLayout.addView(blackKey, keyParams);
                sideTiles.add(blackKey);
                tileMap.put(keyParams.leftMargin, blackKey);
            }
        }
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // The maximum is GameConfig.totalNotes; the bar is 6 px high at y hitLineY - 5.
        progressBar.setMax(GameConfig.totalNotes);
        progressBar.setProgress(0);
        progressBar.setProgressDrawable(MyiApplication.progressBarRed);
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(-1, 6);
        progressParams.gravity = 51;
        progressParams.leftMargin = 0;
        progressParams.topMargin = hitLineY - 5;
        gameLayout.addView(progressBar, progressParams);
        // waterFrame1 and waterFrame2 come from the first two water drawables, scaled to the
        // screen width by 6 px; each source bitmap is recycled once scaled.
        Bitmap bitmap = decodeRawResource(waterResIds[0]);
        waterFrame1 = scaleBitmap(bitmap, screenWidth, 6.0, 0.0F);
        bitmap.recycle();
        Bitmap bitmap1 = decodeRawResource(waterResIds[1]);
        waterFrame2 = scaleBitmap(bitmap1, screenWidth, 6.0, 0.0F);
        bitmap1.recycle();
        bottomWaterView = new GameTile(this);
        bottomWaterAnim = new AnimationDrawable();
        // Each water animation gets its own scaled copies: three frames of 500 ms.
        for (int frame = 0; frame < waterResIds.length; frame++) {
            Bitmap source = decodeRawResource(waterResIds[frame]);
            Bitmap scaled = scaleBitmap(source, screenWidth, 6.0, 0.0F);
            source.recycle();
            BitmapDrawable drawable = new BitmapDrawable(getResources(), scaled);
            bottomWaterAnim.addFrame(drawable, 500);
        }
        // The lower line shows the still first frame, 6 px high at hitLineY; bottomWaterAnim stays
        // in its field and is not attached here.
        bottomWaterView.setImageBitmap(waterFrame1);
        FrameLayout.LayoutParams bottomWaterParams = new FrameLayout.LayoutParams(screenWidth, 6);
        bottomWaterParams.gravity = 51;
        bottomWaterParams.leftMargin = 0;
        bottomWaterParams.topMargin = hitLineY;
        gameLayout.addView(bottomWaterView, bottomWaterParams);
        blockDrawables = new ArrayList<>();
        // Only the first four of the six block drawables are loaded, each a lane wide by rowStep
        // tall (274 x 72).
        for (int block = 0; block < 4; block++) {
            Bitmap source = decodeRawResource(blockResIds[block]);
            Bitmap scaled = scaleBitmap(source, laneWidth, rowStep, 0.0F);
            source.recycle();
            BitmapDrawable drawable = new BitmapDrawable(getResources(), scaled);
            blockDrawables.add(drawable);
        }
        topWaterView = new GameTile(this);
        topWaterAnim = new AnimationDrawable();
        for (int frame = 0; frame < waterResIds.length; frame++) {
            Bitmap source = decodeRawResource(waterResIds[frame]);
            Bitmap scaled = scaleBitmap(source, screenWidth, 6.0, 0.0F);
            source.recycle();
            BitmapDrawable drawable = new BitmapDrawable(getResources(), scaled);
            topWaterAnim.addFrame(drawable, 500);
        }
        topWaterView.setImageBitmap(waterFrame1);
        FrameLayout.LayoutParams topWaterParams = new FrameLayout.LayoutParams(screenWidth, 6);
        topWaterParams.gravity = 51;
        topWaterParams.leftMargin = 0;
        // The upper line sits at criliocalLineHeight, 72 px below the lower one.
        topWaterParams.topMargin = criliocalLineHeight;
        gameLayout.addView(topWaterView, topWaterParams);
        // twinkling stars at random places in the upper area
        for (int star = 0; star < 4; star++) {
            GameTile starTile = new GameTile(this);
            AnimationDrawable twinkle = new AnimationDrawable();
            // Each frame copies the top-left starSize square of its source into an ARGB_4444
            // bitmap without scaling; a smaller source leaves the rest transparent.
            for (int frame = 0; frame < starFrameResIds.length; frame++) {
                Bitmap source = decodeRawResource(starFrameResIds[frame]);
                Rect rect = new Rect(0, 0, starSize, starSize);
                Bitmap.Config config = Bitmap.Config.ARGB_4444;
                int width = rect.width();
                int height = rect.height();
                Bitmap cropped = Bitmap.createBitmap(width, height, config);
                new Canvas(cropped).drawBitmap(source, rect, new Rect(0, 0, width, height), null);
                source.recycle();
                twinkle.addFrame(new BitmapDrawable(getResources(), cropped), 100);
            }
            twinkle.setOneShot(false);
            setViewBackground(starTile, twinkle);
            FrameLayout.LayoutParams starParams = new FrameLayout.LayoutParams(-2, -2);
            starParams.gravity = 51;
            // x falls in [0, 1440) on width 1920 and y in [0, hitLineY - 50), so hitLineY must
            // exceed 50 for nextInt.
            starParams.leftMargin = random.nextInt(screenWidth / 4 * 3);
            starParams.topMargin = random.nextInt(hitLineY - 50);
            gameLayout.addView(starTile, starParams);
            twinkle.start();
        }
        ballCenter = new GameTile(this);
        slots.add(null);
        // The ball views are ballSize square, centred on centerX with their top at halfHeight / 2:
        // 270 px at (825, 270).
        FrameLayout.LayoutParams centerParams = new FrameLayout.LayoutParams(ballSize, ballSize);
        centerParams.gravity = 51;
        centerParams.leftMargin = centerX - ballSize / 2;
        centerParams.topMargin = halfHeight / 2;
        gameLayout.addView(ballCenter, centerParams);
        ballMiddle = new GameTile(this);
        FrameLayout.LayoutParams middleParams = new FrameLayout.LayoutParams(ballSize, ballSize);
        middleParams.gravity = 51;
        middleParams.leftMargin = centerX - ballSize / 2;
        middleParams.topMargin = halfHeight / 2;
        gameLayout.addView(ballMiddle, middleParams);
        ballSmall = new GameTile(this);
        FrameLayout.LayoutParams smallParams = new FrameLayout.LayoutParams(ballSize, ballSize);
        smallParams.gravity = 51;
        smallParams.leftMargin = centerX - ballSize / 2;
        smallParams.topMargin = halfHeight / 2;
        gameLayout.addView(ballSmall, middleParams);
        missView = new GameTile(this);
        FrameLayout.LayoutParams missParams = new FrameLayout.LayoutParams(-2, -2);
        missParams.gravity = 51;
        missParams.leftMargin = screenWidth / 4 * 3;
        // A top margin of -500 puts it above the visible area, at x 1440.
        missParams.topMargin = -500;
        gameLayout.addView(missView, missParams);
        // appearAnim grows from nothing to full size about its centre in 200 ms while fading out
        // over 400 ms; fillAfter keeps the view in its end state.
        Animation appearScale = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, 1, 0.5F, 1, 0.5F);
        appearScale.setDuration(200L);
        Animation appearFade = new AlphaAnimation(1.0F, 0.0F);
        appearFade.setDuration(400L);
        appearAnim = new AnimationSet(true);
        appearAnim.addAnimation(appearScale);
        appearAnim.addAnimation(appearFade);
        appearAnim.setFillEnabled(true);
        appearAnim.setFillAfter(true);
        // leftFlyAnim moves slideDistance left and up together (300 px each at height 1080), grows
        // from 0.1, turns -45 degrees about the top-left corner in 200 ms and fades over 400 ms;
        // rightFlyAnim mirrors it.
        Animation leftMove = new TranslateAnimation(0.0F, -slideDistance, 0.0F, -slideDistance);
        leftMove.setDuration(200L);
        Animation leftScale = new ScaleAnimation(0.1F, 1.0F, 0.1F, 1.0F, 1, 0.5F, 1, 0.5F);
        leftScale.setDuration(200L);
        Animation leftRotate = new RotateAnimation(0.0F, -45.0F);
        leftRotate.setDuration(200L);
        Animation leftFade = new AlphaAnimation(1.0F, 0.0F);
        leftFade.setDuration(400L);
        leftFlyAnim = new AnimationSet(true);
        leftFlyAnim.setInterpolator(new LinearInterpolator());
        leftFlyAnim.setFillEnabled(true);
        leftFlyAnim.setFillAfter(true);
        leftFlyAnim.addAnimation(leftMove);
        leftFlyAnim.addAnimation(leftScale);
        leftFlyAnim.addAnimation(leftRotate);
        leftFlyAnim.addAnimation(leftFade);
        Animation rightMove = new TranslateAnimation(0.0F, slideDistance, 0.0F, -slideDistance);
        rightMove.setDuration(200L);
        Animation rightScale = new ScaleAnimation(0.1F, 1.0F, 0.1F, 1.0F, 1, 0.5F, 1, 0.5F);
        rightScale.setDuration(200L);
        Animation rightRotate = new RotateAnimation(0.0F, 45.0F);
        rightRotate.setDuration(200L);
        Animation rightFade = new AlphaAnimation(1.0F, 0.0F);
        rightFade.setDuration(400L);
        rightFlyAnim = new AnimationSet(true);
        rightFlyAnim.setInterpolator(new LinearInterpolator());
        rightFlyAnim.setFillEnabled(true);
        rightFlyAnim.setFillAfter(true);
        rightFlyAnim.addAnimation(rightMove);
        rightFlyAnim.addAnimation(rightScale);
        rightFlyAnim.addAnimation(rightRotate);
        rightFlyAnim.addAnimation(rightFade);
        // downAnim moves up 50 px (negative y), shrinks to 0.11 wide and 0.1 high about its centre
        // in 200 ms, and fades over 400 ms.
        Animation downMove = new TranslateAnimation(0.0F, 0.0F, 0.0F, -50.0F);
        downMove.setDuration(200L);
        Animation downScale = new ScaleAnimation(1.0F, 0.11F, 1.0F, 0.1F, 1, 0.5F, 1, 0.5F);
        downScale.setDuration(200L);
        Animation downFade = new AlphaAnimation(1.0F, 0.0F);
        downFade.setDuration(400L);
        downAnim = new AnimationSet(true);
        downAnim.setInterpolator(new LinearInterpolator());
        downAnim.setFillEnabled(true);
        downAnim.setFillAfter(true);
        downAnim.addAnimation(downMove);
        downAnim.addAnimation(downScale);
        downAnim.addAnimation(downFade);
        // endAnim fades while stretching to ten times its width about its centre, both over
        // noteDuration (300 ms).
        Animation endFade = new AlphaAnimation(1.0F, 0.0F);
        endFade.setDuration(noteDuration);
        Animation endStretch = new ScaleAnimation(1.0F, 10.0F, 1.0F, 1.0F, 1, 0.5F, 1, 0.5F);
        endStretch.setDuration(noteDuration);
        endAnim = new AnimationSet(true);
        endAnim.setInterpolator(new LinearInterpolator());
        endAnim.setFillEnabled(true);
        endAnim.setFillAfter(true);
        endAnim.addAnimation(endFade);
        endAnim.addAnimation(endStretch);
        vibrateHandler = new ListRefreshHandler2(this);
        gameOverHandler = new ViewRemovalHandler(this);
        new TileFrameHandler2(this);
        new ScaleEffectHandler3(this);
        startHandler = new TileSpawnHandler3(this);
        // The result screens send effectHandler messages 0 to 4 and goldHandler messages 0 and 1.
        effectHandler = new AnimStepHandler(this);
        goldHandler = new ViewShowHandler3(this);
        new HitFeedbackHandler(this);
        new PendingAddHandler3(this);
        new TileRemovalHandler(this);
        new TileCollisionHandler(this);
        timerHandler = new TileLayoutHandler(this);
        endHandler = new GameMessageHandler2(this);
        Intent intent = getIntent();
        intent.getStringExtra("name");
        // Falls back to 500 ms when the extra is absent.
        animDuration = intent.getIntExtra("note_space_time", 500);
        songId = intent.getIntExtra("_id", 0);
        bpm = intent.getIntExtra("bpm", 0);
        // bpm / 20 becomes both lifeCount and the number in bpmView: bpm 120 gives 6.
        lifeCount = bpm / 20;
        bpmView.setText(String.valueOf(lifeCount));
        bestScore = intent.getIntExtra("score", 0);
        // goldMultiplier is held by the application: 10 for a song with no stored score, 5 once it
        // has one.
        if (bestScore == 0) {
            MyiApplication.goldMultiplier = 10;
        } else {
            MyiApplication.goldMultiplier = 5;
        }
        intent.getBooleanExtra("lock", false);
        intent.getBooleanExtra("is_end", false);
        // checkLevelEnd can end the level only when this is 1 or 2.
        switchLast = intent.getIntExtra("switch_last", 0);
        intent.getIntExtra("note_front", 0);
        try {
            Bundle extras = getIntent().getExtras();
            Serializable backMelody = extras.getSerializable("serial_back_melody");
            Serializable melody = extras.getSerializable("serial_melody");
            extras.getSerializable("sequence_speed");
            songName = (String) extras.getSerializable("name");
            tableName = (String) extras.getSerializable("table");
            titleView.setText(songName);
            if (melody != null && backMelody != null) {
                this.melodyMap = (HashMap) melody;
                this.melodyMap.size();
                // Speed mode 2 adds twenty hidden indicator tiles in a row ending at the score
                // view's left edge, plus a right-aligned label a lane wide just before them.
                if (GameConfig.speedMode == 2) {
                    int speedLevel = GameConfig.minBackStart;
                    for (int index = 0; index < 20; index++) {
                        GameTile speedTile = new GameTile(this);
                        speedTile.setVisibility(8);
                        setViewBackground(speedTile, (Drawable) MyiApplication.pendingTaps.get(index));
                        FrameLayout.LayoutParams speedParams = new FrameLayout.LayoutParams(starWidth, starHeight);
                        speedParams.gravity = 51;
                        // On 1920 x 1080 this is 1646 - (20 - index) * 13, so tile 0 sits at 1386
                        // and tile 19 at 1633, ending at 1646.
                        speedParams.leftMargin = ((FrameLayout.LayoutParams) scoreView.getLayoutParams()).leftMargin
                                - (20 - index) * starWidth;
                        speedParams.topMargin = 0;
                        gameLayout.addView(speedTile, speedParams);
                        starViews.add(speedTile);
                    }
                    TextView speedLabel = new TextView(this);
                    speedLabel.setText(getResources().getString(R.string.speed));
                    speedLabel.setTypeface(MyiApplication.appTypeface);
                    speedLabel.setGravity(5);
                    speedLabel.setTextColor(-1);
                    FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(laneWidth, -2);
                    labelParams.gravity = 51;
                    // The label starts at 1386 - 274 = 1112.
                    labelParams.leftMargin = ((FrameLayout.LayoutParams) ((GameTile) starViews.get(0)).getLayoutParams()).leftMargin - laneWidth;
                    labelParams.topMargin = 0;
                    gameLayout.addView(speedLabel, labelParams);
                }
                backMelodyMap = (HashMap) backMelody;
                elapsedTime = 0L;
                sessionCount = 0;
                acceptingTouch = true;
                running = true;
                // startTimeNanos marks the load; gameTicker is created here but first posted in
                // onResume.
                startTimeNanos = System.nanoTime();
                gameTicker = new GameLoopRunnable3(this);
            } else {
                finish();
            }
        } catch (Exception e) {
            // a malformed song bundle leaves the screen without a ticker
        }
        // On recreation the stored score and resultState replace the values from the intent so
        // onResume can redraw a result screen; goldCount and starCount feed that rebuild.
        if (bundle != null) {
            score = bundle.getInt("score");
            resultState = bundle.getInt("is_congorover");
            upgradeGold = bundle.getInt("upgold_num");
            goldCount = bundle.getInt("gold_num");
            starCount = bundle.getInt("star_num");
        }
    }

    /**
     * Drops pending ticks and quits the game-loop Looper so its thread ends, then removes every
     * view from the layout.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.gameLoopHandler != null) {
            this.gameLoopHandler.removeCallbacksAndMessages(null);
            this.gameLoopHandler.getLooper().quit();
        }
        this.gameLayout.removeAllViews();
        System.gc();
    }

    /**
     * Back (key code 4) during play, while running, pauses by clearing running and shows a pause
     * dialog whose resume and exit buttons get ResumeDialogListener and ExitDialogListener. Once
     * gameOver is set the key is not handled here, and the method always returns false. onStop
     * calls it with a null event, which is never read.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!this.gameOver && keyCode == 4) {
            synchronized (this.lockedNotes) {
                for (Object note : this.lockedNotes) {
                }
            }
            if (this.running) {
                this.running = false;
                Dialog dialog = new Dialog(this, R.style.CustomDialogStyle);
                Window window = dialog.getWindow();
                window.setWindowAnimations(R.style.dialogWindowAnim);
                // With both cancel options off, only the two buttons close the dialog.
                dialog.setCancelable(false);
                window.setContentView(R.layout.alter_diaglo_pause);
                dialog.setCanceledOnTouchOutside(false);
                LayoutInflater.from(this).inflate(R.layout.alter_diaglo_pause, null);
                ImageButton playBtn = (ImageButton) window.findViewById(R.id.pause);
                playBtn.setOnClickListener(new ResumeDialogListener(this, dialog));
                ImageButton exitBtn = (ImageButton) window.findViewById(R.id.exit);
                exitBtn.setOnClickListener(new ExitDialogListener(this, dialog));
                dialog.show();
            }
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Relaunches through the launcher when MyiApplication.activeSession is null, redraws any
     * result screen named by resultState, and starts the game loop the first time it runs for this
     * instance.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (MyiApplication.activeSession == null) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent.addFlags(67108864);
            startActivity(intent);
            MyiApplication application = (MyiApplication) getApplication();
            application.resetActivityStack();
            application.getActivityStack().add(this);
        }
        // The rebuild reads the level from hh only to set newRecord; it writes nothing to the song
        // database, uses the saved goldCount and starCount, and sends every delayed message with
        // no delay.
        if (this.resultState == 10) {
            // rebuild the results screen after the activity was recreated
            int goldCount = this.goldCount;
            // Setting 1 means a later onResume in this instance skips this block and adds no
            // second copy of the screen.
            this.resultState = 1;
            if (GameConfig.speedTickNanos < MyiApplication.bestSpeedTickNanos) {
                MyiApplication.bestSpeedTickNanos = (int) GameConfig.speedTickNanos;
                MyiApplication.saveBestSpeedTickNanos(MyiApplication.bestSpeedTickNanos);
            }
            SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(getApplicationContext().getFilesDir().getAbsolutePath() + "/" + MyiApplication.songDatabaseName, (SQLiteDatabase.CursorFactory) null);
            Cursor cursor = database.rawQuery("select * from hh where _id=?", new String[]{"0"});
            cursor.moveToFirst();
            String savedLevelText = MyiApplication.xorTransform(cursor.getString(cursor.getColumnIndex("gr")), 0);
            String savedGoldText = MyiApplication.xorTransform(cursor.getString(cursor.getColumnIndex("gg")), 3);
            cursor.close();
            int savedLevel = Integer.valueOf(savedLevelText);
            Integer.valueOf(savedGoldText).intValue();
            if (ActivityListview.bpm > savedLevel) {
                this.newRecord = true;
                ActivityListview.pendingLevelUp = true;
            }
            this.gameOver = true;
            GameTile view = new GameTile(this);
            view.setBackgroundResource(R.drawable.congratulation);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
            params.gravity = 51;
            params.leftMargin = 0;
            params.topMargin = 0;
            this.gameLayout.addView(view, params);
            this.resultViews.add(view);
            GameTile titleLabel = new GameTile(this);
            titleLabel.setBackgroundResource(R.drawable.congratulation_title);
            FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(this.screenWidth / 2, this.screenHeight / 10);
            titleParams.gravity = 51;
            titleParams.leftMargin = this.screenWidth / 4;
            titleParams.topMargin = 0;
            this.gameLayout.addView(titleLabel, titleParams);
            this.resultViews.add(titleLabel);
            GameTile resultPanel = new GameTile(this);
            resultPanel.setBackgroundResource(R.drawable.congr_bg);
            FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams((this.screenWidth * 3) / 4, (this.screenHeight / 10) * 8);
            panelParams.gravity = 51;
            panelParams.leftMargin = this.screenWidth / 8;
            panelParams.topMargin = (this.screenHeight / 10) * 1;
            this.gameLayout.addView(resultPanel, panelParams);
            this.resultViews.add(resultPanel);
            TextView songNameView = new TextView(this);
            songNameView.setGravity(17);
            songNameView.setTextColor(-1);
            songNameView.setBackgroundResource(R.drawable.congr_itembg);
            FrameLayout.LayoutParams nameParams = new FrameLayout.LayoutParams(this.screenWidth / 3, this.screenHeight / 10);
            nameParams.gravity = 51;
            if (!this.newRecord) {
                nameParams.leftMargin = (this.screenWidth / 2) - (this.screenWidth / 6);
            } else {
                nameParams.leftMargin = this.screenWidth / 4;
            }
            nameParams.topMargin = (this.screenHeight / 10) * 2;
            this.gameLayout.addView(songNameView, nameParams);
            this.resultViews.add(songNameView);
            songNameView.setText(this.songName);
            int digitCount = String.valueOf(this.score).length();
            for (int i = 0; i < digitCount; i++) {
                GameTile digitView = new GameTile(this);
                FrameLayout.LayoutParams digitParams = new FrameLayout.LayoutParams(this.screenWidth / 20, ((this.screenWidth / 20) * 3) / 2);
                digitParams.gravity = 51;
                if (!this.newRecord) {
                    digitParams.leftMargin = this.screenWidth / 2 - digitCount / 2 * (this.screenWidth / 15) - this.screenWidth / 30 + this.screenWidth / 15 * i;
                } else {
                    digitParams.leftMargin = this.screenWidth / 4 + (5 - digitCount) / 2 * (this.screenWidth / 15) + this.screenWidth / 30 + this.screenWidth / 15 * i;
                }
                digitParams.topMargin = ((this.screenHeight / 10) * 3) + ((this.screenHeight * 30) / 720);
                int currentNum = Integer.parseInt(String.valueOf(String.valueOf(this.score).charAt(i)));
                Bitmap digitBitmap = ((TileBitmap) GameConfig.tileBitmaps.get(currentNum)).bitmap;
                digitView.setImageBitmap(digitBitmap);
                this.gameLayout.addView(digitView, digitParams);
                this.resultViews.add(digitView);
                this.scoreDigits.add(digitView);
            }
            GameTile bestLabelView = new GameTile(this);
            bestLabelView.setBackgroundResource(R.drawable.hightest_score1);
            bestLabelView.setVisibility(8);
            FrameLayout.LayoutParams bestLabelParams = new FrameLayout.LayoutParams(this.screenWidth / 6, (this.screenHeight / 10) * 1);
            bestLabelParams.gravity = 51;
            if (!this.newRecord) {
                bestLabelParams.leftMargin = (this.screenWidth / 2) + ((this.screenWidth / 20) * 3);
            } else {
                bestLabelParams.leftMargin = (this.screenWidth / 4) + ((this.screenWidth / 15) * 3);
            }
            bestLabelParams.topMargin = (this.screenHeight / 10) * 3;
            this.gameLayout.addView(bestLabelView, bestLabelParams);
            this.resultViews.add(bestLabelView);
            RelativeLayout goldRow = new RelativeLayout(this);
            goldRow.setVisibility(8);
            FrameLayout.LayoutParams goldRowParams = new FrameLayout.LayoutParams(this.screenWidth / 3, this.screenHeight / 10);
            goldRowParams.gravity = 51;
            if (!this.newRecord) {
                goldRowParams.leftMargin = (this.screenWidth / 2) - (this.screenWidth / 15);
            } else {
                goldRowParams.leftMargin = this.screenWidth / 4;
            }
            goldRowParams.topMargin = (this.screenHeight / 10) * 5;
            GameTile goldIcon = new GameTile(this);
            goldIcon.setBackgroundResource(R.drawable.gold);
            RelativeLayout.LayoutParams goldIconParams = new RelativeLayout.LayoutParams(this.screenHeight / 15, this.screenHeight / 15);
            goldIconParams.addRule(9, -1);
            goldIconParams.addRule(15, -1);
            goldRow.addView(goldIcon, goldIconParams);
            TextView goldCountView = new TextView(this);
            goldCountView.setTextColor(-1);
            goldCountView.setGravity(16);
            goldCountView.setText(String.valueOf(goldCount));
            RelativeLayout.LayoutParams goldCountParams = new RelativeLayout.LayoutParams((this.screenWidth / 3) - (this.screenHeight / 10), this.screenHeight / 10);
            goldCountParams.setMargins((this.screenHeight / 15) << 1, 0, 0, 0);
            goldCountParams.addRule(1, goldIcon.getId());
            goldCountParams.addRule(15, -1);
            goldRow.addView(goldCountView, goldCountParams);
            this.gameLayout.addView(goldRow, goldRowParams);
            this.resultViews.add(goldRow);
            GameTile bestTitleView = null;
            if (this.newRecord) {
                bestTitleView = new GameTile(this);
                bestTitleView.setVisibility(8);
                bestTitleView.setImageResource(R.drawable.levelup_animation);
                FrameLayout.LayoutParams bestTitleParams = new FrameLayout.LayoutParams(this.screenWidth / 6, (this.screenHeight / 10) * 3);
                bestTitleParams.gravity = 51;
                bestTitleParams.leftMargin = (this.screenWidth / 4) + (this.screenWidth / 3);
                bestTitleParams.topMargin = (this.screenHeight / 10) * 2;
                this.gameLayout.addView(bestTitleView, bestTitleParams);
                this.resultViews.add(bestTitleView);
            }
            this.levelUpStars.clear();
            for (int i = 0; i < 5; i++) {
                GameTile star = new GameTile(this);
                setViewBackground(star, createHeartAnim(12));
                FrameLayout.LayoutParams starParams = new FrameLayout.LayoutParams(this.screenHeight / 10, this.screenHeight / 10);
                starParams.gravity = 51;
                starParams.leftMargin = this.screenWidth / 4 + this.screenWidth / 10 * i + this.screenHeight / 20;
                starParams.topMargin = (this.screenHeight / 10) * 6;
                this.gameLayout.addView(star, starParams);
                this.resultViews.add(star);
                this.levelUpStars.add(star);
            }
            GameTile selectSongBtn = new GameTile(this);
            selectSongBtn.setBackgroundResource(R.drawable.congr_selectsong);
            FrameLayout.LayoutParams selectSongParams = new FrameLayout.LayoutParams(this.screenWidth / 6, this.screenHeight / 10);
            selectSongParams.gravity = 51;
            selectSongParams.leftMargin = this.screenWidth / 4;
            selectSongParams.topMargin = (this.screenHeight / 10) * 7;
            this.gameLayout.addView(selectSongBtn, selectSongParams);
            this.resultViews.add(selectSongBtn);
            selectSongBtn.setOnClickListener(new ResultExitListener(this));
            GameTile tryAgainBtn = new GameTile(this);
            tryAgainBtn.setBackgroundResource(R.drawable.congr_tryagain);
            FrameLayout.LayoutParams tryAgainParams = new FrameLayout.LayoutParams(this.screenWidth / 6, this.screenHeight / 10);
            tryAgainParams.gravity = 51;
            tryAgainParams.leftMargin = ((this.screenWidth * 3) / 4) - (this.screenWidth / 6);
            tryAgainParams.topMargin = (this.screenHeight / 10) * 7;
            this.gameLayout.addView(tryAgainBtn, tryAgainParams);
            this.resultViews.add(tryAgainBtn);
            tryAgainBtn.setOnClickListener(new RestartClickListener4(this));
            MyiApplication.gameLifeIcons.clear();
            for (int i = 0; i < 5; i++) {
                ImageView life = new ImageView(this);
                if (MyiApplication.lives >= 5 || i < MyiApplication.lives) {
                    life.setBackgroundResource(R.drawable.life);
                } else {
                    life.setBackgroundResource(R.drawable.life_null);
                }
                MyiApplication.gameLifeIcons.add(life);
                FrameLayout.LayoutParams lifeParams = new FrameLayout.LayoutParams(this.lifeSize, this.lifeSize);
                lifeParams.gravity = 51;
                lifeParams.leftMargin = (int) (this.screenWidth / 2 - 2.5 * this.lifeSize + this.lifeSize * i);
                this.lifeStartX = (int) (this.screenWidth / 2 - 2.5 * this.lifeSize);
                lifeParams.topMargin = this.screenHeight / 10;
                this.lifeTopY = this.screenHeight / 10;
                this.gameLayout.addView(life, lifeParams);
                life.setVisibility(8);
            }
            if (this.starCount > 5) {
                this.starCount = 5;
            }
            boolean soundOn = MyiApplication.saveSongResults;
            for (int i = 0; i < this.starCount; i++) {
                Message starMsg = new Message();
                starMsg.what = 0;
                starMsg.obj = this.levelUpStars.get(i);
                // All earned stars go out at once, without the 450 ms steps.
                this.effectHandler.sendMessageDelayed(starMsg, 0L);
            }
            if (this.newRecord) {
                TextView levelView = new TextView(this);
                levelView.setVisibility(8);
                levelView.setGravity(17);
                levelView.setTextColor(-1);
                FrameLayout.LayoutParams levelParams = new FrameLayout.LayoutParams(this.screenWidth / 6, this.screenHeight / 10);
                levelParams.gravity = 51;
                levelParams.leftMargin = (this.screenWidth / 4) + (this.screenWidth / 3);
                levelParams.topMargin = ((this.screenHeight / 10) * 2) + ((this.screenHeight / 20) * 2);
                this.gameLayout.addView(levelView, levelParams);
                this.resultViews.add(levelView);
                levelView.setText(String.valueOf(ActivityListview.bpm));
                Message effectMsg = new Message();
                effectMsg.what = 1;
                effectMsg.obj = bestTitleView;
                this.effectHandler.sendMessageDelayed(effectMsg, 0L);
                Message effectMsg2 = new Message();
                effectMsg2.what = 4;
                effectMsg2.obj = levelView;
                this.effectHandler.sendMessageDelayed(effectMsg2, 0L);
                Message firstMessage = new Message();
                firstMessage.what = 2;
                this.effectHandler.sendMessageDelayed(firstMessage, 0L);
            }
            if (this.newBest) {
                Message bestMsg = new Message();
                bestMsg.obj = bestLabelView;
                bestMsg.what = 0;
                this.goldHandler.sendMessageDelayed(bestMsg, 0L);
            }
            // The earned-gold row is shown with the coin sound.
            Message goldMsg = new Message();
            goldMsg.obj = goldRow;
            goldMsg.what = 1;
            this.goldHandler.sendMessageDelayed(goldMsg, 0L);
            database.close();
        } else if (this.resultState == 0) {
            // resultState 0 redraws the game-over screen, including its best-score check.
            showGameOver();
        }
        // Only the first resume creates the threads; a resume after a pause leaves the existing
        // handler alone. LooperThread3 starts beside a HandlerThread named gameHandlerThread,
        // whose Handler runs gameTicker after 2000 ms, off the UI thread.
        if (this.gameLoopHandler == null) {
            new LooperThread3(this).start();
            HandlerThread thread = new HandlerThread("gameHandlerThread");
            thread.start();
            this.gameLoopHandler = new Handler(thread.getLooper());
            this.gameLoopHandler.postDelayed(this.gameTicker, 2000L);
        }
    }

    /**
     * The keys written here are the ones onCreate reads back from the restored Bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("is_congorover", this.resultState);
        outState.putInt("score", this.score);
        outState.putInt("upgold_num", this.upgradeGold);
        outState.putInt("gold_num", this.goldCount);
        outState.putInt("star_num", this.starCount);
    }

    /**
     * Going to the background runs the back-key path, so a running game is paused with its dialog
     * already shown on return.
     */
    @Override
    protected void onStop() {
        super.onStop();
        onKeyDown(4, null);
    }
}
