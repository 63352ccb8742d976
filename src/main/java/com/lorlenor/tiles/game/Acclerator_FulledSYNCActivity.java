/*
 * Runs one play session of a seven-lane falling-tile game as a full-screen activity, then shows a
 * results screen or a game-over screen. onCreate measures the display, derives every lane,
 * hit-line and key-area coordinate from it, places all views by absolute margins in one
 * FrameLayout and reads the song maps from the starting intent. onResume starts a HandlerThread
 * and posts gameLoop on it after two seconds. advanceFrame moves every tile down one pixel per
 * call inside synchronized blocks on the shared lists, and passes view work back with
 * runOnUiThread. At the end, showCongratulation or showGameOver writes score, grade, level and
 * gold to the SQLite song database, builds overlay views and schedules their reveal through
 * handler messages. gameState and the result counters survive recreation through
 * onSaveInstanceState, so onResume can rebuild a finished results screen.
 */
package com.lorlenor.tiles.game;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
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
 * The static helpers take the activity as their first argument and work on its package-private
 * fields directly. The handler, listener and runnable objects built here reach the same fields, so
 * these fields act as state shared by the UI thread and the game thread that onResume starts.
 */
public class Acclerator_FulledSYNCActivity extends Activity {
    /**
     * Static, so one value is shared by every instance of this activity; onCreate sets it back to
     * 0 each time the song maps load.
     */
    public static int eventIndex = 0;
    /**
     * Static counter that checkLevelClear compares with GameConfig.totalNotes; the level can only
     * end once it reaches that total.
     */
    public static int beatIndex = 0;
    // 屏幕与布局
    FrameLayout root;
    /**
     * Display size from DisplayMetrics in onCreate; every margin and size below is derived from
     * these two values, so the layout follows the screen.
     */
    int screenWidth, screenHeight;
    private int halfWidth, halfHeight;
    int laneWidth;           // 每列宽度
    int hitLineY;            // 判定线Y坐标
    int judgeLineY;          // 判定区底部Y
    private int bottomHeight;        // 底部按键区域高度
    /**
     * Top margin at which an unpressed tile counts as missed in advanceFrame: screenHeight minus
     * detectionRange, truncated, e.g. 1007 on a 1080 px high screen.
     */
    int bottomLimit;         // 掉落下边界
    private int smallWidth;                // 图标区小块宽度
    private int smallHeight;                 // 图标区小块高度
    double detectionRange;             // 单位高度 = 屏幕高/15
    int lifeSize;              // 生命图标尺寸
    private float slideDistance;        // 斜向飞出动画距离
    /**
     * Gold granted for a level-up, shown on the results screen and saved with the instance state.
     */
    int upGold;
    /**
     * Rounded gold earned by the finished run, as shown on the results screen and saved with the
     * instance state.
     */
    int goldCount;
    /**
     * Stars revealed on the results screen, capped at 5 before use.
     */
    int starCount;
    int lifeStartX;      // 生命图标起始X坐标
    int lifeY;      // 生命图标Y坐标
    int goodCount;
    int okCount;
    int fallCount;
    int perfectCount;
    /**
     * Ten slots, each set to -1 in onCreate.
     */
    int[] truepoint;
    /**
     * onCreate replaces this with a 21-element array, all false.
     */
    boolean[] bottomKeyListener = new boolean[22];
    /**
     * Frames 0 and 1 are also decoded on their own into bottomBitmap and topBitmap; all three feed
     * the two looping line animations.
     */
    private int[] lineDrawables = new int[]{R.drawable.verticalline, R.drawable.verticalline1, R.drawable.verticalline};  // 判定线动画帧资源
    private int[] startDrawables = new int[]{R.drawable.start3, R.drawable.start4}; // 闪烁小块动画帧资源
    /**
     * Only the first four entries are decoded into blockFrames in onCreate.
     */
    private int[] blockDrawables = new int[]{R.drawable.block_1_1, R.drawable.block_1_2, R.drawable.block_1_3, R.drawable.block_1_4, R.drawable.block_1_5, R.drawable.block_1_6};
    // UI控件
    private TextView titleText;
    TextView speedText;
    TextView scoreText;
    TextView comboText;
    GameTile headerIcon;
    GameTile bottomBar;
    GameTile topBar;
    private FrameLayout bottomLayer;               // 底部按键层容器
    ProgressBar progressBar;
    Bitmap bottomBitmap;
    Bitmap topBitmap;
    /**
     * Three Kr-by-Kr views stacked on one spot above the hit line, built in onCreate.
     */
    GameTile flashRight;
    GameTile flashmiddle;
    GameTile flashLeft;
    private GameTile hiddenNote;
    /**
     * Animation sets built once in onCreate; with fill-after they keep their end state when they
     * finish.
     */
    AnimationSet animRight;
    AnimationSet leftFlySet;
    AnimationSet rightEnterAnim;
    AnimationSet cmebotextAnim;
    AnimationSet expandAnim;
    // 数据管理层
    int score;                // 当前分数
    /**
     * Best score passed in the intent; a run that beats it causes the database write in
     * showCongratulation or showGameOver, after which it is raised to the new score.
     */
    int bestScore;                 // 历史最高分
    MyiApplication app;
    private AnimationDrawable blinkDrawable;
    private AnimationDrawable lineAnimDrawable;           // 判定线动画
    private List blockFrames;                  // note方块图片
    // 核心数据列表（并发安全）
    List<GameTile> tiles = Collections.synchronizedList(new ArrayList());
    /**
     * Notes that move down alongside tiles; advanceFrame steps and judges them by the same rules,
     * without hold spawning.
     */
    List fallingNotes = Collections.synchronizedList(new ArrayList());
    List<GameTile> pendingTiles = Collections.synchronizedList(new ArrayList());
    /**
     * NoteItem entries whose count rises by one per advanceFrame call until it equals hitLineY.
     */
    List pendingNotes = Collections.synchronizedList(new ArrayList());
    /**
     * The seven key views in lane order, so a list index is the lane number that findNoteIndex
     * returns.
     */
    ArrayList laneKeys = new ArrayList();                          // 七列视图
    ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
    // 事件消息队列
    Handler gameHandler;        // 主游戏循环
    Handler tickHandler;
    Handler animHandler;
    Handler scoreHandler;
    Handler resultHandler;
    Handler clearHandler;
    Handler gameOverHandler;    // 结束处理
    Handler resultAnimHandler;  // 结算动画处理
    Handler endHandler;
    long animDuration = 800;
    // 游戏状态与游戏控制
    boolean running = true;                 // 是否运行中
    boolean canAct = true;
    /**
     * Set once a results or game-over screen is built; from then on the back key no longer opens
     * the pause dialog.
     */
    boolean gameEnded = false;               // 是否结束游戏
    int level1TotalCount = 0;
    /**
     * Replaced in onCreate by the intent's note_space_time, default 500; slideOut uses twice this
     * value as its duration.
     */
    int noteSpaceTime = 300;
    /**
     * Lookup tables for getLaneIndex, one array per lane, scanned from lane1Ids to lane7Ids.
     */
    private int[] lane1Ids = new int[]{24, 25, 36, 37, 48, 49, 60, 61, 72, 73, 84, 85, 96, 97};
    private int[] lane2Ids = new int[]{26, 27, 38, 39, 50, 51, 62, 63, 74, 75, 86, 87, 98, 99};
    private int[] lane3Ids = new int[]{28, 40, 52, 64, 76, 88, 100};
    private int[] lane4Ids = new int[]{29, 30, 41, 42, 53, 54, 65, 66, 77, 78, 89, 90, 101, 102};
    private int[] lane5Ids = new int[]{31, 32, 43, 44, 55, 56, 67, 68, 79, 80, 91, 92, 103, 104};
    private int[] lane6Ids = new int[]{33, 34, 45, 46, 57, 58, 69, 70, 81, 82, 93, 94, 105, 106};
    private int[] lane7Ids = new int[]{35, 47, 59, 64, 71, 83, 95, 107};
    /**
     * Written to the gread column when a best score is saved, after being capped at 5.
     */
    int grade = 4;                  // 等级
    /**
     * onResume rebuilds the results screen when this is 10, the value showCongratulation sets
     * last, and calls showGameOver when it is 0; it is saved and restored with the instance state.
     */
    int gameState = 1;
    int speedMode;
    // 速度与时间控制
    long lastTime = 0;
    long lastTickTime = 0;
    long firstTapTime = 0;
    long nowNanos;
    long secondTapTime;
    public long startNanos; // 游戏开始时间戳
    public long lastBeatTime = 0;
    Runnable gameLoop;
    HashMap spawnedTileMap = new HashMap();
    HashMap backMelodyMap;
    HashMap<Integer, ArrayList<int[]>> tileLanes;
    /**
     * Read once so setTileDrawable can pick between the pre-16 and the 16-and-later background
     * setters.
     */
    private int sdkVersion = Build.VERSION.SDK_INT;
    Vibrator vibrator;
    int mode;                  // 游戏模式
    /**
     * Overwritten in onCreate with bpm / 20; advanceFrame lowers it by one per missed tile and
     * ends the run when it reaches exactly 0.
     */
    int remaining = 10;
    /**
     * The twenty small icons placed left of the score text in onCreate.
     */
    List lifeViews = new ArrayList();
    /**
     * Receives the tile or note whose miss brought remaining to 0.
     */
    List judgedNotes = new ArrayList();
    int fadeDuration = 300;
    int bpm;
    /**
     * Collects every view added for the results or game-over screen.
     */
    ArrayList overlays = new ArrayList();
    // 歌曲
    int songId;
    String songName;
    String tableName;
    Random random;
    // 分数动画
    List scoreViews = new ArrayList();
    /**
     * The five star views of the results screen; cleared and refilled each time the screen is
     * built, so its size is 5 when the reveal delays are computed.
     */
    List starViews = new ArrayList();
    /**
     * Set when ActivityListview.bpm is above the level stored in the database; the song name,
     * score digits and gold row then start at the left quarter, leaving room for the level-up
     * views on the right.
     */
    boolean newRecord = false;
    /**
     * Set when the score beats bestScore and results are saved; the best-score badge reveal is
     * then scheduled.
     */
    boolean newBestScore = false;
    /**
     * Divisor for earned gold and for the star count in showCongratulation; it starts at 0 and
     * must be non-zero by then, since the star count uses integer division.
     */
    int spawnOffset = 0;

    public Acclerator_FulledSYNCActivity() {
        new ArrayList<>();
        new ArrayList<>();
        int[] blockDrawables2 = {R.drawable.block_2_1, R.drawable.block_2_2, R.drawable.block_2_3, R.drawable.block_2_4};
        int[] fallingStarDrawables = {R.drawable.falling_star1, R.drawable.falling_star2, R.drawable.falling_star3,
                R.drawable.falling_star4, R.drawable.falling_star5};
        long[] vibratePattern = {10L, 200L};
    }

    /**
     * Resets the activity's level1TotalCount and returns the new value, 0.
     */
    static int resetLevelTotalCount(Acclerator_FulledSYNCActivity activity, int value) {
        activity.level1TotalCount = 0;
        return 0;
    }

    /**
     * Looks up the FloatMapper stored at index in MyiApplication.activeSession and returns its
     * findIndex result for factor; value is unboxed after the lookup, so a null value throws
     * NullPointerException.
     */
    static int scaleStep(Acclerator_FulledSYNCActivity activity, int index, Integer value, float factor) {
        FloatMapper mapper = (FloatMapper) MyiApplication.activeSession.get(index);
        value.intValue();
        return mapper.findIndex(factor);
    }

    /**
     * Forwards to animateLaneIndicator with the same position and multiplier, so a failing lookup
     * is printed rather than thrown.
     */
    static void applyVolumeFor(Acclerator_FulledSYNCActivity activity, int pos, float multiplier) {
        animateLaneIndicator(pos, multiplier);
    }

    // 方块向左或向右滑出并移除
    static void slideOut(Acclerator_FulledSYNCActivity activity, GameTile tileView, int direction) {
        // Direction 0 slides the view 2500 px right and 1 slides it 2500 px left, over twice
        // noteSpaceTime (e.g. 1000 ms for 500); any other value does nothing, leaving the view in
        // place and in fallingNotes.
        switch (direction) {
            case 0: {
                Animation translate = new TranslateAnimation(0f, 2500f, 0f, 0f);
                translate.setDuration(activity.noteSpaceTime << 1);
                AnimationSet animSet = new AnimationSet(true);
                animSet.addAnimation(translate);
                tileView.startAnimation(animSet);
                // The view leaves root right after its animation starts, and leaves fallingNotes
                // under the list lock, so the iteration in advanceFrame, which holds the same
                // lock, never meets a change in the middle of a pass.
                activity.root.removeView(tileView);
                synchronized (activity.fallingNotes) {
                    activity.fallingNotes.remove(tileView);
                }
                tileView.destroyDrawingCache();
                break;
            }
            case 1: {
                Animation translate = new TranslateAnimation(0f, -2500f, 0f, 0f);
                translate.setDuration(activity.noteSpaceTime << 1);
                AnimationSet animSet = new AnimationSet(true);
                animSet.addAnimation(translate);
                tileView.startAnimation(animSet);
                activity.root.removeView(tileView);
                synchronized (activity.fallingNotes) {
                    activity.fallingNotes.remove(tileView);
                }
                tileView.destroyDrawingCache();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Turns canAct off on the given activity and returns the new value, false.
     */
    static boolean stopActing(Acclerator_FulledSYNCActivity activity, boolean value) {
        activity.canAct = false;
        return false;
    }

    /**
     * Builds a looping animation from the first four drawables of entry index in
     * MyiApplication.noteQueueA, 100 ms each, so one cycle lasts 400 ms; that entry needs at least
     * four drawables or get throws IndexOutOfBoundsException.
     */
    public static AnimationDrawable createTileAnimation(int index) {
        AnimationDrawable resultDrawable = new AnimationDrawable();
        resultDrawable.setOneShot(false);
        for (int i = 0; i < 4; i++) {
            resultDrawable.addFrame((Drawable) ((ArrayList) MyiApplication.noteQueueA.get(index)).get(i), 100);
        }
        return resultDrawable;
    }

    /**
     * Builds a looping three-frame animation, 100 ms a frame, from the first three drawables of
     * entry 12 in MyiApplication.noteQueueA; both results screens call it with 12 for their star
     * views.
     */
    static AnimationDrawable loadBlinkFrames(int index) {
        AnimationDrawable resultDrawable = new AnimationDrawable();
        resultDrawable.setOneShot(false);

        for (int i = 0; i < 3; i++) {
            Drawable frameDrawable = (Drawable) ((ArrayList) MyiApplication.noteQueueA.get(12)).get(i);
            resultDrawable.addFrame(frameDrawable, 100);
        }
        return resultDrawable;
    }

    static Bitmap nullBitmap(Acclerator_FulledSYNCActivity activity) {
        return null;
    }

    /**
     * Measures the screen, derives all coordinates, builds every view, reads the song data from
     * the intent and restores saved counters; gameLoop is only created here and is first posted in
     * onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (MyiApplication) getApplication();
        // When the application reports it is not running, the launcher activity is started with
        // CLEAR_TOP, the activity stack is reset and this activity is added to it; setup then
        // continues below.
        if (!app.isRunning()) {
            Intent intent = getPackageManager()
                    .getLaunchIntentForPackage(getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            MyiApplication MyApp = (MyiApplication) getApplication();
            MyApp.resetActivityStack();
            MyiApplication myapp = (MyiApplication) getApplication();
            myapp.getActivityStack().add(this);
        }
        // Volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // requestWindowFeature has to run before setContentView or Android throws, which is why it
        // comes before root is built.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Requests hardware-accelerated drawing for this window.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        //震动服务
        vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        app = (MyiApplication) this.getApplication();
        app.getActivityStack().add(this);
        // Worked values for a 1920 x 1080 landscape screen: detectionRange about 72, halfHeight
        // 540, hitLineY 612, judgeLineY 684, bottomHeight 396, bottomLimit 1007, laneWidth 274.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        // Kr is a quarter of the height and is the side of the three centre flash views, e.g. 270
        // px at 1080.
        int Kr = (int) (0.25 * screenHeight);
        // detectionRange is about one fifteenth of the height; it sets the hit band height, the
        // note block height and the offsets of the hit and judge lines.
        detectionRange = 0.06666667014360428 * screenHeight;

        // Computed in int arithmetic before the float store, so the fraction is lost, e.g. 720
        // gives 200 and 1000 gives 277.
        slideDistance = screenHeight * 300 / 1080;
        // Side of the square cut from each blink frame, about 4.9 percent of the height, 52 px at
        // 1080.
        int start = (int) (0.0486111119389534 * screenHeight);
        halfHeight = screenHeight / 2;

        screenWidth = displayMetrics.widthPixels;
        halfWidth = screenWidth / 2;
        // Integer division leaves up to six pixels unused on the right, e.g. 1920 / 7 = 274 and 7
        // * 274 = 1918.
        laneWidth = screenWidth / 7;
        // The hit line sits one detectionRange below the vertical centre and the judge line one
        // more below it; the key area fills everything under the judge line.
        hitLineY = (int) (halfHeight + detectionRange);
        judgeLineY = (int) (hitLineY + detectionRange);
        bottomHeight = screenHeight - judgeLineY;
        // The int casts drop fractions, so on a 1080 px screen 1080 - 72.0000037 becomes 1007, not
        // 1008.
        bottomLimit = (int) (screenHeight - detectionRange);

        bottomKeyListener = new boolean[21];
        // These sizes scale from a 1080 px reference height: 13 x 34 small icons, and a life icon
        // of height * 2 / 45, e.g. 48 px at 1080.
        smallWidth = 13 * screenHeight / 1080;
        smallHeight = 34 * screenHeight / 1080;
        lifeSize = (120 * screenHeight << 1) / 5400;
        for (int i = 0; i < bottomKeyListener.length; i++) {
            bottomKeyListener[i] = false;
        }

        truepoint = new int[10];
        for (int i = 0; i < truepoint.length; i++) {
            truepoint[i] = -1;
        }

        random = new Random();
        speedMode = ShowTimeActivity.tileSize;

        // Every child below uses LEFT|TOP gravity, so its leftMargin and topMargin are absolute
        // pixel positions inside root; advanceFrame moves tiles by editing topMargin directly.
        root = new FrameLayout(this);
        FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        root.setLayoutParams(rlp);
        root.setBackgroundResource(R.drawable.waterfall_bg);
        setContentView(root);

        //标题
        root.setClickable(true);
        // All touch input on the play field goes through this one listener on root.
        root.setOnTouchListener(new TileTouchListener(Acclerator_FulledSYNCActivity.this));
        titleText = new TextView(this);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTypeface(MyiApplication.appTypeface);
        titleText.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams lpTitle = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lpTitle.gravity = Gravity.LEFT | Gravity.TOP;
        lpTitle.leftMargin = 5;
        lpTitle.topMargin = 5;
        root.addView(titleText, lpTitle);

        speedText = new TextView(this);
        speedText.setGravity(Gravity.CENTER);
        speedText.setTypeface(MyiApplication.appTypeface);
        speedText.setTextColor(Color.WHITE);
        // Width and left margin scale from a 1080 px reference width; the speed text starts
        // 40/1080 of the width right of the centre, just right of headerIcon, which starts at the
        // centre.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(screenWidth * 50 / 1080, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.leftMargin = screenWidth / 2 + screenWidth * 40 / 1080;
        lp.topMargin = 5;
        root.addView(speedText, lp);

        headerIcon = new GameTile(this);
        setTileDrawable(headerIcon, MyiApplication.overlayDrawable);
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(screenWidth * 40 / 1080, screenWidth * 40 / 1080);
        lp2.gravity = Gravity.LEFT | Gravity.TOP;
        lp2.leftMargin = screenWidth / 2;
        lp2.topMargin = 0;
        root.addView(headerIcon, lp2);
        //分数
        scoreText = new TextView(this);
        scoreText.setGravity(Gravity.CENTER);
        scoreText.setTypeface(MyiApplication.appTypeface);
        scoreText.setTextColor(Color.WHITE);
        // Score and combo share the rightmost lane column, laneWidth wide at leftMargin
        // screenWidth - laneWidth; combo sits 50/1080 of the height lower.
        FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(
                laneWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp3.gravity = Gravity.LEFT | Gravity.TOP;
        lp3.leftMargin = screenWidth - laneWidth;
        lp3.topMargin = 5;
        root.addView(scoreText, lp3);

        comboText = new TextView(this);
        comboText.setGravity(Gravity.CENTER);
        comboText.setTypeface(MyiApplication.appTypeface);
        comboText.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams lp4 = new FrameLayout.LayoutParams(
                laneWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp4.gravity = Gravity.LEFT | Gravity.TOP;
        lp4.leftMargin = screenWidth - laneWidth;
        lp4.topMargin = screenHeight * 50 / 1080;
        root.addView(comboText, lp4);
        //判定线--------------------------------------------------
        GameTile bnLin = new GameTile(this);
        setTileDrawable(bnLin, MyiApplication.scoreBestBottom);
        FrameLayout.LayoutParams bb = new FrameLayout.LayoutParams(screenWidth, (int) detectionRange);
        bb.gravity = Gravity.LEFT | Gravity.TOP;
        bb.leftMargin = 0;
        bb.topMargin = hitLineY;
        root.addView(bnLin, bb);
        // 底部按键层
        bottomLayer = new FrameLayout(this);
        bottomLayer.setBackgroundColor(Color.BLACK);
        FrameLayout.LayoutParams b = new FrameLayout.LayoutParams(screenWidth, bottomHeight);
        b.gravity = Gravity.LEFT | Gravity.TOP;
        b.leftMargin = 0;
        b.topMargin = screenHeight - bottomHeight;
        root.addView(bottomLayer, b);
        // 七列按键
        for (int i = 0; i < 7; i++) {
            GameTile iconView = new GameTile(this);
            setTileDrawable(iconView, MyiApplication.bottomKey);
            FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(laneWidth, bottomHeight);
            iconParams.gravity = Gravity.LEFT | Gravity.TOP;
            iconParams.leftMargin = laneWidth * i;
            iconParams.topMargin = screenHeight - bottomHeight;
            root.addView(iconView, iconParams);
            laneKeys.add(iconView);
        }
        //进度条--------------------
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(GameConfig.totalNotes);//最大进度
        progressBar.setProgress(0);//设置当前值
        progressBar.setProgressDrawable(MyiApplication.progressBarRed);
        FrameLayout.LayoutParams lp9 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                6);
        lp9.gravity = Gravity.LEFT | Gravity.TOP;
        lp9.leftMargin = 0;
        lp9.topMargin = hitLineY - 5;
        root.addView(progressBar, lp9);

        //判定线图片
        InputStream bottom = this.getResources().openRawResource(lineDrawables[0]);
        Bitmap bottomLine = BitmapFactory.decodeStream(bottom);
        closeStream(bottom);
        bottomBitmap = scaleBitmap(bottomLine, screenWidth, 6, 0);
        bottomLine.recycle();

        InputStream bottom2 = this.getResources().openRawResource(lineDrawables[1]);
        Bitmap bottomLineTwo = BitmapFactory.decodeStream(bottom2);
        closeStream(bottom2);
        topBitmap = scaleBitmap(bottomLineTwo, screenWidth, 6, 0);
        bottomLineTwo.recycle();

        bottomBar = new GameTile(this);

        // Three 500 ms frames scaled like the single line bitmaps; frames 0 and 2 come from the
        // same resource.
        lineAnimDrawable = new AnimationDrawable();

        for (int i = 0; i < lineDrawables.length; i++) {
            InputStream bottomLineSourceLoop = this.getResources().openRawResource(lineDrawables[i]);
            Bitmap bottomLineLoop = BitmapFactory.decodeStream(bottomLineSourceLoop);
            Bitmap scaledLoop = scaleBitmap(bottomLineLoop, screenWidth, 6, 0);
            bottomLineLoop.recycle();
            BitmapDrawable drawLoop = new BitmapDrawable(getResources(), scaledLoop);
            lineAnimDrawable.addFrame(drawLoop, 500);//动画
            closeStream(bottomLineSourceLoop);
        }

        bottomBar.setImageBitmap(bottomBitmap);
        FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(screenWidth, 6);
        overlayParams.gravity = Gravity.LEFT | Gravity.TOP;
        overlayParams.leftMargin = 0;
        overlayParams.topMargin = hitLineY;
        root.addView(bottomBar, overlayParams);

        // Note block frames, laneWidth by detectionRange each, e.g. 274 x 72 on 1920 x 1080; only
        // the first four resources are used.
        blockFrames = new ArrayList();
        for (int i = 0; i < 4; i++) {
            InputStream blockSource = this.getResources().openRawResource(blockDrawables[i]);
            Bitmap block = BitmapFactory.decodeStream(blockSource);
            closeStream(blockSource);
            Bitmap scaledBlock = scaleBitmap(block, laneWidth, detectionRange, 0);
            block.recycle();
            BitmapDrawable drawable2 = new BitmapDrawable(getResources(), scaledBlock);
            blockFrames.add(drawable2);
        }

        // topBar shows bottomBitmap at judgeLineY, while bottomBar shows the same bitmap at
        // hitLineY, so both edges of the hit band get a 6 px line.
        topBar = new GameTile(this);
        blinkDrawable = new AnimationDrawable();

        for (int i = 0; i < lineDrawables.length; i++) {
            InputStream bottomLineSourceLoop = this.getResources().openRawResource(lineDrawables[i]);
            Bitmap bottomLineLoop = BitmapFactory.decodeStream(bottomLineSourceLoop);
            Bitmap scaledLoop = scaleBitmap(bottomLineLoop, screenWidth, 6, 0);
            bottomLineLoop.recycle();
            BitmapDrawable drawLoop = new BitmapDrawable(getResources(), scaledLoop);
            blinkDrawable.addFrame(drawLoop, 500);//动画
            closeStream(bottomLineSourceLoop);
        }

        topBar.setImageBitmap(bottomBitmap);
        FrameLayout.LayoutParams topBarParams = new FrameLayout.LayoutParams(screenWidth, 6);
        topBarParams.gravity = Gravity.LEFT | Gravity.TOP;
        topBarParams.leftMargin = 0;
        topBarParams.topMargin = judgeLineY;
        root.addView(topBar, topBarParams);

        // 随机位置的闪烁小块
        for (int i = 0; i < 4; i++) {
            GameTile block = new GameTile(this);
            AnimationDrawable animation = new AnimationDrawable();
            for (int j = 0; j < startDrawables.length; j++) {
                InputStream blockSource = this.getResources().openRawResource(startDrawables[j]);
                Bitmap blockBitmap = BitmapFactory.decodeStream(blockSource);
                closeStream(blockSource);
                // Source and destination rects are both start x start, so the top-left square of
                // each frame is copied unscaled into an ARGB_4444 bitmap, which stores two bytes
                // per pixel.
                Rect rect = new Rect(0, 0, start, start);
                Bitmap.Config config = Bitmap.Config.ARGB_4444;
                int width = rect.width();
                int height = rect.height();
                Bitmap bitmapNew = Bitmap.createBitmap(width, height, config);
                Canvas canvas = new Canvas(bitmapNew);
                canvas.drawBitmap(blockBitmap, rect, new Rect(0, 0, width, height), null);
                blockBitmap.recycle();
                BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmapNew);
                animation.addFrame(drawable, 100);//动画
            }
            animation.setOneShot(false);
            setTileDrawable(block, animation);
            FrameLayout.LayoutParams sp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            sp.gravity = Gravity.LEFT | Gravity.TOP;
            // Random.nextInt needs a positive bound: x falls in [0, three quarters of the width)
            // and y in [0, hitLineY - 50), e.g. below 562 at 1080.
            sp.leftMargin = random.nextInt(screenWidth / 4 * 3);
            sp.topMargin = random.nextInt(hitLineY - 50);
            root.addView(block, sp);
            animation.start();
        }

        // 中心图标
        flashRight = new GameTile(this);
        bitmaps.add(null);
        FrameLayout.LayoutParams iconSizeParams = new FrameLayout.LayoutParams(Kr, Kr);
        iconSizeParams.gravity = Gravity.LEFT | Gravity.TOP;
        iconSizeParams.leftMargin = halfWidth - Kr / 2;
        iconSizeParams.topMargin = halfHeight / 2;
        root.addView(flashRight, iconSizeParams);

        flashmiddle = new GameTile(this);
        FrameLayout.LayoutParams iconSizeParams2 = new FrameLayout.LayoutParams(Kr, Kr);
        iconSizeParams2.gravity = Gravity.LEFT | Gravity.TOP;
        iconSizeParams2.leftMargin = halfWidth - Kr / 2;
        iconSizeParams2.topMargin = halfHeight / 2;
        root.addView(flashmiddle, iconSizeParams2);

        flashLeft = new GameTile(this);
        FrameLayout.LayoutParams iconSizeParams3 = new FrameLayout.LayoutParams(Kr, Kr);
        iconSizeParams3.gravity = Gravity.LEFT | Gravity.TOP;
        iconSizeParams3.leftMargin = halfWidth - Kr / 2;
        iconSizeParams3.topMargin = halfHeight / 2;
        root.addView(flashLeft, iconSizeParams2);
        // 隐藏note
        hiddenNote = new GameTile(this);
        FrameLayout.LayoutParams p1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p1.gravity = Gravity.LEFT | Gravity.TOP;
        p1.leftMargin = screenWidth / 4 * 3;
        p1.topMargin = -500;
        root.addView(hiddenNote, p1);
        //初始化动画--------------------------------------------------------------------
        Animation scaleAnim2 = new ScaleAnimation(
                0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim2.setDuration(200);

        Animation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(400);

        animRight = new AnimationSet(true);
        animRight.addAnimation(scaleAnim2);
        animRight.addAnimation(fadeOut);
        animRight.setFillEnabled(true);
        animRight.setFillAfter(true);

        // leftFlySet moves slideDistance left and up, grows from 0.1 scale, turns 45 degrees
        // counter-clockwise about its top-left corner and fades out, all on a linear interpolator.
        Animation slideLeftUp = new TranslateAnimation(0f, -slideDistance, 0f, -slideDistance);
        slideLeftUp.setDuration(200);

        Animation scaleAnim1 = new ScaleAnimation(
                0.1f, 1f, 0.1f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim1.setDuration(200);

        Animation rotateLeft = new RotateAnimation(0, -45);
        rotateLeft.setDuration(200);

        Animation flyOut = new AlphaAnimation(1f, 0f);
        flyOut.setDuration(400);

        leftFlySet = new AnimationSet(true);
        leftFlySet.setInterpolator(new LinearInterpolator());
        leftFlySet.setFillEnabled(true);
        leftFlySet.setFillAfter(true);
        leftFlySet.addAnimation(slideLeftUp);
        leftFlySet.addAnimation(scaleAnim1);
        leftFlySet.addAnimation(rotateLeft);
        leftFlySet.addAnimation(flyOut);

        // rightEnterAnim mirrors leftFlySet: it slides right and up and turns 45 degrees
        // clockwise.
        Animation slideRightUp = new TranslateAnimation(0, slideDistance, 0, -slideDistance);
        slideRightUp.setDuration(200);

        Animation scaleAnim3 = new ScaleAnimation(
                0.1f, 1f, 0.1f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim3.setDuration(200);

        Animation rotateRight = new RotateAnimation(0, 45);
        rotateRight.setDuration(200);

        Animation popOut = new AlphaAnimation(1f, 0f);
        popOut.setDuration(400);

        rightEnterAnim = new AnimationSet(true);
        rightEnterAnim.setInterpolator(new LinearInterpolator());
        rightEnterAnim.setFillEnabled(true);
        rightEnterAnim.setFillAfter(true);
        rightEnterAnim.addAnimation(slideRightUp);
        rightEnterAnim.addAnimation(scaleAnim3);
        rightEnterAnim.addAnimation(rotateRight);
        rightEnterAnim.addAnimation(popOut);

        // In cmebotextAnim the negative y delta lifts the view 50 px, while it shrinks to about a
        // tenth about its centre and fades.
        Animation slideDown = new TranslateAnimation(0f, 0f, 0f, -50f);
        slideDown.setDuration(200);

        Animation scaleAnim4 = new ScaleAnimation(
                1f, 0.11f, 1f, 0.1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim4.setDuration(200);

        Animation fadeDown = new AlphaAnimation(1f, 0f);
        fadeDown.setDuration(400);

        cmebotextAnim = new AnimationSet(true);
        cmebotextAnim.setInterpolator(new LinearInterpolator());
        cmebotextAnim.setFillEnabled(true);
        cmebotextAnim.setFillAfter(true);
        cmebotextAnim.addAnimation(slideDown);
        cmebotextAnim.addAnimation(scaleAnim4);
        cmebotextAnim.addAnimation(fadeDown);

        // In expandAnim, scaleUp is the alpha fade and fadeUp the tenfold horizontal stretch; both
        // last fadeDuration, 300 ms.
        Animation scaleUp = new AlphaAnimation(1f, 0f);
        scaleUp.setDuration(fadeDuration);

        Animation fadeUp = new ScaleAnimation(1f, 10f, 1f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        fadeUp.setDuration(fadeDuration);

        expandAnim = new AnimationSet(true);
        expandAnim.setInterpolator(new LinearInterpolator());
        expandAnim.setFillEnabled(true);
        expandAnim.setFillAfter(true);
        expandAnim.addAnimation(scaleUp);
        expandAnim.addAnimation(fadeUp);
        // 创建Handler对象
        endHandler = new ListRefreshHandler(Acclerator_FulledSYNCActivity.this);
        scoreHandler = new ViewRemoveHandler(Acclerator_FulledSYNCActivity.this);
        new TileFrameHandler(Acclerator_FulledSYNCActivity.this);
        new ScaleEffectHandler(Acclerator_FulledSYNCActivity.this);
        clearHandler = new TileSpawnHandler(Acclerator_FulledSYNCActivity.this);
        resultHandler = new ViewStartHandler(Acclerator_FulledSYNCActivity.this);
        resultAnimHandler = new ViewShowHandler(Acclerator_FulledSYNCActivity.this);
        new TileTapHandler(Acclerator_FulledSYNCActivity.this);
        new PendingAddHandler(Acclerator_FulledSYNCActivity.this);
        new RemoveTileHandler(Acclerator_FulledSYNCActivity.this);
        new TileCheckHandler(Acclerator_FulledSYNCActivity.this);
        animHandler = new LayoutRefreshHandler(Acclerator_FulledSYNCActivity.this);
        gameOverHandler = new GameMessageHandler(Acclerator_FulledSYNCActivity.this);
        Intent intent = getIntent();
        intent.getStringExtra("name");
        // Missing extras fall back to defaults: 500 ms note spacing, id 0 and bpm 0.
        noteSpaceTime = intent.getIntExtra("note_space_time", 500);
        songId = intent.getIntExtra("_id", 0);
        bpm = intent.getIntExtra("bpm", 0);
        // remaining starts at bpm / 20 by integer division, e.g. bpm 170 gives 8, and is shown in
        // speedText.
        remaining = bpm / 20;
        speedText.setText(String.valueOf(remaining));
        bestScore = intent.getIntExtra("score", 0);
        // goldMultiplier is the multiplier in the earned-gold formula, so a song with no stored
        // score pays 10 instead of 5.
        if (bestScore == 0) {
            MyiApplication.goldMultiplier = 10;
        } else {
            MyiApplication.goldMultiplier = 5;
        }
        intent.getBooleanExtra("lock", false);
        intent.getBooleanExtra("is_end", false);
        // checkLevelClear only ends the run for mode 1 or 2.
        mode = intent.getIntExtra("switch_last", 0);
        intent.getIntExtra("note_front", 0);
        // 获取Intent携带数据
        try {
            Intent startIntent = getIntent();
            Bundle bundle = startIntent.getExtras();
            Serializable backMelody = bundle.getSerializable("serial_back_melody");
            Serializable melody = bundle.getSerializable("serial_melody");
            bundle.getSerializable("sequence_speed");

            songName = (String) bundle.getSerializable("name");
            tableName = (String) bundle.getSerializable("table");
            titleText.setText(songName);

            // Both melody maps are required; if either is missing the activity finishes instead of
            // starting a run.
            if (melody != null && backMelody != null) {
                tileLanes = (HashMap) melody;
                tileLanes.size();
                int count = GameConfig.totalNotes;
                // Twenty small icons in a row that ends at the score text's left edge: icon i
                // starts (20 - i) small widths to its left, e.g. 1646 - 260 = 1386 for i = 0 on a
                // 1920 px screen.
                for (int i = 0; i < 20; i++) {
                    GameTile starSource = new GameTile(this);
                    if (GameConfig.hideTiles) {
                        starSource.setVisibility(View.GONE);
                    }
                    setTileDrawable(starSource, (Drawable) MyiApplication.pendingTaps.get(i));
                    FrameLayout.LayoutParams starParams = new FrameLayout.LayoutParams(smallWidth, smallHeight);
                    starParams.gravity = Gravity.LEFT | Gravity.TOP;
                    starParams.leftMargin = ((FrameLayout.LayoutParams) scoreText.getLayoutParams()).leftMargin - (20 - i) * smallWidth;
                    starParams.topMargin = 0;
                    root.addView(starSource, starParams);
                    lifeViews.add(starSource);
                }
                backMelodyMap = (HashMap) backMelody;
                // 初始化游戏逻辑变量
                lastBeatTime = 0;
                eventIndex = 0;
                canAct = true;
                running = true;
                // 记录开始时间（纳秒）
                startNanos = System.nanoTime();
                gameLoop = new GameLoopRunnable(Acclerator_FulledSYNCActivity.this);
            } else {
                finish();
            }
        } catch (Exception e) {

        }
        // Restores the counters written by onSaveInstanceState, so onResume can rebuild a finished
        // results screen after recreation.
        if (savedInstanceState != null) {
            score = savedInstanceState.getInt("score");
            gameState = savedInstanceState.getInt("is_congorover");
            upGold = savedInstanceState.getInt("upgold_num");
            goldCount = savedInstanceState.getInt("gold_num");
            starCount = savedInstanceState.getInt("star_num");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the game thread first, by dropping its queued work and quitting its looper, then
        // detaches every view.
        if (gameHandler != null) {
            gameHandler.removeCallbacksAndMessages(null);
            gameHandler.getLooper().quit();
        }
        root.removeAllViews();
        // 垃圾回收
        System.gc();
    }

    // ==================== 按键事件处理 ====================

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key pauses only an unfinished run; event is never read, which lets onStop pass
        // null.
        if (!gameEnded && keyCode == KeyEvent.KEYCODE_BACK) {
            synchronized (pendingTiles) {
                Iterator it = pendingTiles.iterator();
                while (it.hasNext()) {
                    it.next();
                }
            }
            // Clearing running first stops advanceFrame from counting misses while the dialog is
            // up; the dialog ignores back and outside touches, so only its two buttons close it.
            if (running) {
                running = false;
                final Dialog mDialog = new Dialog(Acclerator_FulledSYNCActivity.this, R.style.CustomDialogStyle);
                Window window = mDialog.getWindow();
                window.setWindowAnimations(R.style.dialogWindowAnim);
                mDialog.setCancelable(false);
                window.setContentView(R.layout.alter_diaglo_pause);
                mDialog.setCanceledOnTouchOutside(false);
                LayoutInflater inflater = LayoutInflater.from(Acclerator_FulledSYNCActivity.this);
                inflater.inflate(R.layout.alter_diaglo_pause, null);
                final ImageButton quitButton = (ImageButton) window.findViewById(R.id.pause);
                quitButton.setOnClickListener(new ResumeClickListener(Acclerator_FulledSYNCActivity.this, mDialog));
                final ImageButton resetButton = (ImageButton) window.findViewById(R.id.exit);
                resetButton.setOnClickListener(new ExitClickListener(Acclerator_FulledSYNCActivity.this, mDialog));
                mDialog.show();
            }
        }
        // Returns false in every case, reporting the key as not consumed.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Checks that a session exists, rebuilds a results screen or shows the game-over screen
     * according to gameState, and starts the game thread once per instance.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Without an active session in MyiApplication the launcher activity is restarted with
        // CLEAR_TOP, as in onCreate.
        if (MyiApplication.activeSession == null) {
            Intent intent = getPackageManager()
                    .getLaunchIntentForPackage(getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            MyiApplication MyApp = (MyiApplication) getApplication();
            MyApp.resetActivityStack();
            MyiApplication myapp = (MyiApplication) getApplication();
            myapp.getActivityStack().add(Acclerator_FulledSYNCActivity.this);
        }
        // Rebuilds the results screen from the restored score, goldCount, upGold and starCount;
        // unlike showCongratulation it writes nothing to the database, and every reveal message
        // goes out with no delay. gameState returns to 1 first, so a later resume skips this
        // branch.
        if (gameState == 10) {
            // 恢复通关结算界面
            int savedGold = goldCount;
            gameState = 1;
            // A lower speed tick than the stored best replaces it and is persisted, e.g. 180
            // against 200 stores 180.
            if (GameConfig.speedTickNanos < MyiApplication.bestSpeedTickNanos) {
                MyiApplication.bestSpeedTickNanos = (int) GameConfig.speedTickNanos;
                MyiApplication.saveBestSpeedTickNanos(MyiApplication.bestSpeedTickNanos);
            }

            SQLiteDatabase db = SQLiteDatabase
                    .openOrCreateDatabase(Acclerator_FulledSYNCActivity.this.getApplicationContext()
                            .getFilesDir().getAbsolutePath() + "/"
                            + MyiApplication.songDatabaseName, null);
            // Row 0 of table hh must exist: moveToFirst fails on an empty result and the getString
            // calls then throw. Each stored value passes through MyiApplication.xorTransform, with
            // 0 or 3, before being parsed.
            Cursor cursor = db.rawQuery("select * from hh where _id=?", new String[]{"0"});
            cursor.moveToFirst();
            String levelString = cursor.getString(cursor.getColumnIndex("gr"));
            levelString = MyiApplication.xorTransform(levelString, 0);
            String gold = cursor.getString(cursor.getColumnIndex("gg"));
            gold = MyiApplication.xorTransform(gold, 3);
            cursor.close();
            int savedLevel = Integer.valueOf(levelString);
            Integer.valueOf(gold).intValue();
            // newRecord is set again only when ActivityListview.bpm is still above the level read
            // from the database.
            if (ActivityListview.bpm > savedLevel) {
                newRecord = true;
                ActivityListview.pendingLevelUp = true;
            }
            gameEnded = true;
            GameTile background = new GameTile(this);
            background.setBackgroundResource(R.drawable.congratulation);
            FrameLayout.LayoutParams bkparam = new FrameLayout.LayoutParams(-1, -1);
            bkparam.gravity = Gravity.LEFT | Gravity.TOP;
            bkparam.leftMargin = 0;
            bkparam.topMargin = 0;
            root.addView(background, bkparam);
            overlays.add(background);

            GameTile itemView = new GameTile(this);
            itemView.setBackgroundResource(R.drawable.congratulation_title);
            FrameLayout.LayoutParams itemparam = new FrameLayout.LayoutParams(screenWidth / 2, screenHeight / 10);
            itemparam.gravity = Gravity.LEFT | Gravity.TOP;
            itemparam.leftMargin = screenWidth / 4;
            itemparam.topMargin = 0;
            root.addView(itemView, itemparam);
            overlays.add(itemView);

            GameTile containerView = new GameTile(this);
            containerView.setBackgroundResource(R.drawable.congr_bg);
            FrameLayout.LayoutParams containerparam = new FrameLayout.LayoutParams(screenWidth * 3 / 4, screenHeight / 10 * 8);
            containerparam.gravity = Gravity.LEFT | Gravity.TOP;
            containerparam.leftMargin = screenWidth / 8;
            containerparam.topMargin = screenHeight / 10 * 1;
            root.addView(containerView, containerparam);
            overlays.add(containerView);

            TextView songNameView = new TextView(this);//歌曲名字
            songNameView.setGravity(Gravity.CENTER);
            songNameView.setTextColor(Color.WHITE);
            songNameView.setBackgroundResource(R.drawable.congr_itembg);
            FrameLayout.LayoutParams songNameParams = new FrameLayout.LayoutParams(screenWidth / 3, screenHeight / 10);
            songNameParams.gravity = Gravity.LEFT | Gravity.TOP;
            // Without a level-up the song name is centred, e.g. left 640 for a 640 px box on a
            // 1920 px screen; with one it starts at the left quarter.
            if (newRecord == false) {
                songNameParams.leftMargin = screenWidth / 2 - screenWidth / 6;
            } else {
                songNameParams.leftMargin = screenWidth / 4;
            }

            songNameParams.topMargin = screenHeight / 10 * 2;
            root.addView(songNameView, songNameParams);
            overlays.add(songNameView);
            songNameView.setText(songName);

            // 分数数字
            int length = String.valueOf(score).length();
            for (int i = 0; i < length; i++) {
                GameTile starSource = new GameTile(this);
                FrameLayout.LayoutParams sourceParams = new FrameLayout.LayoutParams(screenWidth / 20, screenWidth / 20 * 3 / 2);
                sourceParams.gravity = Gravity.LEFT | Gravity.TOP;
                if (newRecord == false) {
                    sourceParams.leftMargin = screenWidth / 2 - length / 2 * (screenWidth / 15) - screenWidth / 30 + screenWidth / 15 * i;
                } else {
                    // The level-up layout starts at the left quarter; (5 - length) / 2 is integer
                    // division, so lengths 4 and 5 both add no offset and length 3 adds one step.
                    sourceParams.leftMargin = screenWidth / 4 + (5 - length) / 2 * (screenWidth / 15) + screenWidth / 30 + screenWidth / 15 * i;
                }
                sourceParams.topMargin = screenHeight / 10 * 3 + screenHeight * 30 / 720;
                char achar = String.valueOf(score).charAt(i);
                String astring = String.valueOf(achar);
                int j = Integer.parseInt(astring);
                // GameConfig.tileBitmaps is indexed by the digit, so it needs entries 0 to 9.
                starSource.setImageBitmap(((TileBitmap) (GameConfig.tileBitmaps.get(j))).bitmap);
                root.addView(starSource, sourceParams);
                overlays.add(starSource);
                scoreViews.add(starSource);
            }

            // Best-score badge, hidden until resultAnimHandler message 0 arrives, which is only
            // sent when newBestScore is set.
            GameTile newScoreView = new GameTile(this);//新纪录标志
            newScoreView.setBackgroundResource(R.drawable.hightest_score1);
            newScoreView.setVisibility(View.GONE);
            FrameLayout.LayoutParams newScoreParam = new FrameLayout.LayoutParams(screenWidth / 6, screenHeight / 10 * 1);
            newScoreParam.gravity = Gravity.LEFT | Gravity.TOP;
            if (newRecord == false) {
                newScoreParam.leftMargin = screenWidth / 2 + screenWidth / 20 * 3;
            } else {
                newScoreParam.leftMargin = screenWidth / 4 + screenWidth / 15 * 3;
            }
            newScoreParam.topMargin = screenHeight / 10 * 3;
            root.addView(newScoreView, newScoreParam);
            overlays.add(newScoreView);

            // Gold row with the icon on the left and the amount to its right, hidden until
            // resultAnimHandler message 1 arrives.
            RelativeLayout goldContainer = new RelativeLayout(this);//金币
            goldContainer.setVisibility(View.GONE);
            FrameLayout.LayoutParams containerParamgold = new FrameLayout.LayoutParams(screenWidth / 3, screenHeight / 10);
            containerParamgold.gravity = Gravity.LEFT | Gravity.TOP;
            if (newRecord == false) {
                containerParamgold.leftMargin = screenWidth / 2 - screenWidth / 15;
            } else {
                containerParamgold.leftMargin = screenWidth / 4;
            }
            containerParamgold.topMargin = screenHeight / 10 * 5;

            GameTile goldIcon = new GameTile(this);
            goldIcon.setBackgroundResource(R.drawable.gold);
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(screenHeight / 15, screenHeight / 15);
            rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            rp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            goldContainer.addView(goldIcon, rp);

            TextView goldNumText = new TextView(this);
            goldNumText.setTextColor(Color.WHITE);
            goldNumText.setGravity(Gravity.CENTER_VERTICAL);
            // savedGold holds goldCount, the gold earned by the run, not the stored total.
            goldNumText.setText(String.valueOf(savedGold));
            RelativeLayout.LayoutParams lpNum = new RelativeLayout.LayoutParams(screenWidth / 3 - screenHeight / 10, screenHeight / 10);
            lpNum.setMargins(screenHeight / 15 * 2, 0, 0, 0);
            lpNum.addRule(RelativeLayout.RIGHT_OF, goldIcon.getId());
            lpNum.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            goldContainer.addView(goldNumText, lpNum);

            root.addView(goldContainer, containerParamgold);
            overlays.add(goldContainer);
            GameTile newBestView = null;
            if (newRecord == true) {
                newBestView = new GameTile(this);
                newBestView.setVisibility(View.GONE);
                newBestView.setImageResource(R.drawable.levelup_animation);
                FrameLayout.LayoutParams newBestParam = new FrameLayout.LayoutParams(screenWidth / 6, screenHeight / 10 * 3);
                newBestParam.gravity = Gravity.LEFT | Gravity.TOP;
                newBestParam.leftMargin = screenWidth / 4 + screenWidth / 3;
                newBestParam.topMargin = screenHeight / 10 * 2;
                root.addView(newBestView, newBestParam);
                overlays.add(newBestView);
            }
            // All five star views are rebuilt; only the first starCount get a reveal message.
            starViews.clear();
            int ii = 0;
            while (ii < 5) {
                GameTile crystal = new GameTile(this);//星星
                setTileDrawable(crystal, loadBlinkFrames(12));
                FrameLayout.LayoutParams crystalParams = new FrameLayout.LayoutParams(screenHeight / 10, screenHeight / 10);
                crystalParams.gravity = Gravity.LEFT | Gravity.TOP;
                crystalParams.leftMargin = screenWidth / 4 + screenWidth / 10 * ii + screenHeight / 20;
                crystalParams.topMargin = screenHeight / 10 * 6;
                root.addView(crystal, crystalParams);
                overlays.add(crystal);
                starViews.add(crystal);
                ii++;
            }

            GameTile textView = new GameTile(this);//选歌按钮
            textView.setBackgroundResource(R.drawable.congr_selectsong);
            FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(screenWidth / 6, screenHeight / 10);
            textParams.gravity = Gravity.LEFT | Gravity.TOP;
            textParams.leftMargin = screenWidth / 4;
            textParams.topMargin = screenHeight / 10 * 7;
            root.addView(textView, textParams);
            overlays.add(textView);
            textView.setOnClickListener(new RestartClickListener2(this));

            GameTile resetButton = new GameTile(this);  //重试按钮
            resetButton.setBackgroundResource(R.drawable.congr_tryagain);
            FrameLayout.LayoutParams resetParams = new FrameLayout.LayoutParams(screenWidth / 6, screenHeight / 10);
            resetParams.gravity = Gravity.LEFT | Gravity.TOP;
            resetParams.leftMargin = screenWidth * 3 / 4 - screenWidth / 6;
            resetParams.topMargin = screenHeight / 10 * 7;
            root.addView(resetButton, resetParams);
            overlays.add(resetButton);
            resetButton.setOnClickListener(new ResetClickListener(Acclerator_FulledSYNCActivity.this));


            // gameLifeIcons is emptied and refilled with exactly the five icons made below.
            MyiApplication.gameLifeIcons.clear();
            int iii = 0;
            // 生命图标
            while (iii < 5) {
                ImageView imageView = new ImageView(this);
                // When lives is below 5, slots at or beyond it get the empty life image;
                // otherwise all five are full. All icons start hidden.
                if (MyiApplication.lives < 5 && iii >= MyiApplication.lives) {
                    imageView.setBackgroundResource(R.drawable.life_null);
                } else {
                    imageView.setBackgroundResource(R.drawable.life);
                }
                MyiApplication.gameLifeIcons.add(imageView);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(lifeSize, lifeSize);
                params.gravity = Gravity.LEFT | Gravity.TOP;
                // The row is centred by starting 2.5 icon widths left of the middle, e.g. 960 -
                // 120 = 840 for 48 px icons on a 1920 px screen; lifeStartX and lifeY keep that
                // origin.
                params.leftMargin = (int) (screenWidth / 2 - 2.5 * lifeSize + lifeSize * iii);
                lifeStartX = (int) (screenWidth / 2 - 2.5 * lifeSize);
                params.topMargin = screenHeight / 10;
                lifeY = screenHeight / 10;
                root.addView(imageView, params);
                imageView.setVisibility(View.GONE);
                iii++;
            }

            // Capped again before indexing starViews, which holds five views.
            if (starCount > 5) {
                starCount = 5;
            }

            boolean b = MyiApplication.saveSongResults;
            int iCount = 0;
            // Each star gets resultHandler message 0 with no delay, where showCongratulation
            // spaces them 450 ms apart.
            while (iCount < starCount) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = starViews.get(iCount);
                resultHandler.sendMessageDelayed(msg, 0);
                iCount++;
            }
            // Level-up messages: 1 carries the level-up image, 4 the new level text, and 2 carries
            // no view.
            if (newRecord == true) {

                TextView beatString = new TextView(this);//升级后的等级文字

                beatString.setVisibility(View.GONE);
                beatString.setGravity(Gravity.CENTER);
                beatString.setTextColor(Color.WHITE);
                FrameLayout.LayoutParams beatParams = new FrameLayout.LayoutParams(screenWidth / 6, screenHeight / 10);
                beatParams.gravity = Gravity.LEFT | Gravity.TOP;
                beatParams.leftMargin = screenWidth / 4 + screenWidth / 3;
                beatParams.topMargin = screenHeight / 10 * 2 + screenHeight / 20 * 2;
                root.addView(beatString, beatParams);
                overlays.add(beatString);

                beatString.setText(String.valueOf(ActivityListview.bpm));

                Message msgNewRecord = new Message();
                msgNewRecord.what = 1;
                msgNewRecord.obj = newBestView;
                resultHandler.sendMessageDelayed(msgNewRecord, 0);

                Message msgGold = new Message();
                msgGold.what = 4;
                msgGold.obj = beatString;
                resultHandler.sendMessageDelayed(msgGold, 0);

                Message msgGameRecord = new Message();
                msgGameRecord.what = 2;
                resultHandler.sendMessageDelayed(msgGameRecord, 0);
            }
            if (newBestScore) {
                Message bestScoreMsg = new Message();
                bestScoreMsg.obj = newScoreView;
                bestScoreMsg.what = 0;
                resultAnimHandler.sendMessageDelayed(bestScoreMsg, 0);
            }
            // The gold row always gets resultAnimHandler message 1.
            Message msgHeight = new Message();
            msgHeight.obj = goldContainer;
            msgHeight.what = 1;
            resultAnimHandler.sendMessageDelayed(msgHeight, 0);

            // The level-up gold row is rebuilt from the restored upGold; nothing is written to the
            // database here.
            if (newRecord) {
                // 升级奖励金币, rebuilt from the restored upGold
                RelativeLayout upGoldContainer = new RelativeLayout(this);
                upGoldContainer.setVisibility(View.GONE);
                FrameLayout.LayoutParams upGoldParams = new FrameLayout.LayoutParams(screenWidth / 3, screenHeight / 10);
                upGoldParams.gravity = Gravity.LEFT | Gravity.TOP;
                upGoldParams.leftMargin = screenWidth / 4 + screenWidth / 3;
                upGoldParams.topMargin = screenHeight / 10 * 5;
                GameTile upGoldIcon = new GameTile(this);
                upGoldIcon.setBackgroundResource(R.drawable.gold);
                RelativeLayout.LayoutParams upIconParams = new RelativeLayout.LayoutParams(screenHeight / 15, screenHeight / 15);
                upIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                upIconParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                upGoldContainer.addView(upGoldIcon, upIconParams);
                TextView upGoldText = new TextView(this);
                upGoldText.setText(String.valueOf(upGold));
                upGoldText.setTextColor(Color.WHITE);
                upGoldText.setGravity(Gravity.CENTER_VERTICAL);
                RelativeLayout.LayoutParams upTextParams = new RelativeLayout.LayoutParams(screenWidth / 3 - screenHeight / 10, screenHeight / 10);
                upTextParams.setMargins(screenHeight / 15 * 2, 0, 0, 0);
                upTextParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                upGoldContainer.addView(upGoldText, upTextParams);
                root.addView(upGoldContainer, upGoldParams);
                overlays.add(upGoldContainer);
                Message msgPerClear = new Message();
                msgPerClear.what = 1;
                msgPerClear.obj = upGoldContainer;
                resultAnimHandler.sendMessageDelayed(msgPerClear, 0);
            }
            db.close();
        } else if (gameState == 0) {
            showGameOver();
        }
        // Runs once per instance, since gameHandler stays set afterwards: a LooperThread starts,
        // then a HandlerThread named gameHandlerThread whose looper backs gameHandler, and
        // gameLoop is posted after 2000 ms.
        if (gameHandler == null) {
            new LooperThread(this).start();
            HandlerThread handlerThread = new HandlerThread("gameHandlerThread");
            handlerThread.start();
            gameHandler = new Handler(handlerThread.getLooper());
            gameHandler.postDelayed(gameLoop, 2000);
        }
    }

    /**
     * Saves gameState and the result counters under the keys onCreate reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("is_congorover", gameState);
        outState.putInt("score", score);
        outState.putInt("upgold_num", upGold);
        outState.putInt("gold_num", goldCount);
        outState.putInt("star_num", starCount);
    }

    /**
     * Calls the back-key handler, so a running, unfinished game is paused with the dialog shown
     * whenever the activity stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        onKeyDown(KeyEvent.KEYCODE_BACK, null);
    }

    // 游戏失败界面
    final void showGameOver() {
        // Opens the song database by its file name under the app's files directory; it is closed
        // before the overlay views are built.
        SQLiteDatabase db = SQLiteDatabase
                .openOrCreateDatabase(Acclerator_FulledSYNCActivity.this.getApplicationContext()
                        .getFilesDir().getAbsolutePath() + "/"
                        + MyiApplication.songDatabaseName, null);
        // Same best-score rule as showCongratulation: a write happens only when the score beats
        // bestScore and saveSongResults is set.
        if (score > bestScore && MyiApplication.saveSongResults) {
            newBestScore = true;
            bestScore = score;

            // grade is capped at 5 before it goes into the gread column.
            if (grade > 5) {
                grade = 5;
            }
            // Table names pass through quoteIdentifier, score, grade and songId are integers
            // placed in the SQL text, and egname values go in as bound arguments.
            db.execSQL("update " + quoteIdentifier(tableName) + " set gread='" + grade + "' where _id=" + songId);
            db.execSQL("update " + quoteIdentifier(tableName) + " set score=" + score + " where _id=" + songId);
            // The row is read back for egname and favorite; with no row, moveToFirst fails and
            // getString throws.
            Cursor cursor = db.rawQuery("select * from " + quoteIdentifier(tableName) + " where _id=?",
                    new String[]{String.valueOf(songId)});
            cursor.moveToFirst();

            String gameName = cursor.getString(cursor.getColumnIndex("egname"));
            int favorite = cursor.getInt(cursor.getColumnIndex("favorite"));

            // A favourited song keeps its copies in step: a row from another table is mirrored
            // into favoritesongs by egname, and a row from favoritesongs is mirrored into the
            // table named in its tablename column.
            if (!tableName.equals("favoritesongs") && favorite == 1) {
                db.execSQL("update favoritesongs set score='" + score + "' where egname=?", new Object[]{gameName});
                db.execSQL("update favoritesongs set gread='" + grade + "' where egname=?", new Object[]{gameName});
            } else if (tableName.equals("favoritesongs") && favorite == 1) {
                String tempName = cursor.getString(cursor.getColumnIndex("tablename"));
                db.execSQL("update " + quoteIdentifier(tempName) + " set score='" + score + "' where egname=?", new Object[]{gameName});
                db.execSQL("update " + quoteIdentifier(tempName) + " set gread='" + grade + "' where egname=?", new Object[]{gameName});
            }
            cursor.close();
        }
        db.close();
        // resultHandler gets message 3 with no delay, before the overlay views are built.
        Message msg = new Message();
        msg.what = 3;
        resultHandler.sendMessageDelayed(msg, 0);
        gameEnded = true;
        // 生成结束界面
        GameTile backgroud = new GameTile(this);
        backgroud.setBackgroundResource(R.drawable.gameoverbg);
        FrameLayout.LayoutParams bkparam = new FrameLayout.LayoutParams(-1, -1);
        bkparam.gravity = Gravity.LEFT | Gravity.TOP;
        bkparam.leftMargin = 0;
        bkparam.topMargin = 0;
        root.addView(backgroud, bkparam);
        overlays.add(backgroud);

        GameTile itemView = new GameTile(this);
        itemView.setBackgroundResource(R.drawable.gameover_text);
        FrameLayout.LayoutParams itemparam = new FrameLayout.LayoutParams(screenWidth / 2, screenHeight / 10);
        itemparam.gravity = Gravity.LEFT | Gravity.TOP;
        itemparam.leftMargin = screenWidth / 4;
        // The title sits at a fifth of the height, e.g. 216 px at 1080, and the life row goes
        // right below it at 324.
        itemparam.topMargin = screenHeight / 10 + screenHeight / 10;
        root.addView(itemView, itemparam);
        overlays.add(itemView);

        // When MyiApplication.resumeCount is a multiple of 3, endHandler gets message 1 after
        // 300 ms.
        if (MyiApplication.resumeCount % 3 == 0) {
            endHandler.sendEmptyMessageDelayed(1, 300);
        }
        // 生命图标
        MyiApplication.gameLifeIcons.clear();
        for (int num = 0; num < 5; num++) {
            ImageView imageView = new ImageView(this);
            if (MyiApplication.lives < 5 && num >= MyiApplication.lives) {
                imageView.setBackgroundResource(R.drawable.life_null);
            } else {
                imageView.setBackgroundResource(R.drawable.life);
            }
            MyiApplication.gameLifeIcons.add(imageView);
            FrameLayout.LayoutParams p1 = new FrameLayout.LayoutParams(
                    lifeSize,
                    lifeSize);
            p1.gravity = Gravity.LEFT | Gravity.TOP;
            p1.leftMargin = (int) (screenWidth / 2 - lifeSize * 2.5 + lifeSize * num);
            lifeStartX = (int) (screenWidth / 2 - lifeSize * 2.5);
            // Life icons sit under the title, at its top margin plus its height.
            p1.topMargin = itemparam.height + itemparam.topMargin;
            lifeY = itemparam.height + itemparam.topMargin;
            root.addView(imageView, p1);
            imageView.setVisibility(View.GONE);
        }

        GameTile tryButton = new GameTile(this);
        tryButton.setBackgroundResource(R.drawable.gameover_tryagain);
        FrameLayout.LayoutParams tryparam = new FrameLayout.LayoutParams(screenWidth / 6, screenHeight / 10);
        tryparam.gravity = Gravity.LEFT | Gravity.TOP;
        tryparam.leftMargin = screenWidth / 4 + screenWidth / 3;
        // Both buttons sit 3/10 of the height above the bottom edge, e.g. top 756 at 1080; try
        // again is on the right, select song on the left.
        tryparam.topMargin = screenHeight - screenHeight / 10 * 3;
        tryButton.setOnClickListener(new ResetClickListener(Acclerator_FulledSYNCActivity.this));
        root.addView(tryButton, tryparam);
        overlays.add(tryButton);

        GameTile leaveButton = new GameTile(this);
        leaveButton.setBackgroundResource(R.drawable.gameover_selectsong);
        FrameLayout.LayoutParams leaveparam = new FrameLayout.LayoutParams(screenWidth / 6, screenHeight / 10);
        leaveparam.gravity = Gravity.LEFT | Gravity.TOP;
        leaveparam.leftMargin = screenWidth / 4;
        leaveparam.topMargin = screenHeight - screenHeight / 10 * 3;
        root.addView(leaveButton, leaveparam);
        overlays.add(leaveButton);
        leaveButton.setOnClickListener(new RestartClickListener2(Acclerator_FulledSYNCActivity.this));

        ShowTimeActivity.exitChoice.equals("yes");
    }

    // 通关结算界面：保存成绩、金币与等级并显示
    static void showCongratulation(Acclerator_FulledSYNCActivity activity) {
        // bestSpeedTickNanos is capped at GameConfig.threshold, and the capped value is persisted with
        // saveBestSpeedTickNanos. A tick at or below the threshold is left alone, e.g. 180 with threshold 150
        // becomes 150.
        if (GameConfig.speedTickNanos < MyiApplication.bestSpeedTickNanos) {
            // Only a lower speed tick replaces the stored best, which is then persisted; e.g. 180
            // against 200 stores 180, while 220 changes nothing.
            MyiApplication.bestSpeedTickNanos = (int) GameConfig.speedTickNanos;
            MyiApplication.saveBestSpeedTickNanos(MyiApplication.bestSpeedTickNanos);
        }
        // One connection serves the best-score write, the level and gold updates and the final
        // star-count write, and is closed at the end.
        SQLiteDatabase db = SQLiteDatabase
                .openOrCreateDatabase(activity.getApplicationContext()
                        .getFilesDir().getAbsolutePath() + "/"
                        + MyiApplication.songDatabaseName, null);
        // The song row is updated only when the score beats bestScore and MyiApplication.saveSongResults
        // is set. bestScore is raised in memory, so a second call in the same run does not write
        // again.
        if (activity.score > activity.bestScore && MyiApplication.saveSongResults) {
            // newBestScore later schedules the best-score badge reveal.
            activity.newBestScore = true;
            activity.bestScore = activity.score;
            if (activity.grade > 5) {
                activity.grade = 5;
            }
            db.execSQL("update " + quoteIdentifier(activity.tableName) + " set gread='" + activity.grade + "' where _id=" + activity.songId);
            db.execSQL("update " + quoteIdentifier(activity.tableName) + " set score=" + activity.score + " where _id=" + activity.songId);
            Cursor cursor = db.rawQuery("select * from " + quoteIdentifier(activity.tableName) + " where _id=?",
                    new String[]{String.valueOf(activity.songId)});
            cursor.moveToFirst();
            String gameName = cursor.getString(cursor.getColumnIndex("egname"));
            int favorite = cursor.getInt(cursor.getColumnIndex("favorite"));
            if (!activity.tableName.equals("favoritesongs") && favorite == 1) {
                db.execSQL("update favoritesongs set score='" + activity.score + "' where egname=?", new Object[]{gameName});
                db.execSQL("update favoritesongs set gread='" + activity.grade + "' where egname=?", new Object[]{gameName});
            } else if (activity.tableName.equals("favoritesongs") && favorite == 1) {
                String tempName = cursor.getString(cursor.getColumnIndex("tablename"));
                db.execSQL("update " + quoteIdentifier(tempName) + " set score='" + activity.score + "' where egname=?", new Object[]{gameName});
                db.execSQL("update " + quoteIdentifier(tempName) + " set gread='" + activity.grade + "' where egname=?", new Object[]{gameName});
            }
            cursor.close();
        }
        // Reads the stored level and gold from row 0 of hh, each passed through
        // MyiApplication.xorTransform with its own second argument, 0 and 3, then parsed with
        // Integer.valueOf, which throws NumberFormatException on a non-numeric result.
        Cursor hhCursor = db.rawQuery("select * from hh where _id=?", new String[]{"0"});
        hhCursor.moveToFirst();
        String levelString = MyiApplication.xorTransform(hhCursor.getString(hhCursor.getColumnIndex("gr")), 0);
        String goldString = MyiApplication.xorTransform(hhCursor.getString(hhCursor.getColumnIndex("gg")), 3);
        hhCursor.close();
        int savedLevel = Integer.valueOf(levelString);
        int savedGold = Integer.valueOf(goldString);
        // A level above the stored one counts as a level-up: newRecord changes the layout below,
        // ActivityListview.pendingLevelUp is set, and the new level is written back through the
        // same transform.
        if (ActivityListview.bpm > savedLevel) {
            activity.newRecord = true;
            ActivityListview.pendingLevelUp = true;
            db.execSQL("update hh set gr=? where _id=0",
                    new Object[]{MyiApplication.xorTransform(String.valueOf(ActivityListview.bpm), 0)});
        }
        activity.gameEnded = true;
        GameTile background = new GameTile(activity);
        background.setBackgroundResource(R.drawable.congratulation);
        FrameLayout.LayoutParams bkparam = new FrameLayout.LayoutParams(-1, -1);
        bkparam.gravity = Gravity.LEFT | Gravity.TOP;
        bkparam.leftMargin = 0;
        bkparam.topMargin = 0;
        activity.root.addView(background, bkparam);
        activity.overlays.add(background);

        GameTile itemView = new GameTile(activity);
        itemView.setBackgroundResource(R.drawable.congratulation_title);
        FrameLayout.LayoutParams itemparam = new FrameLayout.LayoutParams(activity.screenWidth / 2, activity.screenHeight / 10);
        itemparam.gravity = Gravity.LEFT | Gravity.TOP;
        itemparam.leftMargin = activity.screenWidth / 4;
        itemparam.topMargin = 0;
        activity.root.addView(itemView, itemparam);
        activity.overlays.add(itemView);

        GameTile containerView = new GameTile(activity);
        containerView.setBackgroundResource(R.drawable.congr_bg);
        FrameLayout.LayoutParams containerparam = new FrameLayout.LayoutParams(activity.screenWidth * 3 / 4, activity.screenHeight / 10 * 8);
        containerparam.gravity = Gravity.LEFT | Gravity.TOP;
        containerparam.leftMargin = activity.screenWidth / 8;
        containerparam.topMargin = activity.screenHeight / 10 * 1;
        activity.root.addView(containerView, containerparam);
        activity.overlays.add(containerView);

        TextView songNameView = new TextView(activity);//歌曲名字
        songNameView.setGravity(Gravity.CENTER);
        songNameView.setTextColor(Color.WHITE);
        songNameView.setBackgroundResource(R.drawable.congr_itembg);
        FrameLayout.LayoutParams songNameParams = new FrameLayout.LayoutParams(activity.screenWidth / 3, activity.screenHeight / 10);
        songNameParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Same newRecord-dependent layout as the rebuild in onResume: centred without a level-up,
        // starting at the left quarter with one.
        if (!activity.newRecord) {
            songNameParams.leftMargin = activity.screenWidth / 2 - activity.screenWidth / 6;
        } else {
            songNameParams.leftMargin = activity.screenWidth / 4;
        }
        songNameParams.topMargin = activity.screenHeight / 10 * 2;
        activity.root.addView(songNameView, songNameParams);
        activity.overlays.add(songNameView);
        songNameView.setText(activity.songName);

        // 分数数字
        int length = String.valueOf(activity.score).length();
        for (int i = 0; i < length; i++) {
            GameTile digitView = new GameTile(activity);
            FrameLayout.LayoutParams digitParams = new FrameLayout.LayoutParams(activity.screenWidth / 20, activity.screenWidth / 20 * 3 / 2);
            digitParams.gravity = Gravity.LEFT | Gravity.TOP;
            if (!activity.newRecord) {
                digitParams.leftMargin = activity.screenWidth / 2 - length / 2 * (activity.screenWidth / 15) - activity.screenWidth / 30
                        + activity.screenWidth / 15 * i;
            } else {
                digitParams.leftMargin = activity.screenWidth / 4 + (5 - length) / 2 * (activity.screenWidth / 15) + activity.screenWidth / 30
                        + activity.screenWidth / 15 * i;
            }
            digitParams.topMargin = activity.screenHeight / 10 * 3 + activity.screenHeight * 30 / 720;
            int digit = Integer.parseInt(String.valueOf(String.valueOf(activity.score).charAt(i)));
            digitView.setImageBitmap(((TileBitmap) GameConfig.tileBitmaps.get(digit)).bitmap);
            activity.root.addView(digitView, digitParams);
            activity.overlays.add(digitView);
            activity.scoreViews.add(digitView);
        }

        GameTile newScoreView = new GameTile(activity);//新纪录标志
        newScoreView.setBackgroundResource(R.drawable.hightest_score1);
        newScoreView.setVisibility(View.GONE);
        FrameLayout.LayoutParams newScoreParam = new FrameLayout.LayoutParams(activity.screenWidth / 6, activity.screenHeight / 10 * 1);
        newScoreParam.gravity = Gravity.LEFT | Gravity.TOP;
        if (!activity.newRecord) {
            newScoreParam.leftMargin = activity.screenWidth / 2 + activity.screenWidth / 20 * 3;
        } else {
            newScoreParam.leftMargin = activity.screenWidth / 4 + activity.screenWidth / 15 * 3;
        }
        newScoreParam.topMargin = activity.screenHeight / 10 * 3;
        activity.root.addView(newScoreView, newScoreParam);
        activity.overlays.add(newScoreView);

        RelativeLayout goldContainer = new RelativeLayout(activity);//金币
        goldContainer.setVisibility(View.GONE);
        FrameLayout.LayoutParams containerParamgold = new FrameLayout.LayoutParams(activity.screenWidth / 3, activity.screenHeight / 10);
        containerParamgold.gravity = Gravity.LEFT | Gravity.TOP;
        if (!activity.newRecord) {
            containerParamgold.leftMargin = activity.screenWidth / 2 - activity.screenWidth / 15;
        } else {
            containerParamgold.leftMargin = activity.screenWidth / 4;
        }
        containerParamgold.topMargin = activity.screenHeight / 10 * 5;
        GameTile goldIcon = new GameTile(activity);
        goldIcon.setBackgroundResource(R.drawable.gold);
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(activity.screenHeight / 15, activity.screenHeight / 15);
        rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        rp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        goldContainer.addView(goldIcon, rp);
        TextView goldNumText = new TextView(activity);
        goldNumText.setTextColor(Color.WHITE);
        goldNumText.setGravity(Gravity.CENTER_VERTICAL);
        // 本局获得的金币
        float earnedGold = activity.score * MyiApplication.goldMultiplier / activity.spawnOffset;
        if (activity.newRecord) {
            // Level-up gold is half the level gain, rounded half up, times
            // MyiApplication.levelUpGold; e.g. going from 9 to 12 gives round(1.5) = 2 shares.
            activity.upGold = Math.round((ActivityListview.bpm - savedLevel) / 2.0F) * MyiApplication.levelUpGold;
            // The stored total adds savedGold, upGold and earnedGold and truncates with an int
            // cast, while goldCount below uses Math.round, so the two can differ by one when
            // earnedGold has a fraction. The same total also goes to
            // MyiApplication.saveStoredValue with 4.
            db.execSQL("update hh set gg=? where _id=0",
                    new Object[]{MyiApplication.xorTransform(String.valueOf((int) (activity.upGold + savedGold + earnedGold)), 3)});
            MyiApplication.saveStoredValue(String.valueOf((int) (savedGold + activity.upGold + earnedGold)), 4);
        } else {
            db.execSQL("update hh set gg=? where _id=0",
                    new Object[]{MyiApplication.xorTransform(String.valueOf((int) (savedGold + earnedGold)), 3)});
            MyiApplication.saveStoredValue(String.valueOf((int) (savedGold + earnedGold)), 4);
        }
        activity.goldCount = Math.round(earnedGold);
        goldNumText.setText(String.valueOf(activity.goldCount));
        RelativeLayout.LayoutParams lpNum = new RelativeLayout.LayoutParams(activity.screenWidth / 3 - activity.screenHeight / 10,
                activity.screenHeight / 10);
        lpNum.setMargins(activity.screenHeight / 15 * 2, 0, 0, 0);
        lpNum.addRule(RelativeLayout.RIGHT_OF, goldIcon.getId());
        lpNum.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        goldContainer.addView(goldNumText, lpNum);
        activity.root.addView(goldContainer, containerParamgold);
        activity.overlays.add(goldContainer);
        GameTile newBestView = null;
        RelativeLayout upGoldContainer = null;
        // Level-up views: the level-up image beside the score and a second gold row for upGold,
        // both hidden until their messages arrive.
        if (activity.newRecord) {
            newBestView = new GameTile(activity);
            newBestView.setVisibility(View.GONE);
            newBestView.setImageResource(R.drawable.levelup_animation);
            FrameLayout.LayoutParams newBestParam = new FrameLayout.LayoutParams(activity.screenWidth / 6, activity.screenHeight / 10 * 3);
            newBestParam.gravity = Gravity.LEFT | Gravity.TOP;
            newBestParam.leftMargin = activity.screenWidth / 4 + activity.screenWidth / 3;
            newBestParam.topMargin = activity.screenHeight / 10 * 2;
            activity.root.addView(newBestView, newBestParam);
            activity.overlays.add(newBestView);
            // 升级奖励金币
            upGoldContainer = new RelativeLayout(activity);
            upGoldContainer.setVisibility(View.GONE);
            FrameLayout.LayoutParams upGoldParams = new FrameLayout.LayoutParams(activity.screenWidth / 3, activity.screenHeight / 10);
            upGoldParams.gravity = Gravity.LEFT | Gravity.TOP;
            upGoldParams.leftMargin = activity.screenWidth / 4 + activity.screenWidth / 3;
            upGoldParams.topMargin = activity.screenHeight / 10 * 5;
            GameTile upGoldIcon = new GameTile(activity);
            upGoldIcon.setBackgroundResource(R.drawable.gold);
            RelativeLayout.LayoutParams upIconParams = new RelativeLayout.LayoutParams(activity.screenHeight / 15, activity.screenHeight / 15);
            upIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            upIconParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            upGoldContainer.addView(upGoldIcon, upIconParams);
            TextView upGoldText = new TextView(activity);
            upGoldText.setText(String.valueOf(activity.upGold));
            upGoldText.setTextColor(Color.WHITE);
            upGoldText.setGravity(Gravity.CENTER_VERTICAL);
            RelativeLayout.LayoutParams upTextParams = new RelativeLayout.LayoutParams(activity.screenWidth / 3 - activity.screenHeight / 10,
                    activity.screenHeight / 10);
            upTextParams.addRule(RelativeLayout.RIGHT_OF, upGoldContainer.getId());
            upTextParams.setMargins(activity.screenHeight / 15 * 2, 0, 0, 0);
            upTextParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            upGoldContainer.addView(upGoldText, upTextParams);
            activity.root.addView(upGoldContainer, upGoldParams);
            activity.overlays.add(upGoldContainer);
        }
        // Five star views are made whatever the score; only the first starCount get reveal
        // messages below.
        activity.starViews.clear();
        for (int i = 0; i < 5; i++) {
            GameTile crystal = new GameTile(activity);//星星
            activity.setTileDrawable(crystal, loadBlinkFrames(12));
            FrameLayout.LayoutParams crystalParams = new FrameLayout.LayoutParams(activity.screenHeight / 10, activity.screenHeight / 10);
            crystalParams.gravity = Gravity.LEFT | Gravity.TOP;
            crystalParams.leftMargin = activity.screenWidth / 4 + activity.screenWidth / 10 * i + activity.screenHeight / 20;
            crystalParams.topMargin = activity.screenHeight / 10 * 6;
            activity.root.addView(crystal, crystalParams);
            activity.overlays.add(crystal);
            activity.starViews.add(crystal);
        }
        GameTile textView = new GameTile(activity);//选歌按钮
        textView.setBackgroundResource(R.drawable.congr_selectsong);
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(activity.screenWidth / 6, activity.screenHeight / 10);
        textParams.gravity = Gravity.LEFT | Gravity.TOP;
        textParams.leftMargin = activity.screenWidth / 4;
        textParams.topMargin = activity.screenHeight / 10 * 7;
        activity.root.addView(textView, textParams);
        activity.overlays.add(textView);
        textView.setOnClickListener(new RestartClickListener2(activity));
        GameTile resetButton = new GameTile(activity);  //重试按钮
        resetButton.setBackgroundResource(R.drawable.congr_tryagain);
        FrameLayout.LayoutParams resetParams = new FrameLayout.LayoutParams(activity.screenWidth / 6, activity.screenHeight / 10);
        resetParams.gravity = Gravity.LEFT | Gravity.TOP;
        resetParams.leftMargin = activity.screenWidth * 3 / 4 - activity.screenWidth / 6;
        resetParams.topMargin = activity.screenHeight / 10 * 7;
        activity.root.addView(resetButton, resetParams);
        activity.overlays.add(resetButton);
        resetButton.setOnClickListener(new ResetClickListener(activity));
        MyiApplication.gameLifeIcons.clear();
        // 生命图标
        for (int i = 0; i < 5; i++) {
            ImageView imageView = new ImageView(activity);
            if (MyiApplication.lives < 5 && i >= MyiApplication.lives) {
                imageView.setBackgroundResource(R.drawable.life_null);
            } else {
                imageView.setBackgroundResource(R.drawable.life);
            }
            MyiApplication.gameLifeIcons.add(imageView);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(activity.lifeSize, activity.lifeSize);
            params.gravity = Gravity.LEFT | Gravity.TOP;
            params.leftMargin = (int) (activity.screenWidth / 2 - 2.5 * activity.lifeSize + activity.lifeSize * i);
            activity.lifeStartX = (int) (activity.screenWidth / 2 - 2.5 * activity.lifeSize);
            params.topMargin = activity.screenHeight / 10;
            activity.lifeY = activity.screenHeight / 10;
            activity.root.addView(imageView, params);
            imageView.setVisibility(View.GONE);
        }
        // score * 5 / spawnOffset is integer division, so Math.round receives a whole number: with
        // spawnOffset 400, score 300 gives 3 stars and 700 gives 8, capped to 5. A spawnOffset of
        // 0 throws ArithmeticException here.
        activity.starCount = Math.round(activity.score * 5 / activity.spawnOffset);
        if (activity.starCount > 5) {
            activity.starCount = 5;
        }
        if (MyiApplication.saveSongResults) {
            // When saveSongResults is set, this overwrites the gread written above with the star count,
            // so the song row keeps the star count.
            db.execSQL("update " + quoteIdentifier(activity.tableName) + " set gread=" + activity.starCount + " where _id=" + activity.songId);
        }
        // Stars are revealed 450 ms apart: star i at i * 450 ms, so a fifth star arrives at 1800
        // ms.
        for (int i = 0; i < activity.starCount; i++) {
            Message msg = new Message();
            msg.what = 0;
            msg.obj = activity.starViews.get(i);
            activity.resultHandler.sendMessageDelayed(msg, i * 450);
        }
        // Later reveals are timed off starViews.size(), which is 5 here, i.e. 2250 ms: level-up
        // image and level text at 2250, message 2 at 3750, and endHandler message 1 at 2650 when
        // resumeCount is a multiple of 3.
        if (activity.newRecord) {
            TextView beatString = new TextView(activity);//升级后的等级文字
            beatString.setVisibility(View.GONE);
            beatString.setGravity(Gravity.CENTER);
            beatString.setTextColor(Color.WHITE);
            FrameLayout.LayoutParams beatParams = new FrameLayout.LayoutParams(activity.screenWidth / 6, activity.screenHeight / 10);
            beatParams.gravity = Gravity.LEFT | Gravity.TOP;
            beatParams.leftMargin = activity.screenWidth / 4 + activity.screenWidth / 3;
            beatParams.topMargin = activity.screenHeight / 10 * 2 + activity.screenHeight / 20 * 2;
            activity.root.addView(beatString, beatParams);
            activity.overlays.add(beatString);
            beatString.setText(String.valueOf(ActivityListview.bpm));
            Message msgNewRecord = new Message();
            msgNewRecord.what = 1;
            msgNewRecord.obj = newBestView;
            activity.resultHandler.sendMessageDelayed(msgNewRecord, activity.starViews.size() * 450);
            Message msgGold = new Message();
            msgGold.what = 4;
            msgGold.obj = beatString;
            activity.resultHandler.sendMessageDelayed(msgGold, activity.starViews.size() * 450);
            Message msgGameRecord = new Message();
            msgGameRecord.what = 2;
            activity.resultHandler.sendMessageDelayed(msgGameRecord, activity.starViews.size() * 450 + 1500);
            if (MyiApplication.resumeCount % 3 == 0) {
                activity.endHandler.sendEmptyMessageDelayed(1, activity.starViews.size() * 450 + 400);
            }
        } else if (MyiApplication.resumeCount % 3 == 0) {
            activity.endHandler.sendEmptyMessageDelayed(1, activity.starViews.size() * 450 + 300);
        }
        // The best-score badge and the gold row appear at 2250 ms; the level-up gold row follows
        // 450 ms later, at 2700.
        if (activity.newBestScore) {
            Message bestScoreMsg = new Message();
            bestScoreMsg.obj = newScoreView;
            bestScoreMsg.what = 0;
            activity.resultAnimHandler.sendMessageDelayed(bestScoreMsg, activity.starViews.size() * 450);
        }
        Message msgHeight = new Message();
        msgHeight.obj = goldContainer;
        msgHeight.what = 1;
        activity.resultAnimHandler.sendMessageDelayed(msgHeight, activity.starViews.size() * 450);
        if (activity.newRecord) {
            Message msgUpGold = new Message();
            msgUpGold.what = 1;
            msgUpGold.obj = upGoldContainer;
            activity.resultAnimHandler.sendMessageDelayed(msgUpGold, activity.starViews.size() * 450 + 450);
        }
        db.close();
        // Set last, so onResume, also after recreation from the saved state, rebuilds this results
        // screen from the saved counters.
        activity.gameState = 10;
    }

    /**
     * Wraps a table name in double quotes and doubles any quote inside it, e.g. my"list becomes
     * "my""list", so SQLite reads it as one identifier; a null name throws NullPointerException.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Closes a resource stream, printing any IOException instead of throwing, so bitmap setup in
     * onCreate carries on.
     */
    private static void closeStream(InputStream in) {
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * View.setBackground exists only from API 16; older devices get setBackgroundDrawable, which
     * sets the same background.
     */
    public final void setTileDrawable(View tileView, Drawable drawable) {
        if (sdkVersion < 16) {
            tileView.setBackgroundDrawable(drawable);
        } else {
            tileView.setBackground(drawable);
        }
    }

    /**
     * Applies multiplier to the FloatMapper at pos in MyiApplication.activeSession. Any exception,
     * such as a null session, an index out of range or an entry of another type, is printed and
     * swallowed, so advanceFrame keeps running on the game thread.
     */
    static void animateLaneIndicator(int pos, float multiplier) {
        try {
            FloatMapper mapper = (FloatMapper) (MyiApplication.activeSession.get(pos));
            mapper.applyScale(multiplier);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Tests against a key-sized box at v's margins: x strictly between leftMargin and leftMargin +
     * laneWidth, y strictly between topMargin and topMargin + bottomHeight, whatever v's real
     * size. A point on an edge is outside, and a view without FrameLayout params prints the error
     * and gives false.
     */
    public final boolean isOverTile(float x, float y, GameTile v) {
        try {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v
                    .getLayoutParams();
            if (lp.leftMargin < x && x < lp.leftMargin + laneWidth
                    && lp.topMargin < y && y < lp.topMargin + bottomHeight) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Scales bitmap to w by h with filtering; the matrix rotates by 0 degrees, so only the scale
     * takes effect, e.g. a 1080 x 20 line becomes 1920 x 6 with factors 1.78 and 0.3. Android can
     * return the source itself when both factors are 1 and the source is immutable, so the recycle
     * calls after each use depend on the size changing.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, double w, double h, float rotate) {
        float bitmapWidth = bitmap.getWidth(); // 图片原始宽度
        float bitmapHeight = bitmap.getHeight(); // 图片原始高度
        Matrix matrix = new Matrix();
        matrix.setRotate(0, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f); // 中心点为旋转点
        matrix.postScale((float) w / bitmapWidth,
                (float) h / bitmapHeight); // 根据目标大小计算缩放比例
        Bitmap reMap = Bitmap.createBitmap(bitmap, 0, 0, (int) bitmapWidth,
                (int) bitmapHeight, matrix, true);

        return reMap;
    }

    // 返回触点所在的按键列，没有则返回-1
    public final int findNoteIndex(float x, float y) {
        // Keys are checked in laneKeys order with strict edges; on 1920 x 1080 a touch at (600,
        // 900) falls in lane 2 (x 548 to 822, y 684 to 1080), while y = 684 exactly matches no
        // key.
        for (int i = 0; i < laneKeys.size(); i++) {
            try {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ((GameTile) laneKeys
                        .get(i)).getLayoutParams();
                if (lp.leftMargin < x
                        && x < lp.leftMargin + laneWidth
                        && lp.topMargin < y
                        && y < lp.topMargin
                        + bottomHeight
                        ) {
                    return i;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    // 根据音符编号返回所在列
    public final int getLaneIndex(int ca) {
        // The first match wins, scanning lane1Ids to lane7Ids. Values follow a 12-step cycle from
        // 24 to 107, e.g. 50 = 26 + 24 gives lane 1. 64 appears in lane3Ids and lane7Ids and so
        // returns 2. A number in no array, such as 23 or 108, gives -1.
        int i;
        for (i = 0; i < lane1Ids.length; i++) {
            if (lane1Ids[i] == ca) {
                return 0;
            }
        }
        for (i = 0; i < lane2Ids.length; i++) {
            if (lane2Ids[i] == ca) {
                return 1;
            }
        }
        for (i = 0; i < lane3Ids.length; i++) {
            if (lane3Ids[i] == ca) {
                return 2;
            }
        }
        for (i = 0; i < lane4Ids.length; i++) {
            if (lane4Ids[i] == ca) {
                return 3;
            }
        }
        for (i = 0; i < lane5Ids.length; i++) {
            if (lane5Ids[i] == ca) {
                return 4;
            }
        }
        for (i = 0; i < lane6Ids.length; i++) {
            if (lane6Ids[i] == ca) {
                return 5;
            }
        }
        for (i = 0; i < lane7Ids.length; i++) {
            if (lane7Ids[i] == ca) {
                return 6;
            }
        }
        return -1;
    }

    public final GameTile findFirstNote(float x) {
        // Returns the first tile in list order whose column strictly contains x, or null; height
        // is not checked, so a tile anywhere in that lane matches.
        for (int i = 0; i < tiles.size(); i++) {
            try {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ((GameTile) tiles
                        .get(i)).getLayoutParams();
                if (lp.leftMargin < x && x < lp.leftMargin + laneWidth
                ) {
                    return (GameTile) tiles.get(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    // 在判定线处生成向上飘出的小图标
    public final void spawnNote(int index) {
        // index is used as the icon's left margin in pixels. The icon, half a lane wide, starts at
        // the hit line and over 500 ms rises one laneWidth, drifts sideways by a random shift
        // under half a lane either way and grows from 0.3 scale; e.g. laneWidth 274 gives a 137 px
        // icon and a shift of up to 136 px.
        final GameTile item = new GameTile(this);
        int shift = 0;
        int direction = random.nextInt(2);
        int style = random.nextInt(2);
        if (direction == 0) {

            // nextInt needs a positive bound, so laneWidth must be at least 2, i.e. a screen at
            // least 14 px wide.
            shift = random.nextInt(laneWidth / 2);
        }
        if (direction == 1) {

            shift = -random.nextInt(laneWidth / 2);
        }
        if (style == 0) {
            setTileDrawable(item, MyiApplication.alaNote2);
        }
        if (style == 1) {
            setTileDrawable(item, MyiApplication.alaNote1);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(laneWidth / 2, laneWidth / 2);
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.leftMargin = index;
        params.topMargin = hitLineY;
        root.addView(item, params);
        Animation translate = new TranslateAnimation(0, shift, 0, -laneWidth);
        translate.setDuration(500);

        Animation alpha = new ScaleAnimation(0.3f, 1.0f, 0.3f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        alpha.setDuration(500);

        AnimationSet animSet = new AnimationSet(true);
        animSet.addAnimation(translate);
        animSet.addAnimation(alpha);
        animSet.setFillEnabled(true);
        animSet.setFillAfter(true);
        animSet.setAnimationListener(new TileAnimationListener(Acclerator_FulledSYNCActivity.this, item));
        item.startAnimation(animSet);
    }

    public final GameTile findFallingNote(float x) {
        // Like findFirstNote but over fallingNotes, and only for notes whose top is below hitLineY
        // - 4 * detectionRange, e.g. 612 - 288 = 324 at 1080.
        for (int i = 0; i < fallingNotes.size(); i++) {
            try {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ((GameTile) fallingNotes
                        .get(i)).getLayoutParams();
                if (lp.leftMargin < x && x < lp.leftMargin + laneWidth
                        && lp.topMargin > hitLineY - 4.0 * detectionRange) {
                    return (GameTile) fallingNotes.get(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    // 推进一帧：处理待播放音符与下落方块
    public final void advanceFrame() {
        int i;

        // Each NoteItem counts frames; when count equals hitLineY it is removed and each int[]
        // {position, percent} entry becomes animateLaneIndicator(position, percent / 100), e.g.
        // {3, 80} scales entry 3 by 0.8. The test is ==, so a count must start at or below
        // hitLineY; from 0 it fires after as many frames as a tile needs to fall from top 0 to the
        // hit line.
        synchronized (pendingNotes) {
            Iterator it = pendingNotes.iterator();
            while (it.hasNext()) {
                NoteItem list = (NoteItem) it.next();
                list.count++;
                if (list.count == hitLineY) {
                    it.remove();
                    for (i = 0; i < list.items.size(); i++) {
                        animateLaneIndicator(((int[]) list.items.get(i))[0], ((int[]) list.items
                                .get(i))[1] / 100.0f);
                    }
                }
            }
        }
        // Tiles move down one pixel per call, and all judging looks at topMargin before this
        // frame's step.
        synchronized (tiles) {
            Iterator it = tiles.iterator();
            while (it.hasNext()) {
                GameTile item = (GameTile) it.next();

                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) item
                        .getLayoutParams();
                // An unpressed tile whose top reaches bottomLimit while running is a miss:
                // remaining drops by one and lane indicator 1 is scaled by 1.0.
                if (lp.topMargin >= bottomLimit && item.pressed == false
                        && running) {
                    remaining--;
                    animateLaneIndicator(1, 1.0f);
                    // The miss that brings remaining to exactly 0 moves the tile to judgedNotes
                    // and breaks out of the loop, so later tiles skip this frame's step; any other
                    // miss removes the tile and posts TileRepeatRunnable and ErrorFlashRunnable to
                    // the UI thread.
                    if (remaining == 0) {
                        judgedNotes.add(item);
                        it.remove();
                        runOnUiThread(new TileSlideRunnable(this, item));
                        break;
                    }
                    it.remove();
                    runOnUiThread(new TileRepeatRunnable(this, item));
                    runOnUiThread(new ErrorFlashRunnable(this));
                } else if (lp.topMargin > bottomLimit && item.pressed == true) {
                    it.remove();
                    runOnUiThread(new TileRemoveRunnable(this, item));
                }
                // The step also applies to a tile removed above, since lp still refers to its
                // layout params.
                lp.topMargin++;
                // While a hold tile (holdCount 1) is pressed and still above the hit line, a
                // SpawnTileRunnable is posted every getHeight()/6 pixels of travel. With height
                // 120 and hitLineY 612, spawns happen at margins 552, 572 and 592. Java's % on the
                // negative offset still gives 0 at those steps. A tile not yet laid out or under 6
                // px tall has no step and is skipped.
                if (item.getHeight() / 6 != 0 && (lp.topMargin - hitLineY) % (item.getHeight() / 6) == 0
                        && item.holdCount == 1
                        && item.pressed == true
                        && lp.topMargin < hitLineY) {
                    runOnUiThread(new SpawnTileRunnable(this, lp));
                }
            }
        }
        // fallingNotes follow the same miss, removal and step rules as tiles, with their own
        // runnables and no hold spawning.
        synchronized (fallingNotes) {

            Iterator it = fallingNotes.iterator();
            while (it.hasNext()) {
                GameTile item = (GameTile) it.next();
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) item
                        .getLayoutParams();
                if (lp.topMargin >= bottomLimit && item.pressed == false
                        && running) {
                    remaining--;
                    animateLaneIndicator(1, 1.0f);
                    if (remaining == 0) {
                        judgedNotes.add(item);
                        it.remove();
                        runOnUiThread(new TileFadeRunnable(this, item));
                        break;
                    }
                    it.remove();
                    runOnUiThread(new TileExpireRunnable(this, item));
                    runOnUiThread(new FlashRunnable(this));
                } else if (lp.topMargin > bottomLimit && item.pressed == true) {
                    it.remove();
                    runOnUiThread(new RemoveTileRunnable(this, item));
                }
                lp.topMargin++;
            }
        }
    }

    // 所有音符播放完且屏幕上没有方块时结束游戏
    final void checkLevelClear() {
        // The level ends only after beatIndex reaches GameConfig.totalNotes and all four tile and
        // note lists are empty; running is cleared and gameOverHandler gets message 1 after 1500
        // ms. Modes other than 1 and 2 never end here.
        if (beatIndex >= GameConfig.totalNotes) {
            if (mode == 1) {
                if (tiles.size() + fallingNotes.size()
                        + pendingTiles.size() + pendingNotes.size() == 0) {
                    running = false;
                    gameOverHandler.sendEmptyMessageDelayed(1, 1500);
                }
            } else if (mode == 2) {
                if (tiles.size() + fallingNotes.size()
                        + pendingTiles.size() + pendingNotes.size() == 0) {
                    running = false;
                    gameOverHandler.sendEmptyMessageDelayed(1, 1500);
                }
            }
        }
    }
}
