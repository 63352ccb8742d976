/*
 * Runs the falling-note piano screen: onCreate lays out a full-screen stack of a 56-pixel top bar,
 * a WaterfallView, a one-row keyboard layer and a thin progress bar, then reads the two melody
 * maps from the intent extras and prepares the game loop, finishing the screen if either map is
 * missing. onResume rebuilds the 49 white and 35 black key tiles on the keyboard layer and, only
 * the first time, starts the loop on a background handler thread after two seconds. Touches on the
 * keyboard layer go to WaterfallTouchListener, and the hit-test methods here work in that layer's
 * coordinates. Static flags such as playing, ready and the start ticks are shared with other
 * classes, and the back key clears playing and shows a pause dialog.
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
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

public class WaterfallActivity extends Activity {
	private int screenHeight;
	private int screenWidth;
	/**
	 * Static, so every class that reads it sees the same value; onCreate sets it true and the back
	 * key sets it false.
	 */
	public static boolean playing = true;
	Handler gameHandler;
	Runnable gameLoop;
	/**
	 * Set from System.nanoTime() in onCreate, so it is in nanoseconds and only meaningful against
	 * other nanoTime readings.
	 */
	public long startTime;
	public static boolean ready = true;
	/**
	 * Reset to 0 and then set to MainActivity.minBackStart in onCreate; melodyStartTick likewise
	 * takes MainActivity.minFrontStart.
	 */
	public static int backStartTick = 0;
	public static int melodyStartTick = 0;
	/**
	 * Shared cursor of both keyboard-building loops in onResume: the count of white keys placed so
	 * far, reset to 0 before each loop.
	 */
	private int columnIndex;
	private FrameLayout trackLayer;
	int tickInterval = 3000000;
	/**
	 * Note numbers that onResume draws as black keys; with whiteKeyIds the two arrays cover each
	 * number from 24 to 107 exactly once, 35 black and 49 white.
	 */
	private Integer[] blackKeyIds = { 25, 27, 30, 32, 34, 37, 39, 42, 44, 46, 49, 51, 54, 56, 58, 61, 63, 66, 68, 70,
			73, 75, 78, 80, 82, 85, 87, 90, 92, 94, 97, 99, 102, 104, 106 };
	private Integer[] whiteKeyIds = { 24, 26, 28, 29, 31, 33, 35, 36, 38, 40, 41, 43, 45, 47, 48, 50, 52, 53, 55, 57,
			59, 60, 62, 64, 65, 67, 69, 71, 72, 74, 76, 77, 79, 81, 83, 84, 86, 88, 89, 91, 93, 95, 96, 98, 100, 101,
			103, 105, 107 };
	// their lists
	List blackKeys;
	List whiteKeys;
	/**
	 * Key tiles in the order onResume adds them, left to right; the hit tests scan these lists and
	 * return the first match.
	 */
	private ArrayList whiteTiles = new ArrayList<GameTile>();
	private ArrayList blackTiles = new ArrayList<GameTile>();

	/**
	 * Each white key is screenWidth / 49 wide, one column for each of the 49 white keys; black
	 * keys are two thirds of that and half a row tall.
	 */
	int whiteKeyWidth;
	int blackKeyWidth;
	private int blackKeyHeight;
	private int rowHeight;

	FrameLayout rootLayout;

	ProgressBar progressBar;
	/**
	 * Static y of the keyboard row's top edge, also where the progress bar is placed.
	 */
	public static int trackTop;

	// get note tiles which user can touch.
	final GameTile findBlackTileAt(float x, float y) {
		// Returns the first black tile whose rectangle, built from its layout margins, strictly
		// contains the point, or null; a point on an edge misses, so with left margin 20 and width
		// 20, x 25 hits but x 20 does not. A tile whose params fail the cast is logged and
		// skipped. Black keys fill only the top half of the row, so any y at or past
		// blackKeyHeight returns null.
		for (int i = 0; i < blackTiles.size(); i++) {
			try {
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ((GameTile) blackTiles.get(i)).getLayoutParams();
				if (lp.leftMargin < x && x < lp.leftMargin + blackKeyWidth) {
					if (lp.topMargin < y && y < lp.topMargin + blackKeyHeight) {
						return (GameTile) blackTiles.get(i);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Same strict test over the white tiles using the full row height; black tiles lie over the
	 * upper half of the white ones, so a point there can match a tile in both lists.
	 */
	public final GameTile findWhiteTileAt(float x, float y) {
		for (int i = 0; i < whiteTiles.size(); i++) {
			try {
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ((GameTile) whiteTiles.get(i)).getLayoutParams();
				if (lp.leftMargin < x && x < lp.leftMargin + whiteKeyWidth) {
					if (lp.topMargin < y && y < lp.topMargin + rowHeight) {
						return (GameTile) whiteTiles.get(i);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	// the step screen's note lists, which WaterfallView draws
	public static List tileQueue = WaterfallActivitystep.tapNotes;
	/**
	 * These aliases are taken once when this class is initialized and point at the same list
	 * objects, so a later reassignment of those fields in WaterfallActivitystep is not seen here.
	 */
	public static List noteQueue = WaterfallActivitystep.holdNotes;
	public static List activeNotes = WaterfallActivitystep.slideNotes;
	public static List finishedNotes = WaterfallActivitystep.chordNotes;

	public HashMap<Integer, GameTile> tileSlots = new HashMap<Integer, GameTile>();
	/**
	 * Note number to the left margin its key got in onResume; with tileViews, entries are
	 * overwritten on each rebuild rather than cleared, since each key keeps the same note number.
	 */
	public HashMap tileLeftMargins = new HashMap<Integer, Integer>();
	public HashMap<Integer, GameTile> tileViews = new HashMap<>();

	HashMap melody;
	HashMap backMelody;
	/**
	 * The synchronized wrapper locks each single call; iterating over it still needs an explicit
	 * lock on the list.
	 */
	static List backTileSlots = Collections.synchronizedList(new ArrayList<>());
	private ArrayList<Integer> backTrackStartTime = new ArrayList<Integer>();
	private int[] backTrackPaths = { R.drawable.start3, R.drawable.start4 };
	private int[] fallingStars = { R.drawable.falling_star1, R.drawable.falling_star2, R.drawable.falling_star3,
			R.drawable.falling_star4, R.drawable.falling_star5 };
	private int[] key1 = { 24, 25, 36, 37, 48, 49, 60, 61, 72, 73, 84, 85, 96, 97 };
	private int[] key2 = { 26, 27, 38, 39, 50, 51, 62, 63, 74, 75, 86, 87, 98, 99 };
	private int[] key3 = { 28, 40, 52, 64, 76, 88, 100 };
	private int[] key4 = { 29, 30, 41, 42, 53, 54, 65, 66, 77, 78, 89, 90, 101, 102 };
	private int[] key5 = { 31, 32, 43, 44, 55, 56, 67, 68, 79, 80, 91, 92, 103, 104 };
	private int[] key6 = { 33, 34, 45, 46, 57, 58, 69, 70, 81, 82, 93, 94, 105, 106 };
	private int[] key7 = { 35, 47, 59, 64, 71, 83, 95, 107 };

	public long elapsedTime = 0;

	private ArrayList<Integer> AreaMid = new ArrayList<Integer>();
	private ArrayList<Integer> AreaLeft = new ArrayList<Integer>();
	private ArrayList<Integer> AreaRight = new ArrayList<Integer>();
	private ArrayList<Integer> AreaLeft2 = new ArrayList<Integer>();
	private ArrayList<Integer> AreaRight2 = new ArrayList<Integer>();
	private ArrayList<Integer> all_key = new ArrayList<Integer>();
	private ArrayList<Integer> AreaBlack = new ArrayList<Integer>();

	long lastTime = 0;

	/**
	 * setBackground exists only from API 16, so older versions fall back to the deprecated
	 * setBackgroundDrawable.
	 */
	public static void setViewBackground(View mLayout, Drawable drawable) {
		if (Build.VERSION.SDK_INT < 16) {
			mLayout.setBackgroundDrawable(drawable);
		} else {
			mLayout.setBackground(drawable);
		}
	}

	// passes the value to the application's track item at the given index
	final void playPianoSound(int index, float value) {
		((FloatMapper) MyiApplication.activeSession.get(index)).applyScale(value);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView or Android throws, so the title bar
		// is removed first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = getWindowManager();
		wm.getDefaultDisplay().getMetrics(dm);
		getApplication();
		this.screenHeight = dm.heightPixels;
		this.screenWidth = dm.widthPixels;

		rootLayout = new FrameLayout(this);
		FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		rootLayout.setLayoutParams(rootParams);
		rootLayout.setBackgroundResource(R.drawable.waterfall_bg);
		setContentView(rootLayout);

		rootLayout.setClickable(true);

		// Now we have things from the top Layer, we add the mute button
		RelativeLayout top_lb = new RelativeLayout(this);
		top_lb.setBackgroundColor(Color.BLACK);
		ImageView mute = new ImageView(this);
		mute.setBackgroundResource(R.drawable.mute);
		// -2 is WRAP_CONTENT and a rule subject of -1 is RelativeLayout.TRUE, pinning the mute
		// image to the top left and the hand image to the top right of the 56-pixel black bar.
		RelativeLayout.LayoutParams lp11 = new RelativeLayout.LayoutParams(-2, -2);
		lp11.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp11.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		top_lb.addView(mute, lp11);

		ImageView hand = new ImageView(this);
		hand.setBackgroundResource(R.drawable.hand_one);
		RelativeLayout.LayoutParams lp13 = new RelativeLayout.LayoutParams(-2, -2);
		lp13.addRule(RelativeLayout.ALIGN_PARENT_TOP); // ALIGN_PARENT_TOP
		lp13.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		top_lb.addView(hand, lp13);
		FrameLayout.LayoutParams layp2 = new FrameLayout.LayoutParams(screenWidth, 56);
		layp2.gravity = Gravity.LEFT | Gravity.TOP;
		layp2.leftMargin = 0;
		layp2.topMargin = 0;
		rootLayout.addView(top_lb, layp2);

		// this shit is just what to divide up the screen into, white keys,
		// black keys, etc
		this.blackKeys = Arrays.asList(blackKeyIds);
		this.whiteKeys = Arrays.asList(whiteKeyIds);
		// Integer division drops remainders: on a 1470 by 1080 screen the white key is 30 wide,
		// the black key 20, the row 270 tall and the black key 135 tall; a 1500-wide screen also
		// gives 30, so the keys take 1470 pixels and leave 30 unused at the right.
		this.whiteKeyWidth = this.screenWidth / 49;
		this.rowHeight = this.screenHeight / 4;
		this.blackKeyWidth = this.whiteKeyWidth * 2 / 3;
		this.blackKeyHeight = this.rowHeight / 2;

		// a 5 px border between tiles
		trackTop = screenHeight - rowHeight - 5;

		// With screenHeight 1080, trackTop is 1080 - 270 - 5 = 805, the waterfall gets 805 - 56 =
		// 749 pixels below the top bar, and the keyboard ends at 1075, leaving 5 pixels at the
		// bottom.
		WaterfallView wfv = new WaterfallView(this);
		// add them in
		FrameLayout.LayoutParams layp1 = new FrameLayout.LayoutParams(screenWidth, trackTop - 56);
		layp1.gravity = Gravity.LEFT | Gravity.TOP;
		layp1.leftMargin = 0;
		layp1.topMargin = 56;
		rootLayout.addView(wfv, layp1);

		// define the layer in which the track is
		this.trackLayer = new FrameLayout(this);
		FrameLayout.LayoutParams layp3 = new FrameLayout.LayoutParams(screenWidth, rowHeight);
		layp3.gravity = Gravity.LEFT | Gravity.TOP;
		layp3.leftMargin = 0;
		layp3.topMargin = trackTop;
		rootLayout.addView(this.trackLayer, layp3);
		// All touches on the keyboard row go to WaterfallTouchListener; tile margins share this
		// layer's coordinates, so touch positions on it can be tested directly.
		this.trackLayer.setOnTouchListener(new WaterfallTouchListener(this));

		// Create a new ProgressBar
		this.progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		// Progress is counted in ticks up to MainActivity.lastTick; the 6-pixel bar is added after
		// the keyboard layer at the same top, so it draws over the keys' top edge.
		this.progressBar.setMax(MainActivity.lastTick);
		this.progressBar.setProgress(0);
		this.progressBar.setProgressDrawable(MyiApplication.progressBarRed);
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 6);
		p.gravity = Gravity.LEFT | Gravity.TOP;
		p.leftMargin = 0;
		p.topMargin = trackTop;
		rootLayout.addView(this.progressBar, p);

		Intent i = getIntent();
		try {
			// With no extras, getSerializable is called on a null bundle and the catch finishes
			// the screen, as it does when a value cannot be cast to HashMap.
			Bundle b = getIntent().getExtras();
			Serializable back_m = b.getSerializable("serial_back_melody");
			Serializable m = b.getSerializable("serial_melody");
			if (m != null && back_m != null) {
				melody = (HashMap) m;
				backMelody = (HashMap) back_m;

				// These flags are static and may still hold values from an earlier game, so they
				// are reset before the start ticks are taken from MainActivity.
				this.elapsedTime = 0L;
				backStartTick = 0;
				melodyStartTick = 0;
				ready = true;
				playing = true;
				this.startTime = System.nanoTime();
				melodyStartTick = MainActivity.minFrontStart;
				backStartTick = MainActivity.minBackStart;

				// The loop is only built here; onResume posts it once the keyboard exists.
				gameLoop = new ActivityHolder(this);
			} else {
				finish();
			}
		} catch (Exception e) {
			finish();
		}
	}

	/**
	 *pause the game
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed: clearing playing stops the game and a dialog that neither back
		// nor an outside touch can dismiss offers the pause and exit buttons, so this press does
		// not close the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			playing = false;
			Dialog dialog = new Dialog(this, R.style.CustomDialogStyle);
			Window dialogWindow = dialog.getWindow();
			dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);

			dialog.setCancelable(false);
			dialog.getWindow().setContentView(R.layout.alter_diaglo_pause);
			dialog.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
			LayoutInflater localLayoutInflater = LayoutInflater.from(this);
			localLayoutInflater.inflate(R.layout.alter_diaglo_pause, null);

			ImageButton iv_music = (ImageButton) dialogWindow.findViewById(R.id.pause);
			iv_music.setOnClickListener(new PauseToggleListener2(this, dialog));
			ImageButton iv_pause = (ImageButton) dialogWindow.findViewById(R.id.exit);
			iv_pause.setOnClickListener(new ExitClickListener5(this, dialog));
			dialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {

		super.onResume();
		// onResume runs on every return to the screen: the old keys go before the keyboard is rebuilt
		this.trackLayer.removeAllViews();
		this.whiteTiles.clear();
		this.blackTiles.clear();
		this.columnIndex = 0;

		int i;
		// ====================
		// Add the white keys to the layer in line from the beginning.
		int note4 = 24;
		// Walks each note from 24 to 107 and gives each white one the next column, so note 24 sits
		// at x 0 and note 26 one key width further; its label in the lower half shows octave then
		// name, where note 60 gives octave 60 / 12 - 1 = 4 and pitch index 0 into
		// GameConfig.noteNames.
		while (note4 <= 107) {
			i = note4;
			if (this.whiteKeys.contains(i)) {
				GameTile gt = new GameTile(this);
				gt.setId(i);
				gt.score = 1;
				setViewBackground(gt, MyiApplication.pianoKeyWhite);

				FrameLayout.LayoutParams layp = new FrameLayout.LayoutParams(whiteKeyWidth, rowHeight);
				layp.gravity = Gravity.LEFT | Gravity.TOP;
				layp.leftMargin = this.columnIndex * whiteKeyWidth;
				layp.topMargin = 0;
				this.tileLeftMargins.put(i, layp.leftMargin);
				this.tileViews.put(i, gt);
				this.trackLayer.addView(gt, layp);
				this.whiteTiles.add(gt);

				int number = note4;
				int number1 = number / 12;
				int octave = number1 - 1;
				int pitch = number % 12;
				String text = GameConfig.noteNames[pitch];
				
				TextView tv = new TextView(this);
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(Color.argb(180, 2, 53, 157));
				String string = octave + text;
				tv.setText(string);

				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(this.whiteKeyWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.LEFT | Gravity.TOP;
				lp.leftMargin = this.columnIndex * this.whiteKeyWidth;
				lp.topMargin = this.rowHeight / 2;
				this.trackLayer.addView(tv, lp);
				this.columnIndex++;
			}
			note4++;
		}
		this.columnIndex = 0;
		// ==================
		// for each black key
		int note5 = 24;
		// columnIndex counts white keys seen so far and is bumped only after the black check, so
		// each black key straddles the boundary after column columnIndex - 1: with width 30, note
		// 25 gets margin 0 + 20 = 20 and spans 20 to 40 across the boundary at 30, and note 27
		// gets 30 + 20 = 50.
		while (note5 <= 107) {
			i = note5;
			if (this.blackKeys.contains(i)) {
				if (this.columnIndex == 0) {
					GameTile gt = new GameTile(this);
					gt.setId(i);
					gt.score = 2;
					setViewBackground(gt, MyiApplication.pianoKeyBlack);
					FrameLayout.LayoutParams layp2 = new FrameLayout.LayoutParams(this.blackKeyWidth,
							this.blackKeyHeight);
					layp2.gravity = Gravity.LEFT | Gravity.TOP;
					layp2.leftMargin = 0 - this.blackKeyWidth / 2;
					layp2.topMargin = 0;
					this.tileLeftMargins.put(i, layp2.leftMargin);
					this.trackLayer.addView(gt, layp2);
					this.tileViews.put(i, gt);
					this.blackTiles.add(gt);
				} else {
					GameTile gt = new GameTile(this);
					gt.setId(i);
					gt.score = 2;
					setViewBackground(gt, MyiApplication.pianoKeyBlack);
					FrameLayout.LayoutParams layp3 = new FrameLayout.LayoutParams(blackKeyWidth, blackKeyHeight);
					layp3.gravity = Gravity.LEFT | Gravity.TOP;
					layp3.leftMargin = (this.columnIndex - 1) * this.whiteKeyWidth + this.whiteKeyWidth * 2 / 3;
					layp3.topMargin = 0;
					this.tileLeftMargins.put(i, layp3.leftMargin);
					this.trackLayer.addView(gt, layp3);
					this.tileViews.put(i, gt);
					this.blackTiles.add(gt);
				}
			}
			if (this.whiteKeys.contains(i)) {
				this.columnIndex++;
			}
			note5++;
		}

		// ======================
		if (gameHandler == null) {
			// The handler is made only when none exists, so returning to the screen rebuilds the
			// keys without starting a second loop; gameLoop runs on this background thread, not
			// the UI thread, first after two seconds.
			HandlerThread hthread = new HandlerThread("gameHandlerThread");
			hthread.start();
			gameHandler = new Handler(hthread.getLooper());
			gameHandler.postDelayed(gameLoop, 2000);

		}

	}

	@Override
	protected void onDestroy() {
		if (gameHandler != null) {
			// Pending posts are dropped before the looper quits, so the loop does not run again
			// after the screen is destroyed.
			gameHandler.removeCallbacksAndMessages(null);
			gameHandler.getLooper().quit();
			gameHandler = null;
		}
		super.onDestroy();
	}


}
