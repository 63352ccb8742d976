/*
 * Runs one play of a seven-lane falling-tile music game on a full-screen FrameLayout built
 * entirely in code, then shows a result screen. onCreate derives all geometry from the screen
 * size, preloads bitmaps and animations, and reads the song's melody maps and settings from the
 * launching Intent; onResume then starts a HandlerThread that runs spawnRunnable after two
 * seconds. Each updateTiles call advances effect counters and moves tiles in the two lane lists
 * down one pixel, charging a life for an unpressed tile at the miss line and posting view work
 * with runOnUiThread; those lists are synchronized and are locked while iterated. checkLevelEnd
 * signals levelEndHandler once the notes are used up and every list is empty. showCongratulations
 * and showGameOver write scores to a SQLite database and build overlays that messages to
 * overlayHandler and goldHandler reveal, and resumeState, kept in the saved-instance bundle, tells
 * onResume which one to rebuild.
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
import android.graphics.Paint;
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
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
 * Geometry fields are computed once in onCreate from the display size and read everywhere else;
 * the result fields currentScore, goldNum, starNum, upgradedGoldNum and resumeState survive
 * recreation through onSaveInstanceState.
 */
public class AccleratorSYNCActivity extends Activity {

	/**
	 * Static, so one value is shared by every instance of this activity; onCreate sets it back to
	 * 0 once the melody maps have been read.
	 */
	public static int sInstanceCount = 0;
	/**
	 * Static counter that checkLevelEnd compares with GameConfig.totalNotes; the level can only
	 * end once it has reached that total.
	 */
	public static int sLevelCount = 0;
	/**
	 * Second entry of frameIds scaled to the full screen width and 6 px tall, the same size as
	 * bitmapA.
	 */
	Bitmap secondFrameBitmap;
	/**
	 * goldIconLeft and goldIconTop record the left edge and top of the five-icon life row that the
	 * result screens lay out.
	 */
	int goldIconLeft;
	int goldIconTop;
	/**
	 * Side of one life icon in pixels, screenHeight × 240 / 5400 in int arithmetic; a 1080 px tall
	 * screen gives 48.
	 */
	int lifeIconSize;
	int screenHeight;
	private int halfHeight;
	int screenWidth;
	private int halfWidth;
	int laneWidth;
	/**
	 * Top of the judge band, one unitHeight below the middle of the screen; 1080 px gives 540 + 72
	 * = 612. New notes start here and boom effects only fire for tiles above it.
	 */
	int judgeLineY1;
	/**
	 * Bottom of the judge band and top of the bottom key area; 612 + 72 = 684 on a 1080 px screen.
	 */
	private int judgeLineY2;
	/**
	 * Height of the bottom key area from judgeLineY2 to the screen bottom, 1080 − 684 = 396; the
	 * touch tests use it as the key height.
	 */
	private int bottomAreaHeight;
	/**
	 * A falling tile whose top reaches this line counts as missed if unpressed; it sits one
	 * unitHeight above the bottom, and the int cast of 1080 − 72.0000037 gives 1007.
	 */
	private int missLineY;
	private int noteWidthSmall;
	private int noteHeightSmall;
	/**
	 * One fifteenth of the screen height kept as a double; at 1080 px it is just over 72, so
	 * values truncated after subtracting it come out one pixel low.
	 */
	double unitHeight;
	FrameLayout gameLayout;
	private FrameLayout blackBottomLayout;
	AnimationSet introAnimSet;
	AnimationSet leftTapAnimSet;
	AnimationSet rightTapAnimSet;
	AnimationSet leftMissAnimSet;
	AnimationSet fadeAnimSet;
	String tableName;
	int songId;
	Random random;
	ProgressBar progressBar;
	int currentScore;
	int bestScore;
	int switchLast;
	int bpm;
	MyiApplication app;
	String songName;
	/**
	 * Ten slots, each set to −1 in onCreate.
	 */
	int[] laneIds;
	Handler gameHandler;
	Handler scoreHandler;
	Handler tickHandler;
	Handler levelEndHandler;
	Handler overlayHandler;
	Handler goldHandler;
	Handler timerHandler;
	Handler extraHandler;
	GameTile tileA;
	GameTile tileB;
	GameTile tileC;
	GameTile flashViewA;
	GameTile flashViewB;
	private GameTile hintTile;
	GameTile soundIcon;
	/**
	 * Divisor for earned gold and the star count in showCongratulations, so it must be non-zero
	 * before that method runs.
	 */
	int totalBeats;
	private TextView titleText;
	/**
	 * Distance the tap bursts travel diagonally, screenHeight × 300 / 1080 computed in int
	 * arithmetic before widening to float; 1080 gives 300 and 1280 gives 355.
	 */
	private float slideDistance;
	private AnimationDrawable flashAnimA;
	private AnimationDrawable flashAnimB;
	/**
	 * Holds the first four block images, each scaled to one lane width by unitHeight.
	 */
	private List blockDrawables;
	Handler fxHandler;
	int upgradedGoldNum;
	int goldNum;
	int starNum;
	int noteIndex;
	int lastBeat;
	/**
	 * Both maps arrive as serialized Intent extras; onCreate finishes the activity when either is
	 * missing.
	 */
	HashMap melodyMap;
	HashMap backMelodyMap;
	/**
	 * Taken with System.nanoTime right before spawnRunnable is built, so it marks the end of setup
	 * rather than the first spawned tile.
	 */
	public long startNanoTime;
	/**
	 * Game loop runnable; onResume posts it to gameHandler two seconds after the loop thread
	 * starts.
	 */
	Runnable spawnRunnable;
	int difficulty;
	long elapsedTime;
	long lastTickTime;
	TextView scoreText;
	TextView bestText;
	TextView speedText;
	int tapCount;
	int beatUnit;
	Vibrator vibrator;
	Bitmap bitmapA;
	/**
	 * Falling tiles live in leftLaneTiles and rightLaneTiles, synchronized lists that updateTiles
	 * walks while holding each list's lock; other code that iterates or removes must take the same
	 * lock, as slideOutTile does.
	 */
	List leftLaneTiles = Collections.synchronizedList(new ArrayList());
	List rightLaneTiles = Collections.synchronizedList(new ArrayList());
	/**
	 * pendingTiles and effectEvents also count toward checkLevelEnd, which needs all four lists
	 * empty; effectEvents holds NoteItem entries whose counters updateTiles advances.
	 */
	List pendingTiles = Collections.synchronizedList(new ArrayList());
	List effectEvents = Collections.synchronizedList(new ArrayList());
	/**
	 * The seven bottom key tiles in lane order, so an index into this list is a lane number from 0
	 * to 6.
	 */
	ArrayList bottomTiles = new ArrayList();
	ArrayList tileList = new ArrayList();
	/**
	 * onCreate replaces this with a 21-entry array and clears every entry.
	 */
	boolean[] keyPressed = new boolean[22];
	/**
	 * running gates miss handling in updateTiles and pausing in onKeyDown; it turns false on pause
	 * and when the level ends.
	 */
	boolean running = true;
	boolean threadsRunning = true;
	int comboCount = 0;
	/**
	 * Overwritten from the note_space_time extra, default 500; slideOutTile animates for twice
	 * this value.
	 */
	int noteSpaceTime = 300;
	long delayMs = 800L;
	/**
	 * The first and last frames are the same image, so each flash animation shows the line, its
	 * variant, then the line again, 500 ms each.
	 */
	private int[] frameIds = {
			R.drawable.verticalline, R.drawable.verticalline1, R.drawable.verticalline
		};
	private int[] startFrameIds = {
			R.drawable.start3, R.drawable.start4
		};
	private int[] blockIds1 = {
			R.drawable.block_1_1, R.drawable.block_1_2, R.drawable.block_1_3,
			R.drawable.block_1_4, R.drawable.block_1_5, R.drawable.block_1_6
		};
	/**
	 * Grade written to the song table; the result screens clamp it to at most 5 before storing.
	 */
	int grade = 4;
	/**
	 * Each lane table lists note numbers in steps of 12. getLaneForKey checks the tables in lane
	 * order, so a note in two tables resolves to the lower lane: 64 appears in lane2Keys and
	 * lane6Keys and gives 2.
	 */
	private int[] lane0Keys = {24, 25, 36, 37, 48, 49, 60, 61, 72, 73, 84, 85, 96, 97};
	private int[] lane1Keys = {26, 27, 38, 39, 50, 51, 62, 63, 74, 75, 86, 87, 98, 99};
	private int[] lane2Keys = {28, 40, 52, 64, 76, 88, 100};
	private int[] lane3Keys = {29, 30, 41, 42, 53, 54, 65, 66, 77, 78, 89, 90, 101, 102};
	private int[] lane4Keys = {31, 32, 43, 44, 55, 56, 67, 68, 79, 80, 91, 92, 103, 104};
	private int[] lane5Keys = {33, 34, 45, 46, 57, 58, 69, 70, 81, 82, 93, 94, 105, 106};
	private int[] lane6Keys = {35, 47, 59, 64, 71, 83, 95, 107};
	long touchStartC = 0L;
	long touchStartB = 0L;
	long tickOffset = 0L;
	public long touchStartA = 0L;
	HashMap tileMap = new HashMap();
	private int sdkVersion = Build.VERSION.SDK_INT;
	/**
	 * Overwritten in onCreate as bpm / 20 and shown in speedText; each missed tile takes one.
	 */
	int livesLeft = 10;
	int lifeLossCount = 0;
	List tileViews = new ArrayList();
	List finishedTiles = new ArrayList();
	/**
	 * Duration of both parts of fadeAnimSet.
	 */
	int noteDurationMs = 300;
	/**
	 * Every view a result screen adds to gameLayout is also recorded here.
	 */
	ArrayList overlayViews = new ArrayList();
	boolean gameOver = false;
	List scoreDigitViews = new ArrayList();
	List starViews = new ArrayList();
	/**
	 * Set when ActivityListview.bpm beats the value stored as gr in row 0 of table hh; it shifts
	 * the result layout to make room for the level-up view.
	 */
	boolean newRecord = false;
	/**
	 * Set when the run's score beats bestScore and results are saved; it makes the result screen
	 * reveal the highest-score badge.
	 */
	boolean bestImproved = false;
	int perfectScore = 0;
	int missCount = 0;
	int hitCount = 0;
	/**
	 * Tells onResume which result screen to rebuild: 10 rebuilds the congratulations overlay, 0
	 * calls showGameOver, and 1 builds neither. It is saved and restored with the instance state.
	 */
	int resumeState = 1;

	public AccleratorSYNCActivity() {
		new ArrayList();
		new ArrayList();
		int[] blockIds2 = {
			R.drawable.block_2_1, R.drawable.block_2_2, R.drawable.block_2_3, R.drawable.block_2_4
		};
		int[] starIds = {
			R.drawable.falling_star1, R.drawable.falling_star2, R.drawable.falling_star3,
			R.drawable.falling_star4, R.drawable.falling_star5
		};
		long[] vibratePattern = {10L, 200L};
	}

	/**
	 * Static accessor for other classes: the count argument is ignored, comboCount becomes 0 and 0
	 * is returned.
	 */
	static int resetComboCount(AccleratorSYNCActivity activity, int count) {
		activity.comboCount = 0;
		return 0;
	}

	/**
	 * Looks up the FloatMapper at index in MyiApplication.activeSession and returns its findIndex
	 * for volume. A bad index or a non-FloatMapper entry throws from here, unlike setNoteVolume,
	 * which catches.
	 */
	static int applyNoteScale(AccleratorSYNCActivity activity, int index, Integer noteKey, float volume) {
		FloatMapper mapper = (FloatMapper) MyiApplication.activeSession.get(index);
		noteKey.intValue();
		return mapper.findIndex(volume);
	}

	/**
	 * Delegates to setNoteVolume, so failures are printed rather than thrown; the activity
	 * argument is not consulted.
	 */
	static void applyNoteVolume(AccleratorSYNCActivity activity, int index, float volume) {
		setNoteVolume(index, volume);
	}

	// Slides the tile off screen to the right (0) or to the left (1) and removes it.
	static void slideOutTile(AccleratorSYNCActivity activity, GameTile tile, int direction) {
		// direction picks the slide: 0 moves 2500 px right, 1 moves 2500 px left, and any other
		// value does nothing. Both cases take the tile out of gameLayout and out of
		// rightLaneTiles.
		switch (direction) {
			case 0: {
				Animation slideAnim = new TranslateAnimation(0.0F, 2500.0F, 0.0F, 0.0F);
				// Shifting left by one doubles noteSpaceTime, so the default 500 gives a 1000 ms
				// slide.
				slideAnim.setDuration(activity.noteSpaceTime << 1);
				AnimationSet slideSet = new AnimationSet(true);
				slideSet.addAnimation(slideAnim);
				tile.startAnimation(slideSet);
				activity.gameLayout.removeView(tile);
				// The removal holds the list's lock because updateTiles iterates rightLaneTiles
				// under it; a removal during that iteration would break its iterator.
				synchronized (activity.rightLaneTiles) {
					activity.rightLaneTiles.remove(tile);
				}
				tile.destroyDrawingCache();
				break;
			}
			case 1: {
				Animation slideAnim = new TranslateAnimation(0.0F, -2500.0F, 0.0F, 0.0F);
				slideAnim.setDuration(activity.noteSpaceTime << 1);
				AnimationSet slideSet = new AnimationSet(true);
				slideSet.addAnimation(slideAnim);
				tile.startAnimation(slideSet);
				activity.gameLayout.removeView(tile);
				synchronized (activity.rightLaneTiles) {
					activity.rightLaneTiles.remove(tile);
				}
				tile.destroyDrawingCache();
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Static accessor: threadsRunning becomes false whatever value is passed, and false is
	 * returned.
	 */
	static boolean stopThreads(AccleratorSYNCActivity activity, boolean value) {
		activity.threadsRunning = false;
		return false;
	}

	/**
	 * Returns null for every activity passed.
	 */
	static Bitmap emptyBitmap(AccleratorSYNCActivity activity) {
		return null;
	}

	/**
	 * Builds the whole play screen in code, then reads the song from the Intent. Geometry fields
	 * are set before any view uses them, the window feature is requested before setContentView,
	 * and saved result fields are applied last for onResume to use.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = ((MyiApplication) this.getApplication());
		// When the application reports it is not running, the launch activity is restarted with
		// CLEAR_TOP and the activity stack is reset to hold this activity; setup below still
		// continues.
		if(!app.isRunning()) {
			Intent intentObj = getPackageManager().getLaunchIntentForPackage(getPackageName());
			intentObj.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentObj);
			MyiApplication application = ((MyiApplication) getApplication());
			application.resetActivityStack();
			application.getActivityStack().add(this);
		}

		// Hardware volume keys then adjust the music stream during play.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// requestWindowFeature has to come before setContentView, which happens further down, or
		// Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕亮起
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		app = ((MyiApplication) this.getApplication());
		app.getActivityStack().add(this);
		DisplayMetrics frameDimensions = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(frameDimensions);
		this.screenHeight = frameDimensions.heightPixels;
		// Side of tileA, tileB and tileC: a quarter of the screen height, 270 px on a 1080 px
		// screen.
		int screenSize = (int) (0.25 * screenHeight);
		this.unitHeight = 0.06666667014360428 * screenHeight;
		this.slideDistance = screenHeight * 300 / 1080;
		// Side of the square cropped from each star frame; 1080 gives 52.5, truncated to 52.
		int starSize = (int) (0.0486111119389534 * screenHeight);
		this.halfHeight = this.screenHeight / 2;
		this.screenWidth = frameDimensions.widthPixels;
		this.halfWidth = (this.screenWidth / 2);
		// Seven equal lanes with the remainder left unused at the right edge, so 1920 px gives
		// 274-px lanes and 2 px spare.
		this.laneWidth = (this.screenWidth / 7);
		this.judgeLineY1 = (int) (this.halfHeight + this.unitHeight);
		this.judgeLineY2 = (int) (this.judgeLineY1 + this.unitHeight);
		this.bottomAreaHeight = (this.screenHeight - this.judgeLineY2);
		this.missLineY = (int) (this.screenHeight - this.unitHeight);
		this.keyPressed = new boolean[21];
		// Small progress tile size scales with screen height: 13 by 34 px at 1080.
		this.noteWidthSmall = ((int) ((this.screenHeight * 13) / 1080));
		this.noteHeightSmall = ((int) ((this.screenHeight * 34) / 1080));
		// << binds after the multiply, so this is (height × 120 × 2) / 5400, which is 259200 /
		// 5400 at 1080 px.
		this.lifeIconSize = ((screenHeight * 120 << 1) / 5400);
		for(int i = 0; i < this.keyPressed.length; i++) {
			this.keyPressed[i] = false;
		}

		this.laneIds = new int[10];

		for(int i = 0; i < this.laneIds.length; i++) {
			this.laneIds[i] = -1;
		}

		this.random = new Random();
		// Copied from ShowTimeActivity.tileSize when the activity is created.
		this.difficulty = ShowTimeActivity.tileSize;
		this.gameLayout = new FrameLayout(this);
		// −1 for both sides is MATCH_PARENT, so the game layout fills the window.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
		this.gameLayout.setLayoutParams(layoutParams);
		this.gameLayout.setBackgroundResource(R.drawable.waterfall_bg);
		this.setContentView(this.gameLayout);
		this.gameLayout.setClickable(true);
		// Every touch on the layout goes to ScreenTouchListener, which is given this activity.
		this.gameLayout.setOnTouchListener(new ScreenTouchListener(this));
		this.titleText = new TextView(this);
		// Gravity 17 is CENTER, color −1 is opaque white, −2 is WRAP_CONTENT and gravity 51 is TOP
		// | LEFT, so placement comes from the margins alone; the other labels use the same values.
		this.titleText.setGravity(17);
		this.titleText.setTypeface(MyiApplication.appTypeface);
		this.titleText.setTextColor(-1);
		FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(-2, -2);
		titleParams.gravity = 51;
		titleParams.leftMargin = 5;
		titleParams.topMargin = 5;
		this.gameLayout.addView(this.titleText, titleParams);
		this.speedText = new TextView(this);
		this.speedText.setGravity(17);
		this.speedText.setTypeface(MyiApplication.appTypeface);
		this.speedText.setTextColor(-1);
		// speedText sits just right of soundIcon: the icon starts at half the width and is width ×
		// 40 / 1080 wide, so on 1920 px the icon covers 960 to 1031 and the text starts at 1031.
		FrameLayout.LayoutParams speedParams = new FrameLayout.LayoutParams(screenWidth*50 / 1080, -2);
		speedParams.gravity = 51;
		speedParams.leftMargin = this.screenWidth / 2 + screenWidth*40 / 1080;
		speedParams.topMargin = 5;
		this.gameLayout.addView(this.speedText, speedParams);
		this.soundIcon = new GameTile(this);
		this.setViewBackground(this.soundIcon, MyiApplication.overlayDrawable);
		FrameLayout.LayoutParams soundParams = new FrameLayout.LayoutParams(screenWidth*40 / 1080,screenWidth*40 / 1080);
		soundParams.gravity = 51;
		soundParams.leftMargin = this.screenWidth / 2;
		soundParams.topMargin = 0;
		this.gameLayout.addView(this.soundIcon, soundParams);
		this.scoreText = new TextView(this);
		this.scoreText.setGravity(17);
		this.scoreText.setTypeface(MyiApplication.appTypeface);
		this.scoreText.setTextColor(-1);
		// scoreText and bestText both take the rightmost lane's width; bestText is pushed height ×
		// 50 / 1080 down, 50 px on a 1080 px screen.
		FrameLayout.LayoutParams scoreParams = new FrameLayout.LayoutParams(this.laneWidth, -2);
		scoreParams.gravity = 51;
		scoreParams.leftMargin = this.screenWidth - this.laneWidth;
		scoreParams.topMargin = 5;
		this.gameLayout.addView(this.scoreText, scoreParams);
		this.bestText = new TextView(this);
		this.bestText.setGravity(17);
		this.bestText.setTypeface(MyiApplication.appTypeface);
		this.bestText.setTextColor(-1);
		FrameLayout.LayoutParams bestParams = new FrameLayout.LayoutParams(this.laneWidth, -2);
		bestParams.gravity = 51;
		bestParams.leftMargin = this.screenWidth - this.laneWidth;
		bestParams.topMargin = (screenHeight*50 / 1080);
		this.gameLayout.addView(this.bestText, bestParams);
		GameTile judgeBar = new GameTile(this);
		this.setViewBackground(judgeBar, MyiApplication.bitmapTileOne);
		// The judge bar fills the band from judgeLineY1 to judgeLineY2, one unitHeight tall across
		// the full width.
		FrameLayout.LayoutParams judgeBarParams = new FrameLayout.LayoutParams(this.screenWidth, (int) this.unitHeight);
		judgeBarParams.gravity = 51;
		judgeBarParams.leftMargin = 0;
		judgeBarParams.topMargin = this.judgeLineY1;
		this.gameLayout.addView(judgeBar, judgeBarParams);
		this.blackBottomLayout = new FrameLayout(this);//下方背景
		// −16777216 is 0xFF000000, opaque black, filling from judgeLineY2 to the bottom.
		this.blackBottomLayout.setBackgroundColor(-16777216);
		FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams(this.screenWidth, this.bottomAreaHeight);
		bottomParams.gravity = 51;
		bottomParams.leftMargin = 0;
		bottomParams.topMargin = (this.screenHeight - this.bottomAreaHeight);
		this.gameLayout.addView(this.blackBottomLayout, bottomParams);
		// One touch tile per lane in the bottom area
		for (int lane = 0; lane < 7; lane++) {
			// Lane tiles cover the black area with the same vertical extent; findTouchedTileIndex
			// and isTileTouched test touches against exactly these margins.
			GameTile laneTile = new GameTile(this);
			this.setViewBackground(laneTile, MyiApplication.bottomKey);
			FrameLayout.LayoutParams laneParams = new FrameLayout.LayoutParams(this.laneWidth, this.bottomAreaHeight);
			laneParams.gravity = 51;
			laneParams.leftMargin = this.laneWidth * lane;
			laneParams.topMargin = this.screenHeight - this.bottomAreaHeight;
			this.gameLayout.addView(laneTile, laneParams);
			this.bottomTiles.add(laneTile);
		}

		// The bar counts up to GameConfig.totalNotes; it is 6 px tall and sits 5 px above
		// judgeLineY1, just over the judge bar.
		this.progressBar = new ProgressBar(this, (AttributeSet) null, android.R.attr.progressBarStyleHorizontal);
		this.progressBar.setMax(GameConfig.totalNotes);
		this.progressBar.setProgress(0);
		this.progressBar.setProgressDrawable(MyiApplication.progressBarRed);
		FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(-1, 6);
		progressParams.gravity = 51;
		progressParams.leftMargin = 0;
		progressParams.topMargin = this.judgeLineY1-5;
		this.gameLayout.addView(this.progressBar, progressParams);

		// bitmapA and secondFrameBitmap are the first two frames stretched into a full-width, 6 px
		// line.
		Bitmap fb = this.decodeRawResource(this.frameIds[0]);
		this.bitmapA = scaleBitmap(fb, this.screenWidth, 6.0, 0.0F);
		fb.recycle();
		Bitmap fb2 = this.decodeRawResource(this.frameIds[1]);
		this.secondFrameBitmap = scaleBitmap(fb2, this.screenWidth, 6.0, 0.0F);
		fb2.recycle();
		this.flashViewA = new GameTile(this);
		// flashAnimB is filled here while flashViewA shows the still bitmapA; flashAnimA below is
		// filled the same way for flashViewB. Each has three 500 ms frames, a 1.5 s cycle.
		this.flashAnimB = new AnimationDrawable();

		for(int i = 0; i < this.frameIds.length; ++i) {
			Bitmap rawFrame = this.decodeRawResource(this.frameIds[i]);
			Bitmap scaledFrame = scaleBitmap(rawFrame, this.screenWidth, 6.0, 0.0F);
			rawFrame.recycle();
			BitmapDrawable frameDrawable = new BitmapDrawable(this.getResources(), scaledFrame);
			this.flashAnimB.addFrame(frameDrawable, 500);
		}

		this.flashViewA.setImageBitmap(this.bitmapA);
		FrameLayout.LayoutParams flashParamsA = new FrameLayout.LayoutParams(this.screenWidth, 6);
		flashParamsA.gravity = 51;
		flashParamsA.leftMargin = 0;
		flashParamsA.topMargin = this.judgeLineY1;
		this.gameLayout.addView(this.flashViewA, flashParamsA);
		this.blockDrawables = new ArrayList();

		// Only the first four of the six blockIds1 images are loaded.
		for(int i = 0; i < 4; ++i) {
			Bitmap rawBlock = this.decodeRawResource(this.blockIds1[i]);
			Bitmap scaledBlock = scaleBitmap(rawBlock, (double)this.laneWidth, (double)this.unitHeight, 0.0F);
			rawBlock.recycle();
			BitmapDrawable blockDrawable = new BitmapDrawable(this.getResources(), scaledBlock);
			this.blockDrawables.add(blockDrawable);
		}

		this.flashViewB = new GameTile(this);
		this.flashAnimA = new AnimationDrawable();

		for(int i = 0; i < this.frameIds.length; ++i) {
			Bitmap rawFrame = this.decodeRawResource(this.frameIds[i]);
			Bitmap scaledFrame = scaleBitmap(rawFrame, this.screenWidth, 6.0, 0.0F);
			rawFrame.recycle();
			BitmapDrawable frameDrawable = new BitmapDrawable(this.getResources(), scaledFrame);
			this.flashAnimA.addFrame(frameDrawable, 500);
		}

		this.flashViewB.setImageBitmap(this.bitmapA);
		FrameLayout.LayoutParams flashParamsB = new FrameLayout.LayoutParams(this.screenWidth, 6);
		flashParamsB.gravity = 51;
		flashParamsB.leftMargin = 0;
		flashParamsB.topMargin = this.judgeLineY2;
		this.gameLayout.addView(this.flashViewB, flashParamsB);

		// Four looping star decorations, each cycling the two start frames at 100 ms, scattered at
		// random above the judge line.
		for(int i = 0; i < 4; ++i) {
			GameTile starView = new GameTile(this);
			AnimationDrawable starAnim = new AnimationDrawable();

			for(int frame = 0; frame < this.startFrameIds.length; ++frame) {
				Bitmap rawStar = this.decodeRawResource(this.startFrameIds[frame]);
				// Source and destination rects have the same size, so drawBitmap copies an
				// unscaled starSize square from the image's top-left corner into an ARGB_4444
				// bitmap.
				Rect srcRect = new Rect(0, 0, starSize, starSize);
				Bitmap.Config config = Bitmap.Config.ARGB_4444;
				int width = srcRect.width();
				int height = srcRect.height();
				Bitmap starBitmap = Bitmap.createBitmap(width, height, config);
				Canvas canvas = new Canvas(starBitmap);
				Rect dstRect = new Rect(0, 0, width, height);
				canvas.drawBitmap(rawStar, srcRect, dstRect, (Paint)null);
				rawStar.recycle();
				BitmapDrawable starDrawable = new BitmapDrawable(this.getResources(), starBitmap);
				starAnim.addFrame(starDrawable, 100);
			}

			starAnim.setOneShot(false);
			this.setViewBackground(starView, starAnim);
			FrameLayout.LayoutParams starParams = new FrameLayout.LayoutParams(-2, -2);
			starParams.gravity = 51;
			// nextInt needs a positive bound: leftMargin falls from 0 to just under three quarters
			// of the width and topMargin from 0 to judgeLineY1 − 51, so judgeLineY1 must exceed
			// 50; at 1080 px the top range is 0 to 561.
			starParams.leftMargin = this.random.nextInt(this.screenWidth / 4 * 3);
			starParams.topMargin = this.random.nextInt(this.judgeLineY1 - 50);
			this.gameLayout.addView(starView, starParams);
			starAnim.start();
		}

		// tileA, tileB and tileC are stacked on one square, centered horizontally with its top a
		// quarter of the height down; on 1920 × 1080 that is 270 px wide at left 825 and top 270.
		this.tileA = new GameTile(this);
		tileList.add(null);
		FrameLayout.LayoutParams tileParamsA = new FrameLayout.LayoutParams(screenSize, screenSize);
		tileParamsA.gravity = 51;
		tileParamsA.leftMargin = this.halfWidth - screenSize / 2;
		tileParamsA.topMargin = this.halfHeight / 2;
		this.gameLayout.addView(this.tileA, tileParamsA);
		this.tileB = new GameTile(this);
		FrameLayout.LayoutParams tileParamsB = new FrameLayout.LayoutParams(screenSize, screenSize);
		tileParamsB.gravity = 51;
		tileParamsB.leftMargin = this.halfWidth - screenSize / 2;
		tileParamsB.topMargin = this.halfHeight / 2;
		this.gameLayout.addView(this.tileB, tileParamsB);
		this.tileC = new GameTile(this);
		FrameLayout.LayoutParams tileParamsC = new FrameLayout.LayoutParams(screenSize, screenSize);
		tileParamsC.gravity = 51;
		tileParamsC.leftMargin = this.halfWidth - screenSize / 2;
		tileParamsC.topMargin = this.halfHeight / 2;
		this.gameLayout.addView(this.tileC, tileParamsB);
		// A top margin of −500 places the hint tile above the visible area.
		this.hintTile = new GameTile(this);
		FrameLayout.LayoutParams hintParams = new FrameLayout.LayoutParams(-2, -2);
		hintParams.gravity = 51;
		hintParams.leftMargin = this.screenWidth / 4 * 3;
		hintParams.topMargin = -500;
		this.gameLayout.addView(this.hintTile, hintParams);
		// introAnimSet grows the view from nothing to full size about its center in 200 ms while
		// fading it over 400 ms; fill-after holds the final, fully faded state. Pivot type 1 is
		// RELATIVE_TO_SELF, so 0.5 means the view's center.
		ScaleAnimation introScale = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, 1, 0.5F, 1, 0.5F);
		introScale.setDuration(200L);//出现时间
		AlphaAnimation introAlpha = new AlphaAnimation(1.0F, 0.0F);
		introAlpha.setDuration(400L);//消失时间
		this.introAnimSet = new AnimationSet(true);
		this.introAnimSet.addAnimation(introScale);
		this.introAnimSet.addAnimation(introAlpha);
		this.introAnimSet.setFillEnabled(true);
		this.introAnimSet.setFillAfter(true);
		// The left tap burst moves slideDistance up and to the left, grows from a tenth, turns to
		// −45° and fades; the right set below mirrors it with +slideDistance and +45°. The
		// two-argument RotateAnimation pivots at the view's top-left corner.
		TranslateAnimation leftTranslate = new TranslateAnimation(0.0F, (float)(-this.slideDistance), 0.0F, (float)(-this.slideDistance));
		leftTranslate.setDuration(200L);
		ScaleAnimation leftScale = new ScaleAnimation(0.1F, 1.0F, 0.1F, 1.0F, 1, 0.5F, 1, 0.5F);
		leftScale.setDuration(200L);
		RotateAnimation leftRotate = new RotateAnimation(0.0F, -45.0F);
		leftRotate.setDuration(200L);
		AlphaAnimation leftAlpha = new AlphaAnimation(1.0F, 0.0F);
		leftAlpha.setDuration(400L);
		this.leftTapAnimSet = new AnimationSet(true);
		this.leftTapAnimSet.setInterpolator(new LinearInterpolator());
		this.leftTapAnimSet.setFillEnabled(true);
		this.leftTapAnimSet.setFillAfter(true);
		this.leftTapAnimSet.addAnimation(leftTranslate);
		this.leftTapAnimSet.addAnimation(leftScale);
		this.leftTapAnimSet.addAnimation(leftRotate);
		this.leftTapAnimSet.addAnimation(leftAlpha);
		Animation rightTranslate = new TranslateAnimation(0.0F, (float)this.slideDistance, 0.0F, (float)(-this.slideDistance));
		rightTranslate.setDuration(200L);
		ScaleAnimation rightScale = new ScaleAnimation(0.1F, 1.0F, 0.1F, 1.0F, 1, 0.5F, 1, 0.5F);
		rightScale.setDuration(200L);
		RotateAnimation rightRotate = new RotateAnimation(0.0F, 45.0F);
		rightRotate.setDuration(200L);
		AlphaAnimation rightAlpha = new AlphaAnimation(1.0F, 0.0F);
		rightAlpha.setDuration(400L);
		this.rightTapAnimSet = new AnimationSet(true);
		this.rightTapAnimSet.setInterpolator(new LinearInterpolator());
		this.rightTapAnimSet.setFillEnabled(true);
		this.rightTapAnimSet.setFillAfter(true);
		this.rightTapAnimSet.addAnimation(rightTranslate);
		this.rightTapAnimSet.addAnimation(rightScale);
		this.rightTapAnimSet.addAnimation(rightRotate);
		this.rightTapAnimSet.addAnimation(rightAlpha);
		// The miss set lifts the view 50 px, shrinks it to about a tenth about its center and
		// fades it.
		TranslateAnimation missTranslate = new TranslateAnimation(0.0F, 0.0F, 0.0F, -50.0F);
		missTranslate.setDuration(200L);
		ScaleAnimation missScale = new ScaleAnimation(1.0F, 0.11F, 1.0F, 0.1F, 1, 0.5F, 1, 0.5F);
		missScale.setDuration(200L);
		AlphaAnimation missAlpha = new AlphaAnimation(1.0F, 0.0F);
		missAlpha.setDuration(400L);
		this.leftMissAnimSet = new AnimationSet(true);
		this.leftMissAnimSet.setInterpolator(new LinearInterpolator());
		this.leftMissAnimSet.setFillEnabled(true);
		this.leftMissAnimSet.setFillAfter(true);
		this.leftMissAnimSet.addAnimation(missTranslate);
		this.leftMissAnimSet.addAnimation(missScale);
		this.leftMissAnimSet.addAnimation(missAlpha);
		// fadeAnimSet stretches the view tenfold horizontally about its center while fading, both
		// over noteDurationMs, 300 ms by default.
		AlphaAnimation fadeAlpha = new AlphaAnimation(1.0F, 0.0F);
		fadeAlpha.setDuration((long)this.noteDurationMs);
		ScaleAnimation fadeScale = new ScaleAnimation(1.0F, 10.0F, 1.0F, 1.0F, 1, 0.5F, 1, 0.5F);
		fadeScale.setDuration((long)this.noteDurationMs);
		this.fadeAnimSet = new AnimationSet(true);
		this.fadeAnimSet.setInterpolator(new LinearInterpolator());
		this.fadeAnimSet.setFillEnabled(true);
		this.fadeAnimSet.setFillAfter(true);
		this.fadeAnimSet.addAnimation(fadeAlpha);
		this.fadeAnimSet.addAnimation(fadeScale);
		// The stored handlers are the ones this class sends messages to: fxHandler,
		// overlayHandler, goldHandler, scoreHandler and levelEndHandler, plus timerHandler and
		// tickHandler.
		this.fxHandler = new ListviewRefreshHandler(this);
		this.timerHandler = new ViewRemoveHandler4(this);
		new FrameAnimHandler(this);
		new ScaleHitHandler(this);
		this.tickHandler = new TileAnimHandler2(this);
		this.overlayHandler = new AnimationMessageHandler(this);
		this.goldHandler = new VisibilityMessageHandler(this);
		new ScoreAnimationHandler(this);
		new NoteQueueHandler(this);
		new ActivityRemoveHandler(this);
		this.scoreHandler = new LayoutRefreshHandler2(this);
		this.levelEndHandler = new AcceleratorSyncHandler(this);
		Intent intent = this.getIntent();
		intent.getStringExtra("egname");
		// noteSpaceTime falls back to 500 when the extra is absent.
		this.noteSpaceTime = intent.getIntExtra("note_space_time", 500);
		this.songId = intent.getIntExtra("_id", 0);
		this.bpm = intent.getIntExtra("bpm", 0);
		// Lives equal bpm / 20 in int arithmetic, so bpm 160 gives 8 and bpm 15 gives 0; speedText
		// shows that count.
		this.livesLeft = this.bpm / 20;
		this.speedText.setText(String.valueOf(this.livesLeft));
		this.bestScore = intent.getIntExtra("score", 0);
		// showCongratulations multiplies the score by this: 10 when the passed best score is 0 and
		// 5 otherwise, so a song with no stored score pays double.
		if (bestScore==0) {
			MyiApplication.goldMultiplier =10;
		}else {
			MyiApplication.goldMultiplier =5;
		}
		intent.getBooleanExtra("lock", false);
		intent.getBooleanExtra("is_end", false);
		// checkLevelEnd only ends the level when switchLast is 1 or 2; the default 0 never
		// triggers it.
		this.switchLast = intent.getIntExtra("switch_last", 0);
		intent.getIntExtra("note_front", 0);

		// An exception anywhere in this block is swallowed, so setup continues with whichever
		// fields were set before it.
		try {
			Bundle extras = this.getIntent().getExtras();
			Serializable backMelody = extras.getSerializable("serial_back_melody");
			Serializable melody = extras.getSerializable("serial_melody");
			extras.getSerializable("sequence_speed");
			this.songName = (String)extras.getSerializable("name");
			this.tableName = (String)extras.getSerializable("table");
			this.titleText.setText(this.songName);
			// Both melody maps are required; without either one the activity finishes instead of
			// setting up the game loop.
			if(melody != null && backMelody != null) {
				this.melodyMap = (HashMap)melody;
				this.melodyMap.size();
				this.beatUnit = 0;
				// totalNotes divided by 36 in int arithmetic: 360 notes give 10 and fewer than 36
				// give 0.
				this.beatUnit = GameConfig.totalNotes / 36;

				// Twenty small tiles form a row ending just left of scoreText: tile i starts (20 −
				// i) tile widths left of it, so with scoreText at 1646 and 13 px tiles, tile 0
				// starts at 1386 and tile 19 at 1633. Each takes drawable i of
				// MyiApplication.pendingTaps and is GONE (8) when GameConfig.canAccelerate is set.
				for(int i = 0; i < 20; ++i) {
					GameTile progressTile = new GameTile(this);
					if(GameConfig.canAccelerate) {
						progressTile.setVisibility(8);
					}
					this.setViewBackground(progressTile, (Drawable) MyiApplication.pendingTaps.get(i));
					FrameLayout.LayoutParams progressTileParams = new FrameLayout.LayoutParams(this.noteWidthSmall, this.noteHeightSmall);
					progressTileParams.gravity = 0x33;
					progressTileParams.leftMargin = ((FrameLayout.LayoutParams) this.scoreText.getLayoutParams()).leftMargin - (20 - i) * this.noteWidthSmall;
					progressTileParams.topMargin = 0;
					this.gameLayout.addView(progressTile, progressTileParams);
					this.tileViews.add(progressTile);
				}

				this.backMelodyMap = (HashMap)backMelody;
				this.touchStartA = 0L;
				// sInstanceCount is static, so it is reset here rather than carried over from an
				// earlier game in the same process.
				sInstanceCount = 0;
				this.threadsRunning = true;
				this.running = true;

				this.startNanoTime = System.nanoTime();
				this.spawnRunnable = new AccelGameLoopRunnable(this);
			} else {
				this.finish();
			}
		} catch (Exception ignored) {
		}

		// Saved result fields are restored after the Intent is read; onResume uses resumeState
		// with goldNum and starNum to rebuild the matching result screen.
		if(savedInstanceState != null) {
			this.currentScore = savedInstanceState.getInt("score");
			this.resumeState = savedInstanceState.getInt("is_congorover");
			this.upgradedGoldNum = savedInstanceState.getInt("upgold_num");
			this.goldNum = savedInstanceState.getInt("gold_num");
			this.starNum = savedInstanceState.getInt("star_num");
		}
	}

	/**
	 * Rotation is fixed at 0°, so only the post-scale changes the output: a 100 × 20 image with
	 * target 1920 × 6 gets factors 19.2 and 0.3 and comes out 1920 × 6, with filtering on.
	 */
	private static Bitmap scaleBitmap(Bitmap source, double targetWidth, double targetHeight, float rotation) {
		float width = (float)source.getWidth();
		float height = (float)source.getHeight();
		Matrix matrix = new Matrix();
		matrix.setRotate(0.0F, (float)source.getWidth() / 2.0F, (float)source.getHeight() / 2.0F);
		matrix.postScale((float)targetWidth / width, (float)targetHeight / height);
		source = Bitmap.createBitmap(source, 0, 0, (int)width, (int)height, matrix, true);
		return source;
	}

	/**
	 * Decodes a raw resource into a bitmap and closes the stream in finally whether decoding
	 * succeeds or throws; a close failure is only printed. BitmapFactory.decodeStream returns null
	 * for data it cannot decode.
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
	 * Builds a looping animation from the first four drawables of entry index in
	 * MyiApplication.noteQueueA, 100 ms each for a 400 ms cycle; that entry must be an ArrayList
	 * of at least four drawables.
	 */
	public static AnimationDrawable createTapAnimation(int index) {
		AnimationDrawable animationDrawable = new AnimationDrawable();
		animationDrawable.setOneShot(false);
		for (int i = 0; i < 4; i++) {
			animationDrawable.addFrame((Drawable)((ArrayList)MyiApplication.noteQueueA.get(index)).get(i), 100);
		}
		return animationDrawable;
	}

	/**
	 * Whatever index is passed, frames come from entry 12 of noteQueueA, whose first three
	 * drawables loop at 100 ms each; the result screens use it for the star views.
	 */
	static AnimationDrawable createFrameAnimation(int index) {
		AnimationDrawable animationDrawable = new AnimationDrawable();
		animationDrawable.setOneShot(false);
		for (int i = 0; i < 3; i++) {
			animationDrawable.addFrame((Drawable)((ArrayList)MyiApplication.noteQueueA.get(12)).get(i), 100);
		}
		return animationDrawable;
	}

	/**
	 * Pending posts such as spawnRunnable are dropped and the looper is quit, ending the
	 * HandlerThread created in onResume; gameHandler is null if onResume never got that far.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (this.gameHandler != null) {
			this.gameHandler.removeCallbacksAndMessages(null);
			this.gameHandler.getLooper().quit();
		}
		this.gameLayout.removeAllViews();
		System.gc();
	}

	/**
	 * Returns the lane of the bottom tile whose box contains the point, or −1. Comparisons are
	 * strict, so a point on a boundary matches nothing: with 274-px lanes, x = 300 gives 1 but x =
	 * 274 gives −1. An exception for one tile is printed and the search moves on.
	 */
	public final int findTouchedTileIndex(float x, float y) {
		for (int i = 0; i < this.bottomTiles.size(); i++) {
			try {
				FrameLayout.LayoutParams localLayoutParams = (FrameLayout.LayoutParams)((GameTile)this.bottomTiles.get(i)).getLayoutParams();
				if ((localLayoutParams.leftMargin < x) && (x < localLayoutParams.leftMargin + this.laneWidth) && (localLayoutParams.topMargin < y) && (y < localLayoutParams.topMargin + this.bottomAreaHeight)) {
					return i;
				}
			}
			catch (Exception localException) {
				localException.printStackTrace();
			}
		}
		return -1;
	}

	/**
	 * Maps a note number to its lane 0 to 6 by scanning the tables in lane order and returning on
	 * the first match; a number in no table, such as 23 or 108, gives −1.
	 */
	public final int getLaneForKey(int note) {//区分音列
		for (int i = 0; i < this.lane0Keys.length; i++) {
			if (this.lane0Keys[i] == note) {
				return 0;
			}
		}
		for (int i = 0; i < this.lane1Keys.length; i++) {
			if (this.lane1Keys[i] == note) {
				return 1;
			}
		}
		for (int i = 0; i < this.lane2Keys.length; i++) {
			if (this.lane2Keys[i] == note) {
				return 2;
			}
		}
		for (int i = 0; i < this.lane3Keys.length; i++) {
			if (this.lane3Keys[i] == note) {
				return 3;
			}
		}
		for (int i = 0; i < this.lane4Keys.length; i++) {
			if (this.lane4Keys[i] == note) {
				return 4;
			}
		}
		for (int i = 0; i < this.lane5Keys.length; i++) {
			if (this.lane5Keys[i] == note) {
				return 5;
			}
		}
		for (int i = 0; i < this.lane6Keys.length; i++) {
			if (this.lane6Keys[i] == note) {
				return 6;
			}
		}
		return -1;
	}

	/**
	 * Returns the first tile in leftLaneTiles, in list order, whose horizontal span contains x;
	 * vertical position is not tested, and null means nothing matched.
	 */
	public final GameTile findTileAt(float x) {
		for (int i = 0; i < this.leftLaneTiles.size(); i++) {
			try {
				FrameLayout.LayoutParams localLayoutParams = (FrameLayout.LayoutParams)((GameTile)this.leftLaneTiles.get(i)).getLayoutParams();
				if ((localLayoutParams.leftMargin < x) && (x < localLayoutParams.leftMargin + this.laneWidth)) {
					return (GameTile)this.leftLaneTiles.get(i);
				}
			}
			catch (Exception localException) {
				localException.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * The two branches differ only in switchLast, so the level ends when sLevelCount has reached
	 * totalNotes, switchLast is 1 or 2, and no tile, pending tile or effect remains. Then running
	 * turns false, which stops miss handling in updateTiles, and message 1 goes to levelEndHandler
	 * 1.5 s later.
	 */
	final void checkLevelEnd() {
		if ((AccleratorSYNCActivity.sLevelCount >= GameConfig.totalNotes) && (this.switchLast == 1) &&
				(this.leftLaneTiles.size() + this.rightLaneTiles.size() + this.pendingTiles.size() + this.effectEvents.size() == 0))
		{
			this.running = false;
			this.levelEndHandler.sendEmptyMessageDelayed(1, 1500L);
		} else if ((AccleratorSYNCActivity.sLevelCount >= GameConfig.totalNotes) && (this.switchLast == 2) &&
				(this.leftLaneTiles.size() + this.rightLaneTiles.size() + this.pendingTiles.size() + this.effectEvents.size() == 0))
		{
			this.running = false;
			this.levelEndHandler.sendEmptyMessageDelayed(1, 1500L);
		}
	}

	/**
	 * setBackground exists from API 16; older versions need setBackgroundDrawable.
	 */
	public final void setViewBackground(View paramView, Drawable paramDrawable) {
		if (this.sdkVersion < 16) {//是否旧版
			paramView.setBackgroundDrawable(paramDrawable);
		}
		else {
			paramView.setBackground(paramDrawable);
		}
	}

	/**
	 * Same strict box test as findTouchedTileIndex for one view: one lane wide and
	 * bottomAreaHeight tall from the view's margins, whatever the view's real size. An exception
	 * is printed and counts as not touched.
	 */
	public final boolean isTileTouched(float x, float y, GameTile view) {
		try {
			FrameLayout.LayoutParams localLayoutParams = (FrameLayout.LayoutParams)view.getLayoutParams();
			if ((localLayoutParams.leftMargin < x) && (x < localLayoutParams.leftMargin + this.laneWidth) && (localLayoutParams.topMargin < y) && (y < localLayoutParams.topMargin + this.bottomAreaHeight)) {
				return true;
			}
		}
		catch (Exception localException) {
			localException.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the first tile in rightLaneTiles whose span contains x and whose top lies below
	 * judgeLineY1 minus four unitHeights; on a 1080 px screen that is 612 − 288, so tops of 324 or
	 * more qualify and higher tiles are ignored. Null if none matches.
	 */
	public final GameTile findFallingTileAt(float x) {
		for (int i = 0; i < this.rightLaneTiles.size(); i++) {
			try {
				FrameLayout.LayoutParams localLayoutParams = (FrameLayout.LayoutParams)((GameTile)this.rightLaneTiles.get(i)).getLayoutParams();
				if ((localLayoutParams.leftMargin < x) && (x < localLayoutParams.leftMargin + this.laneWidth) &&
						(localLayoutParams.topMargin > this.judgeLineY1 - 4.0 * this.unitHeight)) {
					return (GameTile)this.rightLaneTiles.get(i);
				}
			}
			catch (Exception localException) {
				localException.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * One step of the falling field in three passes, each holding its list's lock: effect counters
	 * advance, then left-lane tiles and then right-lane tiles move down one pixel. Fades, removals
	 * and effects are posted with runOnUiThread.
	 */
	public final void updateTiles() {
		synchronized (this.effectEvents) {
			Iterator localIterator1 = this.effectEvents.iterator();
			while (localIterator1.hasNext()) {
				NoteItem localSongListHolder = (NoteItem)localIterator1.next();
				// An item fires on the call its count equals judgeLineY1, so a count of 600 with
				// judgeLineY1 at 612 fires 12 calls later. Each int pair in items then becomes
				// setNoteVolume(pair[0], pair[1] / 100), so {3, 80} sets index 3 to 0.8.
				localSongListHolder.count += 1;
				if (localSongListHolder.count == this.judgeLineY1) {
					localIterator1.remove();
					for (int i = 0; i < localSongListHolder.items.size(); i++) {
						setNoteVolume(((int[]) localSongListHolder.items.get(i))[0], ((int[]) localSongListHolder.items.get(i))[1] / 100.0F);
					}
				}
			}
		}
		synchronized (this.leftLaneTiles) {
			Iterator localIterator2 = this.leftLaneTiles.iterator();
			while (localIterator2.hasNext()) {
				GameTile localTileView1 = (GameTile)localIterator2.next();
				FrameLayout.LayoutParams localLayoutParams = (FrameLayout.LayoutParams)localTileView1.getLayoutParams();
				// An unpressed tile reaching missLineY while running costs a life and calls
				// setNoteVolume(1, 1.0). On the last life the tile goes to finishedTiles and the
				// loop breaks, leaving later left-lane tiles unmoved this call; otherwise the tile
				// is faded and FlashVibrateRunnable is posted. A removed tile's params still take
				// the one-pixel step below.
				if ((localLayoutParams.topMargin >= this.missLineY) && (!localTileView1.pressed) && (this.running)) {
					this.livesLeft--;
					setNoteVolume(1, 1.0F);
					if (this.livesLeft == 0) {
						this.finishedTiles.add(localTileView1);
						localIterator2.remove();
						this.runOnUiThread(new TileFadeAnimationTask(this, localTileView1));
						break;
					}
					localIterator2.remove();
					this.runOnUiThread(new DelayedTileFadeRunnable(this, localTileView1));
					this.runOnUiThread(new FlashVibrateRunnable(this));
				} else if ((localLayoutParams.topMargin > this.missLineY) && (localTileView1.pressed)) {
					localIterator2.remove();
					this.runOnUiThread(new RemoveTileRunnable3(this, localTileView1));
				}
				// Tiles move exactly one pixel per call, so fall speed depends entirely on how
				// often updateTiles runs.
				localLayoutParams.topMargin += 1;
				// A tile not yet laid out or under 6 px tall has no step and is skipped. With a 72 px
				// tile, the effect triggers every 12 px while a held tile is still above the judge
				// line.
				if (localTileView1.getHeight() / 6 != 0 && ((localLayoutParams.topMargin - this.judgeLineY1) % (localTileView1.getHeight() / 6) == 0) && (localTileView1.holdCount == 1)) {
					// Only a tile that is pressed, has holdCount 1 and is still above judgeLineY1
					// posts a BoomEffectRunnable.
					if ((localTileView1.pressed) && (localLayoutParams.topMargin < this.judgeLineY1)) {
						this.runOnUiThread(new BoomEffectRunnable(this, localLayoutParams));
					}
				}
			}
		}
		synchronized (this.rightLaneTiles) {
			Iterator localIterator3 = this.rightLaneTiles.iterator();
			while (localIterator3.hasNext()) {
				GameTile localTileView2 = (GameTile)localIterator3.next();
				FrameLayout.LayoutParams localLayoutParams = (FrameLayout.LayoutParams)localTileView2.getLayoutParams();
				// Same miss rule as the left lane, but the last life returns from the whole method
				// instead of breaking, so the remaining right-lane tiles are not moved this call.
				if ((localLayoutParams.topMargin >= this.missLineY) && (!localTileView2.pressed) && (this.running)) {
					this.livesLeft--;
					setNoteVolume(1, 1.0F);
					if (this.livesLeft == 0) {
						this.finishedTiles.add(localTileView2);
						localIterator3.remove();
						this.runOnUiThread(new FadeOutTileRunnable2(this, localTileView2));
						return;
					}
					localIterator3.remove();
					this.runOnUiThread(new TileAnimateRunnable(this, localTileView2));
					this.runOnUiThread(new AlphaFlashRunnable(this));
				} else if ((localLayoutParams.topMargin > this.missLineY) && (localTileView2.pressed)) {
					localIterator3.remove();
					this.runOnUiThread(new ScoreRemoveRunnable(this, localTileView2));
				}
				localLayoutParams.topMargin += 1;
			}
		}
	}

	/**
	 * Spawns a small note at the judge line with left margin paramInt; it rises one lane width
	 * over 500 ms while growing from 0.3 to full size and drifting sideways by j. rand1 picks the
	 * drift side, so 274-px lanes give −136 to 136 px; rand2 picks one of two note images.
	 */
	public final void spawnTile(int paramInt) {
		GameTile localTileView = new GameTile(this);
		int j = 0;
		int rand1 = this.random.nextInt(2);
		int rand2 = this.random.nextInt(2);
		if (rand1 == 0) {
			j = this.random.nextInt(this.laneWidth / 2);
		}
		if (rand1 == 1) {
			j = -this.random.nextInt(this.laneWidth / 2);
		}
		if (rand2 == 0) {
			this.setViewBackground(localTileView, MyiApplication.alaNote2);
		}
		if (rand2 == 1) {
			this.setViewBackground(localTileView, MyiApplication.alaNote1);
		}
		FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(this.laneWidth / 2, this.laneWidth / 2);
		localLayoutParams.gravity = 51;
		localLayoutParams.leftMargin = paramInt;
		localLayoutParams.topMargin = this.judgeLineY1;
		this.gameLayout.addView(localTileView, localLayoutParams);
		TranslateAnimation localTranslateAnimation = new TranslateAnimation(0.0F, j, 0.0F, -this.laneWidth);
		localTranslateAnimation.setDuration(500L);
		ScaleAnimation localScaleAnimation = new ScaleAnimation(0.3F, 1.0F, 0.3F, 1.0F, 1, 0.5F, 1, 0.5F);
		localScaleAnimation.setDuration(500L);
		AnimationSet localAnimationSet = new AnimationSet(true);
		localAnimationSet.addAnimation(localTranslateAnimation);
		localAnimationSet.addAnimation(localScaleAnimation);
		localAnimationSet.setFillEnabled(true);
		localAnimationSet.setFillAfter(true);
		// Fill-after keeps the risen position; AnimationEndListener3 is given the tile for when
		// the animation ends.
		localAnimationSet.setAnimationListener(new AnimationEndListener3(this, localTileView));
		localTileView.startAnimation(localAnimationSet);
	}

	/**
	 * Applies a scale to the FloatMapper at index in MyiApplication.activeSession; any exception,
	 * such as a bad index or a null session, is printed and not thrown.
	 */
	static void setNoteVolume(int index, float volume) {
		try {
			((FloatMapper)MyiApplication.activeSession.get(index)).applyScale(volume);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Back while the game is not over pauses a running game: running turns false and a dialog
	 * opens that neither Back nor a touch outside can close, leaving its pause and exit buttons.
	 * Back while already paused does nothing. The method returns false in every case.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((!this.gameOver) && (keyCode==KeyEvent.KEYCODE_BACK)) {
			synchronized (this.pendingTiles) {
				for (Object pendingTile : this.pendingTiles) {}
			}
			if (this.running) {
				this.running = false;
				final Dialog searchdialog=new Dialog(this,R.style.CustomDialogStyle);
				Window window = searchdialog.getWindow();
				window.setWindowAnimations(R.style.dialogWindowAnim);//设置dialog的动画
				searchdialog.setCancelable(false);
				window.setContentView(R.layout.alter_diaglo_pause);//dialog需要显示的视图
				searchdialog.setCanceledOnTouchOutside(false);//设置dialog点击外面的视图 是否取消
				LayoutInflater inflater = LayoutInflater.from(this);
				inflater.inflate(R.layout.alter_diaglo_pause,null);
				ImageButton btnSearchOk = (ImageButton)window.findViewById(R.id.pause);
				btnSearchOk.setOnClickListener(new DialogStartListener(this, searchdialog));
				ImageButton btnSearchCancel = (ImageButton)window.findViewById(R.id.exit);
				btnSearchCancel.setOnClickListener(new ResultClickListener(this, searchdialog));
				searchdialog.show();
			}
		}
		return false;
	}

	/**
	 * Adds nothing; pausing happens in onStop through onKeyDown.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Restarts the launch activity when MyiApplication.activeSession is null, rebuilds the result
	 * screen chosen by resumeState, then starts the game threads the first time only.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(MyiApplication.activeSession==null) {
			Intent intentObj = getPackageManager().getLaunchIntentForPackage(getPackageName());
			intentObj.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentObj);
			MyiApplication application = ((MyiApplication) getApplication());
			application.resetActivityStack();
			application.getActivityStack().add(this);
		}
		// 显示游戏结果
		if (resumeState==10) {
			// goldNum was restored from saved state, so the rebuilt gold box shows the gold
			// already earned instead of recomputing it.
			int shownGold = goldNum;
			// Reset to 1 so a later resume does not stack a second overlay on this one.
			resumeState=1;
			// A lower speed tick replaces the stored best.
			if (GameConfig.speedTickNanos<MyiApplication.bestSpeedTickNanos) {
				MyiApplication.bestSpeedTickNanos =(int) GameConfig.speedTickNanos;
				MyiApplication.saveBestSpeedTickNanos(MyiApplication.bestSpeedTickNanos);
			}

			SQLiteDatabase db1 = SQLiteDatabase.openOrCreateDatabase(getApplicationContext().getFilesDir().getAbsolutePath() + "/" + MyiApplication.songDatabaseName, null);
			// Row 0 of hh holds gr and gg, each passed through MyiApplication.xorTransform with
			// keys 0 and 3 before parsing; Integer.valueOf throws NumberFormatException when the
			// result is not a number.
			Cursor cursor1 = db1.rawQuery("select * from hh where _id=?", new String[] { "0" });
			cursor1.moveToFirst();
			String prebpm= MyiApplication.xorTransform(cursor1.getString(cursor1.getColumnIndex("gr")), 0);
			String preGoldNum= MyiApplication.xorTransform(cursor1.getString(cursor1.getColumnIndex("gg")), 3);
			cursor1.close();

			int prenum = Integer.valueOf(prebpm);
			Integer.valueOf(preGoldNum).intValue();
			// Recomputes newRecord against gr for layout; unlike showCongratulations, nothing is
			// written back to hh here.
			if (ActivityListview.bpm>prenum){
				newRecord=true;
				ActivityListview.pendingLevelUp=true;
			}

			this.gameOver = true;
			// 加载背景
			GameTile bgView = new GameTile(this);
			bgView.setBackgroundResource(R.drawable.congratulation);
			FrameLayout.LayoutParams bgParams = new FrameLayout.LayoutParams(-1, -1);
			bgParams.gravity = Gravity.LEFT | Gravity.TOP;
			bgParams.leftMargin = 0;
			bgParams.topMargin = 0;
			this.gameLayout.addView(bgView, bgParams);
			this.overlayViews.add(bgView);

			// 加载标题
			GameTile titleView = new GameTile(this);
			titleView.setBackgroundResource(R.drawable.congratulation_title);
			FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(this.screenWidth / 2, this.screenHeight / 10);
			titleParams.gravity = Gravity.LEFT | Gravity.TOP;
			titleParams.leftMargin = (this.screenWidth / 4);
			titleParams.topMargin = 0;
			this.gameLayout.addView(titleView, titleParams);
			this.overlayViews.add(titleView);

			// 加载背景
			GameTile bg1View = new GameTile(this);
			bg1View.setBackgroundResource(R.drawable.congr_bg);
			FrameLayout.LayoutParams bg1Params = new FrameLayout.LayoutParams(this.screenWidth*3/4, this.screenHeight/10*8);
			bg1Params.gravity = Gravity.LEFT | Gravity.TOP;
			bg1Params.leftMargin = (this.screenWidth /8);
			bg1Params.topMargin = (int) (this.screenHeight /10*1);
			this.gameLayout.addView(bg1View, bg1Params);
			this.overlayViews.add(bg1View);

			// 加载歌名
			TextView songNameText = new TextView(this);
			songNameText.setGravity(17);
			songNameText.setTextColor(-1);
			songNameText.setBackgroundResource(R.drawable.congr_itembg);
			FrameLayout.LayoutParams songNameParams = new FrameLayout.LayoutParams(this.screenWidth/3, this.screenHeight / 10);
			songNameParams.gravity = Gravity.LEFT | Gravity.TOP;
			if (!newRecord){
				songNameParams.leftMargin = (this.screenWidth /2-this.screenWidth/6);
			}else {
				songNameParams.leftMargin = (this.screenWidth /4);
			}
			songNameParams.topMargin = (this.screenHeight /10*2);
			this.gameLayout.addView(songNameText, songNameParams);
			this.overlayViews.add(songNameText);
			songNameText.setText(this.songName);

			// 计算绘制位数
			int digitCount = String.valueOf(this.currentScore).length();
			// 逐个绘制
			for (int i = 0; i < digitCount; ++i) {
				GameTile digitView = new GameTile(this);
				FrameLayout.LayoutParams digitParams = new FrameLayout.LayoutParams(this.screenWidth / 20,this.screenWidth / 20 * 3 / 2);
				digitParams.gravity = Gravity.LEFT | Gravity.TOP;
				if (!newRecord){
					digitParams.leftMargin = this.screenWidth / 2 - digitCount / 2 * (this.screenWidth / 15) - this.screenWidth / 30 + this.screenWidth / 15 * i;
				}else {
					digitParams.leftMargin = this.screenWidth / 4 + (5 - digitCount) / 2 * (this.screenWidth / 15) + this.screenWidth / 30 + this.screenWidth / 15 * i;
				}
				digitParams.topMargin = (int) (this.screenHeight /10*3+this.screenHeight*30/720);
				// Each character of the score's decimal text is parsed back to 0–9 to index
				// GameConfig.tileBitmaps.
				int digit = Integer.parseInt(String.valueOf(String.valueOf(this.currentScore).charAt(i)));
				digitView.setImageBitmap(((TileBitmap) GameConfig.tileBitmaps.get(digit)).bitmap);
				this.gameLayout.addView(digitView, digitParams);
				this.overlayViews.add(digitView);
				this.scoreDigitViews.add(digitView);
			}

			// 加载最高分
			GameTile highScoreView = new GameTile(this);
			highScoreView.setBackgroundResource(R.drawable.hightest_score1);
			// GONE until goldHandler's message 0 reveals it, which is sent only when bestImproved
			// is set.
			highScoreView.setVisibility(8);
			FrameLayout.LayoutParams highScoreParams = new FrameLayout.LayoutParams(this.screenWidth / 6, this.screenHeight / 10*1);
			highScoreParams.gravity = Gravity.LEFT | Gravity.TOP;
			if (!newRecord){
				highScoreParams.leftMargin = (int) (this.screenWidth / 2+this.screenWidth/20 * 3);
			}else {
				highScoreParams.leftMargin = (int) (this.screenWidth / 4+this.screenWidth/15 * 3);
			}
			highScoreParams.topMargin = (int) (this.screenHeight /10*3);
			this.gameLayout.addView(highScoreView, highScoreParams);
			this.overlayViews.add(highScoreView);

			// 加载奖币展示框
			RelativeLayout goldLayout = new RelativeLayout(this);
			// GONE until goldHandler's message 1 arrives.
			goldLayout.setVisibility(8);
			FrameLayout.LayoutParams goldLayoutParams = new FrameLayout.LayoutParams(this.screenWidth / 3,this.screenHeight / 10);
			goldLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			if (!newRecord){
				goldLayoutParams.leftMargin = (this.screenWidth /2-this.screenWidth/15);
			}else {
				goldLayoutParams.leftMargin = (this.screenWidth /4);
			}
			goldLayoutParams.topMargin = (this.screenHeight /10*5);
			// 加载奖币图标
			GameTile goldIcon = new GameTile(this);
			goldIcon.setBackgroundResource(R.drawable.gold);
			RelativeLayout.LayoutParams goldIconParams = new RelativeLayout.LayoutParams(this.screenHeight / 15, this.screenHeight / 15);
			goldIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
			goldIconParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
			goldLayout.addView(goldIcon, goldIconParams);
			// 加载奖币数量
			TextView goldText = new TextView(this);
			goldText.setTextColor(-1);
			goldText.setGravity(Gravity.CENTER_VERTICAL);
			goldText.setText(String.valueOf(shownGold));
			RelativeLayout.LayoutParams goldTextParams = new RelativeLayout.LayoutParams(
					this.screenWidth / 3 - this.screenHeight / 10, this.screenHeight / 10);
			// << binds after the division, so the left margin is (height / 15) × 2, 144 px at
			// 1080, twice the 72-px icon width.
			goldTextParams.setMargins(this.screenHeight / 15 << 1, 0, 0, 0);
			goldTextParams.addRule(RelativeLayout.RIGHT_OF, goldIcon.getId());
			goldTextParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
			goldLayout.addView(goldText, goldTextParams);
			this.gameLayout.addView(goldLayout, goldLayoutParams);
			this.overlayViews.add(goldLayout);

			GameTile levelUpView = null;
			if (newRecord) {
				// 创建升级动画
				levelUpView = new GameTile(this);
				levelUpView.setVisibility(8);
				levelUpView.setImageResource(R.drawable.levelup_animation);
				FrameLayout.LayoutParams levelUpParams = new FrameLayout.LayoutParams(this.screenWidth / 6, this.screenHeight / 10 * 3);
				levelUpParams.gravity = Gravity.LEFT | Gravity.TOP;
				levelUpParams.leftMargin = (int) (this.screenWidth / 4+this.screenWidth/3);
				levelUpParams.topMargin = (this.screenHeight /10*2);
				this.gameLayout.addView(levelUpView, levelUpParams);
				this.overlayViews.add(levelUpView);
			}

			// 创建星星
			this.starViews.clear();

			// Five star views in a row at w/4 + w/10 × i + h/20, so on 1920 × 1080 they start at
			// 534 and step by 192.
			for (int i = 0; i < 5; ++i) {
				GameTile starView = new GameTile(this);
				this.setViewBackground(starView, AccleratorSYNCActivity.createFrameAnimation(12));
				FrameLayout.LayoutParams starParams = new FrameLayout.LayoutParams(this.screenHeight / 10, this.screenHeight/10);
				starParams.gravity = Gravity.LEFT | Gravity.TOP;
				starParams.leftMargin = (this.screenWidth / 4+this.screenWidth/10*i+this.screenHeight/20);
				starParams.topMargin = (int) (this.screenHeight /10*6);
				// 将星星显示在界面上
				this.gameLayout.addView(starView, starParams);
				this.overlayViews.add(starView);
				this.starViews.add(starView);
			}

			// 选择歌曲按钮显示
			GameTile selectSongView = new GameTile(this);
			selectSongView.setBackgroundResource(R.drawable.congr_selectsong);
			FrameLayout.LayoutParams selectSongParams = new FrameLayout.LayoutParams(this.screenWidth / 6, this.screenHeight/10);
			selectSongParams.gravity = Gravity.LEFT | Gravity.TOP;
			selectSongParams.leftMargin = (this.screenWidth / 4);
			selectSongParams.topMargin = (int) (this.screenHeight /10*7);
			this.gameLayout.addView(selectSongView, selectSongParams);
			this.overlayViews.add(selectSongView);
			selectSongView.setOnClickListener(new ResultClickListener(this));

			// 重新开始按钮显示
			GameTile tryAgainView = new GameTile(this);
			tryAgainView.setBackgroundResource(R.drawable.congr_tryagain);
			FrameLayout.LayoutParams tryAgainParams = new FrameLayout.LayoutParams(this.screenWidth / 6, this.screenHeight/10);
			tryAgainParams.gravity = Gravity.LEFT | Gravity.TOP;
			tryAgainParams.leftMargin = (int) (this.screenWidth*3/4 -this.screenWidth / 6);
			tryAgainParams.topMargin = (int) (this.screenHeight /10*7);
			this.gameLayout.addView(tryAgainView, tryAgainParams);
			this.overlayViews.add(tryAgainView);
			tryAgainView.setOnClickListener(new RestartClickListener(this));

			// 创建生命
			MyiApplication.gameLifeIcons.clear();

			// Five hidden life icons centered on the screen: the row starts 2.5 icon widths left
			// of center, 960 − 120 = 840 with 48-px icons. With lives below 5, icons from that
			// index on show the empty image.
			for (int i = 0; i < 5; ++i) {
				ImageView lifeView = new ImageView(this);
				if(MyiApplication.lives < 5 && i >= MyiApplication.lives) {
					// 设置被扣除的生命背景
					lifeView.setBackgroundResource(R.drawable.life_null);
				} else {// 设置未减少生命背景
					lifeView.setBackgroundResource(R.drawable.life);
				}

				MyiApplication.gameLifeIcons.add(lifeView);
				FrameLayout.LayoutParams lifeParams = new FrameLayout.LayoutParams(this.lifeIconSize, this.lifeIconSize);
				lifeParams.gravity = Gravity.LEFT | Gravity.TOP;
				lifeParams.leftMargin = (int) (this.screenWidth / 2-  2.5*lifeIconSize+lifeIconSize*i);
				this.goldIconLeft = (int) (this.screenWidth /2-  2.5*lifeIconSize);
				lifeParams.topMargin = (int) (this.screenHeight /10);
				this.goldIconTop = (int)(this.screenHeight /10);
				this.gameLayout.addView(lifeView, lifeParams);
				lifeView.setVisibility(8);
			}

			// Caps the restored starNum at 5 so the loop below stays within starViews.
			if(starNum>5) {
				starNum = 5;
			}

			boolean soundOn = MyiApplication.saveSongResults;

			// Restored stars are all revealed at once, not staggered as in showCongratulations.
			for(int i = 0; i < this.starNum; ++i) {
				Message starMessage = new Message();
				starMessage.what = 0;
				starMessage.obj = this.starViews.get(i);
				this.overlayHandler.sendMessageDelayed(starMessage, 0L);
			}

			// Level-up messages 1, 4 and 2 go out with no delay, in that order.
			if(this.newRecord) {
				TextView levelText = new TextView(this);
				levelText.setVisibility(8);
				levelText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				levelText.setTextColor(Color.WHITE);
				FrameLayout.LayoutParams levelTextParams = new FrameLayout.LayoutParams(this.screenWidth / 6, this.screenHeight / 10);
				levelTextParams.gravity = Gravity.LEFT | Gravity.TOP;
				levelTextParams.leftMargin = (this.screenWidth / 4+this.screenWidth/3);
				levelTextParams.topMargin = (int) (this.screenHeight /10*2+this.screenHeight /20*2);
				this.gameLayout.addView(levelText, levelTextParams);
				this.overlayViews.add(levelText);
				levelText.setText(String.valueOf(ActivityListview.bpm));

				Message levelMessage = new Message();
				levelMessage.what = 1;
				levelMessage.obj = levelUpView;
				this.overlayHandler.sendMessageDelayed(levelMessage, 0L);

				levelMessage = new Message();
				levelMessage.what = 4;
				levelMessage.obj = levelText;
				this.overlayHandler.sendMessageDelayed(levelMessage, 0L);

				levelMessage = new Message();
				levelMessage.what = 2;
				this.overlayHandler.sendMessageDelayed(levelMessage, 0L);
			}

			if(this.bestImproved) {
				Message bestMessage = new Message();
				bestMessage.obj = highScoreView;
				bestMessage.what = 0;
				this.goldHandler.sendMessageDelayed(bestMessage, 0L);
			}
			// The earned-gold box is shown with the coin sound.
			Message goldMessage = new Message();
			goldMessage.obj = goldLayout;
			goldMessage.what = 1;
			this.goldHandler.sendMessageDelayed(goldMessage, 0L);

			// The database stays open through the overlay build and is closed here.
			db1.close();
		}else if (resumeState==0){
			// Rebuilding the game-over screen reruns showGameOver's score check and database
			// writes.
			showGameOver();
		}
		// gameHandler is null until the loop has started for this activity, so later resumes do
		// not start a second MessageLoopThread or HandlerThread.
		if (this.gameHandler == null) {
			new MessageLoopThread(this).start();
			HandlerThread t = new HandlerThread("gameHandlerThread");
			t.start();
			this.gameHandler = new Handler(t.getLooper());
			this.gameHandler.postDelayed(this.spawnRunnable, 2000L);
		}
	}

	/**
	 * The keys match the ones onCreate reads back, so a recreated activity keeps its result state.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("is_congorover", this.resumeState);
		outState.putInt("score", this.currentScore);
		outState.putInt("upgold_num", this.upgradedGoldNum);
		outState.putInt("gold_num", this.goldNum);
		outState.putInt("star_num", this.starNum);
	}

	/**
	 * Leaving the screen acts like Back: a running game is paused and shows its dialog. The null
	 * event is never read, since onKeyDown checks only keyCode.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
	}

	/**
	 * Writes a beaten score, then shows the game-over overlay with its background, text, a hidden
	 * life row, and try-again and select-song buttons. Unlike showCongratulations it computes no
	 * gold or stars.
	 */
	final void showGameOver() {
		// 将最高分写入数据库
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
				getApplicationContext().getFilesDir().getAbsolutePath() + "/" + MyiApplication.songDatabaseName, null);
		// The best score and grade are only written when the run beats the stored score and results
		// are saved.
		if (this.currentScore > bestScore && MyiApplication.saveSongResults) {
			this.bestImproved = true;
			bestScore = this.currentScore;
			if (grade>5) {
				grade=5;
			}
			// grade and score go to the row whose _id is songId in tableName.
			db.execSQL("update " + this.tableName + " set gread='" + grade + "' where _id=" + songId);
			db.execSQL("update " + this.tableName + " set score=" + this.currentScore + " where _id=" + songId);

			String sqlSting = "select * from '" + this.tableName + "' where _id=?";
			String[] arg = { String.valueOf(songId) };
			Cursor cursor = db.rawQuery(sqlSting, arg);
			cursor.moveToFirst();

			String nameS = cursor.getString(cursor.getColumnIndex("egname"));
			int num = cursor.getInt(cursor.getColumnIndex("favorite"));

			// When the run's table is not favoritesongs and the row is a favorite, score and gread
			// are mirrored into favoritesongs by egname; when it is favoritesongs, they go to the
			// table named in the row's tablename column, so both copies agree.
			if (!this.tableName.equals("favoritesongs") && num == 1) {
				db.execSQL("update favoritesongs set score=? where egname=?", new Object[] { String.valueOf(this.currentScore), nameS });
				db.execSQL("update favoritesongs set gread=? where egname=?", new Object[] { String.valueOf(grade), nameS });
			} else if (this.tableName.equals("favoritesongs") && num == 1) {
				String tableNameS = cursor.getString(cursor.getColumnIndex("tablename"));
				db.execSQL("update '" + tableNameS + "' set score=? where egname=?", new Object[] { String.valueOf(this.currentScore), nameS });
				db.execSQL("update '" + tableNameS + "' set gread=? where egname=?", new Object[] { String.valueOf(grade), nameS });
			}
			cursor.close();
		}
		db.close();

		// Message 3 goes to overlayHandler before the overlay views are added; gameOver is set
		// right after.
		Message overMessage = new Message();
		overMessage.what = 3;
		this.overlayHandler.sendMessageDelayed(overMessage, 0L);
		this.gameOver = true;
		// 创建游戏结束背景
		GameTile overBgView = new GameTile(this);
		overBgView.setBackgroundResource(R.drawable.gameoverbg);
		FrameLayout.LayoutParams overBgParams = new FrameLayout.LayoutParams(-1, -1);
		overBgParams.gravity = Gravity.LEFT | Gravity.TOP;
		overBgParams.leftMargin = 0;
		overBgParams.topMargin = 0;
		this.gameLayout.addView(overBgView, overBgParams);
		this.overlayViews.add(overBgView);
		// 创建游戏结束文字
		GameTile overTextView = new GameTile(this);
		overTextView.setBackgroundResource(R.drawable.gameover_text);
		FrameLayout.LayoutParams overTextParams = new FrameLayout.LayoutParams(this.screenWidth / 2, this.screenHeight / 10);
		overTextParams.gravity = Gravity.LEFT | Gravity.TOP;
		overTextParams.leftMargin = this.screenWidth / 4;
		overTextParams.topMargin = (this.screenHeight / 10 + this.screenHeight / 10);
		this.gameLayout.addView(overTextView, overTextParams);
		this.overlayViews.add(overTextView);

		// The extra effect message is only sent when resumeCount is a multiple of 3.
		if (MyiApplication.resumeCount % 3 == 0) {
			this.fxHandler.sendEmptyMessageDelayed(1, 300L);
		}

		MyiApplication.gameLifeIcons.clear();

		// 创建生命
		for (int i = 0; i < 5; ++i) {
			ImageView lifeView = new ImageView(this);
			// With lives below 5, icons from that index on are drawn empty. For example, 3
			// leaves icons 3 and 4 empty. All five start hidden.
			if(MyiApplication.lives < 5 && i >= MyiApplication.lives) {
				// 设置被扣除的生命背景
				lifeView.setBackgroundResource(R.drawable.life_null);
			} else {// 设置未减少生命背景
				lifeView.setBackgroundResource(R.drawable.life);
			}

			MyiApplication.gameLifeIcons.add(lifeView);

			FrameLayout.LayoutParams lifeParams = new FrameLayout.LayoutParams(this.lifeIconSize, this.lifeIconSize);
			lifeParams.gravity = Gravity.LEFT | Gravity.TOP;
			lifeParams.leftMargin = (int) (this.screenWidth / 2 - lifeIconSize * 2.5 + lifeIconSize * i);
			this.goldIconLeft = (int) (this.screenWidth / 2 - lifeIconSize * 2.5);
			// 设置位置
			lifeParams.topMargin = overTextParams.height + overTextParams.topMargin;
			this.goldIconTop = overTextParams.height + overTextParams.topMargin;
			// 绘制到布局
			this.gameLayout.addView(lifeView, lifeParams);
			lifeView.setVisibility(8);
		}

		// 创建重新开始按钮
		GameTile tryAgainView = new GameTile(this);
		tryAgainView.setBackgroundResource(R.drawable.gameover_tryagain);
		FrameLayout.LayoutParams tryAgainParams = new FrameLayout.LayoutParams(this.screenWidth / 6, this.screenHeight / 10);
		tryAgainParams.gravity = Gravity.LEFT | Gravity.TOP;
		tryAgainParams.leftMargin = (this.screenWidth / 4+this.screenWidth/3);
		// Both buttons sit three tenths of the height above the bottom, top 756 at 1080 px; try
		// again is at w/4 + w/3 and select song at w/4.
		tryAgainParams.topMargin = (this.screenHeight - this.screenHeight / 10*3);
		tryAgainView.setOnClickListener(new RestartClickListener(this));
		this.gameLayout.addView(tryAgainView, tryAgainParams);
		this.overlayViews.add(tryAgainView);

		// 创建选择歌曲按钮
		GameTile selectSongView = new GameTile(this);
		selectSongView.setBackgroundResource(R.drawable.gameover_selectsong);
		FrameLayout.LayoutParams selectSongParams = new FrameLayout.LayoutParams(this.screenWidth / 6, this.screenHeight / 10);
		selectSongParams.gravity = Gravity.LEFT | Gravity.TOP;
		selectSongParams.leftMargin = (this.screenWidth / 4);
		selectSongParams.topMargin = (this.screenHeight - this.screenHeight / 10*3);
		this.gameLayout.addView(selectSongView, selectSongParams);
		this.overlayViews.add(selectSongView);
		selectSongView.setOnClickListener(new ResultClickListener(this));

		ShowTimeActivity.exitChoice.equals("yes");
	}

	/**
	 * Static result path: keeps a lower speed tick, writes a beaten score, compares the level with
	 * row 0 of hh, builds the overlay, computes and stores gold and stars, schedules the reveals,
	 * and finally sets resumeState to 10 so a recreated activity rebuilds this screen in onResume.
	 */
	static void showCongratulations(AccleratorSYNCActivity activity) {
		if (GameConfig.speedTickNanos < MyiApplication.bestSpeedTickNanos) {
			MyiApplication.bestSpeedTickNanos = (int) GameConfig.speedTickNanos;
			MyiApplication.saveBestSpeedTickNanos(MyiApplication.bestSpeedTickNanos);
		}
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
				activity.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + MyiApplication.songDatabaseName, null);
		// Same score write and favorites mirroring as showGameOver.
		if (activity.currentScore > activity.bestScore && MyiApplication.saveSongResults) {
			activity.bestImproved = true;
			activity.bestScore = activity.currentScore;
			if (activity.grade > 5) {
				activity.grade = 5;
			}
			db.execSQL("update " + activity.tableName + " set gread='" + activity.grade + "' where _id=" + activity.songId);
			db.execSQL("update " + activity.tableName + " set score=" + activity.currentScore + " where _id=" + activity.songId);

			String[] arg = { String.valueOf(activity.songId) };
			Cursor cursor = db.rawQuery("select * from '" + activity.tableName + "' where _id=?", arg);
			cursor.moveToFirst();
			String nameS = cursor.getString(cursor.getColumnIndex("egname"));
			int num = cursor.getInt(cursor.getColumnIndex("favorite"));
			if (!activity.tableName.equals("favoritesongs") && num == 1) {
				db.execSQL("update favoritesongs set score=? where egname=?", new Object[] { String.valueOf(activity.currentScore), nameS });
				db.execSQL("update favoritesongs set gread=? where egname=?", new Object[] { String.valueOf(activity.grade), nameS });
			} else if (activity.tableName.equals("favoritesongs") && num == 1) {
				String tableNameS = cursor.getString(cursor.getColumnIndex("tablename"));
				db.execSQL("update '" + tableNameS + "' set score=? where egname=?", new Object[] { String.valueOf(activity.currentScore), nameS });
				db.execSQL("update '" + tableNameS + "' set gread=? where egname=?", new Object[] { String.valueOf(activity.grade), nameS });
			}
			cursor.close();
		}
		Cursor hhCursor = db.rawQuery("select * from hh where _id=?", new String[] { "0" });
		hhCursor.moveToFirst();
		String prebpm = MyiApplication.xorTransform(hhCursor.getString(hhCursor.getColumnIndex("gr")), 0);
		String preGoldNum = MyiApplication.xorTransform(hhCursor.getString(hhCursor.getColumnIndex("gg")), 3);
		hhCursor.close();
		int prenum = Integer.valueOf(prebpm);
		// The stored gold is parsed into preGold here because the new total below is built from
		// it.
		int preGold = Integer.valueOf(preGoldNum);
		// gr is only rewritten when the level exceeds it, so this path never lowers the stored
		// value.
		if (ActivityListview.bpm > prenum) {
			activity.newRecord = true;
			ActivityListview.pendingLevelUp = true;
			db.execSQL("update hh set gr=? where _id=0",
					new Object[] { MyiApplication.xorTransform(String.valueOf(ActivityListview.bpm), 0) });
		}
		activity.gameOver = true;
		// 加载背景
		GameTile bgView = new GameTile(activity);
		bgView.setBackgroundResource(R.drawable.congratulation);
		FrameLayout.LayoutParams bgParams = new FrameLayout.LayoutParams(-1, -1);
		bgParams.gravity = Gravity.LEFT | Gravity.TOP;
		bgParams.leftMargin = 0;
		bgParams.topMargin = 0;
		activity.gameLayout.addView(bgView, bgParams);
		activity.overlayViews.add(bgView);
		// 加载标题
		GameTile titleView = new GameTile(activity);
		titleView.setBackgroundResource(R.drawable.congratulation_title);
		FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(activity.screenWidth / 2, activity.screenHeight / 10);
		titleParams.gravity = Gravity.LEFT | Gravity.TOP;
		titleParams.leftMargin = activity.screenWidth / 4;
		titleParams.topMargin = 0;
		activity.gameLayout.addView(titleView, titleParams);
		activity.overlayViews.add(titleView);
		// 加载背景
		GameTile bg1View = new GameTile(activity);
		bg1View.setBackgroundResource(R.drawable.congr_bg);
		FrameLayout.LayoutParams bg1Params = new FrameLayout.LayoutParams(activity.screenWidth * 3 / 4, activity.screenHeight / 10 * 8);
		bg1Params.gravity = Gravity.LEFT | Gravity.TOP;
		bg1Params.leftMargin = activity.screenWidth / 8;
		bg1Params.topMargin = activity.screenHeight / 10 * 1;
		activity.gameLayout.addView(bg1View, bg1Params);
		activity.overlayViews.add(bg1View);
		// 加载歌名
		TextView songNameText = new TextView(activity);
		songNameText.setGravity(17);
		songNameText.setTextColor(-1);
		songNameText.setBackgroundResource(R.drawable.congr_itembg);
		FrameLayout.LayoutParams songNameParams = new FrameLayout.LayoutParams(activity.screenWidth / 3, activity.screenHeight / 10);
		songNameParams.gravity = Gravity.LEFT | Gravity.TOP;
		if (!activity.newRecord) {
			songNameParams.leftMargin = activity.screenWidth / 2 - activity.screenWidth / 6;
		} else {
			songNameParams.leftMargin = activity.screenWidth / 4;
		}
		songNameParams.topMargin = activity.screenHeight / 10 * 2;
		activity.gameLayout.addView(songNameText, songNameParams);
		activity.overlayViews.add(songNameText);
		songNameText.setText(activity.songName);
		// 计算绘制位数
		int digitCount = String.valueOf(activity.currentScore).length();
		// 逐个绘制
		for (int i = 0; i < digitCount; i++) {
			GameTile digitView = new GameTile(activity);
			FrameLayout.LayoutParams digitParams = new FrameLayout.LayoutParams(activity.screenWidth / 20, activity.screenWidth / 20 * 3 / 2);
			digitParams.gravity = Gravity.LEFT | Gravity.TOP;
			if (!activity.newRecord) {
				digitParams.leftMargin = activity.screenWidth / 2 - digitCount / 2 * (activity.screenWidth / 15) - activity.screenWidth / 30
						+ activity.screenWidth / 15 * i;
			} else {
				digitParams.leftMargin = activity.screenWidth / 4 + (5 - digitCount) / 2 * (activity.screenWidth / 15) + activity.screenWidth / 30
						+ activity.screenWidth / 15 * i;
			}
			digitParams.topMargin = activity.screenHeight / 10 * 3 + activity.screenHeight * 30 / 720;
			int digit = Integer.parseInt(String.valueOf(String.valueOf(activity.currentScore).charAt(i)));
			digitView.setImageBitmap(((TileBitmap) GameConfig.tileBitmaps.get(digit)).bitmap);
			activity.gameLayout.addView(digitView, digitParams);
			activity.overlayViews.add(digitView);
			activity.scoreDigitViews.add(digitView);
		}
		// 加载最高分
		GameTile highScoreView = new GameTile(activity);
		highScoreView.setBackgroundResource(R.drawable.hightest_score1);
		highScoreView.setVisibility(8);
		FrameLayout.LayoutParams highScoreParams = new FrameLayout.LayoutParams(activity.screenWidth / 6, activity.screenHeight / 10 * 1);
		highScoreParams.gravity = Gravity.LEFT | Gravity.TOP;
		if (!activity.newRecord) {
			highScoreParams.leftMargin = activity.screenWidth / 2 + activity.screenWidth / 20 * 3;
		} else {
			highScoreParams.leftMargin = activity.screenWidth / 4 + activity.screenWidth / 15 * 3;
		}
		highScoreParams.topMargin = activity.screenHeight / 10 * 3;
		activity.gameLayout.addView(highScoreView, highScoreParams);
		activity.overlayViews.add(highScoreView);
		// 加载奖币展示框
		RelativeLayout goldLayout = new RelativeLayout(activity);
		goldLayout.setVisibility(8);
		FrameLayout.LayoutParams goldLayoutParams = new FrameLayout.LayoutParams(activity.screenWidth / 3, activity.screenHeight / 10);
		goldLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		if (!activity.newRecord) {
			goldLayoutParams.leftMargin = activity.screenWidth / 2 - activity.screenWidth / 15;
		} else {
			goldLayoutParams.leftMargin = activity.screenWidth / 4;
		}
		goldLayoutParams.topMargin = activity.screenHeight / 10 * 5;
		// 加载奖币图标
		GameTile goldIcon = new GameTile(activity);
		goldIcon.setBackgroundResource(R.drawable.gold);
		RelativeLayout.LayoutParams goldIconParams = new RelativeLayout.LayoutParams(activity.screenHeight / 15, activity.screenHeight / 15);
		goldIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		goldIconParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		goldLayout.addView(goldIcon, goldIconParams);
		// 加载奖币数量
		TextView goldText = new TextView(activity);
		goldText.setTextColor(-1);
		goldText.setGravity(Gravity.CENTER_VERTICAL);
		// All operands are ints, so the division truncates before the float conversion. For
		// example, score 900 × 10 / 1000 gives 9, and score 950 × 5 / 1000 gives 4, not 4.75.
		float earnedGold = activity.currentScore * MyiApplication.goldMultiplier / activity.totalBeats;
		if (activity.newRecord) {
			// Level-up gold is half the level gain, rounded half up, times
			// MyiApplication.levelUpGold: going from 140 to 145 gives round(2.5) = 3 units.
			activity.upgradedGoldNum = Math.round((ActivityListview.bpm - prenum) / 2.0F) * MyiApplication.levelUpGold;
			db.execSQL("update hh set gg=? where _id=0", new Object[] {
					MyiApplication.xorTransform(String.valueOf((int) (activity.upgradedGoldNum + preGold + earnedGold)), 3) });
			MyiApplication.saveStoredValue(String.valueOf((int) (preGold + activity.upgradedGoldNum + earnedGold)), 4);
		} else {
			db.execSQL("update hh set gg=? where _id=0", new Object[] {
					MyiApplication.xorTransform(String.valueOf((int) (preGold + earnedGold)), 3) });
			MyiApplication.saveStoredValue(String.valueOf((int) (preGold + earnedGold)), 4);
		}
		// goldNum is what the box shows and what onSaveInstanceState keeps; it leaves out level-up
		// gold.
		activity.goldNum = Math.round(earnedGold);
		goldText.setText(String.valueOf(activity.goldNum));
		RelativeLayout.LayoutParams goldTextParams = new RelativeLayout.LayoutParams(activity.screenWidth / 3 - activity.screenHeight / 10,
				activity.screenHeight / 10);
		goldTextParams.setMargins(activity.screenHeight / 15 << 1, 0, 0, 0);
		goldTextParams.addRule(RelativeLayout.RIGHT_OF, goldIcon.getId());
		goldTextParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		goldLayout.addView(goldText, goldTextParams);
		activity.gameLayout.addView(goldLayout, goldLayoutParams);
		activity.overlayViews.add(goldLayout);
		GameTile levelUpView = null;
		if (activity.newRecord) {
			// 创建升级动画
			levelUpView = new GameTile(activity);
			levelUpView.setVisibility(8);
			levelUpView.setImageResource(R.drawable.levelup_animation);
			FrameLayout.LayoutParams levelUpParams = new FrameLayout.LayoutParams(activity.screenWidth / 6, activity.screenHeight / 10 * 3);
			levelUpParams.gravity = Gravity.LEFT | Gravity.TOP;
			levelUpParams.leftMargin = activity.screenWidth / 4 + activity.screenWidth / 3;
			levelUpParams.topMargin = activity.screenHeight / 10 * 2;
			activity.gameLayout.addView(levelUpView, levelUpParams);
			activity.overlayViews.add(levelUpView);
		}
		// 创建星星
		activity.starViews.clear();
		for (int i = 0; i < 5; i++) {
			GameTile starView = new GameTile(activity);
			activity.setViewBackground(starView, createFrameAnimation(12));
			FrameLayout.LayoutParams starParams = new FrameLayout.LayoutParams(activity.screenHeight / 10, activity.screenHeight / 10);
			starParams.gravity = Gravity.LEFT | Gravity.TOP;
			starParams.leftMargin = activity.screenWidth / 4 + activity.screenWidth / 10 * i + activity.screenHeight / 20;
			starParams.topMargin = activity.screenHeight / 10 * 6;
			activity.gameLayout.addView(starView, starParams);
			activity.overlayViews.add(starView);
			activity.starViews.add(starView);
		}
		// 选择歌曲按钮显示
		GameTile selectSongView = new GameTile(activity);
		selectSongView.setBackgroundResource(R.drawable.congr_selectsong);
		FrameLayout.LayoutParams selectSongParams = new FrameLayout.LayoutParams(activity.screenWidth / 6, activity.screenHeight / 10);
		selectSongParams.gravity = Gravity.LEFT | Gravity.TOP;
		selectSongParams.leftMargin = activity.screenWidth / 4;
		selectSongParams.topMargin = activity.screenHeight / 10 * 7;
		activity.gameLayout.addView(selectSongView, selectSongParams);
		activity.overlayViews.add(selectSongView);
		selectSongView.setOnClickListener(new ResultClickListener(activity));
		// 重新开始按钮显示
		GameTile tryAgainView = new GameTile(activity);
		tryAgainView.setBackgroundResource(R.drawable.congr_tryagain);
		FrameLayout.LayoutParams tryAgainParams = new FrameLayout.LayoutParams(activity.screenWidth / 6, activity.screenHeight / 10);
		tryAgainParams.gravity = Gravity.LEFT | Gravity.TOP;
		tryAgainParams.leftMargin = activity.screenWidth * 3 / 4 - activity.screenWidth / 6;
		tryAgainParams.topMargin = activity.screenHeight / 10 * 7;
		activity.gameLayout.addView(tryAgainView, tryAgainParams);
		activity.overlayViews.add(tryAgainView);
		tryAgainView.setOnClickListener(new RestartClickListener(activity));
		MyiApplication.gameLifeIcons.clear();
		// 创建生命: the hidden life row that try again takes a life from, as in showGameOver.
		for (int i = 0; i < 5; ++i) {
			ImageView lifeView = new ImageView(activity);
			if (MyiApplication.lives < 5 && i >= MyiApplication.lives) {
				lifeView.setBackgroundResource(R.drawable.life_null);
			} else {
				lifeView.setBackgroundResource(R.drawable.life);
			}
			MyiApplication.gameLifeIcons.add(lifeView);
			FrameLayout.LayoutParams lifeParams = new FrameLayout.LayoutParams(activity.lifeIconSize, activity.lifeIconSize);
			lifeParams.gravity = Gravity.LEFT | Gravity.TOP;
			lifeParams.leftMargin = (int) (activity.screenWidth / 2 - 2.5 * activity.lifeIconSize + activity.lifeIconSize * i);
			activity.goldIconLeft = (int) (activity.screenWidth / 2 - 2.5 * activity.lifeIconSize);
			lifeParams.topMargin = activity.screenHeight / 10;
			activity.goldIconTop = activity.screenHeight / 10;
			activity.gameLayout.addView(lifeView, lifeParams);
			lifeView.setVisibility(8);
		}
		// Integer division runs before Math.round, so the result is already truncated. For
		// example, 790 × 5 / 1000 gives 3 stars, not 4. A perfect run gives 5, and the clamp below
		// only matters if currentScore exceeds totalBeats.
		activity.starNum = Math.round(activity.currentScore * 5 / activity.totalBeats);
		if (activity.starNum > 5) {
			activity.starNum = 5;
		}
		// This runs after the best-score block, so whenever results are saved, gread ends up holding
		// starNum even if grade was written above.
		if (MyiApplication.saveSongResults) {
			db.execSQL("update " + activity.tableName + " set gread=" + activity.starNum + " where _id=" + activity.songId);
		}
		// Stars are revealed one every 450 ms, at 0, 450, 900 ms and so on, for starNum stars.
		for (int i = 0; i < activity.starNum; i++) {
			Message starMessage = new Message();
			starMessage.what = 0;
			starMessage.obj = activity.starViews.get(i);
			activity.overlayHandler.sendMessageDelayed(starMessage, i * 450);
		}
		if (activity.newRecord) {
			TextView levelText = new TextView(activity);
			levelText.setVisibility(8);
			levelText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			levelText.setTextColor(Color.WHITE);
			FrameLayout.LayoutParams levelTextParams = new FrameLayout.LayoutParams(activity.screenWidth / 6, activity.screenHeight / 10);
			levelTextParams.gravity = Gravity.LEFT | Gravity.TOP;
			levelTextParams.leftMargin = activity.screenWidth / 4 + activity.screenWidth / 3;
			levelTextParams.topMargin = activity.screenHeight / 10 * 2 + activity.screenHeight / 20 * 2;
			activity.gameLayout.addView(levelText, levelTextParams);
			activity.overlayViews.add(levelText);
			levelText.setText(String.valueOf(ActivityListview.bpm));
			Message levelUpMessage = new Message();
			levelUpMessage.what = 1;
			levelUpMessage.obj = levelUpView;
			// Level-up messages wait for all five star slots, 5 × 450 = 2250 ms, whatever starNum
			// is; message 2 follows 1500 ms later at 3750 ms.
			activity.overlayHandler.sendMessageDelayed(levelUpMessage, activity.starViews.size() * 450);
			Message levelTextMessage = new Message();
			levelTextMessage.what = 4;
			levelTextMessage.obj = levelText;
			activity.overlayHandler.sendMessageDelayed(levelTextMessage, activity.starViews.size() * 450);
			Message levelDoneMessage = new Message();
			levelDoneMessage.what = 2;
			activity.overlayHandler.sendMessageDelayed(levelDoneMessage, activity.starViews.size() * 450 + 1500);
			// fxHandler's message 1 is sent only when MyiApplication.resumeCount is a multiple of
			// 3, at 2650 ms with a level-up and 2550 ms without.
			if (MyiApplication.resumeCount % 3 == 0) {
				activity.fxHandler.sendEmptyMessageDelayed(1, activity.starViews.size() * 450 + 400);
			}
		} else if (MyiApplication.resumeCount % 3 == 0) {
			activity.fxHandler.sendEmptyMessageDelayed(1, activity.starViews.size() * 450 + 300);
		}
		if (activity.bestImproved) {
			Message bestMessage = new Message();
			bestMessage.obj = highScoreView;
			bestMessage.what = 0;
			// The highest-score badge appears at 2250 ms, with the last star slot.
			activity.goldHandler.sendMessageDelayed(bestMessage, activity.starViews.size() * 450);
		}
		// The earned-gold box appears after the stars, with the coin sound.
		Message goldMessage = new Message();
		goldMessage.obj = goldLayout;
		goldMessage.what = 1;
		activity.goldHandler.sendMessageDelayed(goldMessage, activity.starViews.size() * 450);
		db.close();
		activity.resumeState = 10;
	}

}
