/*
 * Builds the game's main menu screen, and also loads a large set of values and drawables that
 * other code reads through MyiApplication's static fields. onCreate runs one long sequence in a
 * fixed order. It picks a song folder and category from the locale, relaunches if the application
 * is not running, and reads the stored lives count from the song database and preferences. It then
 * derives every size from the screen dimensions, adds the menu buttons with their listeners, and
 * hands the level, pattern and code sequence maps to the application. Finally it decodes, scales
 * and stores block, effect and key images. The back key toggles an exit overlay tracked in
 * exitOverlays, and onStart and onStop pair the app-indexing view action with connecting and
 * disconnecting the client built at the end of onCreate.
 */
package com.lorlenor.tiles.game;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Screen sizes live in instance fields set once in onCreate. The sequence arrays and maps are
 * static, so they are shared by every instance and rebuilt each time onCreate runs.
 */
public class ShowTimeActivity extends Activity {

    /**
     * Maps Integer keys 0 to 14 to the matching levelSeq array. It is created in onCreate and
     * passed to resetMapOne.
     */
    private static HashMap levelSequences;
    /**
     * Maps Integer keys 0 to 8 to the matching patternSeq array. It is created in onCreate and
     * passed to resetMapTwo.
     */
    private static HashMap patternSequences;
    /**
     * Maps Integer keys 0 to 7 to the matching codeSeq array. It is created in onCreate and passed
     * to resetMapThree.
     */
    private static HashMap codeSequences;
    /**
     * Set in onCreate to about a fifth of the screen height (0.0666667 × height × tileScale), so a
     * 720-pixel-high screen gives 144. It stays 0 until some instance has run onCreate.
     */
    public static int tileSize;
    /**
     * Multiplier applied to the 1/15-of-height base when computing tileSize.
     */
    private static int tileScale = 3;
    /**
     * Each level sequence holds two or three numeric strings and is stored in levelSequences under
     * the number in its name.
     */
    private static String[] levelSeq0 = new String[]{"1", "3", "5"};
    private static String[] levelSeq1 = new String[]{"21", "26"};
    private static String[] levelSeq2 = new String[]{"22", "27"};
    private static String[] levelSeq3 = new String[]{"23", "31"};
    private static String[] levelSeq4 = new String[]{"24", "32"};
    private static String[] levelSeq5 = new String[]{"25", "33"};
    private static String[] levelSeq6 = new String[]{"5", "23"};
    private static String[] levelSeq7 = new String[]{"24", "26"};
    private static String[] levelSeq8 = new String[]{"7", "22", "25"};
    private static String[] levelSeq9 = new String[]{"7", "22", "25"};
    private static String[] levelSeq10 = new String[]{"6", "22", "24"};
    private static String[] levelSeq11 = new String[]{"6", "4", "23"};
    private static String[] levelSeq12 = new String[]{"21", "4"};
    private static String[] levelSeq13 = new String[]{"21", "5"};
    private static String[] levelSeq14 = new String[]{"23", "25", "27"};

    /**
     * Every pattern sequence starts with "f" followed by four numeric strings, and is stored in
     * patternSequences under the number in its name.
     */
    private static String[] patternSeq0 = new String[]{"f", "275", "205", "207", "205"};
    private static String[] patternSeq1 = new String[]{"f", "202", "203", "202", "201"};
    private static String[] patternSeq2 = new String[]{"f", "271", "203", "201", "275"};
    private static String[] patternSeq3 = new String[]{"f", "272", "0", "276", "202"};
    private static String[] patternSeq4 = new String[]{"f", "272", "0", "276", "202"};
    private static String[] patternSeq5 = new String[]{"f", "274", "206", "204", "201"};
    private static String[] patternSeq6 = new String[]{"f", "265", "272", "275", "277"};
    private static String[] patternSeq7 = new String[]{"f", "271", "205", "221", "223"};
    private static String[] patternSeq8 = new String[]{"f", "275", "277", "267", "275"};

    /**
     * Each code sequence holds a single string and is stored in codeSequences under the number in
     * its name.
     */
    private static String[] codeSeq0 = new String[]{"401"};
    private static String[] codeSeq1 = new String[]{"402"};
    private static String[] codeSeq2 = new String[]{"403"};
    private static String[] codeSeq3 = new String[]{"404"};
    private static String[] codeSeq4 = new String[]{"405"};
    private static String[] codeSeq5 = new String[]{"406"};
    private static String[] codeSeq6 = new String[]{"407"};
    private static String[] codeSeq7 = new String[]{"408"};

    public static boolean soundEnabled = false;
    public static String exitChoice = "";
    /**
     * Root view of the screen. The buttons, the ad and the exit overlay are all added to it, and
     * onKeyDown removes the overlay views from it again.
     */
    FrameLayout rootLayout;
    /**
     * Pixel size read from DisplayMetrics in onCreate; every other size field is derived from
     * these two.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * One third of the screen height (240 on a 720-high screen). Menu buttons are two thirds of
     * this and are spaced one unit apart horizontally.
     */
    private int buttonUnitW;
    private int buttonUnitH;
    /**
     * Distance from the top to the row of menu buttons, three eighths of the height (270 for 720).
     */
    private int buttonTopMargin;
    /**
     * Size the three speed images are scaled to, about 0.29 × height wide and 0.24 × height high
     * (210 × 170 for 720).
     */
    private int speedIconWidth;
    private int speedIconHeight;
    /**
     * Side of the corner button, about 0.178 × height (128 for 720).
     */
    private int cornerButtonSize;
    /**
     * Ends up equal to cornerButtonSize, because onCreate overwrites its first value. It sets how
     * far the corner button and the share view sit above the bottom edge.
     */
    private int cornerMargin;
    /**
     * Size of the two overlay buttons shown by onKeyDown (140 × 70 on a 720-high screen).
     */
    private int exitButtonW;
    private int exitButtonH;
    /**
     * Size of one falling block: a seventh of the screen width by 47/720 of the height. Long-block
     * frames use two thirds of blockW.
     */
    private int blockW;
    private int blockH;
    /**
     * Three speed images. Their index matches GameConfig.speedMode and the key used in
     * speedDrawables.
     */
    private int[] speedDrawableIds = {R.drawable.changespeed_normal, R.drawable.changespeed_slowly, R.drawable.changespeed_accelrate};
    /**
     * Used only to draw the random number behind the stored "u" preference.
     */
    private Random random = new Random();
    /**
     * Views added by onKeyDown while the exit overlay is shown. It is non-empty exactly while
     * exitShowing is true.
     */
    ArrayList exitOverlays = new ArrayList();
    /**
     * Maps Integer 0, 1 and 2 to the scaled speed images built in onCreate.
     */
    HashMap speedDrawables = new HashMap();
    /**
     * Tracks whether the exit overlay is on screen; each back-key press flips it.
     */
    boolean exitShowing = false;
    /**
     * Built at the end of onCreate, connected in onStart and disconnected in onStop. onStart
     * therefore relies on onCreate having finished.
     */
    private GoogleApiClient client;
    private MyiApplication app;

    /**
     * Greatest common divisor by Euclid's remainder loop. For example, gcd(936, 624): 936 % 624 =
     * 312, then 624 % 312 = 0, so it returns 312. A num2 of 0 throws ArithmeticException from the
     * modulo unless num1 is also 0.
     */
    private static int gcd(int num1, int num2) {
        // Equal inputs return at once without any division.
        if (num1 == num2) return num2;
        int num3 = num2;
        int num4 = num1 % num2;
        // Each pass shifts the pair down by one remainder; num3 holds the last non-zero remainder
        // when the loop stops.
        while (num4 != 0) {
            int num5 = num4;
            int num6 = num3;
            num3 = num5;
            num4 = num6 % num5;
        }
        return num3;
    }

    /**
     * Returns a new ARGB_8888 copy of the bitmap whose corners are transparent. The input is not
     * changed, and callers recycle it afterwards.
     */
    private static Bitmap roundCorners(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        // The corner radius is 12 pixels of the bitmap itself, whatever the screen density.
        final float roundPx = 12;
        paint.setAntiAlias(true);
        // Starts the output fully transparent, so everything outside the rounded rectangle stays
        // transparent.
        canvas.drawARGB(0, 0, 0, 0);

        // Only the alpha of this colour matters. The opaque rounded rectangle serves as the mask
        // for the next draw.
        paint.setColor(0xFF424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps source pixels only where the mask already has alpha, which cuts the corners
        // off the copied bitmap.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Resizes to exactly i × j using separate horizontal and vertical factors, with filtering on.
     * For example, a 100 × 50 bitmap asked for 200 × 25 gets factors 2.0 and 0.5, so the aspect
     * ratio is not preserved.
     */
    public static Bitmap scaleBitmap(Bitmap bm, double i, double j) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) i) / width;
        float scaleHeight = ((float) j) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        return resizedBitmap;
    }

    /**
     * Resizes to width × height the same way scaleBitmap does. The matrix rotation is set to zero
     * degrees about the centre, so the output is the source resized with filtering.
     */
    private static Bitmap rotateAndScaleBitmap(Bitmap bitmap, double width, double height, float angle) {
        int oriWidth = bitmap.getWidth();
        int oriHeight = bitmap.getHeight();
        float scaleWid = (float) width;
        float scaleHei = (float) height;
        float scaleWidth = scaleWid / oriWidth;
        float scaleHeight = scaleHei / oriHeight;
        Matrix matrix = new Matrix();
        matrix.setRotate(0, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, oriWidth, oriHeight, matrix, true);
    }

    /**
     * Decodes a raw resource into a bitmap and closes the stream in the finally block even when
     * decoding throws. BitmapFactory returns null for data it cannot decode, and the callers here
     * use the result without a null check.
     */
    private Bitmap decodeRawResource(int resId) {
        InputStream stream = getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(stream);
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On API 21 and above this uses the theme-aware getDrawable; below that it uses the
     * one-argument form.
     */
    private Drawable getDrawableById(int id) {
        return (Build.VERSION.SDK_INT >= 21 ? getResources().getDrawable(id, getTheme()) : getResources().getDrawable(id));
    }

    /**
     * Always returns true.
     */
    public static boolean isAllowed() {
        return true;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    /**
     * The order of steps matters here. The locale fields must be set before the pop button picks
     * its image, window features must be requested before setContentView, and the screen metrics
     * must be read before any size is derived.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MyiApplication) getApplication();

        // The locale picks the song folder and the popCategory value used later to choose button
        // art. A language not listed here leaves both MyiApplication fields at whatever they
        // already held.
        Locale cn = getResources().getConfiguration().locale;
        // Only the language code and country are compared; a locale with any other language skips
        // the whole chain.
        String language = cn.getLanguage();
        String region = cn.getCountry();// 地区信息
        // Any Chinese locale whose country is not "CN" uses the "TW" song folder.
        if (language.equals("zh")) {
            MyiApplication.popCategory = 3;
            if (region.equals("CN")) {
                MyiApplication.songPath = "CN";
            } else {
                MyiApplication.songPath = "TW";
            }
        } else if (language.equals("en")) {
            MyiApplication.songPath = "EN";
            MyiApplication.popCategory = 0;
        } else if (language.equals("es")) {
            MyiApplication.songPath = "ES";
            MyiApplication.popCategory = 10;
        } else if (language.equals("ru")) {
            MyiApplication.songPath = "RU";
            MyiApplication.popCategory = 4;
        } else if (language.equals("pt")) {
            MyiApplication.songPath = "PT";
            MyiApplication.popCategory = 5;
        } else if (language.equals("de")) {
            MyiApplication.songPath = "DE";
            MyiApplication.popCategory = 6;
        } else if (language.equals("ko") || language.equals("kr") || language.equals("ko_KR")) {
            MyiApplication.songPath = "KO";
            MyiApplication.popCategory = 2;
        } else if (language.equals("ja")) {
            MyiApplication.songPath = "JA";
            MyiApplication.popCategory = 1;
        } else if (language.equals("fr")) {
            MyiApplication.songPath = "FR";
            MyiApplication.popCategory = 7;
        } else if (language.equals("it")) {
            MyiApplication.songPath = "IT";
            MyiApplication.popCategory = 8;
        } else if (language.equals("ar")) {
            MyiApplication.songPath = "AR";
            MyiApplication.popCategory = 9;
        }

        // When the application reports it is not running, this relaunches the app's launch
        // activity with CLEAR_TOP, resets the activity stack to hold only this activity, finishes
        // it and kills its own process. In that case the rest of setup does not complete.
        if (!(app).isRunning()) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            MyiApplication app = (MyiApplication) getApplication();
            app.resetActivityStack();
            app.getActivityStack().add(this);
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        // Lets the hardware volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the display on while this screen is shown.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Before API 19 this broadcasts a media-mounted intent for the external storage root to
        // start a rescan. From API 19 it asks MediaScannerConnection to scan that path instead.
        if (Build.VERSION.SDK_INT < 19) {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
            intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            intentFilter.addDataScheme(ContentResolver.SCHEME_FILE);
            this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" +
                    Environment.getExternalStorageDirectory().getAbsolutePath())));
        } else {
            MediaScannerConnection.scanFile(this, new String[]{Environment
                    .getExternalStorageDirectory().getAbsolutePath()}, null, null);
        }

        // Opens, or creates if absent, the song database in the app's private files directory.
        SQLiteDatabase dbBY = SQLiteDatabase.openOrCreateDatabase(getApplicationContext().getFilesDir().getAbsolutePath()
                + "/" + MyiApplication.songDatabaseName, null);
        // Reads the row with _id 0 from table hh. If that row is missing, moveToFirst fails and
        // getString throws.
        Cursor cursorP = dbBY.rawQuery("select * from hh where _id=?", new String[]{"0"});
        cursorP.moveToFirst();
        String keyS = cursorP.getString(cursorP.getColumnIndex("ll"));
        // The stored ll value passes through xorTransform with key 1 before parsing. A result that
        // is not a decimal integer makes Integer.valueOf throw NumberFormatException.
        String keyK = MyiApplication.xorTransform(keyS, 1);
        MyiApplication.lives = Integer.valueOf(keyK);
        cursorP.close();
        dbBY.close();

        MyiApplication.prefs.getInt("operationed", 0);

        // Reads the saved speed mode, defaulting to 2. It is also the key used below to pick the
        // speed icon.
        GameConfig.speedMode = MyiApplication.prefs.getInt("change_speed_int", 2);

        // The literal string "null" is the default used to detect that no "u" value has been
        // stored yet. A value is generated only on the first run and kept after that.
        if (MyiApplication.prefs.getString("u", "null").equals("null")) {
            // nextInt(Integer.MAX_VALUE) yields a value from 0 to MAX_VALUE - 1, which is encoded
            // by GameConfig.encode before it is stored.
            long pr = random.nextInt(Integer.MAX_VALUE);
            String pt = GameConfig.encode(String.valueOf(pr));   //随机生成uid并保存到本地
            MyiApplication.prefsEditor.putString("u", pt);
            // commit writes synchronously, so the value is on disk before onCreate continues.
            MyiApplication.prefsEditor.commit();
        }

        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(metrics);
        // All following sizes come from these pixel dimensions. They are read once, so a later
        // size change is not reflected.
        this.screenHeight = metrics.heightPixels;
        this.screenWidth = metrics.widthPixels;

        // For a 720-pixel height this is 0.0666667 × 720 × 3, truncated to 144.
        tileSize = (int) (0.06666667014360428 * this.screenHeight * tileScale);
        // Height minus twice one fifteenth of the height, using integer division first. For 720:
        // (720 × 48) / 720 = 48, shifted left gives 96, and 720 - 96 = 624.
        MyiApplication.maxCombo = screenHeight - ((screenHeight * 48) / 720 << 1);
        MyiApplication.playTick = 936;
        // 约分 936 与可用高度之比
        int divisor = gcd(936, MyiApplication.maxCombo);
        // Divides both numbers by their common divisor so they keep the same ratio in lowest
        // terms. For 720: gcd(936, 624) = 312, so playTick becomes 3 and maxCombo becomes 2.
        MyiApplication.playTick /= divisor;
        MyiApplication.maxCombo /= divisor;
        // Buttons are sized from the height only, so width and height units are equal.
        this.buttonUnitH = (int) (0.3333333432674408 * this.screenHeight);
        this.buttonUnitW = this.buttonUnitH;

        // For 1280 × 720 this gives blocks 182 × 47, and long-block frames (182 << 1) / 3 = 121
        // wide.
        this.blockW = this.screenWidth / 7;         //以下定义游戏中的块块的大小
        this.blockH = screenHeight * 47 / 720;


        // Square size for the plum frames stored in noteQueueC: a quarter of the height, 180 for
        // 720.
        MyiApplication.scaleTileSize = screenHeight / 4;
        this.buttonTopMargin = (int) (0.375 * this.screenHeight);
        this.speedIconWidth = (int) (0.2916666567325592 * this.screenHeight);                               //以下定义按钮的宽带和边距
        this.speedIconHeight = (int) (0.2361111044883728 * this.screenHeight);
        this.cornerButtonSize = (int) (0.17777778208255768 * this.screenHeight);
        this.cornerMargin = (int) (0.1805555522441864 * this.screenHeight);
        // This overrides the value just computed, so the corner margin equals the corner button
        // size (128 for 720).
        this.cornerMargin = this.cornerButtonSize;
        // For 720 this gives 140 × 70.
        this.exitButtonW = (int) (0.1944444477558136 * this.screenHeight);
        this.exitButtonH = (int) (0.0972222238779068 * this.screenHeight);

        this.rootLayout = new FrameLayout(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.rootLayout.setLayoutParams(layoutParams);
        // The background image fills the root layout behind every view added later.
        this.rootLayout.setBackgroundResource(R.drawable.congratulation);

        // Initialises the Facebook SDK with the application context rather than the activity.
        FacebookSdk.sdkInitialize(getApplicationContext());


        // Positioned by its margins at the bottom-right corner, cornerButtonSize from the right
        // edge and cornerMargin from the bottom. The image keeps its natural size because the
        // layout uses WRAP_CONTENT.
        ImageButton topRightBut = new ImageButton(this);
        topRightBut.setBackgroundResource(R.drawable.main_button_five);
        FrameLayout.LayoutParams layoutParamsTTT = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsTTT.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParamsTTT.leftMargin = this.screenWidth - this.cornerButtonSize;
        layoutParamsTTT.topMargin = this.screenHeight - this.cornerMargin;
        topRightBut.setOnClickListener(new TopRightButtonListener(this));
        rootLayout.addView(topRightBut, layoutParamsTTT);

        // Builds the three speed images at speedIconWidth × speedIconHeight and frees each decoded
        // source once its scaled copy exists.
        for (int i = 0; i < 3; i++) {
            Bitmap source = decodeRawResource(this.speedDrawableIds[i]);
            Bitmap scaled = rotateAndScaleBitmap(source, (double) this.speedIconWidth, (double) this.speedIconHeight, 0.0f);
            source.recycle();
            BitmapDrawable drawable = new BitmapDrawable(getResources(), scaled);
            this.speedDrawables.put(i, drawable);
        }

        // Shows the image for the current speed mode at the bottom-left corner (top margin 720 -
        // 170 = 550 on a 720-high screen).
        GameTile speedImageView = new GameTile(this);
        // The lookup uses speedMode as the key. A stored mode outside 0 to 2 finds no entry and
        // sets a null background.
        speedImageView.setBackgroundDrawable((Drawable) this.speedDrawables.get(GameConfig.speedMode));
        FrameLayout.LayoutParams fw1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        fw1.gravity = Gravity.TOP | Gravity.LEFT;
        fw1.leftMargin = 0;
        fw1.topMargin = this.screenHeight - this.speedIconHeight;
        // The listener receives this view as well as the activity.
        speedImageView.setOnClickListener(new SpeedToggleListener(this, speedImageView));
        rootLayout.addView(speedImageView, fw1);

        // The maps are static but created anew here, so each onCreate hands the application fresh
        // maps holding the same arrays.
        codeSequences = new HashMap();
        patternSequences = new HashMap();
        levelSequences = new HashMap();

        codeSequences.put(0, codeSeq0);
        codeSequences.put(1, codeSeq1);
        codeSequences.put(2, codeSeq2);
        codeSequences.put(3, codeSeq3);
        codeSequences.put(4, codeSeq4);
        codeSequences.put(5, codeSeq5);
        codeSequences.put(6, codeSeq6);
        codeSequences.put(7, codeSeq7);

        patternSequences.put(0, patternSeq0);
        patternSequences.put(1, patternSeq1);
        patternSequences.put(2, patternSeq2);
        patternSequences.put(3, patternSeq3);
        patternSequences.put(4, patternSeq4);
        patternSequences.put(5, patternSeq5);
        patternSequences.put(6, patternSeq6);
        patternSequences.put(7, patternSeq7);
        patternSequences.put(8, patternSeq8);


        levelSequences.put(0, levelSeq0);
        levelSequences.put(1, levelSeq1);
        levelSequences.put(2, levelSeq2);
        levelSequences.put(3, levelSeq3);
        levelSequences.put(4, levelSeq4);
        levelSequences.put(5, levelSeq5);
        levelSequences.put(6, levelSeq6);
        levelSequences.put(7, levelSeq7);
        levelSequences.put(8, levelSeq8);
        levelSequences.put(9, levelSeq9);
        levelSequences.put(10, levelSeq10);
        levelSequences.put(11, levelSeq11);
        levelSequences.put(12, levelSeq12);
        levelSequences.put(13, levelSeq13);
        levelSequences.put(14, levelSeq14);

        // Hands the three maps to the application and records this activity on its stack, creating
        // the stack first if the application has none.
        app = (MyiApplication) getApplication();
        app.resetMapOne(levelSequences);
        app.resetMapTwo(patternSequences);
        app.resetMapThree(codeSequences);
        if (app.getActivityStack() == null) {
            app.resetActivityStack();
        }
        app.getActivityStack().add(this);
        // Content is set once the root layout holds its first views. Views added afterwards still
        // appear because the layout is already attached.
        this.setContentView(rootLayout);


        // Four equal buttons sit in one row at buttonTopMargin, with left edges at half the width
        // minus 2, minus 1, plus 0 and plus 1 buttonUnitW. For 1280 × 720 that is 160, 400, 640
        // and 880, each 160 × 160.
        ImageButton pjB = new ImageButton(this);
        pjB.setBackgroundResource(R.drawable.main_button_piano);
        FrameLayout.LayoutParams layoutParamsC = new FrameLayout.LayoutParams((this.buttonUnitW << 1) / 3, (this.buttonUnitH << 1) / 3);
        layoutParamsC.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParamsC.leftMargin = this.screenWidth / 2;
        layoutParamsC.topMargin = this.buttonTopMargin;
        rootLayout.addView(pjB, layoutParamsC);
        pjB.setOnClickListener(new PganqiaOpenListener(this));

        // The pop button's image depends on popCategory: 1 (ja) and 2 (ko) have their own images,
        // and every other value uses the default.
        ImageButton eU = new ImageButton(this);
        if (MyiApplication.popCategory == 1) {
            eU.setBackgroundResource(R.drawable.main_button_popjp);
        } else if (MyiApplication.popCategory == 2) {
            eU.setBackgroundResource(R.drawable.main_button_popkp);
        } else {
            eU.setBackgroundResource(R.drawable.main_button_popep);
        }
        final FrameLayout.LayoutParams pEP = new FrameLayout.LayoutParams((this.buttonUnitW << 1) / 3, (this.buttonUnitH << 1) / 3);
        pEP.gravity = Gravity.TOP | Gravity.LEFT;
        pEP.leftMargin = (this.screenWidth / 2) - this.buttonUnitW;
        pEP.topMargin = this.buttonTopMargin;
        rootLayout.addView(eU, pEP);
        eU.setOnClickListener(new PopSongListOpenListener(this));


        // A bar under the pop button, two ninths of a unit high (53 for 720), placed at 270 + 160
        // = 430 from the top.
        ImageButton eBarU = new ImageButton(this);
        eBarU.setBackgroundResource(R.drawable.main_button_popbg);
        FrameLayout.LayoutParams layoutParamsE = new FrameLayout.LayoutParams((this.buttonUnitW << 1) / 3, (this.buttonUnitH << 1) / 9);
        layoutParamsE.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParamsE.leftMargin = (this.screenWidth / 2) - this.buttonUnitW;
        layoutParamsE.topMargin = this.buttonTopMargin + (this.buttonUnitH << 1) / 3;
        // The category bar is added only for popCategory below 4. From the mapping above, those are
        // en (0), ja (1), ko (2) and zh (3). Its click listener is attached either way, but it
        // never fires when the view is not added.
        if (MyiApplication.popCategory < 4) {
            rootLayout.addView(eBarU, layoutParamsE);
        }
        // The listener is given the pop button so that it can act on that view.
        eBarU.setOnClickListener(new PopCategoryToggleListener(this, eU));


        // Leftmost button in the row, at half the width minus two units.
        ImageButton fB = new ImageButton(this);
        fB.setBackgroundResource(R.drawable.findmid);
        FrameLayout.LayoutParams layoutParamsF = new FrameLayout.LayoutParams((this.buttonUnitW << 1) / 3, (this.buttonUnitH << 1) / 3);
        layoutParamsF.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParamsF.leftMargin = (this.screenWidth / 2) - (this.buttonUnitW << 1);
        layoutParamsF.topMargin = this.buttonTopMargin;
        rootLayout.addView(fB, layoutParamsF);
        fB.setOnClickListener(new MusicBrowserOpenListener(this));

        // Rightmost button in the row, at half the width plus one unit.
        ImageButton nModeB = new ImageButton(this);
        nModeB.setBackgroundResource(R.drawable.main_button_favorite);
        FrameLayout.LayoutParams layoutParamsT = new FrameLayout.LayoutParams((this.buttonUnitW << 1) / 3, (this.buttonUnitH << 1) / 3);
        layoutParamsT.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParamsT.leftMargin = (this.screenWidth / 2) + this.buttonUnitW;
        layoutParamsT.topMargin = this.buttonTopMargin;
        rootLayout.addView(nModeB, layoutParamsT);
        nModeB.setOnClickListener(new FavoriteSongsOpenListener(this));


        Log.d("abc", "shareview");
        // A square of half a unit (120 for 720) at the right edge, stacked directly above the
        // corner button. On a 720-high screen its top is 720 - 128 - 120 = 472.
        GameTile shareImageView = new GameTile(this);
        FrameLayout.LayoutParams fwbf = new FrameLayout.LayoutParams(this.buttonUnitW / 2, this.buttonUnitW / 2);
        fwbf.gravity = Gravity.TOP | Gravity.LEFT;
        fwbf.leftMargin = (this.screenWidth) - (this.buttonUnitW / 2);
        fwbf.topMargin = (this.screenHeight) - (this.cornerMargin) - (this.buttonUnitW / 2);
        rootLayout.addView(shareImageView, fwbf);
        // The cast requires share_animation to be an animation-list resource; any other drawable
        // type throws ClassCastException. Starting it makes the frames loop or play according to
        // that resource.
        shareImageView.setImageResource(R.drawable.share_animation);
        ((AnimationDrawable) shareImageView.getDrawable()).start();
        shareImageView.setOnClickListener(new ShareDialogListener(this));



        // Each colour set follows the same pattern: decode each of its four frames, store a
        // block-sized copy in noteQueueA and another copy in noteQueueC, and free the decoded
        // source. The sets are appended in a fixed order, so their position in each queue follows
        // this sequence: plum, red, green, blue, ching, yellow, green2, pink, blue2, ching2,
        // oration1, oration2, star.
        int[] plumDrawables = new int[]{R.drawable.block_1_1plum, R.drawable.block_1_2plum, R.drawable.block_1_3plum, R.drawable.block_1_4plum};
        List blockPlumBitmapDrawables = new ArrayList();
        List blockLDrawablePlum = new ArrayList();
        for (int i = 0; i < 4; i++) {
            Bitmap plumBitmap = decodeRawResource(plumDrawables[i]);
            Bitmap plumBitmapScaleA = rotateAndScaleBitmap(plumBitmap, (double) this.blockW, (double) this.blockH, 0.0f);
            // Unlike the other sets, the plum frames for noteQueueC are square, scaleTileSize on
            // each side.
            Bitmap plumBitmapScaleC = rotateAndScaleBitmap(plumBitmap, (double) MyiApplication.scaleTileSize, (double) MyiApplication.scaleTileSize, 0.0f);
            plumBitmap.recycle();
            blockPlumBitmapDrawables.add(new BitmapDrawable(getResources(), plumBitmapScaleA));
            blockLDrawablePlum.add(new BitmapDrawable(getResources(), plumBitmapScaleC));
        }
        // Each queue gets one list per colour set, not individual frames.
        MyiApplication.noteQueueA.add(blockPlumBitmapDrawables);
        MyiApplication.noteQueueC.add(blockLDrawablePlum);

        // Long-block frames for noteQueueB are two thirds of blockW wide. noteQueueB receives only
        // the first six colour sets: plum, red, green, blue, ching and yellow.
        List blockPlumBitmapDrawablesLongBlock = new ArrayList();
        List blockLDrawablePlumLongBlock = new ArrayList();
        for (int i = 0; i < 4; i++) {
            Bitmap plumBitmap = decodeRawResource(plumDrawables[i]);
            // With blockW 182 the width is (182 << 1) / 3 = 121.
            Bitmap plumBitmapScaleA = rotateAndScaleBitmap(plumBitmap, (double) ((this.blockW << 1) / 3), (double) this.blockH, 0.0f);
            Bitmap plumBitmapScaleC = rotateAndScaleBitmap(plumBitmap, (double) ((this.blockW << 1) / 3), (double) this.blockH, 0.0f);
            plumBitmap.recycle();
            blockPlumBitmapDrawablesLongBlock.add(new BitmapDrawable(getResources(), plumBitmapScaleA));
        }
        MyiApplication.noteQueueB.add(blockPlumBitmapDrawablesLongBlock);

        // The red set stores two same-sized copies of each frame, one in noteQueueA and one in
        // noteQueueC.
        int[] redDrawables = new int[]{R.drawable.block_1_1red, R.drawable.block_1_2red, R.drawable.block_1_3red, R.drawable.block_1_4red};
        List blockRedBitmapDrawables = new ArrayList();
        List blockLDrawableRed = new ArrayList();
        for (int i = 0; i < 4; i++) {
            Bitmap redBitmap = decodeRawResource(redDrawables[i]);
            Bitmap redBitmapScaleA = rotateAndScaleBitmap(redBitmap, (double) this.blockW, (double) this.blockH, 0.0f);
            Bitmap redBitmapScaleC = rotateAndScaleBitmap(redBitmap, (double) this.blockW, (double) this.blockH, 0.0f);
            redBitmap.recycle();
            blockRedBitmapDrawables.add(new BitmapDrawable(getResources(), redBitmapScaleA));
            blockLDrawableRed.add(new BitmapDrawable(getResources(), redBitmapScaleC));
        }
        MyiApplication.noteQueueA.add(blockRedBitmapDrawables);
        MyiApplication.noteQueueC.add(blockLDrawableRed);

        // Red long-block frames are decoded again from the resources, because the earlier decoded
        // bitmaps were already recycled.
        List blockRedBitmapDrawablesLongBlock = new ArrayList();
        for (int i = 0; i < 4; i++) {
            Bitmap redBitmap = decodeRawResource(redDrawables[i]);
            Bitmap redBitmapScaleA = rotateAndScaleBitmap(redBitmap, (double) ((this.blockW << 1) / 3), (double) this.blockH, 0.0f);
            redBitmap.recycle();
            blockRedBitmapDrawablesLongBlock.add(new BitmapDrawable(getResources(), redBitmapScaleA));
        }
        MyiApplication.noteQueueB.add(blockRedBitmapDrawablesLongBlock);

        int[] greenDrawables = new int[]{R.drawable.block_1_1green, R.drawable.block_1_2green, R.drawable.block_1_3green, R.drawable.block_1_4green};
        List blockGreenBitmapDrawables = new ArrayList();
        List blockLDrawableGreen = new ArrayList();
        // A fresh looping AnimationDrawable replaces any earlier one on each onCreate; no frames
        // are added to it here.
        MyiApplication.blockAnimation = new AnimationDrawable();
        MyiApplication.blockAnimation.setOneShot(false);
        for (int i = 0; i < 4; i++) {
            Bitmap greenBitmap = decodeRawResource(greenDrawables[i]);
            Bitmap greenBitmapScaleA = rotateAndScaleBitmap(greenBitmap, (double) this.blockW, (double) this.blockH, 0.0f);
            Bitmap greenBitmapScaleC = rotateAndScaleBitmap(greenBitmap, (double) this.blockW, (double) this.blockH, 0.0f);
            greenBitmap.recycle();
            blockGreenBitmapDrawables.add(new BitmapDrawable(getResources(), greenBitmapScaleA));
            blockLDrawableGreen.add(new BitmapDrawable(getResources(), greenBitmapScaleC));
        }
        MyiApplication.noteQueueA.add(blockGreenBitmapDrawables);
        MyiApplication.noteQueueC.add(blockLDrawableGreen);

        List blockGreenBitmapDrawablesLongBlock = new ArrayList();
        for (int i = 0; i < 4; i++) {
            Bitmap greenBitmap = decodeRawResource(greenDrawables[i]);
            Bitmap greenBitmapScaleA = rotateAndScaleBitmap(greenBitmap, (double) ((this.blockW << 1) / 3), (double) this.blockH, 0.0f);
            greenBitmap.recycle();
            BitmapDrawable aFrame = new BitmapDrawable(getResources(), greenBitmapScaleA);
            blockGreenBitmapDrawablesLongBlock.add(aFrame);
        }
        MyiApplication.noteQueueB.add(blockGreenBitmapDrawablesLongBlock);


        int[] blueDrawables = new int[]{R.drawable.block_1_1blue, R.drawable.block_1_2blue, R.drawable.block_1_3blue, R.drawable.block_1_4blue};
        List blockBlueBitmapDrawables = new ArrayList();
        List blockLDrawableBlue = new ArrayList();
        for (int i = 0; i < 4; i++) {
            Bitmap blueBitmap = decodeRawResource(blueDrawables[i]);
            Bitmap blueBitmapScaleA = rotateAndScaleBitmap(blueBitmap, (double) this.blockW, (double) this.blockH, 0.0f);
            Bitmap blueBitmapScaleC = rotateAndScaleBitmap(blueBitmap, (double) this.blockW, (double) this.blockH, 0.0f);
            blueBitmap.recycle();
            blockBlueBitmapDrawables.add(new BitmapDrawable(getResources(), blueBitmapScaleA));
            blockLDrawableBlue.add(new BitmapDrawable(getResources(), blueBitmapScaleC));
        }
        MyiApplication.noteQueueA.add(blockBlueBitmapDrawables);
        MyiApplication.noteQueueC.add(blockLDrawableBlue);

        // This set's long-block frames are scaled to the full blockW, not two thirds of it like
        // the other long-block sets.
        List blockBlueBitmapDrawablesLongBlock = new ArrayList();
        for (int i = 0; i < 4; i++) {
            Bitmap blueBitmap = decodeRawResource(blueDrawables[i]);
            Bitmap blueBitmapScaleA = rotateAndScaleBitmap(blueBitmap, (double) this.blockW, (double) this.blockH, 0.0f);
            blueBitmap.recycle();
            blockBlueBitmapDrawablesLongBlock.add(new BitmapDrawable(getResources(), blueBitmapScaleA));
        }
        MyiApplication.noteQueueB.add(blockBlueBitmapDrawablesLongBlock);

        int[] chingDrawables = new int[]{R.drawable.block_1_1ching, R.drawable.block_1_2ching, R.drawable.block_1_3ching, R.drawable.block_1_4ching};
        List blockChingBitmapDrawables = new ArrayList();
        List blockLDrawableChing = new ArrayList();
        for (int i = 0; i < 4; i++) {
            Bitmap chingBitmap = decodeRawResource(chingDrawables[i]);
            Bitmap chingBitmapScaleA = rotateAndScaleBitmap(chingBitmap, (double) this.blockW, (double) this.blockH, 0.0f);
            Bitmap chingBitmapScaleC = rotateAndScaleBitmap(chingBitmap, (double) this.blockW, (double) this.blockH, 0.0f);
            chingBitmap.recycle();
            blockChingBitmapDrawables.add(new BitmapDrawable(getResources(), chingBitmapScaleA));
            blockLDrawableChing.add(new BitmapDrawable(getResources(), chingBitmapScaleC));
        }
        MyiApplication.noteQueueA.add(blockChingBitmapDrawables);
        MyiApplication.noteQueueC.add(blockLDrawableChing);

        List blockChingBitmapDrawablesLongBlock = new ArrayList();
        for (int i = 0; i < 4; i++) {
            Bitmap chingBitmap = decodeRawResource(chingDrawables[i]);
            Bitmap chingBitmapScaleA = rotateAndScaleBitmap(chingBitmap, (double) ((this.blockW << 1) / 3), (double) this.blockH, 0.0f);
            chingBitmap.recycle();
            blockChingBitmapDrawablesLongBlock.add(new BitmapDrawable(getResources(), chingBitmapScaleA));
        }
        MyiApplication.noteQueueB.add(blockChingBitmapDrawablesLongBlock);


        // The yellow set and the three sets after it come from the block_2 images, and only yellow
        // also gets long-block frames.
        int[] yellowDrawables = new int[]{R.drawable.block_2_1yellow, R.drawable.block_2_2yellow, R.drawable.block_2_3yellow, R.drawable.block_2_4yellow};
        List blockYellowBitmapDrawables = new ArrayList();
        List blockLDrawableYellow = new ArrayList();
        for (int i = 0; i < 4; i++) {
            Bitmap yellowBitmap = decodeRawResource(yellowDrawables[i]);
            Bitmap yellowBitmapScaleA = rotateAndScaleBitmap(yellowBitmap, (double) this.blockW, (double) this.blockH, 0.0f);
            Bitmap yellowBitmapScaleC = rotateAndScaleBitmap(yellowBitmap, (double) this.blockW, (double) this.blockH, 0.0f);
            yellowBitmap.recycle();
            blockYellowBitmapDrawables.add(new BitmapDrawable(getResources(), yellowBitmapScaleA));
            blockLDrawableYellow.add(new BitmapDrawable(getResources(), yellowBitmapScaleC));
        }
        MyiApplication.noteQueueA.add(blockYellowBitmapDrawables);
        MyiApplication.noteQueueC.add(blockLDrawableYellow);

        List blockYellowBitmapDrawablesLongBlock = new ArrayList();
        for (int i = 0; i < 4; i++) {
            Bitmap yellowBitmap = decodeRawResource(yellowDrawables[i]);
            Bitmap yellowBitmapScaleA = rotateAndScaleBitmap(yellowBitmap, (double) ((this.blockW << 1) / 3), (double) this.blockH, 0.0f);
            yellowBitmap.recycle();
            blockYellowBitmapDrawablesLongBlock.add(new BitmapDrawable(getResources(), yellowBitmapScaleA));
        }
        MyiApplication.noteQueueB.add(blockYellowBitmapDrawablesLongBlock);

        // From here on the sets go into noteQueueA and noteQueueC only.
        int[] green2Drawables = new int[]{R.drawable.block_2_1green, R.drawable.block_2_2green, R.drawable.block_2_3green, R.drawable.block_2_4green};
        List blockGreen2BitmapDrawables = new ArrayList();
        List blockLDrawableGreen2 = new ArrayList();
        for (int i = 0; i < 4; i++) {
            Bitmap green2Bitmap = decodeRawResource(green2Drawables[i]);
            Bitmap green2BitmapScaleA = rotateAndScaleBitmap(green2Bitmap, (double) this.blockW, (double) this.blockH, 0.0f);
            Bitmap green2BitmapScaleC = rotateAndScaleBitmap(green2Bitmap, (double) this.blockW, (double) this.blockH, 0.0f);
            green2Bitmap.recycle();
            blockGreen2BitmapDrawables.add(new BitmapDrawable(getResources(), green2BitmapScaleA));
            blockLDrawableGreen2.add(new BitmapDrawable(getResources(), green2BitmapScaleC));
        }
        MyiApplication.noteQueueA.add(blockGreen2BitmapDrawables);
        MyiApplication.noteQueueC.add(blockLDrawableGreen2);

        int[] pinkDrawables = new int[]{R.drawable.block_2_1pink, R.drawable.block_2_2pink, R.drawable.block_2_3pink, R.drawable.block_2_4pink};
        List blockPinkBitmapDrawables = new ArrayList();
        List blockLDrawablePink = new ArrayList();
        for (int i = 0; i < 4; i++) {
            Bitmap pinkBitmap = decodeRawResource(pinkDrawables[i]);
            Bitmap pinkBitmapScaleA = rotateAndScaleBitmap(pinkBitmap, (double) this.blockW, (double) this.blockH, 0.0f);
            Bitmap pinkBitmapScaleC = rotateAndScaleBitmap(pinkBitmap, (double) this.blockW, (double) this.blockH, 0.0f);
            pinkBitmap.recycle();
            blockPinkBitmapDrawables.add(new BitmapDrawable(getResources(), pinkBitmapScaleA));
            blockLDrawablePink.add(new BitmapDrawable(getResources(), pinkBitmapScaleC));
        }
        MyiApplication.noteQueueA.add(blockPinkBitmapDrawables);
        MyiApplication.noteQueueC.add(blockLDrawablePink);

        int[] blue2Drawables = new int[]{R.drawable.block_2_1blue, R.drawable.block_2_2blue, R.drawable.block_2_3blue, R.drawable.block_2_4blue};
        List blockBlue2BitmapDrawables = new ArrayList();
        List blockLDrawableBlue2 = new ArrayList();
        for (int i = 0; i < 4; i++) {
            Bitmap blue2Bitmap = decodeRawResource(blue2Drawables[i]);
            Bitmap blue2BitmapScaleA = rotateAndScaleBitmap(blue2Bitmap, (double) this.blockW, (double) this.blockH, 0.0f);
            Bitmap blue2BitmapScaleC = rotateAndScaleBitmap(blue2Bitmap, (double) this.blockW, (double) this.blockH, 0.0f);
            blue2Bitmap.recycle();
            blockBlue2BitmapDrawables.add(new BitmapDrawable(getResources(), blue2BitmapScaleA));
            blockLDrawableBlue2.add(new BitmapDrawable(getResources(), blue2BitmapScaleC));
        }
        MyiApplication.noteQueueA.add(blockBlue2BitmapDrawables);
        MyiApplication.noteQueueC.add(blockLDrawableBlue2);

        int[] ching2Drawables = new int[]{R.drawable.block_2_1ching, R.drawable.block_2_2ching, R.drawable.block_2_3ching, R.drawable.block_2_4ching};
        List blockChing2BitmapDrawables = new ArrayList();
        List blockLDrawableChing2 = new ArrayList();
        for (int i = 0; i < 4; i++) {
            Bitmap ching2Bitmap = decodeRawResource(ching2Drawables[i]);
            Bitmap ching2BitmapScaleA = rotateAndScaleBitmap(ching2Bitmap, (double) this.blockW, (double) this.blockH, 0.0f);
            Bitmap ching2BitmapScaleC = rotateAndScaleBitmap(ching2Bitmap, (double) this.blockW, (double) this.blockH, 0.0f);
            ching2Bitmap.recycle();
            blockChing2BitmapDrawables.add(new BitmapDrawable(getResources(), ching2BitmapScaleA));
            blockLDrawableChing2.add(new BitmapDrawable(getResources(), ching2BitmapScaleC));
        }
        MyiApplication.noteQueueA.add(blockChing2BitmapDrawables);
        MyiApplication.noteQueueC.add(blockLDrawableChing2);

        // The two oration sets follow the same four-frame, two-copy pattern as the block colours.
        int[] oration1Drawables = new int[]{R.drawable.oration1_1, R.drawable.oration1_2, R.drawable.oration1_3, R.drawable.oration1_4};
        List blockOration1BitmapDrawables = new ArrayList();
        List blockLDrawableOration1 = new ArrayList();
        for (int i = 0; i < 4; i++) {
            Bitmap oration1Bitmap = decodeRawResource(oration1Drawables[i]);
            Bitmap oration1BitmapScaleA = rotateAndScaleBitmap(oration1Bitmap, (double) this.blockW, (double) this.blockH, 0.0f);
            Bitmap oration1BitmapScaleC = rotateAndScaleBitmap(oration1Bitmap, (double) this.blockW, (double) this.blockH, 0.0f);
            oration1Bitmap.recycle();
            blockOration1BitmapDrawables.add(new BitmapDrawable(getResources(), oration1BitmapScaleA));
            blockLDrawableOration1.add(new BitmapDrawable(getResources(), oration1BitmapScaleC));
        }
        MyiApplication.noteQueueA.add(blockOration1BitmapDrawables);
        MyiApplication.noteQueueC.add(blockLDrawableOration1);

        int[] oration2Drawables = new int[]{R.drawable.oration2_1, R.drawable.oration2_2, R.drawable.oration2_3, R.drawable.oration2_4};
        List blockOration2BitmapDrawables = new ArrayList();
        List blockLDrawableOration2 = new ArrayList();
        for (int i = 0; i < 4; i++) {
            Bitmap oration2Bitmap = decodeRawResource(oration2Drawables[i]);
            Bitmap oration2BitmapScaleA = rotateAndScaleBitmap(oration2Bitmap, (double) this.blockW, (double) this.blockH, 0.0f);
            Bitmap oration2BitmapScaleC = rotateAndScaleBitmap(oration2Bitmap, (double) this.blockW, (double) this.blockH, 0.0f);
            oration2Bitmap.recycle();
            blockOration2BitmapDrawables.add(new BitmapDrawable(getResources(), oration2BitmapScaleA));
            blockLDrawableOration2.add(new BitmapDrawable(getResources(), oration2BitmapScaleC));
        }
        MyiApplication.noteQueueA.add(blockOration2BitmapDrawables);
        MyiApplication.noteQueueC.add(blockLDrawableOration2);

        // The star set has three frames, not four, so code reading its list must not assume four
        // entries.
        int[] starDrawables = new int[]{R.drawable.star1, R.drawable.star2, R.drawable.star3};
        List blockStarBitmapDrawables = new ArrayList();
        ArrayList blockLDrawableStar = new ArrayList();
        for (int i = 0; i < 3; i++) {
            Bitmap starBitmap = decodeRawResource(starDrawables[i]);
            Bitmap starBitmapScaleA = rotateAndScaleBitmap(starBitmap, (double) this.blockW, (double) this.blockH, 0.0f);
            Bitmap starBitmapScaleC = rotateAndScaleBitmap(starBitmap, (double) this.blockW, (double) this.blockH, 0.0f);
            starBitmap.recycle();
            blockStarBitmapDrawables.add(new BitmapDrawable(getResources(), starBitmapScaleA));
            blockLDrawableStar.add(new BitmapDrawable(getResources(), starBitmapScaleC));
        }
        MyiApplication.noteQueueA.add(blockStarBitmapDrawables);
        MyiApplication.noteQueueC.add(blockLDrawableStar);

        // Six boom images are appended in order, so their position in pendingMisses follows boom1
        // to boom6.
        Drawable noteDrawableM = getDrawableById(R.drawable.boom1);
        MyiApplication.pendingMisses.add(noteDrawableM);
        Drawable noteDrawableN = getDrawableById(R.drawable.boom2);
        MyiApplication.pendingMisses.add(noteDrawableN);
        Drawable noteDrawableO = getDrawableById(R.drawable.boom3);
        MyiApplication.pendingMisses.add(noteDrawableO);
        Drawable noteDrawableP = getDrawableById(R.drawable.boom4);
        MyiApplication.pendingMisses.add(noteDrawableP);
        Drawable noteDrawableQ = getDrawableById(R.drawable.boom5);
        MyiApplication.pendingMisses.add(noteDrawableQ);
        Drawable noteDrawableR = getDrawableById(R.drawable.boom6);
        MyiApplication.pendingMisses.add(noteDrawableR);

        // The rounded dialog bitmap is wrapped by two separate BitmapDrawables that share the same
        // Bitmap. Recycling it through one of them would also affect the other.
        Bitmap congreDrawable = decodeRawResource(R.drawable.congr_dialog);
        Bitmap roundedCongreDrawable = roundCorners(congreDrawable);
        congreDrawable.recycle();
        MyiApplication.overlayDrawable = new BitmapDrawable(getResources(), roundedCongreDrawable);
        MyiApplication.bitmapTileFive = new BitmapDrawable(getResources(), roundedCongreDrawable);

        // Each list-item background is decoded, has its corners rounded, and its unrounded source
        // freed before it is stored.
        Bitmap tagListBG = decodeRawResource(R.drawable.list_item_nkgd_locked);
        Bitmap roundedTagListBG = roundCorners(tagListBG);
        tagListBG.recycle();
        MyiApplication.bitmapTileOne = new BitmapDrawable(getResources(), roundedTagListBG);

        Bitmap lockedListBG = decodeRawResource(R.drawable.list_item_nkgd_unlock);
        Bitmap roundedLockedListBG = roundCorners(lockedListBG);
        lockedListBG.recycle();
        MyiApplication.bitmapTileTwo = new BitmapDrawable(getResources(), roundedLockedListBG);


        Bitmap listBG = decodeRawResource(R.drawable.list_item_nkgd_searched);
        Bitmap roundedListBG = roundCorners(listBG);
        listBG.recycle();
        MyiApplication.bitmapTileThree = new BitmapDrawable(getResources(), roundedListBG);


        Bitmap hotTagListBG = decodeRawResource(R.drawable.list_item_nkgd_hot);
        Bitmap roundedHotTagListBG = roundCorners(hotTagListBG);
        hotTagListBG.recycle();
        MyiApplication.bitmapTileFour = new BitmapDrawable(getResources(), roundedHotTagListBG);

        // Single images are loaded through getDrawableById and stored unscaled; their final size
        // depends on the views that later draw them.
        MyiApplication.menuBackground = getDrawableById(R.drawable.verticalline);
        MyiApplication.gameBackground = getDrawableById(R.drawable.verticalline1);
        MyiApplication.introBackground = getDrawableById(R.drawable.blocktarget);
        MyiApplication.scoreBestBottom = getDrawableById(R.drawable.scorebest_bottom);
        MyiApplication.noteDrawableU = getDrawableById(R.drawable.title_bg);
        MyiApplication.noteDrawableV = getDrawableById(R.drawable.play_on);
        MyiApplication.noteDrawableW = getDrawableById(R.drawable.play_off);
        MyiApplication.noteDrawableX = getDrawableById(R.drawable.life);


        MyiApplication.noteDrawableY = getDrawableById(R.drawable.lifemarginal);
        MyiApplication.noteDrawableZ = getDrawableById(R.drawable.gold);
        MyiApplication.noteDrawableT = getDrawableById(R.drawable.listnote);
        MyiApplication.dropLifeDrawable = getDrawableById(R.drawable.drop_life);
        MyiApplication.bottomKey = getDrawableById(R.drawable.bottom_key);
        MyiApplication.bottomKeyAlt = getDrawableById(R.drawable.bottom_key2);
        MyiApplication.alaNote1 = getDrawableById(R.drawable.ala_note1);
        MyiApplication.alaNote2 = getDrawableById(R.drawable.ala_note2);
        MyiApplication.progressBarRed = getDrawableById(R.drawable.background_progressbar_red);
        MyiApplication.pressedScoreCool = getDrawableById(R.drawable.pressed_score_cool);
        MyiApplication.pressedScoreGreat = getDrawableById(R.drawable.pressed_score_great);
        MyiApplication.pressedScoreBad = getDrawableById(R.drawable.pressed_score_bad);
        MyiApplication.stripeDrawable = getDrawableById(R.drawable.pressed_meanwhilecool);
        MyiApplication.noteDrawableR = getDrawableById(R.drawable.pressed_meanwhile_great);


        MyiApplication.noteDrawableS = getDrawableById(R.drawable.pressed_meanwhile_bad);
        MyiApplication.scoreOne = getDrawableById(R.drawable.score_1);
        MyiApplication.scoreTwo = getDrawableById(R.drawable.score_2);
        MyiApplication.scoreFour = getDrawableById(R.drawable.score_4);
        MyiApplication.tileBackground = getDrawableById(R.drawable.edging_item);
        MyiApplication.tileBackgroundAlt = getDrawableById(R.drawable.scaloveritem);
        MyiApplication.longDropBlock = getDrawableById(R.drawable.long_dropblock);
        MyiApplication.longDropBlockClicked = getDrawableById(R.drawable.long_dropblock_clicked);
        MyiApplication.pianoKeyWhite = getDrawableById(R.drawable.pianokey_whit);
        MyiApplication.pianoKeyWhitePressed = getDrawableById(R.drawable.pianokey_whit_pressed);
        MyiApplication.pianoKeyBlack = getDrawableById(R.drawable.pianokey_black);
        MyiApplication.pianoKeyBlackPressed = getDrawableById(R.drawable.pianokey_black_pressed);

        // This local array hides the field of the same name, so from here to the end of onCreate
        // the name means these twenty frames.
        int[] speedDrawableIds = new int[]{R.drawable.speed_01, R.drawable.speed_02, R.drawable.speed_03, R.drawable.speed_04, R.drawable.speed_05, R.drawable.speed_06,
                R.drawable.speed_07, R.drawable.speed_08, R.drawable.speed_09, R.drawable.speed_10, R.drawable.speed_11, R.drawable.speed_12, R.drawable.speed_13,
                R.drawable.speed_14, R.drawable.speed_15, R.drawable.speed_16, R.drawable.speed_17, R.drawable.speed_18, R.drawable.speed_19, R.drawable.speed_20};
        // Appends the twenty frames in numeric order, so position 0 in this run holds speed_01.
        for (int i = 0; i < 20; i++) {
            Drawable noteDrawable = getDrawableById(speedDrawableIds[i]);
            MyiApplication.pendingTaps.add(noteDrawable);
        }

        // Keys 0 to 5 pick the colour variants in this order: red, purple, orange, green, ching,
        // blue.
        Drawable stsynonymDrawables1 = getDrawableById(R.drawable.stsynonym_red);
        MyiApplication.stsynonymDrawables.put(0, stsynonymDrawables1);
        Drawable stsynonymDrawables2 = getDrawableById(R.drawable.stsynonym_purple);
        MyiApplication.stsynonymDrawables.put(1, stsynonymDrawables2);
        Drawable stsynonymDrawables3 = getDrawableById(R.drawable.stsynonym_orange);
        MyiApplication.stsynonymDrawables.put(2, stsynonymDrawables3);
        Drawable stsynonymDrawables4 = getDrawableById(R.drawable.stsynonym_green);
        MyiApplication.stsynonymDrawables.put(3, stsynonymDrawables4);
        Drawable stsynonymDrawables5 = getDrawableById(R.drawable.stsynonym_ching);
        MyiApplication.stsynonymDrawables.put(4, stsynonymDrawables5);
        Drawable stsynonymDrawables6 = getDrawableById(R.drawable.stsynonym_blue);
        MyiApplication.stsynonymDrawables.put(5, stsynonymDrawables6);

        // Keys 0 to 5. Keys 4 and 5 load the same resource, each through its own getDrawableById
        // call.
        Drawable dropS = getDrawableById(R.drawable.drop_bitmap_bs);
        MyiApplication.dropBitmaps.put(0, dropS);
        Drawable dropS1 = getDrawableById(R.drawable.drop_bitmap_rs);
        MyiApplication.dropBitmaps.put(1, dropS1);
        Drawable dropS2 = getDrawableById(R.drawable.drop_bitmap_hs);
        MyiApplication.dropBitmaps.put(2, dropS2);
        Drawable dropS3 = getDrawableById(R.drawable.drop_bitmap_hts);
        MyiApplication.dropBitmaps.put(3, dropS3);
        Drawable dropS4 = getDrawableById(R.drawable.drop_bitmap_ls);
        MyiApplication.dropBitmaps.put(4, dropS4);
        Drawable dropS5 = getDrawableById(R.drawable.drop_bitmap_ls);
        MyiApplication.dropBitmaps.put(5, dropS5);

        // Left and right arrow heads use the same key order (0 to 3) for the bs, ls, rs and zs
        // variants.
        Drawable arrowHeadSl = getDrawableById(R.drawable.piano_key_arrow_head_sl_bs);
        MyiApplication.arrowHeadSlDrawables.put(0, arrowHeadSl);
        Drawable arrowHeadSl1 = getDrawableById(R.drawable.piano_key_arrow_head_sl_ls);
        MyiApplication.arrowHeadSlDrawables.put(1, arrowHeadSl1);
        Drawable arrowHeadSl2 = getDrawableById(R.drawable.piano_key_arrow_head_sl_rs);
        MyiApplication.arrowHeadSlDrawables.put(2, arrowHeadSl2);
        Drawable arrowHeadSl3 = getDrawableById(R.drawable.piano_key_arrow_head_sl_zs);
        MyiApplication.arrowHeadSlDrawables.put(3, arrowHeadSl3);
        Drawable arrowHeadSr = getDrawableById(R.drawable.piano_key_arrow_head_sr_bs);
        MyiApplication.arrowHeadSrDrawables.put(0, arrowHeadSr);
        Drawable arrowHeadSr1 = getDrawableById(R.drawable.piano_key_arrow_head_sr_ls);
        MyiApplication.arrowHeadSrDrawables.put(1, arrowHeadSr1);
        Drawable arrowHeadSr2 = getDrawableById(R.drawable.piano_key_arrow_head_sr_rs);
        MyiApplication.arrowHeadSrDrawables.put(2, arrowHeadSr2);
        Drawable arrowHeadSr3 = getDrawableById(R.drawable.piano_key_arrow_head_sr_zs);
        MyiApplication.arrowHeadSrDrawables.put(3, arrowHeadSr3);

        Bitmap bftFY = decodeRawResource(R.drawable.number);
        new TileSplitter();
        // Passes the number bitmap with 10 and 1 and a tile size of a twentieth of the width by
        // one and a half times that. For 1280 wide: 64 and (64 × 3) / 2 = 96.
        TileSplitter.splitIntoTiles(bftFY,10, 1, this.screenWidth / 20, (this.screenWidth / 20*3)/2);
        // The banner ad goes at the top of the screen with a fixed height of 200 raw pixels.
        AdView adView = new AdView(this); //添加广告
        adView.setAdSize(AdSize.a);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdListener(new ShowTimeAdListener(this));
        // Requests the ad once, during onCreate; ShowTimeAdListener receives its callbacks.
        adView.loadAd(new AdRequest.Builder().build());
        RelativeLayout relativeLayout = new RelativeLayout(this);
        FrameLayout.LayoutParams layoutParamsW = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 200);
        layoutParamsW.leftMargin = 0;
        layoutParamsW.topMargin = 0;
        // Added last, so the FrameLayout draws it above every earlier child that overlaps it.
        rootLayout.addView(adView, layoutParamsW);

        // Only the app-indexing API is added. The client is not connected until onStart.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles back-key presses as an exit-overlay toggle; every other key goes to the default
     * handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is the back key and action 0 is a key press. Returning true below consumes
        // the press, so super.onKeyDown never sees it.
        if (keyCode != 4 || event.getAction() != 0) {  //定义捕捉back键为退出按钮
            return super.onKeyDown(keyCode, event);
        }
        // First press: adds a full-screen dimming view and two buttons, and records all three in
        // exitOverlays so that the next press can remove them.
        if (!this.exitShowing) {
            this.exitShowing = true;
            // Fills the whole layout and covers every earlier view while the overlay is open.
            GameTile blackbg = new GameTile(this);
            blackbg.setBackgroundResource(R.drawable.exit_bkgd);
            FrameLayout.LayoutParams layoutParamsExit2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParamsExit2.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParamsExit2.leftMargin = 0;
            layoutParamsExit2.topMargin = 0;
            rootLayout.addView(blackbg, layoutParamsExit2);
            exitOverlays.add(blackbg);

//以下程序为显示退出按钮
            GameTile exitBtn = new GameTile(this);
            exitBtn.setBackgroundResource(R.drawable.button_exitout);
            FrameLayout.LayoutParams layoutParamsExit = new FrameLayout.LayoutParams(this.exitButtonW, this.exitButtonH);
            layoutParamsExit.gravity = Gravity.TOP | Gravity.LEFT;
            // The exit button sits a twentieth of the width right of centre, at three fifths of
            // the height. For 1280 × 720: left 640 + 64 = 704, top 432.
            layoutParamsExit.leftMargin = (this.screenWidth / 2) + (this.screenWidth / 20);
            layoutParamsExit.topMargin = this.screenHeight * 3 / 5;
            // RestartClickListener3 handles taps on the exit button.
            exitBtn.setOnClickListener(new RestartClickListener3(this));
            rootLayout.addView(exitBtn, layoutParamsExit);
            exitOverlays.add(exitBtn);

            GameTile backBtn = new GameTile(this);
            backBtn.setBackgroundResource(R.drawable.button_exitback);
            FrameLayout.LayoutParams layoutParamsBack = new FrameLayout.LayoutParams(this.exitButtonW, this.exitButtonH);
            layoutParamsBack.gravity = Gravity.TOP | Gravity.LEFT;
            // The back button mirrors the exit button on the other side of centre. For 1280 × 720:
            // left 640 - 64 - 140 = 436, leaving 128 pixels between the two buttons.
            layoutParamsBack.leftMargin = this.screenWidth / 2 - this.screenWidth / 20 - this.exitButtonW;
            layoutParamsBack.topMargin = this.screenHeight * 3 / 5;
            rootLayout.addView(backBtn, layoutParamsBack);
            exitOverlays.add(backBtn);
            // ClearTilesListener handles taps on this button.
            backBtn.setOnClickListener(new ClearTilesListener(this));
            exitChoice.equals("yes");
        } else {
            // Second press: removes every recorded overlay view, then clears the flag and the list
            // so the next press builds a new overlay.
            for (int i = 0; i < this.exitOverlays.size(); i++) {
                View myImageView = (View) exitOverlays.get(i);
                this.rootLayout.removeView(myImageView);
            }
            exitShowing = false;
            exitOverlays.clear();
        }
        return true;
    }

    /**
     * Reports the settings item as handled without doing anything else; all other items go to the
     * default handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        return item.getItemId() == R.id.action_settings || super.onOptionsItemSelected(item);
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onRestart() {
        super.onRestart();
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * Connects the client built in onCreate, then starts an app-indexing view action for this
     * screen.
     */
    protected void onStart() {
        super.onStart();
        client.connect();
        Action bio = Action.newAction(
                "http://schema.org/ViewAction",
                "ShowTime Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.lorlenor.tiles.mkfc/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, bio);
    }

    protected void onStop() {
        super.onStop();

        // Builds a view action with the same title and URIs as onStart, so end matches the action
        // that start began.
        Action bio = Action.newAction(
                "http://schema.org/ViewAction",
                "ShowTime Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.lorlenor.tiles.mkfc/http/host/path")
        );
        // The action is ended before the client is disconnected, while the client can still send
        // the call.
        AppIndex.AppIndexApi.end(client, bio);
        client.disconnect();

    }
}
