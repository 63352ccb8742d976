/*
 * Song-list screen of a tile game. onCreate builds the screen in code: a song ListView under a top
 * bar of score, unusedCountB (shown in goldText), lives, level and a search button, with sizes
 * scaled from a 1920 by 1080 layout. It also reads level, lives and unusedCountB from the encoded
 * hh row of the song database. onResume rereads that row, credits lives regenerated while away and
 * restarts the life timer; onStop (unless leaving by back) and loadSongAndLaunch (when it launches
 * a screen) stop the timer, and loadSongAndLaunch also stamps lastPauseTime. loadSongAndLaunch
 * decodes a song asset as MIDI into the shared GameConfig maps, then either starts a local timing
 * task after 100 ms or posts, 1.2 seconds later, the next step chosen by dest and speedMode. The
 * static dialogs, goldText, lifeText and popAnimation let static helpers refill lives and open
 * purchase dialogs, so onCreate must have run first.
 */
package com.lorlenor.tiles.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.view.Display;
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import midi.library.core.io.data.MidiEvent;
import midi.library.core.io.data.MidiFile;
import midi.library.core.io.data.MidiFormatException;
import midi.library.core.io.data.MidiMessage;
import midi.library.core.io.data.MidiMetaMessage;
import midi.library.core.io.data.MidiNoteMessage;
import midi.library.core.io.data.MidiParseException;
import midi.library.core.io.data.MidiParser;
import midi.library.core.io.data.MidiTrack;

public class ActivityListview extends Activity
{
    /**
     * Set in onCreate to a LifeUpdateHandler bound to this activity; being static, it points at
     * whichever instance ran onCreate last.
     */
    public static Handler uiHandler;
    /**
     * Song table name from the "table" extra. The onCreate lock restore, onActivityResult and the
     * dest 3 extras of loadSongAndLaunch all read it.
     */
    public static String tableName;
    private FrameLayout rootLayout;
    int screenHeight;
    private double screenDiagonal;
    ListView songList;
    String[] songNames;
    String[] songLockStates;
    String[] songArtists;
    ImageView congratsIcon;
    ImageView goldIcon;
    /**
     * Per-row arrays indexed by list position. onActivityResult writes scores and starIndexes at
     * selectedPosition, so selectedPosition must be the row of the song that was launched.
     */
    int[] scores;
    int[] songIds;
    int[] songFavorites;
    int[] songDegrees;
    int[] starIndexes;
    int[] songBpms;
    int[] songHotFlags;
    /**
     * Decoded from column gr of the hh row in onCreate and again in every onResume, then shown in
     * levelText.
     */
    public static int level;
    /**
     * State for the timing task that loadSongAndLaunch starts for dest 0. That branch resets these
     * values, and onPause and onStop clear running and waitingStart while spinning is set.
     */
    boolean running;
    boolean waitingStart;
    long startNanos;
    long elapsedNanos;
    int gameMode;
    /**
     * Each handler runs on its own HandlerThread, made the first time it is needed: gameHandler in
     * loadSongAndLaunch for dest 0, and lifeHandler in onResume when lives are below 5. onDestroy
     * quits gameHandler's looper.
     */
    Handler gameHandler;
    Handler lifeHandler;
    Runnable gameTask;
    int selectedPosition;
    /**
     * Built by loadSongAndLaunch for dest 2 and 3 just before it posts StartActivityRunnable or
     * StartActivityForResultRunnable with this activity.
     */
    Intent nextIntent;
    FrameLayout congratsLayout;
    int iconSize;
    int iconSpacing;
    int smallMargin;
    ImageView playButton;
    Typeface customFont;
    private TextView levelText;
    /**
     * Origin and cell size of the five life icons. At 1920 by 1080, buttonSize is 120, so
     * lifeStartX is 1050, lifeY is 60 + 15 = 75 and lifeSize is 240 / 5 = 48.
     */
    int lifeY;
    int lifeStartX;
    int lifeSize;
    int noteIndex;
    int noteCount;
    Animation spinAnimation;
    boolean spinning;
    TextView hiddenText;
    private ImageView magnifierButton;
    int[] starResources;
    TextView scoreText;
    static TextView goldText;
    int screenWidth;
    /**
     * Details of the chosen song, read when loadSongAndLaunch builds its extras. dest 2 and 3 send
     * songName; dest 3 also sends songId, bpm, score and isEnd.
     */
    public static String songPath;
    public static String songName;
    public static int songId;
    public static int bpm;
    public static int score;
    public static String isEnd;
    static TextView lifeText;
    private ImageView topBarImage;
    private Random random;
    /**
     * System.nanoTime marks. loadSongAndLaunch sets lastPauseTime when it launches a screen, and
     * onResume measures the time away from it and then moves it up to resumeTime.
     */
    private long lastPauseTime;
    private long resumeTime;
    /**
     * Read by onResume, which pops levelText, plays sound 0 and clears the flag, so a level-up
     * shows once.
     */
    public static boolean pendingLevelUp = false;
    /**
     * One shared 1.2 second scale-up, used on lifeText, goldText and levelText. It is created in
     * onCreate, so refillLives, showBuyGoldDialog and loadSongAndLaunch need onCreate to have run.
     */
    static Animation popAnimation;
    private AnimationSet disappearAnimation;
    private Animation scaleDownAnimation;
    /**
     * Set only by the back key in onKeyDown and cleared again in onResume.
     */
    private boolean exiting;
    HashMap cache;
    String pendingKey;
    /**
     * Replaced on each showBuyLifeDialog or showBuyGoldDialog call; refillLives dismisses whatever
     * buyLifeDialog holds at that moment.
     */
    static Dialog buyLifeDialog;
    static Dialog buyGoldDialog;
    private static InterstitialAd interstitialAd;
    private static MyiApplication app;
    public static String songTitle;
    public static String songArtist;

    /**
     * Sets field defaults only; views, handlers and the stored player state come from onCreate.
     * starResources keeps 0 at index 0, so star index n picks score_star n for n from 1 to 5.
     */
    public ActivityListview() {
        int[] lifeCounts = { 1, 2, 3, 4, 5 };
        int[] degreeIcons = { R.drawable.degree1_on, R.drawable.degree2_on, R.drawable.degree3_on };
        this.random = new Random();
        new MediaPlayer().release();
        this.running = true;
        this.waitingStart = true;
        this.startNanos = System.nanoTime();
        this.elapsedNanos = 0L;
        this.noteIndex = 0;
        this.noteCount = 0;
        this.starResources = new int[] { 0, R.drawable.score_star1, R.drawable.score_star2, R.drawable.score_star3, R.drawable.score_star4, R.drawable.score_star5 };
        this.exiting = false;
        this.pendingKey = null;
        this.cache = new HashMap<>();
    }

    /**
     * Refreshes one list row after a song screen returns. Result code 1 carries the song's _id in
     * the "id" extra (0 when it is absent), and that row of tableName is reread for its score and
     * gread columns. The reads need the row to exist, since they run straight after moveToFirst.
     * The values go into scores and starIndexes at selectedPosition, and the adapter's getView
     * runs again with the row's current child view, so the visible row is rebound without
     * reloading the list.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        if (requestCode == 1001) {
            intent.getIntExtra("RESPONSE_CODE", 0);
            intent.getStringExtra("INAPP_PURCHASE_DATA");
            intent.getStringExtra("INAPP_DATA_SIGNATURE");
        }
        switch (resultCode) {
            case 1: {
                final String[] selectionArgs = { Integer.valueOf(intent.getIntExtra("id", 0)).toString() };
                try {
                    final String versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
                }
                catch (PackageManager.NameNotFoundException ex) {
                    ex.printStackTrace();
                }
                // The database file is the app's files directory plus
                // MyiApplication.songDatabaseName, the same path every method here opens.
                final SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(String.valueOf(this.getApplicationContext().getFilesDir().getAbsolutePath()) + "/" + MyiApplication.songDatabaseName, null);
                final Cursor cursor = database.rawQuery("select * from '" + ActivityListview.tableName + "' where _id=?", selectionArgs);
                cursor.moveToFirst();
                final int songScore = cursor.getInt(cursor.getColumnIndex("score"));
                final int songGrade = cursor.getInt(cursor.getColumnIndex("gread"));
                this.scores[this.selectedPosition] = songScore;
                this.starIndexes[this.selectedPosition] = songGrade;
                cursor.close();
                database.close();
                // getChildAt takes an index among the attached children, so the first visible
                // position is subtracted. With row 10 first on screen and selectedPosition 12,
                // child 2 is passed to getView.
                final View childAt = this.songList.getChildAt(this.selectedPosition - this.songList.getFirstVisiblePosition());
                this.songList.getAdapter().getView(this.selectedPosition, childAt, this.songList);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Dereferences interstitialAd directly, so it depends on onCreate having created the ad;
     * onCreate calls it once right after that, and showInterstitial calls it later.
     */
    public static void loadInterstitial() {
        if (!ActivityListview.interstitialAd.a() && !ActivityListview.interstitialAd.a()) {
            final AdRequest request = new com.google.android.gms.ads.e().a();
            ActivityListview.interstitialAd.loadAd(request);
        }
    }

    /**
     * Adds 10 to lives and takes 20 from unusedCountB, with no cap or floor. Both the hh
     * row and backup slots 3 and 4 are written, so the restore in onCreate finds the same numbers.
     * onCreate's views and the dialog from showBuyLifeDialog must already exist.
     */
    public static void refillLives(final int n, final Context context) {
        MyiApplication.lives += 10;
        final SQLiteDatabase openOrCreateDatabase = SQLiteDatabase.openOrCreateDatabase(String.valueOf(context.getFilesDir().getAbsolutePath()) + "/" + MyiApplication.songDatabaseName, (SQLiteDatabase.CursorFactory)null);
        // ll is encoded through xorTransform with key index 1 and gg with key index 3. onCreate
        // and onResume decode them with the same indexes, so each pair must stay matched.
        openOrCreateDatabase.execSQL("update hh set ll=? where _id=0", new Object[] { MyiApplication.xorTransform(String.valueOf(MyiApplication.lives), 1) });
        MyiApplication.saveStoredValue(String.valueOf(MyiApplication.lives), 3);
        MyiApplication.unusedCountB -= 20;
        openOrCreateDatabase.execSQL("update hh set gg=? where _id=0", new Object[] { MyiApplication.xorTransform(String.valueOf(MyiApplication.unusedCountB), 3) });
        MyiApplication.saveStoredValue(String.valueOf(MyiApplication.unusedCountB), 4);
        openOrCreateDatabase.close();
        ActivityListview.lifeText.setText((CharSequence)String.valueOf(MyiApplication.lives));
        ActivityListview.lifeText.startAnimation(ActivityListview.popAnimation);
        ActivityListview.goldText.setText((CharSequence)String.valueOf(MyiApplication.unusedCountB));
        ActivityListview.goldText.startAnimation(ActivityListview.popAnimation);
        ActivityListview.buyLifeDialog.dismiss();
        // 7 is below 100, so playSound plays entry 7 of activeSession.
        playSound(7);
        // Redraws the five life icons by comparing each index with the count. With lives at 12
        // after a refill from 2, all five show full, and only lifeText shows the surplus.
        for (int i = 0; i < 5; ++i) {
            if (i < MyiApplication.lives) {
                ((ImageView) MyiApplication.listLifeIcons.get(i)).setBackgroundResource(R.drawable.life);
            }
            else {
                ((ImageView) MyiApplication.listLifeIcons.get(i)).setBackgroundResource(R.drawable.life_null);
            }
        }
    }

    /**
     * Pops goldText, then builds a new dialog and stores it in buyGoldDialog. The back key can
     * cancel it, but a touch outside cannot.
     */
    public static void showBuyGoldDialog(final Context context) {
        ActivityListview.goldText.startAnimation(ActivityListview.popAnimation);
        final Window window = (ActivityListview.buyGoldDialog = new Dialog(context, R.style.CustomDialogStyle)).getWindow();
        ActivityListview.buyGoldDialog.setCancelable(true);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        window.setContentView(R.layout.buygold_dialog);
        ActivityListview.buyGoldDialog.setCanceledOnTouchOutside(false);
        setBackgroundCompat(window.findViewById(R.id.buyglod_bg), MyiApplication.bitmapTileFive);
        ((Button)window.findViewById(R.id.BUYGOLD_1)).setOnClickListener(new NoOpClickListener());
        ((Button)window.findViewById(R.id.BUYGOLD_2)).setOnClickListener(new BuyGoldExitListener());
        ActivityListview.buyGoldDialog.show();
    }

    /**
     * View.setBackground exists from API 16, so older devices take the setBackgroundDrawable path;
     * both set the drawable as the view's background.
     */
    public static void setBackgroundCompat(final View view, final Drawable drawable) {
        if (Build.VERSION.SDK_INT < 16) {
            view.setBackgroundDrawable(drawable);
        }
        else {
            view.setBackground(drawable);
        }
    }

    /**
     * Looks up index in MyiApplication.activeSession, casts the entry to FloatMapper and calls
     * applyScale with scale. Any exception from the lookup, the cast or the call is printed and
     * ignored.
     */
    void playKey(final int index, final float scale) {
        try {
            ((FloatMapper) MyiApplication.activeSession.get(index)).applyScale(scale);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing while interstitialAd is null. Once onCreate has created it, its a() check
     * decides between calling b() and requesting a new load through loadInterstitial.
     */
    public static void showInterstitial() {
        if (ActivityListview.interstitialAd != null && ActivityListview.interstitialAd.a()) {
            ActivityListview.interstitialAd.b();
        }
        else if (ActivityListview.interstitialAd != null) {
            loadInterstitial();
        }
    }

    /**
     * Chooses a session map by the range of n and plays index n minus the range base at scale 1.0.
     * Below 100 uses activeSession, 101 to 199 map B, 201 to 399 map C, and 401 to 499 map D; for
     * example, 205 plays entry 5 of map C. The values 100, 200, 400, and 500 or more match no
     * branch and play nothing. The B, C and D maps go through app, which onCreate sets.
     */
    static void playSound(final int n) {
        if (n < 100) {
            ((FloatMapper) MyiApplication.activeSession.get(n)).applyScale(1.0f);
        } else if (n > 100 && n < 200) {
            ((FloatMapper) app.getSessionMapB().get(n - 100)).applyScale(1.0f);
        } else if (n > 200 && n < 400) {
            ((FloatMapper) app.getSessionMapC().get(n - 200)).applyScale(1.0f);
        } else if (n > 400 && n < 500) {
            ((FloatMapper) app.getSessionMapD().get(n - 400)).applyScale(1.0f);
        }
    }

    /**
     * Each call makes a new dialog and overwrites buyLifeDialog, so refillLives closes only the
     * most recent one. It is built like the gold dialog: back can cancel it, a touch outside
     * cannot, and bitmapTileFive is the background.
     */
    public static void showBuyLifeDialog(final Context context) {
        final Window window = (ActivityListview.buyLifeDialog = new Dialog(context, R.style.CustomDialogStyle)).getWindow();
        ActivityListview.buyLifeDialog.setCancelable(true);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        window.setContentView(R.layout.buylife_dialog);
        ActivityListview.buyLifeDialog.setCanceledOnTouchOutside(false);
        setBackgroundCompat(window.findViewById(R.id.buy_bg), MyiApplication.bitmapTileFive);
        ((Button)window.findViewById(R.id.BUYLIFE_1)).setOnClickListener(new RetryClickListener(context));
        ((TextView)window.findViewById(R.id.BUYLIFE_2)).setOnClickListener(new BuyLifeExitListener());
        ActivityListview.buyLifeDialog.show();
    }

    /**
     * Builds the whole screen in code on rootLayout and loads the stored player state. goldText,
     * lifeText, popAnimation and uiHandler, which static helpers and other classes use, are
     * created here, so those helpers fail if they run before this.
     */
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        app = (MyiApplication) this.getApplication();
        // When the application reports it is not running, the app's launch activity is started,
        // this activity finishes and the process is killed.
        if (!app.isRunning()) {
            final Intent launchIntentForPackage = this.getPackageManager().getLaunchIntentForPackage(this.getPackageName());
            launchIntentForPackage.addFlags(67108864);
            this.startActivity(launchIntentForPackage);
            this.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        this.setVolumeControlStream(3);
        this.requestWindowFeature(1);
        this.getWindow().setFlags(1024, 1024);
        this.getWindow().setFlags(128, 128);
        MyiApplication.saveSongResults = true;
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final Display defaultDisplay = this.getWindowManager().getDefaultDisplay();
        defaultDisplay.getMetrics(new DisplayMetrics());
        this.screenHeight = displayMetrics.heightPixels;
        this.screenWidth = displayMetrics.widthPixels;
        final float xdpi = displayMetrics.xdpi;
        final float ydpi = displayMetrics.ydpi;
        final int densityDpi = displayMetrics.densityDpi;
        int rawWidth = 0;
        // The raw screen width is read by reflection: getRawWidth on API 14 to 16 and getRealSize
        // from API 17. A failed reflective call leaves rawWidth at 0 without any error.
        if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17) {
            try {
                rawWidth = (Integer)Display.class.getMethod("getRawWidth").invoke(defaultDisplay);
                ((Integer)Display.class.getMethod("getRawHeight").invoke(defaultDisplay)).intValue();
            }
            catch (Exception ex) {}
        }
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                final Point point = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(defaultDisplay, point);
                rawWidth = point.x;
                final int rawHeight = point.y;
            }
            catch (Exception ex2) {}
        }
        final double widthInchesSquared = Math.pow(rawWidth / xdpi, 2.0);
        // screenDiagonal holds the pixel height divided by the vertical dpi, rounded to
        // hundredths: 1080 pixels at 400 dpi gives round(270) * 0.01 = 2.7.
        this.screenDiagonal = Math.round(this.screenHeight / ydpi * 100.0f) * 0.01;
        Math.round(Math.sqrt(widthInchesSquared + this.screenDiagonal) * 10.0);
        // smallMargin is about one ninth of the width, 213 pixels at 1920 wide.
        this.smallMargin = (int)(0.1111111119389534 * this.screenWidth);
        this.iconSize = (int)(0.0833333358168602 * this.screenWidth);
        // Only this second assignment survives, so iconSize and iconSpacing are both one twelfth
        // of the screen height, 90 pixels at 1080.
        this.iconSize = (int)(0.0833333358168602 * this.screenHeight);
        this.iconSpacing = (int)(0.0833333358168602 * this.screenHeight);
        ActivityListview.tableName = this.getIntent().getStringExtra("table");
        final String[] array = { "0" };
        final SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(String.valueOf(this.getApplicationContext().getFilesDir().getAbsolutePath()) + "/" + MyiApplication.songDatabaseName, null);
        // prefs and prefsEditor are shared static fields; they are created here only if an earlier
        // screen has not already set them.
        if (MyiApplication.prefs == null) {
            MyiApplication.prefs = this.getSharedPreferences("crazyit", 0);
        }
        if (MyiApplication.prefsEditor == null) {
            MyiApplication.prefsEditor = MyiApplication.prefs.edit();
        }
        final int logNum = MyiApplication.prefs.getInt("log___num", 0);
        // restore lives, gold and unlocked songs from the backup store
        if (logNum == 0 && MyiApplication.loadStoredValue(4) != -1) {
            // The restore runs only while log___num is 0 and backup slot 4 holds a value. Slot 3
            // feeds ll, when it holds a value, and slot 4 feeds gg, the same slots that refillLives
            // and onResume write.
            final int loadStoredValue = MyiApplication.loadStoredValue(4);
            if (MyiApplication.loadStoredValue(3) != -1)
                database.execSQL("update hh set ll=? where _id=0", new Object[] { MyiApplication.xorTransform(String.valueOf(MyiApplication.loadStoredValue(3)), 1) });
            database.execSQL("update hh set gg=? where _id=0", new Object[] { MyiApplication.xorTransform(String.valueOf(loadStoredValue), 3) });
            // readStoredList(2) yields egname values; each matching row of tableName gets its lock
            // column set to the text "unlock" encoded with key index 2.
            MyiApplication.keyFrames = MyiApplication.readStoredList(2);
            if (MyiApplication.keyFrames.size() > 0) {
                for (int i = 0; i < MyiApplication.keyFrames.size(); ++i) {
                    final String encodedLock = MyiApplication.xorTransform("unlock", 2);
                    database.execSQL("update '" + ActivityListview.tableName + "' set lock=? where egname=?", new Object[] { encodedLock, MyiApplication.keyFrames.get(i) });
                }
            }
        }
        MyiApplication.prefsEditor.putInt("log___num", logNum);
        MyiApplication.prefsEditor.commit();
        // The hh row with _id 0 holds the encoded player state: gr for level, ll for lives and gg
        // for unusedCountB. Integer.valueOf throws if a decoded value is not a number.
        final Cursor cursor = database.rawQuery("select * from hh where _id=?", array);
        cursor.moveToFirst();
        final String decodedGradeString = MyiApplication.xorTransform(cursor.getString(cursor.getColumnIndex("gr")), 0);
        MyiApplication.lives = Integer.valueOf(MyiApplication.xorTransform(cursor.getString(cursor.getColumnIndex("ll")), 1));
        // Fewer than five lives sets lifeTimerRunning, which onResume uses to start the regeneration task.
        if (MyiApplication.lives < 5) {
            MyiApplication.lifeTimerRunning = true;
        }
        MyiApplication.unusedCountB = Integer.valueOf(MyiApplication.xorTransform(cursor.getString(cursor.getColumnIndex("gg")), 3));
        ActivityListview.level = Integer.valueOf(decodedGradeString);
        cursor.close();
        database.close();
        ActivityListview.interstitialAd = new InterstitialAd(this);
        (ActivityListview.interstitialAd = new InterstitialAd(this)).setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        ActivityListview.interstitialAd.a(new AdCloseListener(this));
        loadInterstitial();
        // Stretches the height from 1.0 to 1.2 over 400 ms while the width stays at 1.0.
        this.scaleDownAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.2f, 1, 0.5f, 1, 0.5f);
        this.scaleDownAnimation.setDuration(400L);
        (this.rootLayout = new FrameLayout(this)).setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        this.congratsLayout = new FrameLayout(this);
        this.congratsLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        this.congratsLayout.setBackgroundResource(R.drawable.congratulation);
        this.rootLayout.addView(this.congratsLayout);
        this.congratsIcon = new GameTile(this);
        setBackgroundCompat(this.congratsIcon, MyiApplication.noteDrawableT);
        // The icon is 90/1080 of the screen height (90 pixels at 1080), and its top-left corner,
        // not its centre, is placed at the screen midpoint.
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(this.screenHeight * 90 / 1080, this.screenHeight * 90 / 1080);
        layoutParams.gravity = 51;
        layoutParams.leftMargin = this.screenWidth / 2;
        layoutParams.topMargin = this.screenHeight / 2;
        this.congratsLayout.addView(this.congratsIcon, layoutParams);
        this.customFont = Typeface.createFromAsset(this.getAssets(), "fonts/fzzhjt.ttf");
        // Bar sizes scale from a 1920 by 1080 layout: bar height 150/1080 of the height, text
        // width 260/1920 of the width, top margin 15/1080 and button size 120/1080. At 1920 by
        // 1080 these are 150, 260, 15 and 120 pixels.
        final int top = this.screenHeight * 150 / 1080;
        final int textWidth = this.screenWidth * 260 / 1920;
        final int topMargin = this.screenHeight * 15 / 1080;
        final int buttonSize = this.screenHeight * 120 / 1080;
        LayoutInflater.from(this).inflate(R.layout.activity_listview_show, null).setId(0);
        this.setContentView(this.rootLayout);
        this.songList = new ListView(this);
        this.songList.setCacheColorHint(0);
        final FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(-1, -1);
        layoutParams2.gravity = 51;
        layoutParams2.leftMargin = 0;
        // The list starts at the bar height and is added before the bar views; FrameLayout draws
        // later children on top, so the bar stays above the list.
        layoutParams2.topMargin = top;
        this.rootLayout.addView(this.songList, layoutParams2);
        this.topBarImage = new GameTile(this);
        setBackgroundCompat(this.topBarImage, MyiApplication.noteDrawableU);
        final FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(-1, top);
        layoutParams3.gravity = 51;
        layoutParams3.leftMargin = 0;
        layoutParams3.topMargin = 0;
        this.rootLayout.addView(this.topBarImage, layoutParams3);
        this.playButton = new GameTile(this);
        setBackgroundCompat(this.playButton, MyiApplication.noteDrawableW);
        final FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams(this.screenHeight * 120 / 1080, this.screenHeight * 120 / 1080);
        layoutParams4.gravity = 51;
        layoutParams4.leftMargin = 0;
        layoutParams4.topMargin = topMargin;
        this.rootLayout.addView(this.playButton, layoutParams4);
        (this.scoreText = new TextView(this)).setTextColor(-1);
        this.scoreText.setTypeface(this.customFont);
        this.scoreText.setGravity(17);
        final FrameLayout.LayoutParams layoutParams5 = new FrameLayout.LayoutParams(textWidth * 2, top);
        layoutParams5.gravity = 51;
        // scoreText starts just right of the play button, one button width plus 10 pixels, and
        // spans two text widths.
        layoutParams5.leftMargin = this.screenHeight * 120 / 1080 + 10;
        layoutParams5.topMargin = 0;
        this.rootLayout.addView(this.scoreText, layoutParams5);
        (ActivityListview.goldText = new TextView(this)).setTypeface(this.customFont);
        ActivityListview.goldText.setTextColor(-1);
        ActivityListview.goldText.setGravity(17);
        final FrameLayout.LayoutParams layoutParams6 = new FrameLayout.LayoutParams(textWidth, top);
        layoutParams6.gravity = 51;
        // The right side of the bar is laid out from the right edge inward, leaving the last
        // buttonSize for levelText. At 1920 wide, goldText starts at 1540, goldIcon at 1420,
        // lifeText at 1290, and the hidden text and life icons at 1050.
        layoutParams6.leftMargin = this.screenWidth - textWidth - buttonSize;
        layoutParams6.topMargin = 0;
        this.rootLayout.addView(ActivityListview.goldText, layoutParams6);
        this.goldIcon = new GameTile(this);
        setBackgroundCompat(this.goldIcon, MyiApplication.noteDrawableZ);
        final FrameLayout.LayoutParams layoutParams7 = new FrameLayout.LayoutParams(buttonSize, buttonSize);
        layoutParams7.gravity = 51;
        layoutParams7.leftMargin = layoutParams6.leftMargin - buttonSize;
        layoutParams7.topMargin = topMargin;
        this.rootLayout.addView(this.goldIcon, layoutParams7);
        (ActivityListview.lifeText = new TextView(this)).setTypeface(this.customFont);
        ActivityListview.lifeText.setTextColor(-1);
        ActivityListview.lifeText.setGravity(17);
        final FrameLayout.LayoutParams layoutParams8 = new FrameLayout.LayoutParams(textWidth / 2, top);
        layoutParams8.gravity = 51;
        layoutParams8.leftMargin = layoutParams7.leftMargin - textWidth / 2;
        layoutParams8.topMargin = 0;
        this.rootLayout.addView(ActivityListview.lifeText, layoutParams8);
        ActivityListview.lifeText.setOnClickListener(new BuyLifeOpenListener());
        (this.hiddenText = new TextView(this)).setVisibility(8);
        this.hiddenText.setGravity(1);
        this.hiddenText.setText((CharSequence)" ");
        this.hiddenText.setTextColor(-1);
        // buttonSize << 1 is twice the button size, 240 pixels at 1080 high; the same width holds
        // the row of five life icons below.
        final FrameLayout.LayoutParams layoutParams9 = new FrameLayout.LayoutParams(buttonSize << 1, buttonSize / 2);
        layoutParams9.gravity = 51;
        layoutParams9.leftMargin = layoutParams8.leftMargin - (buttonSize << 1);
        layoutParams9.topMargin = topMargin;
        this.rootLayout.addView(this.hiddenText, layoutParams9);
        this.lifeStartX = layoutParams8.leftMargin - (buttonSize << 1);
        this.lifeY = buttonSize / 2 + topMargin;
        this.lifeSize = (buttonSize << 1) / 5;
        // listLifeIcons is cleared so that indexes 0 to 4 refer to this activity's five icons. Other
        // methods index it up to 4.
        MyiApplication.listLifeIcons.clear();
        for (int j = 0; j < 5; ++j) {
            final ImageView imageView = new ImageView(this);
            imageView.setVisibility(8);
            // Icon j shows empty when lives are below 5 and j is at or past the count. With 3
            // lives, icons 3 and 4 are empty.
            if (MyiApplication.lives < 5 && j >= MyiApplication.lives) {
                imageView.setBackgroundResource(R.drawable.life_null);
            }
            else {
                imageView.setBackgroundResource(R.drawable.life);
            }
            MyiApplication.listLifeIcons.add(imageView);
            // Each icon is two button widths divided by five, 48 pixels at 1080 high, and icon j
            // sits 48 * j to the right of lifeStartX.
            final FrameLayout.LayoutParams layoutParams10 = new FrameLayout.LayoutParams((buttonSize << 1) / 5, (buttonSize << 1) / 5);
            layoutParams10.gravity = 51;
            layoutParams10.leftMargin = layoutParams8.leftMargin - (buttonSize << 1) + (buttonSize << 1) / 5 * j;
            layoutParams10.topMargin = buttonSize / 2 + topMargin;
            this.rootLayout.addView(imageView, layoutParams10);
        }
        (this.levelText = new TextView(this)).setBackgroundResource(R.drawable.level);
        this.levelText.setTextColor(-1);
        this.levelText.setTypeface(this.customFont);
        this.levelText.setGravity(17);
        final FrameLayout.LayoutParams layoutParams11 = new FrameLayout.LayoutParams(buttonSize, buttonSize);
        layoutParams11.gravity = 51;
        // levelText sits flush with the right edge, at 1800 on a 1920-wide screen.
        layoutParams11.leftMargin = this.screenWidth - buttonSize;
        layoutParams11.topMargin = 0;
        this.rootLayout.addView(this.levelText, layoutParams11);
        this.magnifierButton = new GameTile(this);
        this.magnifierButton.setBackgroundResource(R.drawable.button_magnifier);
        final FrameLayout.LayoutParams layoutParams12 = new FrameLayout.LayoutParams(buttonSize, buttonSize);
        layoutParams12.gravity = 51;
        // The search button sits one button width left of the life icons, at 930 on a 1920-wide
        // screen.
        layoutParams12.leftMargin = this.lifeStartX - buttonSize;
        layoutParams12.topMargin = topMargin;
        this.rootLayout.addView(this.magnifierButton, layoutParams12);
        this.magnifierButton.setOnClickListener(new SearchDialogClickListener(this));
        final SongListAdapter songListAdapter = new SongListAdapter(this, this);
        this.songList.setAdapter(songListAdapter);
        this.songList.setOnTouchListener(new ScrollTouchListener(this));
        final AdView adView = new AdView(this);
        adView.setAdSize(AdSize.a);
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        adView.loadAd(new com.google.android.gms.ads.e().a());
        // The banner height is the AdSize.a value times the display density plus 0.5, truncated; a
        // value of 50 at density 2.0 gives 100 pixels. The banner sits flush with the bottom edge.
        final int adHeight = (int)(this.getResources().getDisplayMetrics().density * AdSize.a.a() + 0.5f);
        final FrameLayout.LayoutParams layoutParams13 = new FrameLayout.LayoutParams(-1, adHeight);
        layoutParams13.leftMargin = 0;
        layoutParams13.topMargin = this.screenHeight - adHeight;
        this.rootLayout.addView(adView, layoutParams13);
        uiHandler = new LifeUpdateHandler(this);
        new GoldUpdateHandler(this);
        this.playButton.setOnClickListener(new ToggleClickListener(this));
        // Doubles the size about the centre over 1.2 s; fillBefore applies the start scale while
        // it waits to begin.
        popAnimation = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f, 1, 0.5f, 1, 0.5f);
        ActivityListview.popAnimation.setDuration(1200L);
        ActivityListview.popAnimation.setFillEnabled(true);
        ActivityListview.popAnimation.setFillBefore(true);
        // One full turn every 12 seconds, repeating without end; onPause and onStop cancel it
        // through playButton.getAnimation() while spinning is set.
        this.spinAnimation = new RotateAnimation(0.0f, 360.0f, 1, 0.5f, 1, 0.5f);
        this.spinAnimation.setDuration(12000L);
        this.spinAnimation.setRepeatCount(-1);
        // The disappear set slides right by 700/1080 of the screen height (700 pixels at 1080),
        // shrinks to a tenth and fades out over 800 ms. It keeps its end state, and
        // AnimationEndListener hears when it ends.
        final TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, (float)(this.screenHeight * 700 / 1080), 0.0f, 0.0f);
        translateAnimation.setDuration(800L);
        final ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.1f, 1.0f, 0.1f, 1, 0.5f, 1, 0.5f);
        scaleAnimation.setDuration(800L);
        final AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(800L);
        (this.disappearAnimation = new AnimationSet(true)).setZAdjustment(1);
        this.disappearAnimation.setInterpolator(new LinearInterpolator());
        this.disappearAnimation.addAnimation(translateAnimation);
        this.disappearAnimation.addAnimation(scaleAnimation);
        this.disappearAnimation.addAnimation(alphaAnimation);
        this.disappearAnimation.setFillEnabled(true);
        this.disappearAnimation.setFillAfter(true);
        this.disappearAnimation.setAnimationListener(new AnimationEndListener(this));
    }

    /**
     * dest picks the outcome: 0 starts the local timing task, 1 posts SongOpenRunnable, 2 starts
     * WaterfallActivitystep, and 3 starts the play screen chosen by speedMode. For any dest but 0,
     * a sound plays, a fly-out to animEndX, animEndY runs on a life icon (dest 3) or on goldIcon
     * (dest 1 or 2), and the life timer stops with lastPauseTime stamped for onResume. The asset
     * at path is parsed first in every case; an IO, format or parse error is printed, and nothing
     * is launched.
     */
    public final void loadSongAndLaunch(final int dest, final String path, final int animEndX, final int animEndY) {
        if (dest != 0) {
            if (dest == 3) {
                playSound(0);
                // lifeText shows the current count before the icon animation starts.
                ActivityListview.lifeText.setText((CharSequence)String.valueOf(MyiApplication.lives));
                ActivityListview.lifeText.startAnimation(ActivityListview.popAnimation);
                final TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, (float)animEndX, 0.0f, (float)animEndY);
                translateAnimation.setDuration(800L);
                translateAnimation.setFillEnabled(true);
                translateAnimation.setFillBefore(true);
                // The icon animated is the first empty slot, at index lives, or the last
                // icon when all five are full.
                if (MyiApplication.lives < 5) {
                    ((ImageView) MyiApplication.listLifeIcons.get(MyiApplication.lives)).startAnimation(translateAnimation);
                }
                else {
                    ((ImageView) MyiApplication.listLifeIcons.get(4)).startAnimation(translateAnimation);
                }
            }
            if (dest == 2 || dest == 1) {
                playSound(3);
                final TranslateAnimation translateAnimation2 = new TranslateAnimation(0.0f, (float)animEndX, 0.0f, (float)animEndY);
                translateAnimation2.setDuration(800L);
                translateAnimation2.setFillEnabled(true);
                translateAnimation2.setFillBefore(true);
                ActivityListview.goldText.setText((CharSequence)String.valueOf(MyiApplication.unusedCountB));
                ActivityListview.goldText.startAnimation(ActivityListview.popAnimation);
                this.goldIcon.startAnimation(translateAnimation2);
            }
            this.lastPauseTime = System.nanoTime();
            MyiApplication.lifeTimerRunning = false;
            if (this.lifeHandler != null) {
                this.lifeHandler.removeCallbacks(MyiApplication.lifeTimerTask);
            }
        }
        try {
            final InputStream stream = this.getResources().getAssets().open(path);
            final byte[] data = new byte[stream.available()];
            stream.read(data);
            stream.close();
            // song assets are stored with every byte inverted
            for (int i = 0; i < data.length; ++i) {
                data[i] ^= -1;
            }
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            // Note-on pitches found in GameConfig.leftHandTones or rightHandTones are collected
            // without repeats into usedLeftTones and usedRightTones below.
            final List leftKeyList = Arrays.asList(GameConfig.leftHandTones);
            final List rightKeyList = Arrays.asList(GameConfig.rightHandTones);
            final MidiFile midiFile = MidiParser.parse(byteArrayInputStream);

            // Ticks per quarter note from the MIDI header; the tick-length formulas below divide
            // by it.
            GameConfig.resolution = midiFile.getResolution();

            final MidiParser sequencer = MidiParser.getInstance();
            sequencer.open();
            int trackIndex = 0;

            // The shared GameConfig state is reset before parsing. Start ticks begin at
            // Integer.MAX_VALUE so the first note lowers them, and the note range starts inverted
            // (min 200, max 0) so the first melody note sets both ends.
            GameConfig.minBackStart = Integer.MAX_VALUE;
            GameConfig.minFrontStart = Integer.MAX_VALUE;
            GameConfig.melody.clear();
            GameConfig.backMelody.clear();
            GameConfig.lastMelodyTick = 0;
            GameConfig.lastBackMelodyTick = 0;
            GameConfig.pendingNotes.clear();
            GameConfig.noteSpeeds.clear();
            GameConfig.noteSwitchMap.clear();
            GameConfig.bpm = 0.0f;
            GameConfig.minNoteNumber = 200;
            GameConfig.maxNoteNumber = 0;
            // trackIndex counts from 1, so the second track in the file is the one compared with 2
            // below.
            for (final MidiTrack track : midiFile.getTracks()) {
                ++trackIndex;
                for (int j = 0; j < track.getEventCount(); ++j) {
                    final MidiEvent event = track.getEvent(j);
                    final MidiMessage message = event.getMessage();
                    if (message instanceof MidiNoteMessage) {
                        final MidiNoteMessage shortMessage = (MidiNoteMessage)message;
                        // Command 144 opens a note and 128 closes it. A note-on stores {note,
                        // velocity, tick - tickOffset} in its tick's list and queues {tick, slot}
                        // in pendingNotes under its pitch, and the matching note-off overwrites
                        // element 2 with the duration.
                        if (shortMessage.getCommand() == 144) {
                            GameConfig.velocity = shortMessage.getVelocity();
                            final int note = shortMessage.getNote();
                            final String[] noteNames = GameConfig.noteNames;
                            if (!GameConfig.usedLeftTones.contains(note) & leftKeyList.contains(note)) {
                                GameConfig.usedLeftTones.add(Integer.valueOf(note));
                            }
                            else if (!GameConfig.usedRightTones.contains(note) & rightKeyList.contains(note)) {
                                GameConfig.usedRightTones.add(Integer.valueOf(note));
                            }
                            // track 2 holds the melody, later tracks the accompaniment
                            if (trackIndex == 2) {
                                if (note < GameConfig.minNoteNumber) {
                                    GameConfig.minNoteNumber = note;
                                }
                                if (note > GameConfig.maxNoteNumber) {
                                    GameConfig.maxNoteNumber = note;
                                }
                                if (event.getTick() > GameConfig.lastMelodyTick) {
                                    GameConfig.lastMelodyTick = (int)event.getTick();
                                }

                                final int[] noteInfo = { note, GameConfig.velocity, (int)event.getTick() - GameConfig.tickOffset };
                                // melody maps a tick to the list of notes starting there, so a
                                // chord shares one list and GameConfig.noteIndex records the
                                // note's slot in it.
                                final ArrayList notesAtTick = (ArrayList) GameConfig.melody.get((int)event.getTick());

                                if (notesAtTick == null) {
                                    final ArrayList newNotes = new ArrayList<>();
                                    newNotes.add(noteInfo);
                                    GameConfig.melody.put((int)event.getTick(), newNotes);
                                    GameConfig.noteIndex = 0;
                                    if (GameConfig.pendingNotes.get(note) == null) {
                                        final ArrayList openList = new ArrayList<>();
                                        openList.add(new int[] { (int)event.getTick(), GameConfig.noteIndex });
                                        GameConfig.pendingNotes.put(note, openList);
                                    }
                                    else {
                                        final ArrayList openList = (ArrayList) GameConfig.pendingNotes.get(note);
                                        openList.add(new int[] { (int)event.getTick(), GameConfig.noteIndex });
                                        GameConfig.pendingNotes.put(note, openList);
                                    }
                                    // minFrontStart is checked only when a tick's list is first
                                    // made, which is enough because later notes at that tick share
                                    // the same start.
                                    if (event.getTick() < GameConfig.minFrontStart) {
                                        GameConfig.minFrontStart = (int)event.getTick();
                                    }
                                }
                                else {
                                    // noteIndex becomes the slot the note is added at: with two
                                    // notes already at this tick, it is 2.
                                    GameConfig.noteIndex = notesAtTick.size();
                                    notesAtTick.add(noteInfo);
                                    GameConfig.melody.put((int)event.getTick(), notesAtTick);
                                    if (GameConfig.pendingNotes.get(note) == null) {
                                        final ArrayList openList = new ArrayList<>();
                                        openList.add(new int[] { (int)event.getTick(), GameConfig.noteIndex });
                                        GameConfig.pendingNotes.put(note, openList);
                                    }
                                    else {
                                        final ArrayList openList = (ArrayList) GameConfig.pendingNotes.get(note);
                                        openList.add(new int[] { (int)event.getTick(), GameConfig.noteIndex });
                                        GameConfig.pendingNotes.put(note, openList);
                                    }
                                }
                            }
                            // Accompaniment notes from every later track share backMelody and
                            // minBackStart, with the same layout as the melody.
                            if (trackIndex > 2) {
                                if (event.getTick() > GameConfig.lastBackMelodyTick) {
                                    GameConfig.lastBackMelodyTick = (int)event.getTick();
                                }
                                final int[] noteInfo = { note, GameConfig.velocity, (int)event.getTick() - GameConfig.tickOffset };
                                final ArrayList notesAtTick = (ArrayList) GameConfig.backMelody.get((int)event.getTick());

                                if (notesAtTick == null) {
                                    final ArrayList newNotes = new ArrayList<>();
                                    newNotes.add(noteInfo);
                                    GameConfig.backMelody.put((int)event.getTick(), newNotes);
                                    GameConfig.noteIndex = 0;
                                    if (GameConfig.pendingNotes.get(note) == null) {
                                        final ArrayList openList = new ArrayList<>();
                                        openList.add(new int[] { (int)event.getTick(), GameConfig.noteIndex });
                                        GameConfig.pendingNotes.put(note, openList);
                                    }
                                    else {
                                        final ArrayList openList = (ArrayList) GameConfig.pendingNotes.get(note);
                                        openList.add(new int[] { (int)event.getTick(), GameConfig.noteIndex });
                                        GameConfig.pendingNotes.put(note, openList);
                                    }
                                    if (event.getTick() < GameConfig.minBackStart) {
                                        GameConfig.minBackStart = (int)event.getTick();
                                    }
                                }
                                else {
                                    GameConfig.noteIndex = notesAtTick.size();
                                    notesAtTick.add(noteInfo);
                                    GameConfig.backMelody.put((int)event.getTick(), notesAtTick);
                                    if (GameConfig.pendingNotes.get(note) == null) {
                                        final ArrayList openList = new ArrayList<>();
                                        openList.add(new int[] { (int)event.getTick(), GameConfig.noteIndex });
                                        GameConfig.pendingNotes.put(note, openList);
                                    }
                                    else {
                                        final ArrayList openList = (ArrayList) GameConfig.pendingNotes.get(note);
                                        openList.add(new int[] { (int)event.getTick(), GameConfig.noteIndex });
                                        GameConfig.pendingNotes.put(note, openList);
                                    }
                                }
                            }
                        }
                        else if (shortMessage.getCommand() == 128) {
                            final int note = shortMessage.getNote();
                            final String[] noteNames = GameConfig.noteNames;
                            try {
                                // The oldest open entry for this pitch is closed first, so
                                // overlapping notes of one pitch end in start order. For example,
                                // on at 0 and 240 and off at 480 and 720 give durations of 480 and
                                // 480.
                                final int[] openNote = (int[]) ((ArrayList) GameConfig.pendingNotes.get(note)).get(0);
                                final boolean isOpen = openNote != null;
                                if (isOpen & trackIndex == 2) {
                                    ((int[]) ((ArrayList) GameConfig.melody.get(openNote[0])).get(openNote[1]))[2] = (int)(event.getTick() - openNote[0]);
                                    ((ArrayList) GameConfig.pendingNotes.get(note)).remove(0);
                                    // An emptied list is removed so the next note-on of this pitch
                                    // starts a fresh list.
                                    if (((ArrayList) GameConfig.pendingNotes.get(Integer.valueOf(note))).size() == 0) {
                                        GameConfig.pendingNotes.remove(Integer.valueOf(note));
                                    }
                                }
                                else if (isOpen & trackIndex > 2) {
                                    ((int[]) ((ArrayList) GameConfig.backMelody.get(openNote[0])).get(openNote[1]))[2] = (int)(event.getTick() - openNote[0]);
                                    ((ArrayList) GameConfig.pendingNotes.get(note)).remove(0);
                                    if (((ArrayList) GameConfig.pendingNotes.get(Integer.valueOf(note))).size() == 0) {
                                        GameConfig.pendingNotes.remove(Integer.valueOf(note));
                                    }
                                }
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    else if (message instanceof MidiMetaMessage) {
                        final MidiMetaMessage metaMessage = (MidiMetaMessage)message;
                        // 81 is the tempo meta event
                        if (metaMessage.getType() == 81) {
                            final byte[] tempoData = metaMessage.getData();
                            // The tempo data is three big-endian bytes of microseconds per quarter
                            // note; 500000 gives 60000000 / 500000 = 120 bpm.
                            final int tempoHigh = (tempoData[0] & 0xFF) << 16 | (tempoData[1] & 0xFF) << 8;
                            final int microsPerQuarter = (tempoData[2] & 0xFF) | tempoHigh;

                            // Only a faster tempo replaces GameConfig.bpm, so the song-wide tick
                            // lengths follow the fastest tempo in the file. At 120 bpm and
                            // resolution 480, noteTickNanos is 60000000 / 120 / 480 * 1000, about
                            // 1041666 ns per tick. speedTickNanos and initialScaledTickDuration
                            // scale that by playTick / maxCombo.
                            if (60000000 / microsPerQuarter > GameConfig.bpm) {
                                GameConfig.bpm = 60000000 / microsPerQuarter;
                                GameConfig.initialScaledTickDuration = GameConfig.speedTickNanos = (GameConfig.noteTickNanos = (int)(6.0E7f / GameConfig.bpm / GameConfig.resolution * 1000.0f)) * MyiApplication.playTick / MyiApplication.maxCombo;
                            }

                            // The per-event values use GameConfig.bpm, the fastest tempo seen so
                            // far. They are keyed by tick in noteSwitchMap and, scaled by playTick
                            // / maxCombo as a long, in noteSpeeds.
                            final int beatDuration = (int)(6.0E7f / GameConfig.bpm / GameConfig.resolution * 1000.0f);
                            GameConfig.noteSwitchMap.put((int)event.getTick(), beatDuration);
                            final long noteSpeed = (long) beatDuration * MyiApplication.playTick / MyiApplication.maxCombo;
                            GameConfig.noteSpeeds.put((int)event.getTick(), noteSpeed);
                        }
                    }
                }
            }

            GameConfig.canAccelerate = true;
            if (GameConfig.speedMode == 2) {
                // In mode 2, a scaledBeatMs below 700000 and above bestSpeedTickNanos moves the limit to
                // bestSpeedTickNanos - 100. Below both marks the song unplayable, which later picks
                // Acclerator_FulledSYNCActivity. If scaledBeatMs equals bestSpeedTickNanos or is 700000
                // or more, the limit stays 700000.
                long limit = 700000L;
                if (GameConfig.speedTickNanos < 700000L && GameConfig.speedTickNanos > MyiApplication.bestSpeedTickNanos) {
                    limit = MyiApplication.bestSpeedTickNanos - 100;
                }
                else if (GameConfig.speedTickNanos < 700000L && GameConfig.speedTickNanos < MyiApplication.bestSpeedTickNanos) {
                    GameConfig.canAccelerate = false;
                }
                // accelerationStep divides the gap between speedTickNanos and the limit, scaled by
                // playTick / maxCombo, into 18 equal parts.
                GameConfig.accelerationStep = (int)((GameConfig.speedTickNanos - limit * MyiApplication.playTick / MyiApplication.maxCombo) / 18L);
            }

            sequencer.close();
            int startHand;
            // The track whose notes run later sets progress: melody last at 9500 against
            // accompaniment at 10400 gives -900, so track 1 is used. Accompaniment at 11000 gives
            // -1500, so track 2 is used and totalNotes becomes 11000.
            if (GameConfig.lastMelodyTick - GameConfig.lastBackMelodyTick >= -1000) {
                GameConfig.progressTrack = 1;
                startHand = 1;
                GameConfig.totalNotes = GameConfig.lastMelodyTick;
            }
            else {
                GameConfig.totalNotes = GameConfig.lastBackMelodyTick;
                GameConfig.progressTrack = 2;
                startHand = 2;
            }

            // Counters are reset and the game loop starts 100 ms later on gameHandler, whose thread
            // is made on the first play.
            if (dest == 0) {
                this.noteCount = 0;
                this.noteIndex = 0;
                this.waitingStart = true;
                this.running = true;
                this.elapsedNanos = 0L;
                // A new TimingRunnable replaces any earlier gameTask. The HandlerThread is reused
                // by later calls and ended by onDestroy.
                this.gameTask = new TimingRunnable(this);
                if (this.gameHandler == null) {
                    final HandlerThread handlerThread = new HandlerThread("gameHandlerThread");
                    handlerThread.start();
                    this.gameHandler = new Handler(handlerThread.getLooper());
                }
                this.gameHandler.postDelayed(this.gameTask, 100L);
            }
            else if (dest == 1) {
                MyiApplication.isMuted = false;
                final Uri uri = Uri.parse("file:///android_asset/" + path);
                final com.midisheetmusic.t songUri = new com.midisheetmusic.t(uri, path);
                new Handler().postDelayed(new SongOpenRunnable(this, songUri, path), 1200L);
            }
            else if (dest == 2) {
                this.nextIntent = new Intent(this, WaterfallActivitystep.class);
                final Bundle extras = new Bundle();
                // The parsed maps travel as Serializable extras; dest 2 sends melody, backMelody
                // and the song name under "CN".
                extras.putSerializable("serial_melody", GameConfig.melody);
                extras.putSerializable("serial_back_melody", GameConfig.backMelody);
                extras.putSerializable("CN", ActivityListview.songName);
                this.nextIntent.putExtras(extras);
                new Handler().postDelayed(new StartActivityRunnable(this), 1200L);
            }
            else if (dest == 3) {
                // speedMode 0 picks ScaleActivity, 1 picks TwoRowSYNCActivity, and 2 picks between
                // the two accelerator screens by canAccelerate, set above.
                if (GameConfig.speedMode == 2) {
                    if (GameConfig.canAccelerate) {
                        this.nextIntent = new Intent(this, AccleratorSYNCActivity.class);
                    }
                    else {
                        this.nextIntent = new Intent(this, Acclerator_FulledSYNCActivity.class);
                    }
                }
                else if (GameConfig.speedMode == 0) {
                    this.nextIntent = new Intent(this, ScaleActivity.class);
                }
                else if (GameConfig.speedMode == 1) {
                    this.nextIntent = new Intent(this, TwoRowSYNCActivity.class);
                }
                final Bundle extras = new Bundle();
                extras.putSerializable("serial_melody", GameConfig.melody);
                extras.putSerializable("serial_back_melody", GameConfig.backMelody);
                extras.putSerializable("sequence_speed", GameConfig.noteSpeeds);
                extras.putSerializable("name", ActivityListview.songName);
                extras.putSerializable("table", ActivityListview.tableName);
                extras.putSerializable("note_front", 10);
                this.nextIntent.putExtras(extras);
                this.nextIntent.putExtra("_id", ActivityListview.songId);
                this.nextIntent.putExtra("bpm", ActivityListview.bpm);
                // switch_last carries startHand from the end-tick comparison: 1 for the melody
                // track, 2 for the accompaniment.
                this.nextIntent.putExtra("switch_last", startHand);
                this.nextIntent.putExtra("note_front", 10);
                this.nextIntent.putExtra("score", ActivityListview.score);
                this.nextIntent.putExtra("challengecounter", 0);
                this.nextIntent.putExtra("is_end", ActivityListview.isEnd);
                // The 1.2 s delay outlasts the 800 ms fly-out animations started at the top of
                // this method.
                new Handler().postDelayed(new StartActivityForResultRunnable(this), 1200L);
            }
        }
        catch (IOException ex2) {
            ex2.printStackTrace();
        }
        catch (MidiFormatException ex3) {
            ex3.printStackTrace();
        }
        catch (MidiParseException ex4) {
            ex4.printStackTrace();
        }
    }

    /**
     * Quits the looper of the game HandlerThread so that thread ends along with the activity.
     */
    @Override
    protected void onDestroy() {
        if (this.gameHandler != null) {
            this.gameHandler.getLooper().quit();
        }
        super.onDestroy();
    }

    /**
     * The back key on press marks exiting before finish, which onStop reads to decide whether to
     * stop the life timer. Other keys go to the default handling, and its result is returned.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        boolean handled = true;
        if (keyCode == 4 && keyEvent.getAction() == 0) {
            this.exiting = true;
            this.finish();
        }
        else {
            handled = super.onKeyDown(keyCode, keyEvent);
        }
        return handled;
    }

    /**
     * While spinning is set, this cancels the play button's spin, clears scoreText, drops running
     * and waitingStart, and removes the queued gameTask, so the timing task stops once the screen
     * is hidden.
     */
    @Override
    protected void onPause() {
        if (this.spinning) {
            this.playButton.getAnimation().cancel();
            this.scoreText.setText("");
            this.running = false;
            this.waitingStart = false;
            this.spinning = false;
            this.gameHandler.removeCallbacks(this.gameTask);
            this.gameTask = null;
        }
        super.onPause();
    }

    /**
     * Rereads the hh row so values changed on other screens show here. It then credits regenerated
     * lives, restarts the life timer when lives are below 5, and pops levelText when a level-up is
     * pending.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ++MyiApplication.resumeCount;
        // 50 of the 100 possible values are even, so about half of resumes try to show the
        // interstitial.
        if (this.random.nextInt(100) % 2 == 0) {
            showInterstitial();
        }
        final int livesBefore = MyiApplication.lives;
        if (MyiApplication.unusedCountB < 500 && !MyiApplication.getGoldToken().equals("noPurchase")) {
            new Thread(new NoOpRunnable(this)).start();
        }
        // secondsToNextLife is used below as the seconds left until the next life. It restarts at 300 on
        // every resume before the time away is subtracted.
        MyiApplication.secondsToNextLife = 300;
        this.exiting = false;
        final SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(String.valueOf(this.getApplicationContext().getFilesDir().getAbsolutePath()) + "/" + MyiApplication.songDatabaseName, null);
        final Cursor cursor = database.rawQuery("select * from hh where _id=?", new String[] { "0" });
        cursor.moveToFirst();
        final String decodedGradeString = MyiApplication.xorTransform(cursor.getString(cursor.getColumnIndex("gr")), 0);
        final String storedValue = MyiApplication.xorTransform(cursor.getString(cursor.getColumnIndex("ll")), 1);
        MyiApplication.lives = Integer.valueOf(storedValue);
        final String decodedTotalPlays = MyiApplication.xorTransform(cursor.getString(cursor.getColumnIndex("gg")), 3);
        MyiApplication.unusedCountB = Integer.valueOf(decodedTotalPlays);
        cursor.close();
        ActivityListview.level = Integer.valueOf(decodedGradeString);
        this.levelText.setText((CharSequence)String.valueOf(ActivityListview.level));
        // lifeText and goldText show the decoded strings as stored, before any regenerated lives
        // are added below.
        ActivityListview.lifeText.setText((CharSequence)storedValue);
        ActivityListview.goldText.setText((CharSequence)decodedTotalPlays);
        this.disappearAnimation.reset();
        // Refreshed on every resume; loadSongAndLaunch compares speedTickNanos against it in speed
        // mode 2.
        MyiApplication.bestSpeedTickNanos = MyiApplication.getBestSpeedTickNanos();
        int regainedLives = 0;
        if (MyiApplication.lives < 5) {
            MyiApplication.lifeTimerRunning = true;
            // lastPauseTime is set in loadSongAndLaunch when dest is not 0 and moved up to each
            // resume that credits time away, so the same time is not credited twice. While it is
            // still 0, no lives are added here.
            if (this.lastPauseTime != 0L) {
                // one life regenerates every 300 seconds while away
                this.resumeTime = System.nanoTime();
                final long pausedSeconds = (this.resumeTime - this.lastPauseTime) / 1000000000L;
                this.lastPauseTime = this.resumeTime;
                // For example, 120 s away leaves 300 - 120 = 180 s to the next life. 700 s away
                // gives (700 - 300) / 300 + 1 = 2 lives and 300 - 400 % 300 = 200 s to the next.
                if (pausedSeconds < MyiApplication.secondsToNextLife) {
                    MyiApplication.secondsToNextLife = (int)(MyiApplication.secondsToNextLife - pausedSeconds);
                }
                else {
                    regainedLives = (int)((pausedSeconds - MyiApplication.secondsToNextLife) / 300L) + 1;
                    MyiApplication.secondsToNextLife = 300 - (int)(pausedSeconds - MyiApplication.secondsToNextLife) % 300;
                }
                MyiApplication.lives += regainedLives;
                // The count is capped at 5 because listLifeIcons holds only five life icons.
                if (MyiApplication.lives > 5) {
                    MyiApplication.lives = 5;
                }
                ActivityListview.lifeText.setText((CharSequence)String.valueOf(MyiApplication.lives));
                for (int i = 0; i < 5; ++i) {
                    if (i < MyiApplication.lives) {
                        ((ImageView) MyiApplication.listLifeIcons.get(i)).setBackgroundResource(R.drawable.life);
                    }
                    else {
                        ((ImageView) MyiApplication.listLifeIcons.get(i)).setBackgroundResource(R.drawable.life_null);
                    }
                }
                // The new count is stored with key index 1 and in backup slot 3, as refillLives
                // does. This write happens only when time away was credited.
                database.execSQL("update hh set ll=? where _id=0", new Object[] { MyiApplication.xorTransform(String.valueOf(MyiApplication.lives), 1) });
                MyiApplication.saveStoredValue(String.valueOf(MyiApplication.lives), 3);
            }
            // lifeHandler's thread is made once and reused. lifeTimerTask is posted on it with no
            // delay; onStop and loadSongAndLaunch remove it and clear lifeTimerRunning.
            if (this.lifeHandler == null) {
                final HandlerThread handlerThread = new HandlerThread("gameHandlerThread");
                handlerThread.start();
                this.lifeHandler = new Handler(handlerThread.getLooper());
            }
            if (MyiApplication.lifeTimerRunning) {
                this.lifeHandler.postDelayed(MyiApplication.lifeTimerTask, 0L);
            }
        }
        database.close();
        if (ActivityListview.pendingLevelUp) {
            this.levelText.startAnimation(ActivityListview.popAnimation);
            ActivityListview.pendingLevelUp = false;
            playSound(0);
        }
    }

    @Override
    protected void onStop() {
        // Leaving with back sets exiting, so the life timer keeps running. Any other stop cancels
        // it and clears lifeTimerRunning, and onResume then works out regained lives from lastPauseTime.
        if (!this.exiting && this.lifeHandler != null) {
            MyiApplication.lifeTimerRunning = false;
            this.lifeHandler.removeCallbacks(MyiApplication.lifeTimerTask);
        }
        // The same teardown as onPause for a spinning play button; after onPause has run, spinning
        // is already cleared and this block is skipped.
        if (this.spinning) {
            this.playButton.getAnimation().cancel();
            this.scoreText.setText("");
            this.running = false;
            this.waitingStart = false;
            this.spinning = false;
            this.gameHandler.removeCallbacks(this.gameTask);
            this.gameTask = null;
        }
        super.onStop();
    }
}
