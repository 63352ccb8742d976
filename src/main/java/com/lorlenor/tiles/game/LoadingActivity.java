/*
 * Builds a full-screen loading screen in code on a single FrameLayout. The screen holds seven
 * tiles placed off-screen, ten hidden effect tiles along the bottom, four blinking two-frame
 * sprites, two text labels and a horizontal progress bar. Along the way it sets shared static
 * state in MyiApplication and GameConfig, adds itself to the application's activity stack and
 * sorts the SIM operator code into simType. Later work happens elsewhere: a Timer runs
 * ProgressTimerTask every 10 ms, FlyingImageHandler and LoadingMessageHandler receive this
 * activity, and LoadingThread starts last, after uiHandler is assigned.
 */
package com.lorlenor.tiles.game;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class LoadingActivity extends Activity {


    /**
     * The two frames of each blinking sprite; only the top-left 35×35 pixels of each are used.
     */
    private int[] startFrames = new int[]{R.drawable.start3,R.drawable.start4};
    int[] fallingStarFrames = new int[]{R.drawable.falling_star1,
            R.drawable.falling_star2,R.drawable.falling_star3,R.drawable.falling_star4,R.drawable.falling_star5};
    FrameLayout rootLayout;
    /**
     * Static, so an operator code that is empty or not listed keeps the value from an earlier
     * instance, which is 0 if none set it.
     */
    private static int simType;
    Random random = new Random();
    private int screenWidth;
    ProgressBar progressBar;
    private int screenHeight;
    private MyiApplication app;
    Handler tickHandler;
    /**
     * The seven tiles placed three quarters of the way across the screen, 500 px above the top.
     */
    ArrayList fallingViews;
    int pendingCount;
    Timer timer;
    int elapsed = 0;
    boolean loading = true;
    /**
     * Maps the indices 0–9 to the hidden effect tiles, in left-to-right order.
     */
    private HashMap dropViews = new HashMap();

    /**
     * Rotates about the bitmap's centre, then scales so that the unrotated result is toSize wide
     * and newSize high. For example, a 100×50 bitmap with toSize 200, newSize 100 and 0 degrees
     * becomes 200×100, with sx = sy = 2.
     */
    public static Bitmap rotateAndScale(Bitmap b, double toSize, double newSize,
                                        float degrees) {
        float ori = b.getWidth(); // 得到图片的宽，高
        float ori2 = b.getHeight();
        Matrix matrix = new Matrix();
        // 缩放图片
        matrix.setRotate(degrees, ori / 2, ori2 / 2);
        float sx = (float) toSize / ori;
        float sy = (float) newSize / ori2;
        matrix.postScale(sx, sy);
        Bitmap resizeBmp = Bitmap.createBitmap(b, 0, 0, (int) ori, (int) ori2,
                matrix, true);
        return resizeBmp;
    }

    /**
     * The finally block closes the stream even if decoding throws. BitmapFactory returns null for
     * data it cannot decode.
     */
    Bitmap decodeRawResource(int resId) {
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

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); // 去除系统通知栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // The screen size is read once; every margin and size below is computed from these two
        // values.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        app = ((MyiApplication) getApplication());
        app.setRunning(true);
        // The preferences and their editor are stored in static fields of MyiApplication.
        MyiApplication.prefs = getSharedPreferences("crazyit", Context.MODE_PRIVATE);
        MyiApplication.prefsEditor = MyiApplication.prefs.edit();
        fallingViews = new ArrayList();
        new GameConfig();
        GameConfig.itemList = new ArrayList();
        GameConfig.filesDirPath =
                getApplicationContext().getFilesDir()
                        .getAbsolutePath();

        GameConfig.loadCounter = 0;

        rootLayout = new FrameLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(params);
        rootLayout.setBackgroundResource(R.drawable.congratulation);
        this.setContentView(rootLayout);
        TelephonyManager iPhoneManager = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Only the listed operator codes change simType. A null or empty code shows a toast
        // instead.
        String IMSI = iPhoneManager.getSimOperator();
        if (IMSI != null && !IMSI.isEmpty()) {
            if (IMSI.equals("46000") || IMSI.equals("46002")) {
                simType = 1;
            } else if (IMSI.equals("46003")) {
                simType = 3;
            } else if (IMSI.equals("46001")) {
                simType = 2;
            }
        } else {
            Toast.makeText(this, "\u65e0\u6cd5\u83b7\u53d6SIM\u5361\u4fe1\u606f!", Toast.LENGTH_LONG).show();
        }
        // A top margin of -500 places each tile above the visible area.
        for (int i = 0; i < 7; i++) {
            GameTile numView = new GameTile(this);
            FrameLayout.LayoutParams cc = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            cc.gravity = Gravity.LEFT | Gravity.TOP;
            cc.leftMargin = screenWidth / 4 * 3;
            cc.topMargin = -500;
            rootLayout.addView(numView, cc);
            fallingViews.add(numView);
        }
        MyiApplication currentApp = (MyiApplication) getApplication();
        if (currentApp.getActivityStack() == null)
            currentApp.resetActivityStack();
        currentApp.getActivityStack().add(this);
        tickHandler = new FlyingImageHandler(this);
        TimerTask task = new ProgressTimerTask(this);
        timer = new Timer();
        timer.schedule(task, 0, 10);
        // Each tile is a tenth of the screen wide and high and uses hitDrawableMap entry i. On a
        // 1080 px wide screen that is 108 px, and the left margins 0, 108, … 972 tile the bottom
        // row.
        for (int i = 0; i < 10; i++) {
            GameTile ic = new GameTile(this);
            ic.setVisibility(GameTile.GONE);
            Drawable n = (Drawable) MyiApplication.hitDrawableMap
                    .get(i);
            // View.setBackground exists only from API 16, so older versions use
            // setBackgroundDrawable.
            if (android.os.Build.VERSION.SDK_INT < 16) {
                ic.setBackgroundDrawable(n);
            } else {
                ic.setBackground(n);
            }

            int itemWidth = screenWidth / 10;
            int itemHeight = screenHeight / 10;

            FrameLayout.LayoutParams cc = new FrameLayout.LayoutParams(
                    screenWidth / 10, screenHeight / 10);
            cc.gravity = Gravity.LEFT | Gravity.TOP;
            cc.leftMargin = itemWidth * i;
            cc.topMargin = screenHeight - itemHeight;
            rootLayout.addView(ic, cc);
            this.dropViews.put(i, ic);
        }
        // Each frame is decoded, its top-left 35×35 pixels are copied into an ARGB_4444 bitmap,
        // and the decoded source is recycled. Each frame then shows for 100 ms in a loop.
        for (int i = 0; i < 4; i++) {
            GameTile numView = new GameTile(this);
            AnimationDrawable ad = new AnimationDrawable();
            for (int j = 0; j < startFrames.length; j++) {
                Bitmap bi = decodeRawResource(startFrames[j]);
                int moonWidth = 35;
                int moonHeight = 35;

                Rect src = new Rect(0, 0, moonWidth, moonHeight);

                Bitmap.Config bc = Bitmap.Config.ARGB_4444;

                int width = src.width();
                int height = src.height();

                // 创建指定配置的Bitmap

                Bitmap bitmap = Bitmap.createBitmap(width, height, bc);

                Canvas canvas = new Canvas(bitmap);

                Rect dst = new Rect(0, 0, width, height);

                canvas.drawBitmap(bi, src, dst, null);
                bi.recycle();
                Drawable dr = new BitmapDrawable(this.getResources(), bitmap);

                ad.addFrame(dr, 100);
            }
            ad.setOneShot(false);
            numView.setBackgroundDrawable(ad);
            FrameLayout.LayoutParams cc = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            cc.gravity = Gravity.LEFT | Gravity.TOP;
            // Random position anywhere across the width and within the top half of the height.
            cc.leftMargin = random.nextInt(screenWidth);
            cc.topMargin = random.nextInt(screenHeight / 2);
            rootLayout.addView(numView, cc);
            ad.start();
        }
        // Kept in the static MyiApplication.appTypeface, and both labels below use it.
        MyiApplication.appTypeface = Typeface.createFromAsset(this
                        .getAssets(),
                "fonts/fzzhjt.ttf");
        TextView ic = new TextView(this);
        ic.setText(getResources().getString(R.string.wait));
        ic.setTypeface(MyiApplication.appTypeface);
        ic.setGravity(Gravity.CENTER_HORIZONTAL);
        ic.setTextColor(Color.YELLOW);
        FrameLayout.LayoutParams tc = new FrameLayout.LayoutParams(
                screenWidth / 2, LayoutParams.WRAP_CONTENT);
        tc.gravity = Gravity.LEFT | Gravity.TOP;
        // Centres a label half the screen wide. On a 1080 px screen that is 540 px wide starting
        // at 270.
        tc.leftMargin = screenWidth / 2 - screenWidth / 4;
        tc.topMargin = 50;
        rootLayout.addView(ic, tc);
        TextView tic = new TextView(this);
        tic.setText(getResources().getString(R.string.loadsound));
        tic.setTypeface(MyiApplication.appTypeface);
        tic.setGravity(Gravity.CENTER_HORIZONTAL);
        tic.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams ttc = new FrameLayout.LayoutParams(
                screenWidth / 2, LayoutParams.WRAP_CONTENT);
        ttc.gravity = Gravity.LEFT | Gravity.TOP;
        ttc.leftMargin = screenWidth / 2 - screenWidth / 4;
        ttc.topMargin = 150;
        rootLayout.addView(tic, ttc);
        progressBar = new ProgressBar(this, null,
                android.R.attr.progressBarStyleHorizontal);
        // The bar runs from 0 to 107; nothing in onCreate advances it.
        progressBar.setMax(107);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.loadingprogressbarbg));
        FrameLayout.LayoutParams pc = new FrameLayout.LayoutParams(screenWidth, 32);
        pc.gravity = Gravity.LEFT | Gravity.TOP;
        pc.leftMargin = 0;
        pc.topMargin = 0;
        rootLayout.addView(progressBar, pc);
        new ErrorDialogHandler(this);
        // Assigned before LoadingThread is started below, so the field is already set when the
        // thread begins.
        uiHandler = new LoadingMessageHandler(this);
        Thread thread = new LoadingThread(this);
        thread.start();
        Integer.valueOf(MyiApplication
                .getYest());
    }

    public Handler uiHandler;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
