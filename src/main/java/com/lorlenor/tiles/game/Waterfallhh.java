/*
 * Runs a falling-note piano screen. onCreate builds a fullscreen layout of a top button strip, a
 * WaterfallView for falling notes, a touch panel for the keyboard and a progress bar, and reads
 * two melody maps from the intent. onResume builds white then black key tiles for the current key
 * range and writes each key's pixel edges into the shared note arrays. It then starts the game
 * loop on a background HandlerThread two seconds later, and on the first resume it narrows the
 * range to GameConfig's and rebuilds once. Touches are matched to keys by comparing against layout
 * margins, and onDestroy stops the loop thread.
 */
package com.lorlenor.tiles.game;

import android.annotation.SuppressLint;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class Waterfallhh extends Activity {
	@SuppressWarnings("rawtypes")
	// the step screen's note lists, which WaterfallView draws
	public static List whiteNotes = WaterfallActivitystep.tapNotes;
	/**
	 * These fields point at the same list objects as the step screen, so the clear() calls in
	 * onCreate and the edge writes in onResume change both; they are bound once, when this class
	 * is initialized.
	 */
	public static List blackNotes = WaterfallActivitystep.holdNotes;
	public static List extraBlackNotes = WaterfallActivitystep.slideNotes;
	public static List extraWhiteNotes = WaterfallActivitystep.chordNotes;
	ProgressBar progressBar;
	/**
	 * Static, so it is shared by every instance; onPause and the back key clear it, and onCreate
	 * and onResume set it.
	 */
	public static boolean isRunning = true;
	public static boolean isGameReady = true;
	/**
	 * Start ticks of the back and melody tracks, set from GameConfig's minimums in onCreate.
	 */
	public static int backStartTick = 0;
	public static int melodyStartTick = 0;
	/**
	 * Height of the top strip, scaled from 80 px on a 1080 px tall screen: a 1920 px tall screen
	 * gives 1920 * 80 / 1080 = 142.
	 */
	int buttonSize;
	/**
	 * Runs gameLoop on its own HandlerThread; it is created on the first onResume only and its
	 * looper is quit in onDestroy.
	 */
	Handler gameHandler;
	private MyiApplication app;

	public Waterfallhh() {
	}

	/**
	 * Below API 16 setBackground does not exist, so the older setBackgroundDrawable is used there.
	 */
	public static void setBackgroundCompat(View v, Drawable d) {
		if (Build.VERSION.SDK_INT < 16) {
			v.setBackgroundDrawable(d);
		} else {
			v.setBackground(d);
		}
	}

	/**
	 * Looks up the entry at index in the application's active session, casts it to FloatMapper and
	 * applies volume as its scale.
	 */
	static void setNoteVolume(Waterfallhh activity, int index, float volume) {
		((FloatMapper) MyiApplication.activeSession.get(index)).applyScale(volume);
	}

	/**
	 * The 35 black key numbers between 25 and 106; onCreate wraps this array with Arrays.asList so
	 * contains() can test key numbers.
	 */
	private Integer[] blackKeyPitches = new Integer[] { 25, 27, 30, 32, 34, 37, 39, 42, 44, 46, 49, 51, 54, 56, 58, 61, 63, 66, 68, 70, 73, 75, 78, 80, 82, 85, 87, 90, 92, 94, 97, 99, 102, 104, 106 };

	/**
	 * The 49 white key numbers from 24 to 107, which is why onCreate first divides the screen
	 * width by 49.
	 */
	private Integer[] whiteKeyPitches = new Integer[] { 24, 26, 28, 29, 31, 33, 35, 36, 38, 40, 41, 43, 45, 47, 48, 50, 52, 53, 55, 57, 59, 60, 62, 64, 65, 67, 69, 71, 72, 74, 76, 77, 79, 81, 83, 84, 86, 88, 89, 91, 93, 95, 96, 98, 100, 101, 103, 105, 107 };
	/**
	 * Key tiles in build order, used only for touch hit-testing and rebuilt on each onResume.
	 */
	private ArrayList blackKeyViews = new ArrayList();
	private ArrayList whiteKeyViews = new ArrayList();
	public HashMap<Integer, GameTile> pressedKeys = new HashMap<Integer, GameTile>();
	/**
	 * Key number to that key's left margin in pixels; each onResume replaces the entries for the
	 * keys it builds.
	 */
	public HashMap keyLeftMargins = new HashMap();
	/**
	 * Key number to its tile; onResume reads it to line falling notes up with their keys.
	 */
	public HashMap<Integer, GameTile> keyViews = new HashMap<Integer, GameTile>();
	List blackKeys;
	List whiteKeys;
	private FrameLayout touchPanel;
	/**
	 * Count of white keys placed so far, shared by both key-building passes in onResume.
	 */
	private int columnIndex;
	int whiteKeyWidth;
	int blackKeyWidth;
	private int screenHeight;
	int screenWidth;
	/**
	 * Top of the keyboard panel: screen height minus a quarter of it minus 5.
	 */
	private static int panelTop;
	private int bottomPanelHeight;
	private int tileHeight;
	public boolean needsLayout = true;
	FrameLayout rootLayout;
	int gameAreaHeight;
	/**
	 * Every API branch in onCreate sets this to 3000000.
	 */
	int speedConstant;
	public long startNanoTime;
	public long elapsedTime;
	long frameTime;
	HashMap melodyMap;
	HashMap backMelodyMap;
	/**
	 * Inclusive key range built by onResume: 24 to 107 until the first resume switches to
	 * GameConfig's minimum and maximum note numbers.
	 */
	int firstKey, lastKey;

	@SuppressLint({ "NewApi", "InlinedApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MyiApplication) getApplication();
		// When the application reports it is not running, the app's launch activity is started
		// with CLEAR_TOP and the activity stack is reset with this activity added; setup below
		// still runs.
		if (!app.isRunning()) {
			Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			MyiApplication application = (MyiApplication) getApplication();
			application.resetActivityStack();
			application.getActivityStack().add(this);
		}
		// Window features must be requested before setContentView, which is called further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		app = (MyiApplication) getApplication();
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		rootLayout = new FrameLayout(this);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(layoutParams);
		rootLayout.setBackgroundResource(R.drawable.waterfall_bg);
		setContentView(rootLayout);
		rootLayout.setClickable(true);
		buttonSize = screenHeight * 80 / 1080;
		RelativeLayout panelLayout = new RelativeLayout(this);
		panelLayout.setBackgroundColor(Color.BLACK);
		ImageView rightButton = new ImageView(this);
		rightButton.setBackgroundResource(R.drawable.sound);
		RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
		rightParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// -1 equals RelativeLayout.TRUE, so this button sits at the top-left of the strip.
		rightParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		panelLayout.addView(rightButton, rightParams);
		rightButton.setOnClickListener(new SoundToggleListener2(this, rightButton));
		soundPanelVisible = true;
		ImageView leftButton = new ImageView(this);
		leftButton.setBackgroundResource(R.drawable.hand_one);
		RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(buttonSize * 2, buttonSize);
		leftParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The hand button is twice as wide as it is tall and is pinned to the top-right.
		leftParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		panelLayout.addView(leftButton, leftParams);
		leftButton.setOnClickListener(new HandToggleListener(this, leftButton));
		FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(screenWidth, buttonSize);
		// 51 is Gravity.TOP | Gravity.LEFT (48 | 3), so the margins below are measured from the
		// top-left corner.
		panelParams.gravity = 51;
		panelParams.leftMargin = 0;
		panelParams.topMargin = 0;
		rootLayout.addView(panelLayout, panelParams);
		// Boxed Integer arrays make Arrays.asList yield lists of numbers, so contains(i) with an
		// autoboxed int works.
		blackKeys = Arrays.asList(blackKeyPitches);
		whiteKeys = Arrays.asList(whiteKeyPitches);
		// Sizing for all 49 white keys: a 1080 px wide screen gives 22 px white keys and 14 px
		// black keys; the first onResume recomputes both widths.
		whiteKeyWidth = screenWidth / 49;
		bottomPanelHeight = screenHeight / 4;
		blackKeyWidth = (whiteKeyWidth * 2) / 3;
		tileHeight = (bottomPanelHeight * 9) / 14;
		// For a 1920 px tall screen: keyboard panel 480, black key height 308, panel top 1920 -
		// 480 - 5 = 1435, and falling area 1435 - 142 = 1293.
		panelTop = screenHeight - bottomPanelHeight - 5;
		gameAreaHeight = panelTop - buttonSize;
		// The falling-note view fills the space between the top strip and the keyboard.
		WaterfallView waterfallView = new WaterfallView(this);
		FrameLayout.LayoutParams fallingParams = new FrameLayout.LayoutParams(screenWidth, gameAreaHeight);
		fallingParams.gravity = 51;
		fallingParams.leftMargin = 0;
		fallingParams.topMargin = buttonSize;
		rootLayout.addView(waterfallView, fallingParams);
		touchPanel = new FrameLayout(this);
		FrameLayout.LayoutParams touchParams = new FrameLayout.LayoutParams(screenWidth, bottomPanelHeight);
		touchParams.gravity = 51;
		touchParams.leftMargin = 0;
		touchParams.topMargin = panelTop;
		rootLayout.addView(touchPanel, touchParams);
		touchPanel.setOnTouchListener(new WaterfallTouchListener2(this));
		// A 6 px progress bar sits on the keyboard's top edge and counts up to
		// GameConfig.totalNotes.
		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(GameConfig.totalNotes);
		progressBar.setProgress(0);
		progressBar.setProgressDrawable(MyiApplication.progressBarRed);
		FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 6);
		progressParams.gravity = 51;
		progressParams.leftMargin = 0;
		progressParams.topMargin = panelTop;
		rootLayout.addView(progressBar, progressParams);
		int[] verticalLineIcons = new int[] { R.drawable.verticalline, R.drawable.verticalline1, R.drawable.verticalline };
		int[] startIcons = new int[] { R.drawable.start3, R.drawable.start4 };
		int[] fallingStarIcons = new int[] { R.drawable.falling_star1, R.drawable.falling_star2, R.drawable.falling_star3, R.drawable.falling_star4, R.drawable.falling_star5 };
		int[] pitchGroup1 = new int[] { 24, 25, 36, 37, 48, 49, 80, 61, 72, 73, 84, 85, 96, 97 };

		int[] pitchGroup2 = new int[] { 26, 27, 38, 39, 50, 51, 62, 63, 74, 75, 86, 87, 98, 99 };
		int[] pitchGroup3 = new int[] { 28, 40, 52, 64, 76, 88, 100 };
		int[] pitchGroup4 = new int[] { 29, 30, 41, 42, 53, 54, 65, 66, 77, 78, 89, 90, 101, 102 };
		int[] pitchGroup5 = new int[] { 31, 32, 43, 44, 55, 56, 67, 68, 79, 80, 91, 92, 103, 104 };
		int[] pitchGroup6 = new int[] { 33, 34, 45, 46, 57, 58, 69, 70, 81, 82, 93, 94, 105, 106 };
		int[] pitchGroup7 = new int[] { 35, 47, 59, 64, 71, 83, 95, 107 };
		this.elapsedTime = 0L;
		frameTime = 0L;
		HashMap fallingTextMap = new HashMap();
		if (Build.VERSION.SDK_INT >= 16) {
			speedConstant = 3000000;
		} else if (Build.VERSION.SDK_INT >= 13) {
			speedConstant = 3000000;
		} else if (Build.VERSION.SDK_INT >= 11) {
			speedConstant = 3000000;
		} else if (Build.VERSION.SDK_INT >= 10) {
			speedConstant = 3000000;
		} else {
			speedConstant = 3000000;
		}
		firstKey = 24;
		lastKey = 107;
		getIntent();
		// Exceptions from reading or casting the extras are caught and ignored.
		try {
			Bundle bundle = getIntent().getExtras();
			Serializable mapObj2 = bundle == null ? null : (Serializable) bundle.getSerializable("serial_back_melody");
			Serializable mapObj1 = bundle == null ? null : (Serializable) bundle.getSerializable("serial_melody");
			// Both maps are needed to play; without them the shared note lists are emptied and
			// finish() here sends the activity to onDestroy without onResume running.
			if ((mapObj1 == null) || (mapObj2 == null)) {
				whiteNotes.clear();
				extraBlackNotes.clear();
				extraWhiteNotes.clear();
				blackNotes.clear();
				finish();
			} else {
				melodyMap = (HashMap) mapObj1;
				backMelodyMap = (HashMap) mapObj2;
				this.elapsedTime = 0L;
				// These zeros are overwritten just below by the start ticks in GameConfig.
				Waterfallhh.backStartTick = 0;
				Waterfallhh.melodyStartTick = 0;
				Waterfallhh.isGameReady = true;
				Waterfallhh.isRunning = true;
				// This time reference is taken at creation, before the two-second delayed start of
				// the loop in onResume.
				startNanoTime = System.nanoTime();
				melodyStartTick = GameConfig.minFrontStart;
				backStartTick = GameConfig.minBackStart;
				// Built here and posted to gameHandler by the first onResume.
				gameLoop = new GameLoopRunnable4(this);
			}
		} catch (Exception e) {
		}
	}

	public static boolean soundPanelVisible = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back pauses the game and shows a pause dialog that can't be cancelled, so it is closed
		// only through its two buttons.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isRunning = false;
			final Dialog dialog = new Dialog(Waterfallhh.this, R.style.CustomDialogStyle);
			Window window = dialog.getWindow();
			window.setWindowAnimations(R.style.dialogWindowAnim);
			dialog.setCancelable(false);
			window.setContentView(R.layout.alter_diaglo_pause);
			dialog.setCanceledOnTouchOutside(false);
			LayoutInflater inflater = LayoutInflater.from(this);
			View layout = inflater.inflate(R.layout.alter_diaglo_pause, null);
			ImageButton imageButton = (ImageButton) window.findViewById(R.id.pause);
			imageButton.setOnClickListener(new WaterfallhhDialogDismissListener(this, dialog));
			ImageButton imageButton2 = (ImageButton) window.findViewById(R.id.exit);
			imageButton2.setOnClickListener(new WaterfallhhExitListener(this,  dialog));
			dialog.show();
			// Returning true consumes the back key, so the activity is not finished by it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen stops the game flag; onResume sets it again.
		isRunning = false;
	}

	@Override
	protected void onDestroy() {
		// Removes any pending gameLoop post and quits the background looper so its thread can end;
		// gameHandler is still null if onResume never ran.
		if (gameHandler != null) {
			gameHandler.removeCallbacksAndMessages(null);
			gameHandler.getLooper().quit();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The keyboard is rebuilt from scratch on every resume, so the old key views and hit-test
		// lists are dropped first.
		touchPanel.removeAllViews();
		whiteKeyViews.clear();
		blackKeyViews.clear();
		columnIndex = 0;
		// White pass: each white key in the range gets a full-height tile at its column, plus a
		// note label.
		for (int i = this.firstKey; i <= this.lastKey; i++) {
			if (whiteKeys.contains(i)) {
				GameTile whiteKey = new GameTile(this);
				whiteKey.setId(i);
				whiteKey.score = 1;
				setBackgroundCompat(whiteKey, MyiApplication.pianoKeyWhite);
				FrameLayout.LayoutParams whiteParams = new FrameLayout.LayoutParams(whiteKeyWidth, bottomPanelHeight);
				whiteParams.gravity = 51;
				whiteParams.leftMargin = columnIndex * whiteKeyWidth;
				whiteParams.topMargin = 0;
				keyLeftMargins.put(i, whiteParams.leftMargin);
				keyViews.put(i, whiteKey);
				touchPanel.addView(whiteKey, whiteParams);
				whiteKeyViews.add(whiteKey);
				// Octave and name come from the key number: 60 gives octave 60 / 12 - 1 = 4 and
				// noteNames[0], and the label reads 4 followed by that name.
				int octave = (i / 12) - 1;
				int noteIndex = i % 12;
				String noteName = GameConfig.noteNames[noteIndex];
				TextView noteText = new TextView(this);
				noteText.setGravity(17);
				// Each 12-key band from 24 to 107 has its own label color; the bands do not
				// overlap, so exactly one color applies.
				boolean color = (i >= 24) & (i <= 35);
				if (color) {
					noteText.setTextColor(Color.argb(255, 239, 29, 1));
				} else {
					boolean color2 = (i >= 36) & (i <= 47);
					if (color2) {
						noteText.setTextColor(Color.argb(255, 239, 135, 1));
					}
				}
				boolean color3 = (i >= 48) & (i <= 59);
				if (color3) {
					noteText.setTextColor(Color.argb(255, 68, 239, 1));
				}
				boolean color4 = (i >= 60) & (i <= 71);
				if (color4) {
					noteText.setTextColor(Color.argb(255, 1, 225, 207));
				}
				boolean color5 = (i >= 72) & (i <= 83);
				if (color5) {
					noteText.setTextColor(Color.argb(255, 1, 124, 139));
				}
				boolean color6 = (i >= 84) & (i <= 95);
				if (color6) {
					noteText.setTextColor(Color.argb(255, 203, 1, 239));
				}
				boolean color7 = (i >= 96) & (i <= 107);
				if (color7) {
					noteText.setTextColor(Color.argb(255, 239, 1, 214));
				}
				noteText.setText(octave + noteName);
				noteText.setTextSize(8);
				FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(whiteKeyWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
				textParams.gravity = 51;
				textParams.leftMargin = columnIndex * whiteKeyWidth;
				// Labels start at two thirds of the panel height, just below the black keys, which
				// are 9/14 tall: in a 480 px panel that is 320 against 308.
				textParams.topMargin = (bottomPanelHeight * 2) / 3;
				touchPanel.addView(noteText, textParams);
				columnIndex++;
			}
		}
		// Black pass: columnIndex now counts the white keys below the current number, so each
		// black key is placed relative to them.
		columnIndex = 0;
		for (int i = this.firstKey; i <= this.lastKey; i++) {
			if (blackKeys.contains(i)) {
				// A black key before any white key straddles the left screen edge, half
				// off-screen.
				if (columnIndex == 0) {
					GameTile blackKey = new GameTile(this);
					blackKey.setId(i);
					blackKey.score = 2;
					setBackgroundCompat(blackKey, MyiApplication.pianoKeyBlack);
					FrameLayout.LayoutParams blackParams = new FrameLayout.LayoutParams(blackKeyWidth, tileHeight);
					blackParams.gravity = 51;
					blackParams.leftMargin = -(blackKeyWidth / 2);
					blackParams.topMargin = 0;
					keyLeftMargins.put(i, blackParams.leftMargin);
					touchPanel.addView(blackKey, blackParams);
					keyViews.put(i, blackKey);
					blackKeyViews.add(blackKey);
				} else {
					GameTile blackKey = new GameTile(this);
					blackKey.setId(i);
					blackKey.score = 2;
					setBackgroundCompat(blackKey, MyiApplication.pianoKeyBlack);
					FrameLayout.LayoutParams blackParams = new FrameLayout.LayoutParams(blackKeyWidth, tileHeight);
					blackParams.gravity = 51;
					// Otherwise it starts two thirds into the previous white key: with 22 px keys
					// and three white keys seen, 2 * 22 + 14 = 58, so it covers the boundary at
					// 66.
					blackParams.leftMargin = ((columnIndex - 1) * whiteKeyWidth) + ((whiteKeyWidth * 2) / 3);
					blackParams.topMargin = 0;
					keyLeftMargins.put(i, blackParams.leftMargin);
					touchPanel.addView(blackKey, blackParams);
					keyViews.put(i, blackKey);
					blackKeyViews.add(blackKey);
				}
			}
			// Counting happens after the black check, so a black key sees only the white keys
			// below it.
			if (this.whiteKeys.contains(i)) {
				columnIndex++;
			}
		}
		// Align each note with its key: [6] is the key, [0] and [2] its left and right edge
		for (int i = 0; i < whiteNotes.size(); i++) {
			int targetKey = ((int[]) whiteNotes.get(i))[6];
			GameTile tempView = (GameTile) keyViews.get(targetKey);
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tempView.getLayoutParams();
			int leftMargin = layoutParams.leftMargin;
			((int[]) whiteNotes.get(i))[0] = leftMargin;
			((int[]) whiteNotes.get(i))[2] = leftMargin + whiteKeyWidth;
		}
		// Chord-list notes use the white key width too; the black lists below use the narrower
		// black key width.
		for (int i = 0; i < extraWhiteNotes.size(); i++) {
			int targetKey = ((int[]) extraWhiteNotes.get(i))[6];
			GameTile tempView = (GameTile) keyViews.get(targetKey);
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tempView.getLayoutParams();
			int leftMargin = layoutParams.leftMargin;
			((int[]) extraWhiteNotes.get(i))[0] = leftMargin;
			((int[]) extraWhiteNotes.get(i))[2] = leftMargin + whiteKeyWidth;
		}
		for (int i = 0; i < blackNotes.size(); i++) {
			int targetKey = ((int[]) blackNotes.get(i))[6];
			GameTile tempView = (GameTile) keyViews.get(targetKey);
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tempView.getLayoutParams();
			int leftMargin = layoutParams.leftMargin;
			((int[]) blackNotes.get(i))[0] = leftMargin;
			((int[]) blackNotes.get(i))[2] = leftMargin + blackKeyWidth;
		}
		for (int i = 0; i < extraBlackNotes.size(); i++) {
			int targetKey = ((int[]) extraBlackNotes.get(i))[6];
			GameTile tempView = (GameTile) keyViews.get(targetKey);
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tempView.getLayoutParams();
			int leftMargin = layoutParams.leftMargin;
			((int[]) extraBlackNotes.get(i))[0] = leftMargin;
			((int[]) extraBlackNotes.get(i))[2] = leftMargin + blackKeyWidth;
		}
		isRunning = true;
		// Only the first resume creates the thread and posts gameLoop, two seconds later; later
		// resumes reuse the running thread.
		if (gameHandler == null) {
			HandlerThread gameThread = new HandlerThread("gameHandlerThread");
			gameThread.start();
			gameHandler = new Handler(gameThread.getLooper());
			gameHandler.postDelayed(gameLoop, 2000L);
		}
		// On the first resume, rebuild the keyboard for the configured key range
		if (firstResume) {
			this.firstKey = GameConfig.minNoteNumber;
			this.lastKey = GameConfig.maxNoteNumber;
			int whiteKeyCount = 0;
			for (int i = this.firstKey; i <= this.lastKey; i++) {
				if (whiteKeys.contains(i)) {
					whiteKeyCount++;
				}
			}
			// For a range of 48 to 83 there are 21 white keys, so a 1080 px wide screen gives 51
			// px white keys and 34 px black keys.
			whiteKeyWidth = screenWidth / whiteKeyCount;
			blackKeyWidth = (whiteKeyWidth * 2) / 3;
			// It is cleared before the nested call so that call builds with the new range and does
			// not repeat this block; gameHandler is already set, so the loop is not posted again.
			this.firstResume = false;
			this.onResume();
		}
	}
	/**
	 * Black keys cover the tops of white keys, so a point on a black key also lies inside a white
	 * key's box; the bounds are strict and null means no match.
	 */
	final GameTile findBlackKeyAt(float x, float y) {
		for (int i = 0; i < blackKeyViews.size(); i++) {
			try {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((GameTile) blackKeyViews.get(i)).getLayoutParams();
				if ((params.leftMargin < x) && (x < (params.leftMargin + blackKeyWidth)) && (params.topMargin < y) && (y < (params.topMargin + tileHeight))) {
					return (GameTile) blackKeyViews.get(i);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * Set in onCreate and posted to gameHandler by the first onResume.
	 */
	Runnable gameLoop;
	/**
	 * Returns the first white key whose box strictly contains the point, or null: with 22 px keys,
	 * x = 22.0 hits neither the first nor the second key.
	 */
	public final GameTile findWhiteKeyAt(float x, float y) {
		for (int i = 0; i < whiteKeyViews.size(); i++) {
			try {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((GameTile) whiteKeyViews.get(i)).getLayoutParams();
				if ((params.leftMargin < x) && (x < (params.leftMargin + whiteKeyWidth)) && (params.topMargin < y) && (y < (params.topMargin + bottomPanelHeight))) {
					return (GameTile) whiteKeyViews.get(i);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * True until the first onResume has switched to GameConfig's key range and rebuilt the
	 * keyboard.
	 */
	private boolean firstResume = true;

}
