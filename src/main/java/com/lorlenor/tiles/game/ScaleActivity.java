/*
 * Runs one play session of a tile-tapping music game on a full-screen FrameLayout. onCreate
 * measures the screen, lays out two 3×3 grids of slot tiles, a header strip, labels, a progress
 * bar and reusable animation sets, and reads the song's melody maps and settings from the
 * launching Intent. onResume then starts a background HandlerThread and posts the GameLoop task to
 * it after two seconds. updateTiles advances every idle and falling tile one step per call, plays
 * queued notes and posts slide-out work to the UI thread; it and slideTile hold a tile list's lock
 * while walking or removing from it. When six rows are cleared, or all notes are consumed with an
 * empty board in end mode 1 or 2, endHandler is messaged; showGameOver and showCongratulation then
 * write the result to the SQLite song database and build the result screen, staging its reveal
 * through scoreHandler and effectHandler messages, while Back and onStop pause a running game
 * behind a dialog.
 */
package com.lorlenor.tiles.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Most fields are package-private, and the static helpers below take the activity as an explicit
 * first parameter and read or write its fields directly, so game state can change from outside the
 * instance methods.
 */
public class ScaleActivity extends Activity {

    // 帧计时（由 GameLoop 递增）
    public static int frameIndex = 0;
    /**
     * Static, so its value is shared across instances and survives between sessions; onCreate sets
     * it to minus leadTime, and updateTiles treats the song as used up once it reaches
     * GameConfig.totalNotes.
     */
    public static int noteIndex = 0;
    /**
     * Holds System.nanoTime() captured in onCreate when both melody extras are present; it stays 0
     * when they are not.
     */
    public long startNanos;

    // 游戏状态

    int comboCount;
    int lastIndex;
    int streak;
    int laneIndex;
    /**
     * Set by both result screens before their views are built; once true, onKeyDown ignores Back,
     * so no pause dialog can open over a result screen.
     */
    boolean gameOver;

    // Handler 引用
    Handler gameHandler;
    Handler pauseHandler;
    /**
     * Messaged by updateTiles 1.5 s after the end is detected: what 0 when six rows are cleared,
     * what 1 when the song has run out and the board is empty.
     */
    Handler endHandler;
    /**
     * Receives the result-screen messages: what 3 from showGameOver, and what 0 for each star, 1
     * and 4 for the level-up views and 2 afterwards from showCongratulation.
     */
    Handler scoreHandler;
    /**
     * Receives what 0 with the best-score mark and what 1 with the gold and bonus panels from
     * showCongratulation.
     */
    Handler effectHandler;
    Handler removeTileHandler;
    Handler tileMoveHandler;

    // 音乐数据

    HashMap melodyMap;
    /**
     * This map and melodyMap come from the serial_back_melody and serial_melody extras; if either
     * is absent onCreate finishes the activity and no game loop is built.
     */
    HashMap backMelodyMap;

    String songName;            // 歌曲名称
    /**
     * The constructor's 300 is replaced in onCreate by the extra or its default 500; slideTile
     * animates for twice this value, e.g. 1000 ms for 500.
     */
    int noteSpace;              // 音符间隔时间（毫秒，从 Intent 获取）
    /**
     * A GameLoop built in onCreate only when both melody maps load; onResume posts it to
     * gameHandler after 2000 ms on the first resume.
     */
    Runnable timerTask;

    /**
     * Divisor for both the coin count and the star count, each guarded by Math.max(totalNotes, 1),
     * so a value of 0 gives 0 coins and 0 stars instead of a division error.
     */
    int totalNotes;             // 总音符数

    /**
     * Copied from ShowTimeActivity.tileSize in onCreate.
     */
    int mode;                   // 游玩模式（来自 ShowTimeActivity）
    int screenHeight;
    int screenWidth;
    /**
     * For a 1080 px tall screen this is just over 72 px.
     */
    double tileHeight;          // 砖块高度（屏幕高度 / 15）
    private int halfWidth;      // 屏幕宽度 / 2
    /**
     * Both result screens overwrite this pair with the left edge and top of their row of five life
     * icons, e.g. width 1920 and icon size 48 give containerX 960 − 120 = 840.
     */
    int containerX;             // 生命图标起始 X
    int containerY;             // 生命图标起始 Y
    /**
     * Compared with bestScore on both result screens; only a strictly larger score is written to
     * the database.
     */
    int score;                  // 本局分数
    /**
     * Comes from the score extra; a value of 0 also selects the larger gold multiplier in
     * onCreate.
     */
    int bestScore;              // 历史最高分
    /**
     * Only the values 1 and 2 let updateTiles end the song once all notes are consumed and the
     * board is empty.
     */
    int endMode;                // 结束模式（switch_last）
    int bpm;
    /**
     * The _id of the row updated in tableName; it defaults to 0 when the extra is absent.
     */
    int songId;
    MyiApplication app;        // 自定义 Application，持有所有资源
    int missStreak;             // 连续漏点计数
    int retryCount;             // right-swipe tiles spawned (SpawnHandler)
    /**
     * Top of the strip of six half-size tiles, scaleTileSize / 2, e.g. 135 px on a 1080 px tall
     * screen.
     */
    int rowY;
    /**
     * Side of each life icon, computed as screenHeight × 240 / 5400, so 48 px at a height of 1080.
     */
    int pauseLeftMargin;        // 生命图标尺寸

    //布局常量

    private int trackWidth;         // 轨道宽度（screenWidth / 7）
    /**
     * trackWidth (one seventh of the width, 274 px at 1920) sets the score and time label widths
     * and the hit width in findFallingTileAt.
     */
    private int heightRatio;        // 半屏高度（screenHeight / 2）
    /**
     * With a 1080 px height: topLineY 612, bottomLineY 684, and bottomY 1007, since the fractional
     * tileHeight is subtracted before truncation.
     */
    private int topLineY;           // 上方分隔线 Y 坐标
    private int bottomLineY;        // 下方分隔线 Y 坐标
    int bottomY;                 // 判定线 Y 坐标
    /**
     * Computed as screenHeight × 300 / 1080 in int arithmetic before widening, so 1080 gives
     * exactly 300 and 720 gives 200.
     */
    private float slideDistance;    // 左右滑出动画的位移距离

    // 触摸点管理

    // 最多 10 个触摸点
    private int[] pointerIds;           // -1 表示空

    private int sdkInt;// Build.VERSION.SDK_INT，用于版本兼容

    // UI 资源

    private int[] lineDrawables;    // 分隔线背景资源
    private int[] startDrawables;   // start3 / start4（起始动画帧）
    /**
     * onCreate decodes only the first four of these six resources into blockDrawables.
     */
    private int[] blockResIds;      // block_1_1~block_1_6
    /**
     * Each entry is a BitmapDrawable already sized to one track cell, trackWidth × tileHeight.
     */
    private List blockDrawables;    // 缩放后的砖块背景

    // 布局容器

    FrameLayout rootLayout;     // 根布局
    private TextView titleView;         // 歌曲名称显示
    TextView scoreLabel;
    TextView timeLabel;
    ProgressBar progressBar;

    /**
     * startView, highlightView and pulseView occupy the same centred square of side circleSize;
     * dropView begins 500 px above the top edge.
     */
    GameTile startView;
    private GameTile highlightView;
    private GameTile pulseView;
    private GameTile dropView;

    /**
     * Each set is built once in onCreate with fill-after enabled, so a view that plays it keeps
     * the final, transparent state.
     */
    private AnimationSet fadeInAnim;
    private AnimationSet leftSlideAnim;
    private AnimationSet rightSlideAnim;
    AnimationSet downFadeAnim;
    private AnimationSet flashAnim;

    // 在屏幕上运行的砖块列表
    List idleTiles = Collections.synchronizedList(new ArrayList());
    /**
     * The four tile lists are synchronized lists. A synchronized list guards single calls but not
     * iteration, so updateTiles holds a list's lock while walking it, and slideTile holds
     * fallingTiles' lock while removing. idleTiles is hit-tested with a square of side
     * scaleTileSize; fallingTiles with width trackWidth.
     */
    List fallingTiles;
    /**
     * Its size counts toward the empty-board check in updateTiles; its entries are not read in
     * this class.
     */
    List pendingTiles;
    /**
     * Holds NoteItem entries whose notes updateTiles plays and removes at the start of each call.
     */
    List doneTiles;

    ArrayList overlayViews;
    ArrayList slots;

    /**
     * Cleared when updateTiles detects the end and when Back pauses the game; onKeyDown shows the
     * pause dialog only while it is true, so a second Back does nothing.
     */
    boolean running;

    boolean waitingFirst;   // 是否等待第一个音符

    /**
     * onCreate replaces this with a 21-entry array set to false.
     */
    private boolean[] laneFlags;

    long tileDuration = 800;
    /**
     * Starts at 4 and is capped at 5 before the score-driven database update; showCongratulation
     * then also stores its star count as gread.
     */
    int grade;

    /**
     * getRowIndex maps note numbers 24 to 107 onto rows 0 to 6 through these seven arrays; each
     * run of twelve numbers from 24 splits 2, 2, 1, 2, 2, 2, 1 across the rows, e.g. 24–25, 26–27,
     * 28, 29–30, 31–32, 33–34, 35.
     */
    private int row1Notes[];
    private int row2Notes[];
    private int row3Notes[];
    private int row4Notes[];
    private int row5Notes[];
    private int row6Notes[];
    private int row7Notes[];

    long lastHitTime;
    long lastTapTime;
    long lastMissTime;
    public long pauseStart;
    HashMap pressedKeys;
    Vibrator vibrator;
    Random random;

    /**
     * Table read from the table extra; when it equals favoritesongs, the result screens mirror
     * scores to the song's source table instead of to favoritesongs.
     */
    String tableName;

    int beatWindow;     // 节拍判定窗口（BPM / 20）

    // 结果记录

    List hitLog;
    List missedNotes;
    /**
     * Length in ms of both parts of flashAnim.
     */
    private int blinkDuration;
    /**
     * Collects every view the result screens add to rootLayout, except the hidden life icons.
     */
    ArrayList resultViews;

    /**
     * Holds one image view per decimal digit of the score, filled by showCongratulation.
     */
    List scoreDigitViews;
    /**
     * showCongratulation clears and refills this with five star views; its size, not the earned
     * star count, sets the level-up and gold reveal delays.
     */
    List starViews;

    /**
     * Set when ActivityListview.bpm exceeds the stored level; it moves several result panels left
     * and enables the level-up bonus and views.
     */
    boolean isHighestScore;
    /**
     * Set when the score beats bestScore while saving is on; it makes the best-score mark appear.
     */
    boolean isNewBest;

    private int songLengthSec = 1800;           // 歌曲时长（秒）
    /**
     * 1800 × 1,000,000 = 1,800,000,000 still fits in an int before widening to long, i.e. 1.8 s in
     * nanoseconds; onCreate divides it by GameConfig.noteTickNanos to get leadTime.
     */
    private long songLengthNanos = songLengthSec * 1000000;

    HashMap lanePositions;  // 槽位数字 -> int[]{leftMargin, topMargin}
    private HashMap laneNeighbors;   // 槽位数字 -> 相邻槽位
    /**
     * updateTiles ends the game as soon as this holds six or more entries.
     */
    List rowsCleared;

    // 构造函数

    public ScaleActivity() {
        // Sets field defaults; onCreate later replaces noteSpace, beatWindow and laneFlags with
        // values taken from the Intent and the screen size.
        Collections.synchronizedList(new ArrayList());
        fallingTiles = Collections.synchronizedList(new ArrayList());
        pendingTiles = Collections.synchronizedList(new ArrayList());
        doneTiles = Collections.synchronizedList(new ArrayList());
        overlayViews = new ArrayList<GameTile>();
        slots = new ArrayList();
        new ArrayList();
        new ArrayList();
        laneFlags = new boolean[22];
        running = true;
        waitingFirst = true;
        missStreak = 0;
        noteSpace = 300;
        tileDuration = 800L;
        lineDrawables = new int[]{
                R.drawable.verticalline,
                R.drawable.verticalline1,
                R.drawable.verticalline};
        startDrawables = new int[]{R.drawable.start3, R.drawable.start4};
        blockResIds = new int[]{
                R.drawable.block_1_1,
                R.drawable.block_1_2,
                R.drawable.block_1_3,
                R.drawable.block_1_4,
                R.drawable.block_1_5,
                R.drawable.block_1_6};
        int[] blockResIds2 = {
                R.drawable.block_2_1,
                R.drawable.block_2_2,
                R.drawable.block_2_3,
                R.drawable.block_2_4};
        int[] starResIds = {
                R.drawable.falling_star1,
                R.drawable.falling_star2,
                R.drawable.falling_star3,
                R.drawable.falling_star4,
                R.drawable.falling_star5};
        grade = 4;
        row1Notes = new int[]{24, 25, 36, 37, 48, 49, 60, 61, 72, 73, 84, 85, 96, 97};
        row2Notes = new int[]{26, 27, 38, 39, 50, 51, 62, 63, 74, 75, 86, 87, 98, 99};
        row3Notes = new int[]{28, 40, 52, 64, 76, 88, 100};
        row4Notes = new int[]{29, 30, 41, 42, 53, 54, 65, 66, 77, 78, 89, 90, 101, 102};
        row5Notes = new int[]{31, 32, 43, 44, 55, 56, 67, 68, 79, 80, 91, 92, 103, 104};
        row6Notes = new int[]{33, 34, 45, 46, 57, 58, 69, 70, 81, 82, 93, 94, 105, 106};
        row7Notes = new int[]{35, 47, 59, 64, 71, 83, 95, 107};
        lastHitTime = 0;
        lastTapTime = 0;
        lastMissTime = 0;
        pauseStart = 0L;
        pressedKeys = new HashMap();
        sdkInt = Build.VERSION.SDK_INT;
        beatWindow = 10;  // 默认节拍窗口
        hitLog = new ArrayList();
        long[] vibPattern = new long[]{10, 200};
        missedNotes = new ArrayList();
        //闪烁动画
        blinkDuration = 300;
        resultViews = new ArrayList();
        gameOver = false;
        scoreDigitViews = new ArrayList();
        starViews = new ArrayList();
        isHighestScore = false;
        isNewBest = false;
        totalNotes = 0;
        // 歌曲时长：默认 1800 秒
        songLengthSec = 1800;
        songLengthNanos = songLengthSec * 1000000;
        lanePositions = new HashMap();
        laneNeighbors = new HashMap();
        rowsCleared = new ArrayList();
    }

    /**
     * Sets missStreak to 0 and returns 0 whatever value is passed, so a caller can use the result
     * as the new count.
     */
    static int resetMissStreak(ScaleActivity activity, int value) {
        activity.missStreak = 0;
        return 0;
    }

    /**
     * Looks up the FloatMapper at index in MyiApplication.activeSession and returns its findIndex
     * result for volume.
     */
    static int beginHold(ScaleActivity activity, int index, Integer note, float volume) {
        FloatMapper player = (FloatMapper) MyiApplication.activeSession.get(index);
        note.intValue();
        return player.findIndex(volume);
    }

    // 工具方法

    private static Bitmap scaleBitmap(Bitmap src, double targetW, double targetH, float angle) {
        // Scales src to targetW × targetH with one matrix: a zero-degree rotation about the centre
        // followed by per-axis scale factors, with filtering on. For example, a 200 × 100 source
        // scaled to 300 × 6 uses factors 1.5 and 0.06 and yields a 300 × 6 bitmap. The source is
        // not recycled here; callers do that themselves.
        float srcW = src.getWidth();
        float srcH = src.getHeight();
        Matrix m = new Matrix();
        m.setRotate(0, src.getWidth() / 2.0f, src.getHeight() / 2.0f);
        float scaleX = (float) targetW / srcW;
        float scaleY = (float) targetH / srcH;
        m.postScale(scaleX, scaleY);
        return Bitmap.createBitmap(src, 0, 0, (int) srcW, (int) srcH, m, true);
    }

    /**
     * Applies volume to the FloatMapper at index in the active session. Any exception, such as an
     * index outside the list or a null session, is printed and swallowed, so one bad note does not
     * stop updateTiles from playing the rest of its queue.
     */
    static void playNote(ScaleActivity activity, int index, float volume) {
        try {
            ((FloatMapper) MyiApplication.activeSession.get(index)).applyScale(volume);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 将砖块向右（0）或向左（1）滑出并移除
    static void slideTile(ScaleActivity activity, GameTile tile, int direction) {
        // Direction 0 moves the tile 2500 px right and direction 1 moves it 2500 px left, each
        // over noteSpace × 2 ms, e.g. 1000 ms when noteSpace is 500.
        switch (direction) {
            case 0: {
                Animation slide = new TranslateAnimation(0f, 2500f, 0f, 0f);
                slide.setDuration(activity.noteSpace << 1);
                AnimationSet set = new AnimationSet(true);
                set.addAnimation(slide);
                tile.startAnimation(set);
                // The view is removed right after the animation starts, then taken out of
                // fallingTiles under that list's lock so the removal cannot overlap updateTiles'
                // iteration.
                activity.rootLayout.removeView(tile);
                synchronized (activity.fallingTiles) {
                    activity.fallingTiles.remove(tile);
                }
                tile.destroyDrawingCache();
                break;
            }
            case 1: {
                Animation slide = new TranslateAnimation(0f, -2500f, 0f, 0f);
                slide.setDuration(activity.noteSpace << 1);
                AnimationSet set = new AnimationSet(true);
                set.addAnimation(slide);
                tile.startAnimation(set);
                activity.rootLayout.removeView(tile);
                synchronized (activity.fallingTiles) {
                    activity.fallingTiles.remove(tile);
                }
                tile.destroyDrawingCache();
                break;
            }
            // Any direction other than 0 or 1 leaves the tile on screen and in the list.
            default:
                break;
        }
    }

    /**
     * Builds a looping animation from the first four drawables of
     * MyiApplication.noteQueueC.get(noteIndex), 100 ms each, so one cycle lasts 400 ms; that entry
     * must hold at least four drawables or get throws.
     */
    public static AnimationDrawable createTileAnimation(int noteIndex) {
        AnimationDrawable anim = new AnimationDrawable();
        anim.setOneShot(false);
        for (int c = 0; c < 4; c++) {
            anim.addFrame((Drawable) ((ArrayList) MyiApplication.noteQueueC.get(noteIndex)).get(c), 100);
        }
        return anim;
    }

    /**
     * Clears waitingFirst and returns false whatever value is passed.
     */
    static boolean clearWaitingFirst(ScaleActivity activity, boolean value) {
        activity.waitingFirst = false;
        return false;
    }

    /**
     * Builds a looping three-frame animation at 100 ms per frame, a 300 ms cycle;
     * showCongratulation gives each of its five stars its own instance.
     */
    static AnimationDrawable createSparkAnimation(int noteIndex) {
        AnimationDrawable anim = new AnimationDrawable();
        anim.setOneShot(false);
        // 3 帧，固定取 noteQueueA[12]
        for (int c = 0; c < 3; c++) {
            anim.addFrame((Drawable) ((ArrayList) MyiApplication.noteQueueA.get(12)).get(c), 100);
        }
        return anim;
    }

    // 失败结算：保存最高分并显示游戏结束界面
    static void showGameOver(ScaleActivity activity) {
        // Opens, or creates, the song database file in the app's files directory; it is closed
        // before any result view is built.
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(activity.getApplicationContext().getFilesDir()
                .getAbsolutePath() + "/" + MyiApplication.songDatabaseName, null);
        // Only a strictly higher score is saved, and only while saveSongResults is on; an equal or
        // lower score leaves every stored row untouched.
        if (activity.score > activity.bestScore && MyiApplication.saveSongResults) {
            activity.isNewBest = true;
            activity.bestScore = activity.score;
            // The grade is capped at 5 before writing, so a grade of 7 is stored as 5.
            if (activity.grade > 5) {
                activity.grade = 5;
            }
            database.execSQL("update " + activity.tableName + " set gread='" + activity.grade + "' where _id="
                    + activity.songId);
            database.execSQL("update " + activity.tableName + " set score=" + activity.score + " where _id="
                    + activity.songId);
            // After updating the played row, it is read back for its egname and favorite flag,
            // which decide whether a second table must be kept in step.
            String[] args = {String.valueOf(activity.songId)};
            Cursor cursor = database.rawQuery("select * from '" + activity.tableName + "' where _id=?", args);
            cursor.moveToFirst();
            String egName = cursor.getString(cursor.getColumnIndex("egname"));
            int favorite = cursor.getInt(cursor.getColumnIndex("favorite"));
            // Playing from a regular table with the favorite flag 1 copies score and grade to the
            // favoritesongs row with the same egname; playing from favoritesongs copies them to
            // the table named in that row's tablename column. A favorite flag other than 1 updates
            // only the played table.
            if (!activity.tableName.equals("favoritesongs") && favorite == 1) {
                database.execSQL("update favoritesongs set score=? where egname=?",
                        new Object[]{String.valueOf(activity.score), egName});
                database.execSQL("update favoritesongs set gread=? where egname=?",
                        new Object[]{String.valueOf(activity.grade), egName});
            } else if (activity.tableName.equals("favoritesongs") && favorite == 1) {
                String sourceTable = cursor.getString(cursor.getColumnIndex("tablename"));
                database.execSQL("update '" + sourceTable + "' set score=? where egname=?",
                        new Object[]{String.valueOf(activity.score), egName});
                database.execSQL("update '" + sourceTable + "' set gread=? where egname=?",
                        new Object[]{String.valueOf(activity.grade), egName});
            }
            cursor.close();
        }
        database.close();
        // Message what 3 goes to scoreHandler with no delay.
        Message message = new Message();
        message.what = 3;
        activity.scoreHandler.sendMessageDelayed(message, 0L);
        // gameOver is set before the overlay is built, so every Back press from now on skips the
        // pause dialog.
        activity.gameOver = true;
        GameTile background = new GameTile(activity);
        background.setBackgroundResource(R.drawable.gameoverbg);
        FrameLayout.LayoutParams backgroundParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        backgroundParams.gravity = (Gravity.TOP | Gravity.LEFT);
        backgroundParams.leftMargin = 0;
        backgroundParams.topMargin = 0;
        activity.rootLayout.addView(background, backgroundParams);
        activity.resultViews.add(background);
        GameTile overText = new GameTile(activity);
        overText.setBackgroundResource(R.drawable.gameover_text);
        FrameLayout.LayoutParams overTextParams = new FrameLayout.LayoutParams(activity.screenWidth / 2,
                activity.screenHeight / 10);
        overTextParams.gravity = (Gravity.TOP | Gravity.LEFT);
        overTextParams.leftMargin = activity.screenWidth / 4;
        // The title sits at two tenths of the height, h/10 + h/10, e.g. 216 px at 1080, and is
        // half the width wide.
        overTextParams.topMargin = activity.screenHeight / 10 + activity.screenHeight / 10;
        activity.rootLayout.addView(overText, overTextParams);
        activity.resultViews.add(overText);
        // The shared icon list is cleared and refilled with five new icons. With lives 3, icons
        // 0–2 show life and 3–4 life_null; with 5 or more lives every icon shows life.
        MyiApplication.gameLifeIcons.clear();
        for (int i = 0; i < 5; i++) {
            ImageView lifeView = new ImageView(activity);
            if (MyiApplication.lives < 5 && i >= MyiApplication.lives) {
                lifeView.setBackgroundResource(R.drawable.life_null);
            } else {
                lifeView.setBackgroundResource(R.drawable.life);
            }
            MyiApplication.gameLifeIcons.add(lifeView);
            FrameLayout.LayoutParams lifeParams = new FrameLayout.LayoutParams(activity.pauseLeftMargin,
                    activity.pauseLeftMargin);
            lifeParams.gravity = (Gravity.TOP | Gravity.LEFT);
            // The row is centred: it starts 2.5 icon widths left of the middle and steps one width
            // per icon, e.g. width 1920 and icon 48 give 840, 888, 936, 984 and 1032, with the top
            // at 108 + 216 = 324 for a 1080 px height.
            lifeParams.leftMargin = (int) (activity.screenWidth / 2 - activity.pauseLeftMargin * 2.5
                    + activity.pauseLeftMargin * i);
            activity.containerX = (int) (activity.screenWidth / 2 - activity.pauseLeftMargin * 2.5);
            lifeParams.topMargin = overTextParams.height + overTextParams.topMargin;
            activity.containerY = overTextParams.height + overTextParams.topMargin;
            activity.rootLayout.addView(lifeView, lifeParams);
            // The icons are added hidden and are not put in resultViews.
            lifeView.setVisibility(View.GONE);
        }
        GameTile tryAgain = new GameTile(activity);
        tryAgain.setBackgroundResource(R.drawable.gameover_tryagain);
        FrameLayout.LayoutParams tryAgainParams = new FrameLayout.LayoutParams(activity.screenWidth / 6,
                activity.screenHeight / 10);
        tryAgainParams.gravity = (Gravity.TOP | Gravity.LEFT);
        // Both buttons sit three tenths of the height above the bottom; with width 1920 the
        // select-song button is at x 480 and try-again at 480 + 640 = 1120, each 320 px wide.
        tryAgainParams.leftMargin = activity.screenWidth / 4 + activity.screenWidth / 3;
        tryAgainParams.topMargin = activity.screenHeight - activity.screenHeight / 10 * 3;
        tryAgain.setOnClickListener(new LifeClickListener(activity));
        activity.rootLayout.addView(tryAgain, tryAgainParams);
        activity.resultViews.add(tryAgain);
        GameTile selectSong = new GameTile(activity);
        selectSong.setBackgroundResource(R.drawable.gameover_selectsong);
        FrameLayout.LayoutParams selectSongParams = new FrameLayout.LayoutParams(activity.screenWidth / 6,
                activity.screenHeight / 10);
        selectSongParams.gravity = (Gravity.TOP | Gravity.LEFT);
        selectSongParams.leftMargin = activity.screenWidth / 4;
        selectSongParams.topMargin = activity.screenHeight - activity.screenHeight / 10 * 3;
        activity.rootLayout.addView(selectSong, selectSongParams);
        activity.resultViews.add(selectSong);
        selectSong.setOnClickListener(new ResetClickListener2(activity));
        ShowTimeActivity.exitChoice.equals("yes");
    }

    // 通关结算：保存分数、等级与金币，显示祝贺界面与星级动画
    static void showCongratulation(ScaleActivity activity) {
        // A GameConfig.speedTickNanos smaller than the stored best replaces it in memory and
        // through saveBestSpeedTickNanos; an equal or larger value is ignored.
        if (GameConfig.speedTickNanos < MyiApplication.bestSpeedTickNanos) {
            MyiApplication.saveBestSpeedTickNanos(MyiApplication.bestSpeedTickNanos = (int) GameConfig.speedTickNanos);
        }
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(activity.getApplicationContext().getFilesDir()
                .getAbsolutePath() + "/" + MyiApplication.songDatabaseName, null);
        // The score is saved under the same rules as in showGameOver: only a strictly higher score
        // with saving on, grade capped at 5, and the same favorite-table mirroring.
        if (activity.score > activity.bestScore && MyiApplication.saveSongResults) {
            activity.isNewBest = true;
            activity.bestScore = activity.score;
            if (activity.grade > 5) {
                activity.grade = 5;
            }
            database.execSQL("update " + activity.tableName + " set gread='" + activity.grade + "' where _id="
                    + activity.songId);
            database.execSQL("update " + activity.tableName + " set score=" + activity.score + " where _id="
                    + activity.songId);
            String[] args = {String.valueOf(activity.songId)};
            Cursor cursor = database.rawQuery("select * from '" + activity.tableName + "' where _id=?", args);
            cursor.moveToFirst();
            String egName = cursor.getString(cursor.getColumnIndex("egname"));
            int favorite = cursor.getInt(cursor.getColumnIndex("favorite"));
            if (!activity.tableName.equals("favoritesongs") && favorite == 1) {
                database.execSQL("update favoritesongs set score=? where egname=?",
                        new Object[]{String.valueOf(activity.score), egName});
                database.execSQL("update favoritesongs set gread=? where egname=?",
                        new Object[]{String.valueOf(activity.grade), egName});
            } else if (activity.tableName.equals("favoritesongs") && favorite == 1) {
                String sourceTable = cursor.getString(cursor.getColumnIndex("tablename"));
                database.execSQL("update '" + sourceTable + "' set score=? where egname=?",
                        new Object[]{String.valueOf(activity.score), egName});
                database.execSQL("update '" + sourceTable + "' set gread=? where egname=?",
                        new Object[]{String.valueOf(activity.grade), egName});
            }
            cursor.close();
        }
        // Row 0 of table hh holds the stored level gr and gold gg; each passes through
        // xorTransform, with second arguments 0 and 3, before parsing, and a value that does not
        // parse as an integer throws NumberFormatException.
        Cursor cursor = database.rawQuery("select * from hh where _id=?", new String[]{"0"});
        cursor.moveToFirst();
        String storedLevel = MyiApplication.xorTransform(cursor.getString(cursor.getColumnIndex("gr")), 0);
        String storedGold = MyiApplication.xorTransform(cursor.getString(cursor.getColumnIndex("gg")), 3);
        cursor.close();
        int level = Integer.valueOf(storedLevel);
        int gold = Integer.valueOf(storedGold);
        // A bpm above the stored level counts as a level-up: the new value is written back through
        // the same transform and ActivityListview.pendingLevelUp is raised.
        if (ActivityListview.bpm > level) {
            activity.isHighestScore = true;
            ActivityListview.pendingLevelUp = true;
            database.execSQL("update hh set gr=? where _id=0",
                    new Object[]{MyiApplication.xorTransform(String.valueOf(ActivityListview.bpm), 0)});
        }
        activity.gameOver = true;
        GameTile background = new GameTile(activity);
        background.setBackgroundResource(R.drawable.congratulation);
        FrameLayout.LayoutParams backgroundParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        backgroundParams.gravity = (Gravity.TOP | Gravity.LEFT);
        backgroundParams.leftMargin = 0;
        backgroundParams.topMargin = 0;
        activity.rootLayout.addView(background, backgroundParams);
        activity.resultViews.add(background);
        GameTile title = new GameTile(activity);
        title.setBackgroundResource(R.drawable.congratulation_title);
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(activity.screenWidth / 2,
                activity.screenHeight / 10);
        titleParams.gravity = (Gravity.TOP | Gravity.LEFT);
        titleParams.leftMargin = activity.screenWidth / 4;
        titleParams.topMargin = 0;
        activity.rootLayout.addView(title, titleParams);
        activity.resultViews.add(title);
        GameTile panel = new GameTile(activity);
        panel.setBackgroundResource(R.drawable.congr_bg);
        FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(activity.screenWidth * 3 / 4,
                activity.screenHeight / 10 * 8);
        panelParams.gravity = (Gravity.TOP | Gravity.LEFT);
        panelParams.leftMargin = activity.screenWidth / 8;
        panelParams.topMargin = activity.screenHeight / 10 * 1;
        activity.rootLayout.addView(panel, panelParams);
        activity.resultViews.add(panel);
        TextView nameView = new TextView(activity);
        nameView.setGravity(Gravity.CENTER);
        nameView.setTextColor(Color.WHITE);
        nameView.setBackgroundResource(R.drawable.congr_itembg);
        FrameLayout.LayoutParams nameParams = new FrameLayout.LayoutParams(activity.screenWidth / 3,
                activity.screenHeight / 10);
        nameParams.gravity = (Gravity.TOP | Gravity.LEFT);
        // On a level-up the name, digits, best mark and gold panel move to the quarter line,
        // leaving the right column for the level-up views.
        if (!activity.isHighestScore) {
            nameParams.leftMargin = activity.screenWidth / 2 - activity.screenWidth / 6;
        } else {
            nameParams.leftMargin = activity.screenWidth / 4;
        }
        nameParams.topMargin = activity.screenHeight / 10 * 2;
        activity.rootLayout.addView(nameView, nameParams);
        activity.resultViews.add(nameView);
        nameView.setText(activity.songName);
        // 分数逐位用数字图片显示
        int length = String.valueOf(activity.score).length();
        for (int i = 0; i < length; i++) {
            GameTile digitView = new GameTile(activity);
            FrameLayout.LayoutParams digitParams = new FrameLayout.LayoutParams(activity.screenWidth / 20,
                    activity.screenWidth / 20 * 3 / 2);
            digitParams.gravity = (Gravity.TOP | Gravity.LEFT);
            if (!activity.isHighestScore) {
                // In the centred layout, width 1920 and score 1234 (four digits) give 960 − 2×128
                // − 64 + 128i, i.e. 640, 768, 896 and 1024, each image 96 × 144. In the level-up
                // layout (5 − 4) / 2 is 0 in integer arithmetic, so the digits start at 480 + 64 =
                // 544.
                digitParams.leftMargin = activity.screenWidth / 2 - length / 2 * (activity.screenWidth / 15)
                        - activity.screenWidth / 30 + activity.screenWidth / 15 * i;
            } else {
                digitParams.leftMargin = activity.screenWidth / 4 + (5 - length) / 2 * (activity.screenWidth / 15)
                        + activity.screenWidth / 30 + activity.screenWidth / 15 * i;
            }
            digitParams.topMargin = activity.screenHeight / 10 * 3 + activity.screenHeight * 30 / 720;
            // Each character of the decimal score becomes its digit and indexes
            // GameConfig.tileBitmaps, so that list needs entries 0 to 9.
            int digit = Integer.parseInt(String.valueOf(String.valueOf(activity.score).charAt(i)));
            digitView.setImageBitmap(((TileBitmap) GameConfig.tileBitmaps.get(digit)).bitmap);
            activity.rootLayout.addView(digitView, digitParams);
            activity.resultViews.add(digitView);
            activity.scoreDigitViews.add(digitView);
        }
        // The best-score mark starts hidden and is handed to effectHandler only when isNewBest is
        // set.
        GameTile bestMark = new GameTile(activity);
        bestMark.setBackgroundResource(R.drawable.hightest_score1);
        bestMark.setVisibility(View.GONE);
        FrameLayout.LayoutParams bestMarkParams = new FrameLayout.LayoutParams(activity.screenWidth / 6,
                activity.screenHeight / 10 * 1);
        bestMarkParams.gravity = (Gravity.TOP | Gravity.LEFT);
        if (!activity.isHighestScore) {
            bestMarkParams.leftMargin = activity.screenWidth / 2 + activity.screenWidth / 20 * 3;
        } else {
            bestMarkParams.leftMargin = activity.screenWidth / 4 + activity.screenWidth / 15 * 3;
        }
        bestMarkParams.topMargin = activity.screenHeight / 10 * 3;
        activity.rootLayout.addView(bestMark, bestMarkParams);
        activity.resultViews.add(bestMark);
        // The gold panel starts hidden and is handed to effectHandler with what 1 after the star
        // sequence.
        RelativeLayout goldLayout = new RelativeLayout(activity);
        goldLayout.setVisibility(View.GONE);
        FrameLayout.LayoutParams goldLayoutParams = new FrameLayout.LayoutParams(activity.screenWidth / 3,
                activity.screenHeight / 10);
        goldLayoutParams.gravity = (Gravity.TOP | Gravity.LEFT);
        if (!activity.isHighestScore) {
            goldLayoutParams.leftMargin = activity.screenWidth / 2 - activity.screenWidth / 15;
        } else {
            goldLayoutParams.leftMargin = activity.screenWidth / 4;
        }
        goldLayoutParams.topMargin = activity.screenHeight / 10 * 5;
        GameTile goldIcon = new GameTile(activity);
        goldIcon.setBackgroundResource(R.drawable.gold);
        RelativeLayout.LayoutParams goldIconParams = new RelativeLayout.LayoutParams(activity.screenHeight / 15,
                activity.screenHeight / 15);
        goldIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        goldIconParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        goldLayout.addView(goldIcon, goldIconParams);
        TextView goldText = new TextView(activity);
        goldText.setTextColor(Color.WHITE);
        goldText.setGravity(Gravity.CENTER_VERTICAL);
        // score * goldMultiplier / totalNotes is integer arithmetic and is widened to float only
        // afterwards. For example, score 37, goldMultiplier 10 and totalNotes 50 give 370 / 50 = 7
        // coins, not 7.4. No tile at all gives 0 coins.
        float coins = activity.score * MyiApplication.goldMultiplier / Math.max(activity.totalNotes, 1);
        int bonus = 0;
        // Example: a bpm of 7 over a stored level of 4 gives round(3 / 2.0) = 2 times levelUpGold,
        // and a one-level rise gives round(0.5) = 1.
        if (activity.isHighestScore) {
            // 升级奖励：按提升的等级数发放金币
            bonus = Math.round((ActivityListview.bpm - level) / 2.0F) * MyiApplication.levelUpGold;
            // The stored gold becomes old gold + bonus + coins, truncated to int, and is written
            // both to hh.gg and through saveStoredValue with index 4.
            database.execSQL("update hh set gg=? where _id=0",
                    new Object[]{MyiApplication.xorTransform(String.valueOf((int) (bonus + gold + coins)), 3)});
            MyiApplication.saveStoredValue(String.valueOf((int) (gold + bonus + coins)), 4);
        } else {
            database.execSQL("update hh set gg=? where _id=0",
                    new Object[]{MyiApplication.xorTransform(String.valueOf((int) (gold + coins)), 3)});
            gold += 0;
            MyiApplication.saveStoredValue(String.valueOf((int) (gold + coins)), 4);
        }
        // coins already holds a whole number, so the rounding displays it unchanged.
        goldText.setText(String.valueOf(Math.round(coins)));
        RelativeLayout.LayoutParams goldTextParams = new RelativeLayout.LayoutParams(
                activity.screenWidth / 3 - activity.screenHeight / 10, activity.screenHeight / 10);
        goldTextParams.setMargins(activity.screenHeight / 15 << 1, 0, 0, 0);
        goldTextParams.addRule(RelativeLayout.RIGHT_OF, goldIcon.getId());
        goldTextParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        goldLayout.addView(goldText, goldTextParams);
        activity.rootLayout.addView(goldLayout, goldLayoutParams);
        activity.resultViews.add(goldLayout);
        RelativeLayout bonusLayout;
        GameTile levelUpView;
        // The level-up view, the bonus panel and the level text exist only when isHighestScore is
        // set; otherwise bonusLayout and levelUpView stay null and no message carries them.
        if (activity.isHighestScore) {
            levelUpView = new GameTile(activity);
            levelUpView.setVisibility(View.GONE);
            levelUpView.setImageResource(R.drawable.levelup_animation);
            FrameLayout.LayoutParams levelUpParams = new FrameLayout.LayoutParams(activity.screenWidth / 6,
                    activity.screenHeight / 10 * 3);
            levelUpParams.gravity = (Gravity.TOP | Gravity.LEFT);
            levelUpParams.leftMargin = activity.screenWidth / 4 + activity.screenWidth / 3;
            levelUpParams.topMargin = activity.screenHeight / 10 * 2;
            activity.rootLayout.addView(levelUpView, levelUpParams);
            activity.resultViews.add(levelUpView);
            bonusLayout = new RelativeLayout(activity);
            bonusLayout.setVisibility(View.GONE);
            FrameLayout.LayoutParams bonusLayoutParams = new FrameLayout.LayoutParams(activity.screenWidth / 3,
                    activity.screenHeight / 10);
            bonusLayoutParams.gravity = (Gravity.TOP | Gravity.LEFT);
            bonusLayoutParams.leftMargin = activity.screenWidth / 4 + activity.screenWidth / 3;
            bonusLayoutParams.topMargin = activity.screenHeight / 10 * 5;
            GameTile bonusIcon = new GameTile(activity);
            bonusIcon.setBackgroundResource(R.drawable.gold);
            RelativeLayout.LayoutParams bonusIconParams = new RelativeLayout.LayoutParams(
                    activity.screenHeight / 15, activity.screenHeight / 15);
            bonusIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            bonusIconParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            bonusLayout.addView(bonusIcon, bonusIconParams);
            TextView bonusText = new TextView(activity);
            bonusText.setText(String.valueOf(bonus));
            bonusText.setTextColor(Color.WHITE);
            bonusText.setGravity(Gravity.CENTER_VERTICAL);
            RelativeLayout.LayoutParams bonusTextParams = new RelativeLayout.LayoutParams(
                    activity.screenWidth / 3 - activity.screenHeight / 10, activity.screenHeight / 10);
            bonusTextParams.addRule(RelativeLayout.RIGHT_OF, bonusLayout.getId());
            bonusTextParams.setMargins(activity.screenHeight / 15 << 1, 0, 0, 0);
            bonusTextParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            bonusLayout.addView(bonusText, bonusTextParams);
            activity.rootLayout.addView(bonusLayout, bonusLayoutParams);
            activity.resultViews.add(bonusLayout);
        } else {
            bonusLayout = null;
            levelUpView = null;
        }
        // Exactly five star views are created, each with its own spark animation, spaced
        // screenWidth / 10 apart from the quarter line at six tenths of the height.
        activity.starViews.clear();
        for (int i = 0; i < 5; i++) {
            GameTile star = new GameTile(activity);
            activity.applyBackground(star, createSparkAnimation(12));
            FrameLayout.LayoutParams starParams = new FrameLayout.LayoutParams(activity.screenHeight / 10,
                    activity.screenHeight / 10);
            starParams.gravity = (Gravity.TOP | Gravity.LEFT);
            starParams.leftMargin = activity.screenWidth / 4 + activity.screenWidth / 10 * i
                    + activity.screenHeight / 20;
            starParams.topMargin = activity.screenHeight / 10 * 6;
            activity.rootLayout.addView(star, starParams);
            activity.resultViews.add(star);
            activity.starViews.add(star);
        }
        GameTile selectSong = new GameTile(activity);
        selectSong.setBackgroundResource(R.drawable.congr_selectsong);
        FrameLayout.LayoutParams selectSongParams = new FrameLayout.LayoutParams(activity.screenWidth / 6,
                activity.screenHeight / 10);
        selectSongParams.gravity = (Gravity.TOP | Gravity.LEFT);
        selectSongParams.leftMargin = activity.screenWidth / 4;
        selectSongParams.topMargin = activity.screenHeight / 10 * 7;
        activity.rootLayout.addView(selectSong, selectSongParams);
        activity.resultViews.add(selectSong);
        selectSong.setOnClickListener(new ResetClickListener2(activity));
        GameTile tryAgain = new GameTile(activity);
        tryAgain.setBackgroundResource(R.drawable.congr_tryagain);
        FrameLayout.LayoutParams tryAgainParams = new FrameLayout.LayoutParams(activity.screenWidth / 6,
                activity.screenHeight / 10);
        tryAgainParams.gravity = (Gravity.TOP | Gravity.LEFT);
        tryAgainParams.leftMargin = activity.screenWidth * 3 / 4 - activity.screenWidth / 6;
        tryAgainParams.topMargin = activity.screenHeight / 10 * 7;
        activity.rootLayout.addView(tryAgain, tryAgainParams);
        activity.resultViews.add(tryAgain);
        tryAgain.setOnClickListener(new LifeClickListener(activity));
        // These life icons sit at one tenth of the height, hidden, centred like those in
        // showGameOver.
        MyiApplication.gameLifeIcons.clear();
        for (int i = 0; i < 5; i++) {
            ImageView lifeView = new ImageView(activity);
            if (MyiApplication.lives < 5 && i >= MyiApplication.lives) {
                lifeView.setBackgroundResource(R.drawable.life_null);
            } else {
                lifeView.setBackgroundResource(R.drawable.life);
            }
            MyiApplication.gameLifeIcons.add(lifeView);
            FrameLayout.LayoutParams lifeParams = new FrameLayout.LayoutParams(activity.pauseLeftMargin,
                    activity.pauseLeftMargin);
            lifeParams.gravity = (Gravity.TOP | Gravity.LEFT);
            lifeParams.leftMargin = (int) (activity.screenWidth / 2 - 2.5 * activity.pauseLeftMargin
                    + activity.pauseLeftMargin * i);
            activity.containerX = (int) (activity.screenWidth / 2 - 2.5 * activity.pauseLeftMargin);
            lifeParams.topMargin = activity.screenHeight / 10;
            activity.containerY = activity.screenHeight / 10;
            activity.rootLayout.addView(lifeView, lifeParams);
            lifeView.setVisibility(View.GONE);
        }
        // 星级：按得分比例，最多 5 星
        int stars = Math.round(activity.score * 5 / Math.max(activity.totalNotes, 1));
        // The product is divided as integers before Math.round, so a score of 37 out of 50 gives
        // 185 / 50 = 3 stars; the cap matters only when the score exceeds totalNotes.
        if (stars > 5) {
            stars = 5;
        }
        // With saving on, the star count overwrites gread for the played row even when the score
        // was not a new best and no earlier update ran.
        if (MyiApplication.saveSongResults) {
            database.execSQL("update " + activity.tableName + " set gread=" + stars + " where _id="
                    + activity.songId);
        }
        // Star i is sent to scoreHandler after i × 450 ms, so three earned stars appear at 0, 450
        // and 900 ms.
        for (int i = 0; i < stars; i++) {
            Message message = new Message();
            message.what = 0;
            message.obj = activity.starViews.get(i);
            activity.scoreHandler.sendMessageDelayed(message, i * 450);
        }
        if (activity.isHighestScore) {
            TextView levelText = new TextView(activity);
            levelText.setVisibility(View.GONE);
            levelText.setGravity(Gravity.CENTER);
            levelText.setTextColor(Color.WHITE);
            FrameLayout.LayoutParams levelTextParams = new FrameLayout.LayoutParams(activity.screenWidth / 6,
                    activity.screenHeight / 10);
            levelTextParams.gravity = (Gravity.TOP | Gravity.LEFT);
            levelTextParams.leftMargin = activity.screenWidth / 4 + activity.screenWidth / 3;
            levelTextParams.topMargin = activity.screenHeight / 10 * 2 + activity.screenHeight / 20 * 2;
            activity.rootLayout.addView(levelText, levelTextParams);
            activity.resultViews.add(levelText);
            levelText.setText(String.valueOf(ActivityListview.bpm));
            Message message = new Message();
            message.what = 1;
            message.obj = levelUpView;
            // These delays use starViews.size(), always 5 here, so they fire at 2250 ms whatever
            // the star count; the what 2 message follows 1500 ms later, at 3750 ms.
            activity.scoreHandler.sendMessageDelayed(message, activity.starViews.size() * 450);
            Message message1 = new Message();
            message1.what = 4;
            message1.obj = levelText;
            activity.scoreHandler.sendMessageDelayed(message1, activity.starViews.size() * 450);
            Message message2 = new Message();
            message2.what = 2;
            activity.scoreHandler.sendMessageDelayed(message2, activity.starViews.size() * 450 + 1500);
        }
        // The best mark and the gold panel go out at 2250 ms; the bonus panel follows at 2700 ms.
        if (activity.isNewBest) {
            Message message = new Message();
            message.obj = bestMark;
            message.what = 0;
            activity.effectHandler.sendMessageDelayed(message, activity.starViews.size() * 450);
        }
        Message message = new Message();
        message.obj = goldLayout;
        message.what = 1;
        activity.effectHandler.sendMessageDelayed(message, activity.starViews.size() * 450);
        if (activity.isHighestScore) {
            Message message1 = new Message();
            message1.what = 1;
            message1.obj = bonusLayout;
            activity.effectHandler.sendMessageDelayed(message1, activity.starViews.size() * 450 + 450);
        }
        // The database stays open until here because the star grade write above still uses it.
        database.close();
    }

    /**
     * Decodes a raw resource into a bitmap and closes the stream in every case, even if decoding
     * throws; a failed close is printed, not rethrown.
     */
    private Bitmap decodeRawResource(int resId) {
        InputStream in = getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null for every activity.
     */
    static Bitmap getOverlayBitmap(ScaleActivity activity) {
        return null;
    }

    // 根据音符编号返回所在行（0~6），不在任何行时返回 -1
    public final int getRowIndex(int note) {
        // Rows are checked in order 1 to 7 and the first match wins, so 64, which is listed in
        // both row3Notes and row7Notes, yields 2; 29 yields 3, and 23 or 108 yield -1.
        for (int i = 0; i < row1Notes.length; i++) {
            if (row1Notes[i] == note) {
                return 0;
            }
        }

        for (int i = 0; i < row2Notes.length; i++) {
            if (row2Notes[i] == note) {
                return 1;
            }
        }
        for (int i = 0; i < row3Notes.length; i++) {
            if (row3Notes[i] == note) {
                return 2;
            }
        }
        for (int i = 0; i < row4Notes.length; i++) {
            if (row4Notes[i] == note) {
                return 3;
            }
        }
        for (int i = 0; i < row5Notes.length; i++) {
            if (row5Notes[i] == note) {
                return 4;
            }
        }
        for (int i = 0; i < row6Notes.length; i++) {
            if (row6Notes[i] == note) {
                return 5;
            }
        }
        for (int i = 0; i < row7Notes.length; i++) {
            if (row7Notes[i] == note) {
                return 6;
            }
        }
        return -1;
    }

    /**
     * Returns the first idle tile whose square of side scaleTileSize strictly contains (x, y), so
     * a point on an edge misses. The list is read by index without its lock; an exception from one
     * entry is printed and the scan moves on to the next index.
     */
    public final GameTile findTileAt(float x, float y) {
        for (int i = 0; i < idleTiles.size(); i++) {
            try {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ((GameTile) idleTiles.get(i)).getLayoutParams();
                if (lp.leftMargin < x && x < lp.leftMargin + MyiApplication.scaleTileSize &&
                        lp.topMargin < y && y < lp.topMargin + MyiApplication.scaleTileSize) {
                    return (GameTile) idleTiles.get(i);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Advances the board one step: plays and drains doneTiles, bumps rowIndex on every idle and
     * falling tile, retires tiles whose count reaches exactly 10, then checks the end conditions.
     * A tile that enters with rowIndex 0 is retired on the tenth call.
     */
    final void updateTiles() {
        // Notes queued while the board was full are played now and taken off the queue.
        synchronized (doneTiles) {
            Iterator queued = doneTiles.iterator();
            while (queued.hasNext()) {
                NoteItem item = (NoteItem) queued.next();
                queued.remove();
                for (int i = 0; i < item.items.size(); i++) {
                    playNote(this, ((int[]) item.items.get(i))[0], ((int[]) item.items.get(i))[1] / 100.0F);
                }
            }
        }
        synchronized (idleTiles) {
            for (int i = 0; i < idleTiles.size(); i++) {
                GameTile tile = (GameTile) idleTiles.get(i);
                tile.rowIndex++;
                // Removing by index shifts the later tiles down, so i is stepped back to avoid
                // skipping the next one; the view is moved away on the UI thread, because Android
                // views may only be changed there.
                if (tile.rowIndex == 10) {
                    idleTiles.remove(i);
                    i--;
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tile.getLayoutParams();
                    runOnUiThread(new SlideTileRunnable(this, tile, params));
                }
            }
        }
        synchronized (fallingTiles) {
            Iterator iter = fallingTiles.iterator();
            while (iter.hasNext()) {
                GameTile tile = (GameTile) iter.next();
                tile.rowIndex++;
                if (tile.rowIndex == 10) {
                    // iter.remove is used here because removing through the list itself while
                    // iterating would throw ConcurrentModificationException.
                    iter.remove();
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tile.getLayoutParams();
                    runOnUiThread(new SlideTileAltRunnable(this, tile, params));
                }
            }
        }
        // Six cleared rows are checked first and end the game with endHandler message 0 after 1.5
        // s, even if the song has also run out.
        if (rowsCleared.size() >= 6) {
            running = false;
            endHandler.sendEmptyMessageDelayed(0, 1500L);
        }

        // 所有音符已走完且屏幕上没有砖块时结束
        else if (noteIndex >= GameConfig.totalNotes && endMode == 1
                && idleTiles.size() + fallingTiles.size() + pendingTiles.size() + doneTiles.size() == 0) {
            running = false;
            endHandler.sendEmptyMessageDelayed(1, 1500L);
        } else if (noteIndex >= GameConfig.totalNotes && endMode == 2
                && idleTiles.size() + fallingTiles.size() + pendingTiles.size() + doneTiles.size() == 0) {
            // End mode 2 finishes exactly like mode 1; with any other endMode this method never
            // ends the game once the song runs out.
            running = false;
            endHandler.sendEmptyMessageDelayed(1, 1500L);
        }
    }

    /**
     * View.setBackground exists only from API 16, so older devices use the deprecated
     * setBackgroundDrawable instead.
     */
    public final void applyBackground(View v, Drawable d) {
        if (sdkInt < 16) {
            v.setBackgroundDrawable(d);
        } else {
            v.setBackground(d);
        }
    }

    /**
     * Works like findTileAt but over fallingTiles, with a hit box trackWidth wide and
     * scaleTileSize high.
     */
    public final GameTile findFallingTileAt(float tx, float ty) {
        for (int i = 0; i < fallingTiles.size(); i++) {
            try {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ((GameTile) fallingTiles.get(i)).getLayoutParams();
                if (lp.leftMargin < tx && tx < lp.leftMargin + trackWidth &&
                        lp.topMargin < ty && ty < lp.topMargin + MyiApplication.scaleTileSize) {
                    return (GameTile) fallingTiles.get(i);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Builds the whole board and reads the song from the Intent; the game loop itself is posted
     * only later, in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (MyiApplication) getApplication();
        if (!app.isRunning()) {
            // Application 被系统重建后，通过 LAUNCHER Intent 重启主界面
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            app = (MyiApplication) getApplication();
            app.resetActivityStack();
            app.getActivityStack().add(this);
        }

        // 设置 Activity 窗口属性
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // requestWindowFeature must run before setContentView, which is called further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);    // 无标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED); // 硬件加速

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        app = (MyiApplication) getApplication();
        app.getActivityStack().add(this);

        // ─── 读取屏幕尺寸，计算界面布局参数 ───
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Every size below scales with the screen; for 1920 × 1080 they are circleSize 270,
        // tileHeight about 72, slideDistance 300, starSize 52 and heightRatio 540.
        screenHeight = dm.heightPixels;
        int circleSize = (int) (0.25 * screenHeight);
        tileHeight = 0.06666667014360428 * screenHeight;
        slideDistance = screenHeight * 300 / 1080;
        int starSize = (int) (0.0486111119389534 * screenHeight);
        heightRatio = screenHeight / 2;

        screenWidth = dm.widthPixels;
        halfWidth = screenWidth / 2;
        trackWidth = screenWidth / 7;        // 轨道宽度：屏幕宽度 / 7 轨道

        topLineY = (int) (heightRatio + tileHeight);
        bottomLineY = (int) (topLineY + tileHeight);
        bottomY = (int) (screenHeight - tileHeight);
        laneFlags = new boolean[21];

        pauseLeftMargin = (screenHeight * 120 << 1) / 5400;
        int tileSize1 = MyiApplication.scaleTileSize;
        int tileSize2 = MyiApplication.scaleTileSize;
        for (int i = 0; i < laneFlags.length; i++) {
            laneFlags[i] = false;
        }
        // 初始化触摸点数组（-1 = 空）
        pointerIds = new int[10];
        for (int i = 0; i < pointerIds.length; i++) {
            pointerIds[i] = -1;
        }

        random = new Random();
        // The play mode is taken from ShowTimeActivity.tileSize.
        this.mode = ShowTimeActivity.tileSize;

        // ─── 初始化主布局容器 ───
        rootLayout = new FrameLayout(this);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(containerParams);
        rootLayout.setBackgroundColor(Color.BLACK);
        setContentView(rootLayout);
        rootLayout.setClickable(true);
        // All touches on the game area go through TileTouchListener2. The root is made clickable so
        // it receives them.
        rootLayout.setOnTouchListener(new TileTouchListener2(this));

        // ─── 歌曲名称显示（左上角） ───
        titleView = new TextView(this);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTypeface(MyiApplication.appTypeface);
        titleView.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.gravity = (Gravity.TOP | Gravity.LEFT);
        titleParams.leftMargin = 5;
        titleParams.topMargin = 5;
        rootLayout.addView(titleView, titleParams);

        // ─── 分数显示（右上角） ───
        scoreLabel = new TextView(this);
        scoreLabel.setGravity(Gravity.CENTER);
        scoreLabel.setTypeface(MyiApplication.appTypeface);
        scoreLabel.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams scoreParams = new FrameLayout.LayoutParams(
                trackWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        scoreParams.gravity = (Gravity.TOP | Gravity.LEFT);
        scoreParams.leftMargin = screenWidth - trackWidth;
        scoreParams.topMargin = 5;
        rootLayout.addView(scoreLabel, scoreParams);

        // ─── 计时显示（右上角第二行） ───
        timeLabel = new TextView(this);
        timeLabel.setGravity(Gravity.CENTER);
        timeLabel.setTypeface(MyiApplication.appTypeface);
        timeLabel.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams timeParams = new FrameLayout.LayoutParams(
                trackWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        timeParams.gravity = (Gravity.TOP | Gravity.LEFT);
        timeParams.leftMargin = screenWidth - trackWidth;
        // The time label sits 50/1080 of the height down, e.g. 50 px at 1080, just under the
        // score.
        timeParams.topMargin = screenHeight * 50 / 1080;
        rootLayout.addView(timeLabel, timeParams);

        // The slot side is a quarter of the height, e.g. 270 at 1080; it must be set before the
        // slot positions below, and findTileAt uses it as its hit size.
        MyiApplication.scaleTileSize = screenHeight / 4;
        // markerX centres six slot widths: with width 1920 it is 960 − 810 = 150, so the columns
        // start at 150, 420, 690, 960, 1230 and 1500 and the grids span 150 to 1770.
        int markerX = (screenWidth / 2 - MyiApplication.scaleTileSize * 3);
        rowY = (MyiApplication.scaleTileSize / 2);
        random.nextInt(17);
        int positionInfo4[] = {markerX, (screenHeight / 4)};
        // Left-grid slots 1–9 run left to right and top to bottom at y = 270, 540 and 810 for a
        // 1080 px height, so the lowest row ends exactly at the bottom edge.
        lanePositions.put(1, positionInfo4);
        int positionInfo5[] = {markerX, (screenHeight / 4) * 2};
        lanePositions.put(4, positionInfo5);
        int positionInfo6[] = {markerX, (screenHeight / 4) * 3};
        lanePositions.put(7, positionInfo6);
        int positionInfo3[] = {(markerX + MyiApplication.scaleTileSize), (screenHeight / 4)};
        lanePositions.put(2, positionInfo3);
        int positionInfo7[] = {(markerX + MyiApplication.scaleTileSize), (screenHeight / 4) * 2};
        lanePositions.put(5, positionInfo7);
        int positionInfo8[] = {(markerX + MyiApplication.scaleTileSize), (screenHeight / 4) * 3};
        lanePositions.put(8, positionInfo8);
        int positionInfo10[] = {markerX + MyiApplication.scaleTileSize * 2, (screenHeight / 4)};
        lanePositions.put(3, positionInfo10);
        int positionInfo11[] = {(markerX + MyiApplication.scaleTileSize * 2), (screenHeight / 4) * 2};
        lanePositions.put(6, positionInfo11);
        int positionInfo12[] = {(markerX + MyiApplication.scaleTileSize * 2), (screenHeight / 4) * 3};
        lanePositions.put(9, positionInfo12);

        // Right-grid numbers run from the outer edge inward: 10, 13 and 16 in the rightmost column
        // (markerX + 5 sides), 11, 14 and 17 next, and 12, 15 and 18 in the column that touches
        // the left grid.
        int positionInfo13[] = {(markerX + MyiApplication.scaleTileSize * 5), (screenHeight / 4)};
        lanePositions.put(10, positionInfo13);
        int positionInfo16[] = {(markerX + MyiApplication.scaleTileSize * 5), (screenHeight / 4) * 2};
        lanePositions.put(13, positionInfo16);
        int positionInfo19[] = {(markerX + MyiApplication.scaleTileSize * 5), (screenHeight / 4) * 3};
        lanePositions.put(16, positionInfo19);

        int positionInfo15[] = {(markerX + MyiApplication.scaleTileSize * 4), (screenHeight / 4)};
        lanePositions.put(11, positionInfo15);
        int positionInfo17[] = {(markerX + MyiApplication.scaleTileSize * 4), (screenHeight / 4) * 2};
        lanePositions.put(14, positionInfo17);
        int positionInfo20[] = {(markerX + MyiApplication.scaleTileSize * 4), (screenHeight / 4) * 3};
        lanePositions.put(17, positionInfo20);

        int positionInfo14[] = {(markerX + MyiApplication.scaleTileSize * 3), (screenHeight / 4)};
        lanePositions.put(12, positionInfo14);
        int positionInfo18[] = {(markerX + MyiApplication.scaleTileSize * 3), (screenHeight / 4) * 2};
        lanePositions.put(15, positionInfo18);
        int positionInfo21[] = {(markerX + MyiApplication.scaleTileSize * 3), (screenHeight / 4) * 3};
        lanePositions.put(18, positionInfo21);

        //相连

        int[] relatedLanes1 = {4, 2};
        laneNeighbors.put(1, relatedLanes1);

        int[] relatedLanes2 = {1, 3, 5};
        laneNeighbors.put(2, relatedLanes2);

        int[] relatedLanes3 = {2, 6, 12};
        laneNeighbors.put(3, relatedLanes3);

        int[] relatedLanes4 = {1, 5, 7};
        laneNeighbors.put(4, relatedLanes4);

        int[] relatedLanes5 = {2, 4, 6, 8};
        laneNeighbors.put(5, relatedLanes5);

        int[] relatedLanes6 = {3, 5, 9, 15};
        laneNeighbors.put(6, relatedLanes6);

        int[] relatedLanes7 = {4, 8};
        laneNeighbors.put(7, relatedLanes7);


        int[] relatedLanes8 = {7, 5, 9};
        laneNeighbors.put(8, relatedLanes8);

        int[] relatedLanes9 = {6, 8, 18};
        laneNeighbors.put(9, relatedLanes9);

        int[] relatedLanes10 = {11, 13};
        laneNeighbors.put(10, relatedLanes10);

        int[] relatedLanes11 = {10, 12, 14};
        laneNeighbors.put(11, relatedLanes11);


        int[] relatedLanes12 = {3, 15, 11};
        laneNeighbors.put(12, relatedLanes12);

        int[] relatedLanes13 = {10, 14, 16};
        laneNeighbors.put(13, relatedLanes13);

        int[] relatedLanes14 = {11, 13, 17, 15};
        laneNeighbors.put(14, relatedLanes14);

        int[] relatedLanes15 = {2, 6, 14, 18};
        laneNeighbors.put(15, relatedLanes15);
        int[] relatedLanes16 = {13, 14, 17};
        laneNeighbors.put(16, relatedLanes16);
        int[] relatedLanes17 = {13, 15, 16, 18};
        laneNeighbors.put(17, relatedLanes17);

        int[] relatedLanes18 = {6, 14, 17, 15};
        laneNeighbors.put(18, relatedLanes18);


        //初始化轨道
        for (int l = 1; l < 19; l++) {
            // Slots 1 to 18 each get a square view of side scaleTileSize at their lanePositions
            // entry, using MyiApplication.tileBackgroundAlt as background.
            GameTile chooseView = new GameTile(this);
            applyBackground(chooseView, MyiApplication.tileBackgroundAlt);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(MyiApplication.scaleTileSize, MyiApplication.scaleTileSize);
            lp.gravity = (Gravity.TOP | Gravity.LEFT);
            int ax = ((int[]) lanePositions.get(l))[0];
            int ay = ((int[]) lanePositions.get(l))[1];
            lp.leftMargin = ax;
            lp.topMargin = ay;
            rootLayout.addView(chooseView, lp);
        }


        // Six half-size squares form a strip from x 0 in steps of scaleTileSize / 2 at y rowY,
        // e.g. x 0 to 675 at y 135 for a 1080 px height.
        for (int j = 0; j < 6; j++) {
            GameTile chooseView2 = new GameTile(this);
            applyBackground(chooseView2, MyiApplication.tileBackground);
            FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(MyiApplication.scaleTileSize / 2, MyiApplication.scaleTileSize / 2);
            lp2.gravity = (Gravity.TOP | Gravity.LEFT);
            lp2.leftMargin = (MyiApplication.scaleTileSize / 2) * j;
            lp2.topMargin = rowY;
            rootLayout.addView(chooseView2, lp2);
        }

        // Progress runs from 0 to GameConfig.totalNotes in a 6 px strip along the top edge.
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(GameConfig.totalNotes);
        progressBar.setProgress(0);
        progressBar.setProgressDrawable(MyiApplication.progressBarRed);
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 6);
        progressParams.gravity = (Gravity.TOP | Gravity.LEFT);
        progressParams.leftMargin = 0;
        progressParams.topMargin = 0;
        rootLayout.addView(progressBar, progressParams);

        // 分隔线背景：缩放后未使用，随即回收原图
        Bitmap srcBmp = decodeRawResource(lineDrawables[0]);
        scaleBitmap(srcBmp, screenWidth, 6.0, 0f);
        srcBmp.recycle();
        srcBmp = decodeRawResource(lineDrawables[1]);
        scaleBitmap(srcBmp, screenWidth, 6.0, 0f);
        srcBmp.recycle();

        blockDrawables = new ArrayList();
        // Only the first four block images are scaled to one track cell, trackWidth × tileHeight
        // (about 274 × 72 at 1920 × 1080), and each original is recycled once its scaled copy
        // exists.
        for (int i = 0; i < 4; i++) {
            Bitmap rawBmp = decodeRawResource(blockResIds[i]);
            Bitmap scaledBmp = scaleBitmap(rawBmp, trackWidth, tileHeight, 0f);
            rawBmp.recycle();
            BitmapDrawable scaledDrawable = new BitmapDrawable(getResources(), scaledBmp);
            blockDrawables.add(scaledDrawable);
        }

        // 随机位置的闪烁星星
        for (int i = 0; i < 4; i++) {
            // Four decorative views, each looping the two start frames at 100 ms per frame.
            GameTile boxTile = new GameTile(this);
            AnimationDrawable animDrawable = new AnimationDrawable();
            for (int c = 0; c < startDrawables.length; c++) {
                Bitmap animBmp = decodeRawResource(startDrawables[c]);
                // Each frame copies the top-left starSize square of the source into a new
                // ARGB_4444 bitmap of that size without scaling, then recycles the source.
                Rect animRect = new Rect(0, 0, starSize, starSize);
                int outW = animRect.width();
                int outH = animRect.height();
                Bitmap resultBmp = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_4444);
                Canvas animCanvas = new Canvas(resultBmp);
                animCanvas.drawBitmap(animBmp, animRect, new Rect(0, 0, outW, outH), (android.graphics.Paint) null);
                animBmp.recycle();
                animDrawable.addFrame(new BitmapDrawable(getResources(), resultBmp), 100);
            }
            animDrawable.setOneShot(false);
            applyBackground(boxTile, animDrawable);
            FrameLayout.LayoutParams boxParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            boxParams.gravity = (Gravity.TOP | Gravity.LEFT);
            // Random position with x in [0, three quarters of the width) and y in [0, topLineY −
            // 50), e.g. below 1440 and 562 at 1920 × 1080.
            boxParams.leftMargin = random.nextInt(screenWidth / 4 * 3);
            boxParams.topMargin = random.nextInt(topLineY - 50);
            rootLayout.addView(boxTile, boxParams);
            animDrawable.start();
        }

        // ─── 起始视图（居中显示） ───
        startView = new GameTile(this);
        slots.add(null);
        FrameLayout.LayoutParams circleParams = new FrameLayout.LayoutParams(circleSize, circleSize);
        circleParams.gravity = (Gravity.TOP | Gravity.LEFT);
        circleParams.leftMargin = halfWidth - (circleSize / 2);
        // Centred horizontally with the top at a quarter of the height: with 1920 × 1080,
        // leftMargin 825 and topMargin 270.
        circleParams.topMargin = (heightRatio / 2);
        rootLayout.addView(startView, circleParams);

        highlightView = new GameTile(this);
        FrameLayout.LayoutParams highlightParams = new FrameLayout.LayoutParams(circleSize, circleSize);
        highlightParams.gravity = (Gravity.TOP | Gravity.LEFT);
        highlightParams.leftMargin = halfWidth - (circleSize / 2);
        highlightParams.topMargin = (heightRatio / 2);
        rootLayout.addView(highlightView, highlightParams);

        pulseView = new GameTile(this);
        FrameLayout.LayoutParams pulseParams = new FrameLayout.LayoutParams(circleSize, circleSize);
        pulseParams.gravity = (Gravity.TOP | Gravity.LEFT);
        pulseParams.leftMargin = halfWidth - (circleSize / 2);
        pulseParams.topMargin = (heightRatio / 2);
        rootLayout.addView(pulseView, highlightParams);

        dropView = new GameTile(this);
        FrameLayout.LayoutParams dropParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dropParams.gravity = (Gravity.TOP | Gravity.LEFT);
        dropParams.leftMargin = (screenWidth / 4) * 3;
        dropParams.topMargin = -500;  // 初始在屏幕上方
        rootLayout.addView(dropView, dropParams);

        // ─── 构建各种动画 ───
        // 放大 + 淡出
        Animation zoomIn = new ScaleAnimation(0f, 1f, 0f, 1f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        zoomIn.setDuration(200);
        Animation fadeOutPack = new AlphaAnimation(1.0f, 0f);
        fadeOutPack.setDuration(400);
        fadeInAnim = new AnimationSet(true);
        fadeInAnim.addAnimation(zoomIn);
        fadeInAnim.addAnimation(fadeOutPack);
        // The scale-in takes 200 ms while the fade takes 400 ms, both starting together, and
        // fill-after leaves the view fully transparent.
        fadeInAnim.setFillEnabled(true);
        fadeInAnim.setFillAfter(true);  // 动画结束后保持最终状态

        // 左上移动 + 缩放 + 旋转(-45°) + 淡出
        Animation slideLeft = new TranslateAnimation(0f, -slideDistance, 0f, -slideDistance);
        slideLeft.setDuration(200);
        Animation shrinkLeft = new ScaleAnimation(0.1f, 1f, 0.1f, 1f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        shrinkLeft.setDuration(200);
        Animation fadeLeft = new RotateAnimation(0f, -45f);
        fadeLeft.setDuration(200);
        Animation fadeOutLeft = new AlphaAnimation(1.0f, 0f);
        fadeOutLeft.setDuration(400);
        leftSlideAnim = new AnimationSet(true);
        leftSlideAnim.setInterpolator(new LinearInterpolator());
        leftSlideAnim.setFillEnabled(true);
        leftSlideAnim.setFillAfter(true);
        leftSlideAnim.addAnimation(slideLeft);
        leftSlideAnim.addAnimation(shrinkLeft);
        leftSlideAnim.addAnimation(fadeLeft);
        leftSlideAnim.addAnimation(fadeOutLeft);

        // 右上移动 + 缩放 + 旋转(45°) + 淡出
        Animation slideRight = new TranslateAnimation(0f, slideDistance, 0f, -slideDistance);
        slideRight.setDuration(200);
        Animation shrinkRight = new ScaleAnimation(0.1f, 1f, 0.1f, 1f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        shrinkRight.setDuration(200);
        Animation fadeRight = new RotateAnimation(0f, 45f);
        fadeRight.setDuration(200);
        Animation fadeOutRight = new AlphaAnimation(1.0f, 0f);
        fadeOutRight.setDuration(400);
        rightSlideAnim = new AnimationSet(true);
        rightSlideAnim.setInterpolator(new LinearInterpolator());
        rightSlideAnim.setFillEnabled(true);
        rightSlideAnim.setFillAfter(true);
        rightSlideAnim.addAnimation(slideRight);
        rightSlideAnim.addAnimation(shrinkRight);
        rightSlideAnim.addAnimation(fadeRight);
        rightSlideAnim.addAnimation(fadeOutRight);

        // 上移 50 像素 + 缩小 + 淡出
        Animation slideDown = new TranslateAnimation(0f, 0f, 0f, -50f);
        slideDown.setDuration(200);
        Animation shrinkDown = new ScaleAnimation(1f, 0.11f, 1f, 0.1f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        shrinkDown.setDuration(200);
        Animation fadeOutDown = new AlphaAnimation(1.0f, 0f);
        fadeOutDown.setDuration(400);
        downFadeAnim = new AnimationSet(true);
        downFadeAnim.setInterpolator(new LinearInterpolator());
        downFadeAnim.setFillEnabled(true);
        downFadeAnim.setFillAfter(true);
        downFadeAnim.addAnimation(slideDown);
        downFadeAnim.addAnimation(shrinkDown);
        downFadeAnim.addAnimation(fadeOutDown);

        Animation fadeFlash = new AlphaAnimation(1.0f, 0f);
        fadeFlash.setDuration(blinkDuration);
        // flashAnim stretches the view tenfold horizontally about its centre while fading it, both
        // over blinkDuration, 300 ms.
        Animation widenFlash = new ScaleAnimation(1.0f, 10.0f, 1.0f, 1.0f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        widenFlash.setDuration(blinkDuration);
        flashAnim = new AnimationSet(true);
        flashAnim.setInterpolator(new LinearInterpolator());
        flashAnim.setFillEnabled(true);
        flashAnim.setFillAfter(true);
        flashAnim.addAnimation(fadeFlash);
        flashAnim.addAnimation(widenFlash);

        // ── 游戏逻辑 Handler ────────────────────────────
        removeTileHandler = new RemoveTileHandler2(this);
        new FrameHandler(this);
        new PulseHandler(this);
        pauseHandler = new SpawnHandler(this);
        // scoreHandler, effectHandler and endHandler are the handlers the result screens and
        // updateTiles send messages to.
        scoreHandler = new TileAnimHandler(this);
        effectHandler = new ShowViewHandler(this);
        new MissHandler(this);
        new PendingAddHandler2(this);
        new RemoveTileHandler3(this);
        new TileCheckHandler2(this);
        new LayoutRefreshHandler3(this);
        endHandler = new DispatchHandler(this);

        // 解包 Intent，获取歌曲基本信息
        Intent intent = getIntent();
        intent.getStringExtra("name");
        // 音符间隔时间：从 Intent 获取，默认 500ms
        noteSpace = intent.getIntExtra("note_space_time", 500);
        this.songId = intent.getIntExtra("_id", 0);
        // A missing bpm extra gives 0, so beatWindow becomes 0; a bpm of 120 gives 6.
        this.bpm = intent.getIntExtra("bpm", 0);
        // 节拍判定窗口 = BPM / 20
        beatWindow = bpm / 20;
        // With no stored best score (first clear), goldMultiplier is 10, which doubles the coin
        // formula in showCongratulation compared with the value 5 used for later clears.
        bestScore = intent.getIntExtra("score", 0);
        if (bestScore == 0) {
            MyiApplication.goldMultiplier = 10;
        } else {
            MyiApplication.goldMultiplier = 5;
        }
        intent.getBooleanExtra("lock", false);
        intent.getBooleanExtra("is_end", false);
        endMode = intent.getIntExtra("switch_last", 0);
        intent.getIntExtra("note_front", 0);

        // Any exception while reading the extras is swallowed, leaving songName, tableName,
        // melodyMap and timerTask as they were.
        try {
            Bundle bundle = getIntent().getExtras();
            Serializable backMelodyExtra = bundle.getSerializable("serial_back_melody");
            Serializable melodyExtra = bundle.getSerializable("serial_melody");
            bundle.getSerializable("sequence_speed");
            this.songName = (String) bundle.getSerializable("name");
            // 歌曲数据库表名
            this.tableName = (String) bundle.getSerializable("table");

            titleView.setText(this.songName);

            // Both melody maps must be present; otherwise the activity finishes without building a
            // game loop.
            if (melodyExtra != null && backMelodyExtra != null) {
                this.melodyMap = (HashMap) melodyExtra;
                this.melodyMap.size();
                this.backMelodyMap = (HashMap) backMelodyExtra;
                this.pauseStart = 0;
                frameIndex = 0;
                waitingFirst = true;
                running = true;
                this.startNanos = System.nanoTime();
                // noteIndex starts at minus the number of GameConfig.noteTickNanos periods in 1.8
                // s, so it has leadTime steps to go before reaching 0.
                leadTime = (int) (songLengthNanos / GameConfig.noteTickNanos);
                noteIndex = -leadTime;
                timerTask = new GameLoop(this);
            } else {
                this.finish();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Tick count computed in onCreate as songLengthNanos / GameConfig.noteTickNanos.
     */
    int leadTime;

    @Override
    protected void onDestroy() {
        // Quitting the looper lets the gameHandlerThread finish its loop; gameHandler is null only
        // if onResume never ran.
        super.onDestroy();
        rootLayout.removeAllViews();
        if (gameHandler != null) {
            gameHandler.getLooper().quit();
        }
        System.gc();
    }

    // 返回键：游戏进行中时暂停并弹出暂停对话框
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the game is running and not over pauses it by clearing running and shows a
        // modal dialog that neither Back nor an outside touch can dismiss; its pause and exit
        // buttons receive the dialog so they can close it. Returns false for every key and never
        // reads event, which lets onStop pass null.
        if (!gameOver && keyCode == KeyEvent.KEYCODE_BACK) {
            synchronized (pendingTiles) {
                for (Object tile : pendingTiles) {
                }
            }
            if (running) {
                running = false;
                Dialog alert = new Dialog(ScaleActivity.this, R.style.CustomDialogStyle);
                Window dialogWindow = alert.getWindow();

                dialogWindow.setWindowAnimations(R.style.dialogWindowAnim); //设置窗口弹出动画

                alert.setCancelable(false);
                dialogWindow.setContentView(R.layout.alter_diaglo_pause);
                alert.setCanceledOnTouchOutside(false);
                LayoutInflater factory = LayoutInflater.from(ScaleActivity.this);
                factory.inflate(R.layout.alter_diaglo_pause, null);

                ImageButton cancel = (ImageButton) dialogWindow.findViewById(R.id.pause);
                cancel.setOnClickListener(new PauseClickListener(ScaleActivity.this, alert));

                ImageButton exit = (ImageButton) dialogWindow.findViewById(R.id.exit);
                exit.setOnClickListener(new ExitClickListener4(ScaleActivity.this, alert));

                alert.show();

            }

        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Relaunches the start screen if the application has no active session, then on the first
     * resume only starts LooperThread2 and the gameHandlerThread and posts the game loop after 2
     * s.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (MyiApplication.activeSession == null) {
            Intent intent0 = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent0.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent0);
            MyiApplication application = (MyiApplication) getApplication();
            application.resetActivityStack();
            application.getActivityStack().add(this);
        }

        // gameHandler stays set after this block, so returning from the pause dialog or another
        // app neither starts a second thread nor reposts the loop.
        if (gameHandler == null) {
            new LooperThread2(this).start();
            HandlerThread handlerThread = new HandlerThread("gameHandlerThread");
            handlerThread.start();
            gameHandler = new Handler(handlerThread.getLooper());
            // 延迟 2 秒启动游戏循环
            gameHandler.postDelayed(timerTask, 2000);
        }

    }

    // Activity 不可见时，按返回键处理（暂停游戏）
    @Override
    protected void onStop() {
        // Reuses the Back handling, so leaving the activity pauses a running game and leaves the
        // pause dialog waiting; a game already paused or over is unaffected.
        super.onStop();
        ScaleActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
    }


}
