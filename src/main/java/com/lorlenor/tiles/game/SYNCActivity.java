/*
 * Runs one play of a falling-tile rhythm screen as an Android Activity. onCreate derives layout
 * lines from the display height, builds the view tree (seven touch columns, bars, flash views,
 * animation sets) and reads the song, bpm and melody maps from the Intent. onResume then starts a
 * HandlerThread that posts gameLoop after two seconds. updateTiles moves tiles in leftTiles and
 * rightTiles down one pixel per call, counts misses against remainingTiles and hands view work to
 * the UI thread with runOnUiThread. At the end, showGameOver or showCongratulations write any
 * improved results to the SQLite song database and build a result screen whose parts handlers
 * reveal on timers.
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
import android.util.Log;
import android.view.Gravity;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class SYNCActivity extends Activity {
	/**
	 * Shared across instances: progress is compared with GameConfig.totalNotes in
	 * checkLevelComplete, and tileCounter is reset to 0 by onCreate whenever a song's melody maps
	 * load.
	 */
	public static int tileCounter = 0;
	public static int progress = 0;
	/**
	 * lifeStartX and lifeY hold the left and top of the first life icon, written by both result
	 * screens while they lay out the row of five icons.
	 */
	int lifeStartX;
	int lifeY;
	/**
	 * Square life icon size from onCreate, screenHeight * 240 / 5400; a 1080-pixel-high display
	 * gives 48.
	 */
	int lifeSize;
	int screenHeight;
	private int halfHeight;
	/**
	 * Horizontal extent used for every column and result-screen position; columnWidth is
	 * screenWidth / 7 with integer division, so 1920 gives 274 and leaves a 2-pixel strip on the
	 * right that no column covers.
	 */
	int screenWidth;
	private int halfWidth;
	int columnWidth;
	/**
	 * hitLineY, bottomLineY, bottomAreaHeight and missLineY are all derived from screenHeight and
	 * unitSize in onCreate; see the worked example there.
	 */
	int hitLineY;
	private int bottomLineY;
	private int bottomAreaHeight;
	int missLineY;
	/**
	 * About one fifteenth of the screen height; it sets the band between hitLineY and bottomLineY,
	 * the block height and the look-ahead window in findBottomTileAt.
	 */
	double unitSize;
	/**
	 * Root content view; every game view, tile and result-screen view is added here, and onDestroy
	 * removes them all.
	 */
	FrameLayout gameLayout;
	/**
	 * Black panel placed at bottomLineY behind the seven touch columns, filling the lower area.
	 */
	private FrameLayout overlayLayout;
	/**
	 * tableName and songRowId pick the database row that the result screens update; both come from
	 * the launching Intent.
	 */
	String tableName;
	int songRowId;

	/**
	 * Source for spawnTile's drift and drawable choice and for the random positions of the
	 * background animations.
	 */
	Random random;

	/**
	 * Horizontal bar whose maximum is GameConfig.totalNotes, drawn just above hitLineY.
	 */
	ProgressBar progressBar;

	int currentScore;

	/**
	 * Starts from the Intent's "score" extra; a result screen replaces it when currentScore is
	 * higher and then sets scoreImproved.
	 */
	int bestScore;
	/**
	 * Read from the "switch_last" extra; checkLevelComplete can end the level only when it is 1 or
	 * 2.
	 */
	int switchLast;
	/**
	 * Intent "bpm" extra; onCreate sets remainingTiles to bpm / 20, so 140 allows 7 misses and any
	 * value under 20 allows none.
	 */
	int bpm;
	MyiApplication app;
	String songName;
	private TextView titleView;

	/**
	 * Offset used by the two spin animations, 300 * screenHeight / 1080 in integer math, so 1080
	 * gives 300 and 720 gives 200.
	 */
	private float translateDistance;
	/**
	 * Ten slots that onCreate fills with -1.
	 */
	int[] tileSlots;
	/**
	 * gameHandler stays null until onResume binds it to a new HandlerThread; the other handlers
	 * that hold a value are assigned in onCreate.
	 */
	Handler gameHandler;
	Handler tileHandler;
	Handler noteHandler;
	Handler endHandler;
	Handler resultHandler;
	Handler effectHandler;
	Handler soundHandler;
	Handler idleHandler;
	/**
	 * Three views of size fontSize stacked at the same spot, centred horizontally at a quarter of
	 * the screen height.
	 */
	GameTile leftFlashView;
	GameTile centerFlashView;
	GameTile rightFlashView;
	GameTile topBarView;
	GameTile bottomBarView;
	private GameTile hiddenView;
	GameTile muteButton;
	/**
	 * Reusable animation sets built once in onCreate; each keeps fill-after so a view stays in its
	 * end state.
	 */
	AnimationSet fadeInSet;
	AnimationSet leftSpinSet;
	AnimationSet rightSpinSet;
	AnimationSet leftFallSet;
	AnimationSet zoomSet;
	int bufferIndex;
	int columnIndex;
	int rowIndex;
	/**
	 * Melody maps from the "serial_melody" and "serial_back_melody" extras; if either is missing
	 * onCreate finishes the activity.
	 */
	HashMap<Integer, ArrayList> melodyNotes;
	HashMap<Integer, ArrayList> backMelodyNotes;
	/**
	 * Time base taken with System.nanoTime when onCreate accepts the melody maps.
	 */
	public long startNanos;
	/**
	 * Built in onCreate and posted to gameHandler by onResume two seconds after the HandlerThread
	 * starts.
	 */
	Runnable gameLoop;
	int levelIndex;
	long lastTouchTime;
	long touchStartTime;

	TextView rightTextView;
	TextView leftTextView;

	TextView comboView;

	int spareCounter;
	Vibrator vibrator;
	Bitmap topBitmap;
	Bitmap bottomBitmap;
	/**
	 * Falling tiles, each wrapped with Collections.synchronizedList; updateTiles and slideTileOut
	 * lock the list itself while iterating or removing, and checkLevelComplete needs all four of
	 * these lists empty.
	 */
	List<GameTile> leftTiles;
	List<GameTile> rightTiles;
	List<GameTile> pausedObjects;
	List pendingEffects;

	/**
	 * The seven touch columns in left-to-right order, so a position in this list is the column
	 * number findTileAt returns.
	 */
	ArrayList<GameTile> columnViews;
	ArrayList<Bitmap> spareSlots;
	/**
	 * onCreate replaces this array with a 21-entry array set to false.
	 */
	boolean[] laneFlags;
	/**
	 * Cleared by checkLevelComplete and by the pause path in onKeyDown; updateTiles counts a miss
	 * only while it is true.
	 */
	boolean isRunning;
	boolean firstRun;
	int missCount;
	/**
	 * Intent "note_space_time" value (500 when absent); slideTileOut animates for twice this many
	 * milliseconds.
	 */
	int noteSpaceTime;
	long fallDuration;
	private int[] lineDrawables;
	private int[] startDrawables;
	private int[] blockDrawableIds;
	/**
	 * Written to the "gread" column; the result screens cap it at 5 before writing.
	 */
	int grade;
	/**
	 * Key tables for findLaneIndex, one per lane 0 to 6; the first table containing a key decides
	 * its lane.
	 */
	private int[] lane0Keys;
	private int[] lane1Keys;
	private int[] lane2Keys;
	private int[] lane3Keys;
	private int[] lane4Keys;
	private int[] lane5Keys;
	private int[] lane6Keys;
	long startTime;
	long pauseStartTime;
	long pausedDuration;
	public long totalPausedTime;

	HashMap bitmapCache;
	/**
	 * Chooses the background setter in setBackgroundCompat.
	 */
	private int sdkVersion;
	/**
	 * Misses left before the level fails; updateTiles decrements it once per missed tile and stops
	 * on 0.
	 */
	int remainingTiles;
	List hitTiles;
	/**
	 * Receives the tile whose miss brought remainingTiles to 0.
	 */
	List finishedTiles;
	/**
	 * Length in milliseconds of both parts of zoomSet.
	 */
	int fadeDuration;
	/**
	 * Every view a result screen adds is recorded here.
	 */
	ArrayList gameViews;
	/**
	 * Set by both result screens; once true, onKeyDown ignores the back key.
	 */
	boolean isGameOver;
	private List scoreViews;
	/**
	 * The five star views of the congratulations screen, cleared and refilled each time it is
	 * built, in left-to-right order for the timed reveal.
	 */
	private List resultStars;
	private AnimationDrawable spinFrames;
	/**
	 * Set only in showCongratulations when ActivityListview.bpm exceeds the level stored in column
	 * gr of table hh; it moves the score column left and adds the level-up and extra-gold views.
	 */
	boolean isNewHighScore;
	boolean scoreImproved;

	/**
	 * Divisor for the gold ratio and star count in showCongratulations.
	 */
	int maxScore;
	private AnimationDrawable waveFrames;
	private List blockDrawables;

	/**
	 * Fills collections, drawable id tables and defaults; every size depending on the display
	 * waits for onCreate, which needs the window's metrics.
	 */
	public SYNCActivity() {
		new ArrayList();
		new ArrayList();
		leftTiles = Collections.synchronizedList(new ArrayList());
		rightTiles = Collections.synchronizedList(new ArrayList());
		columnViews = new ArrayList();
		pausedObjects = Collections.synchronizedList(new ArrayList());
		pendingEffects = Collections.synchronizedList(new ArrayList());
		spareSlots = new ArrayList();
		laneFlags = new boolean[22];
		isRunning = true;
		firstRun = true;
		missCount = 0;
		noteSpaceTime = 300;
		fallDuration = 800L;
		lineDrawables = (new int[] { R.drawable.verticalline, R.drawable.verticalline1, R.drawable.verticalline });
		startDrawables = (new int[] { R.drawable.start3, R.drawable.start4 });
		blockDrawableIds = (new int[] { R.drawable.block_1_1, R.drawable.block_1_2, R.drawable.block_1_3, R.drawable.block_1_4, R.drawable.block_1_5, R.drawable.block_1_6 });
		int secondBlockIds[] = { R.drawable.block_2_1, R.drawable.block_2_2, R.drawable.block_2_3, R.drawable.block_2_4 };
		int fallingStarIds[] = { R.drawable.falling_star1, R.drawable.falling_star2, R.drawable.falling_star3, R.drawable.falling_star4, R.drawable.falling_star5 };
		grade = 4;
		lane0Keys = (new int[] { 24, 25, 36, 37, 48, 49, 60, 61, 72, 73, 84, 85, 96, 97 });
		lane1Keys = (new int[] { 26, 27, 38, 39, 50, 51, 62, 63, 74, 75, 86, 87, 98, 99 });
		lane2Keys = (new int[] { 28, 40, 52, 64, 76, 88, 100 });
		lane3Keys = (new int[] {29, 30, 41, 42, 53, 54, 65, 66, 77, 78, 89, 90, 101, 102});
		lane4Keys = (new int[] { 31, 32, 43, 44, 55, 56, 67, 68, 79, 80, 91, 92, 103, 104 });
		lane5Keys = (new int[] { 33, 34, 45, 46, 57, 58, 69, 70, 81, 82, 93, 94, 105, 106 });
		lane6Keys = (new int[] { 35, 47, 59, 64, 71, 83, 95, 107 });
		startTime = 0L;
		pauseStartTime = 0L;
		pausedDuration = 0L;
		totalPausedTime = 0L;
		bitmapCache = new HashMap();
		sdkVersion = Build.VERSION.SDK_INT;
		remainingTiles = 10;
		hitTiles = new ArrayList();
		long vibratePattern[] = { 10L, 200L };
		finishedTiles = new ArrayList();
		fadeDuration = 300;
		gameViews = new ArrayList();
		isGameOver = false;
		scoreViews = new ArrayList();
		resultStars = new ArrayList();
		isNewHighScore = false;
		scoreImproved = false;
		maxScore = 0;
	}

	/**
	 * Zeroes missCount on the given activity and returns 0 whatever value is passed.
	 */
	static int resetMissCount(SYNCActivity activity, int value)
	{
		activity.missCount = 0;
		return 0;
	}

	/**
	 * Looks up the FloatMapper at trackIndex in MyiApplication.activeSession and returns its
	 * findIndex for fillRatio; value is only unboxed, so passing null throws NullPointerException.
	 */
	static int applyNoteScale(SYNCActivity activity, int trackIndex, Integer value, float fillRatio)
	{
		FloatMapper noteButton = (FloatMapper)MyiApplication.activeSession.get(trackIndex);
		value.intValue();
		return noteButton.findIndex(fillRatio);
	}

	/**
	 * Treats widthScale and heightScale as target pixel sizes: the matrix scales by target over
	 * source, so a 100x10 image with targets 1920 and 6 comes out about 1920x6. The caller keeps
	 * ownership of the source and recycles it, as onCreate does.
	 */
	private static Bitmap scaleBitmap(Bitmap bitmap, double widthScale, double heightScale, float angle)
	{
		float f = bitmap.getWidth();
		float f1 = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.setRotate(0.0F, (float)bitmap.getWidth() / 2.0F, (float)bitmap.getHeight() / 2.0F);
		matrix.postScale((float)widthScale / f, (float)heightScale / f1);
		return Bitmap.createBitmap(bitmap, 0, 0, (int)f, (int)f1, matrix, true);
	}

	/**
	 * Decodes a raw resource; the finally block closes the stream even when decoding throws, and a
	 * failing close is ignored.
	 */
	private Bitmap decodeRaw(int id)
	{
		InputStream in = getResources().openRawResource(id);
		try
		{
			return BitmapFactory.decodeStream(in);
		}
		finally
		{
			try
			{
				in.close();
			}
			catch (IOException e)
			{
			}
		}
	}


	/**
	 * Applies fillRatio to the FloatMapper at trackIndex of MyiApplication.activeSession. Any
	 * exception, such as a missing entry, is printed and swallowed so the caller keeps running;
	 * updateTiles calls this with track 1 and 1.0 on each miss.
	 */
	static void setTileProgress(int trackIndex, float fillRatio)
	{
		try
		{
			FloatMapper noteButton = (FloatMapper)MyiApplication.activeSession.get(trackIndex);
			noteButton.applyScale(fillRatio);
			return;
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}

	/**
	 * Forwards to setTileProgress; the activity argument is not used.
	 */
	static void updateTileProgress(SYNCActivity activity, int trackIndex, float fillRatio)
	{
		setTileProgress(trackIndex, fillRatio);
	}

	//方块向左或向右滑出并移除
	static void slideTileOut(SYNCActivity activity, GameTile tile, int direction)
	{
		// Direction 0 slides right by 2500 pixels and 1 slides left; any other value does nothing.
		// With noteSpaceTime 500 the slide lasts 1000 ms, and in both cases the tile is then
		// detached from gameLayout and removed from rightTiles under its lock.
		switch (direction)
		{
			case 0:
			{
				Animation animation = new TranslateAnimation(0.0F, 2500.0F, 0.0F, 0.0F);
				animation.setDuration(activity.noteSpaceTime << 1);
				AnimationSet animationset = new AnimationSet(true);
				animationset.addAnimation(animation);
				tile.startAnimation(animationset);
				activity.gameLayout.removeView(tile);
				synchronized (activity.rightTiles)
				{
					activity.rightTiles.remove(tile);
				}
				tile.destroyDrawingCache();
				break;
			}
			case 1:
			{
				Animation animation = new TranslateAnimation(0.0F, -2500.0F, 0.0F, 0.0F);
				animation.setDuration(activity.noteSpaceTime << 1);
				AnimationSet animationset = new AnimationSet(true);
				animationset.addAnimation(animation);
				tile.startAnimation(animationset);
				activity.gameLayout.removeView(tile);
				synchronized (activity.rightTiles)
				{
					activity.rightTiles.remove(tile);
				}
				tile.destroyDrawingCache();
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Clears firstRun and returns false.
	 */
	static boolean clearFirstRun(SYNCActivity activity, boolean value)
	{
		activity.firstRun = false;
		return false;
	}

	/**
	 * Builds a looping animation from the first four Drawables of list i in
	 * MyiApplication.noteQueueA at 100 ms each, a 400 ms cycle; that list must hold at least four
	 * entries.
	 */
	public static AnimationDrawable createAnimation(int i)
	{
		AnimationDrawable animationdrawable = new AnimationDrawable();
		animationdrawable.setOneShot(false);
		for (int j = 0; j < 4; j++)
		{
			ArrayList arraylist = (ArrayList)MyiApplication.noteQueueA.get(i);
			animationdrawable.addFrame((Drawable)arraylist.get(j), 100);
		}

		return animationdrawable;
	}

	/**
	 * Frames always come from entry 12 of noteQueueA whatever i is: its first three Drawables at
	 * 100 ms each, looping every 300 ms.
	 */
	static AnimationDrawable createRatingAnimation(int i)
	{
		AnimationDrawable animationdrawable = new AnimationDrawable();
		animationdrawable.setOneShot(false);
		for (int j = 0; j < 3; j++)
		{
			ArrayList arraylist = (ArrayList)MyiApplication.noteQueueA.get(12);
			animationdrawable.addFrame((Drawable)arraylist.get(j), 100);
		}

		return animationdrawable;
	}

	//游戏结束界面，并保存最高分
	static void showGameOver(SYNCActivity activity)
	{
		// Opens the song database in the app's files directory; it stays open through the updates
		// and is closed after them.
		SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(activity.getApplicationContext().getFilesDir()
				.getAbsolutePath() + "/" + MyiApplication.songDatabaseName, null);
		// Scores are written only when the run beats bestScore and MyiApplication.saveSongResults
		// is set.
		if (activity.currentScore > activity.bestScore && MyiApplication.saveSongResults)
		{
			activity.scoreImproved = true;
			activity.bestScore = activity.currentScore;
			if (activity.grade > 5)
			{
				activity.grade = 5;
			}
			database.execSQL("update " + activity.tableName + " set gread='" + activity.grade + "' where _id=" + activity.songRowId);
			database.execSQL("update " + activity.tableName + " set score=" + activity.currentScore + " where _id=" + activity.songRowId);
			String[] selectionArgs = { String.valueOf(activity.songRowId) };
			// The row is read back to get its egname and favorite values for syncing the copy in
			// the other table.
			Cursor cursor = database.rawQuery("select * from '" + activity.tableName + "' where _id=?", selectionArgs);
			cursor.moveToFirst();
			String egName = cursor.getString(cursor.getColumnIndex("egname"));
			int favorite = cursor.getInt(cursor.getColumnIndex("favorite"));
			// A favourite played from a song table copies score and grade into the favoritesongs
			// row with the same egname; one played from favoritesongs copies them into the table
			// named by its tablename column. With favorite other than 1 nothing is copied.
			if (!activity.tableName.equals("favoritesongs") && favorite == 1)
			{
				database.execSQL("update favoritesongs set score='" + activity.currentScore + "' where egname=?", new Object[] { egName });
				database.execSQL("update favoritesongs set gread='" + activity.grade + "' where egname=?", new Object[] { egName });
			}
			else if (activity.tableName.equals("favoritesongs") && favorite == 1)
			{
				String songTable = cursor.getString(cursor.getColumnIndex("tablename"));
				database.execSQL("update '" + songTable + "' set score='" + activity.currentScore + "' where egname=?", new Object[] { egName });
				database.execSQL("update '" + songTable + "' set gread='" + activity.grade + "' where egname=?", new Object[] { egName });
			}
			cursor.close();
		}
		database.close();
		// Message code 3 goes to resultHandler with no delay, and isGameOver then makes onKeyDown
		// ignore the back key.
		Message message = new Message();
		message.what = 3;
		activity.resultHandler.sendMessageDelayed(message, 0L);
		activity.isGameOver = true;
		GameTile background = new GameTile(activity);
		background.setBackgroundResource(R.drawable.gameoverbg);
		FrameLayout.LayoutParams backgroundParams = new FrameLayout.LayoutParams(-1, -1);
		backgroundParams.gravity = 51;
		backgroundParams.leftMargin = 0;
		backgroundParams.topMargin = 0;
		activity.gameLayout.addView(background, backgroundParams);
		activity.gameViews.add(background);
		GameTile title = new GameTile(activity);
		title.setBackgroundResource(R.drawable.gameover_text);
		// Half the width and a tenth of the height, placed two tenths down: on 1920x1080 that is
		// 960x108 at left 480, top 216.
		FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(activity.screenWidth / 2, activity.screenHeight / 10);
		titleParams.gravity = 51;
		titleParams.leftMargin = activity.screenWidth / 4;
		titleParams.topMargin = activity.screenHeight / 10 + activity.screenHeight / 10;
		activity.gameLayout.addView(title, titleParams);
		activity.gameViews.add(title);
		// Rebuilds MyiApplication.gameLifeIcons with five icons; when lives is under 5, icons at
		// index lives and above use the empty image. The row is centred: lifeSize 48 on a 1920
		// width starts at 960 - 120 = 840 and steps 48. Every icon starts hidden.
		MyiApplication.gameLifeIcons.clear();
		for (int i = 0; i < 5; i++)
		{
			ImageView life = new ImageView(activity);
			if (MyiApplication.lives < 5 && i >= MyiApplication.lives)
			{
				life.setBackgroundResource(R.drawable.life_null);
			}
			else
			{
				life.setBackgroundResource(R.drawable.life);
			}
			MyiApplication.gameLifeIcons.add(life);
			FrameLayout.LayoutParams lifeParams = new FrameLayout.LayoutParams(activity.lifeSize, activity.lifeSize);
			lifeParams.gravity = 51;
			lifeParams.leftMargin = (int) (activity.screenWidth / 2 - activity.lifeSize * 2.5 + activity.lifeSize * i);
			activity.lifeStartX = (int) (activity.screenWidth / 2 - activity.lifeSize * 2.5);
			lifeParams.topMargin = titleParams.height + titleParams.topMargin;
			activity.lifeY = titleParams.height + titleParams.topMargin;
			activity.gameLayout.addView(life, lifeParams);
			life.setVisibility(View.GONE);
		}
		GameTile tryAgain = new GameTile(activity);
		tryAgain.setBackgroundResource(R.drawable.gameover_tryagain);
		FrameLayout.LayoutParams tryAgainParams = new FrameLayout.LayoutParams(activity.screenWidth / 6, activity.screenHeight / 10);
		tryAgainParams.gravity = 51;
		tryAgainParams.leftMargin = activity.screenWidth / 4 + activity.screenWidth / 3;
		// Both buttons sit three tenths above the bottom, 756 on a 1080 height; try again is
		// placed at W/4 + W/3 and song select at W/4.
		tryAgainParams.topMargin = activity.screenHeight - activity.screenHeight / 10 * 3;
		tryAgain.setOnClickListener(new TryAgainClickListener(activity));
		activity.gameLayout.addView(tryAgain, tryAgainParams);
		activity.gameViews.add(tryAgain);
		GameTile selectSong = new GameTile(activity);
		selectSong.setBackgroundResource(R.drawable.gameover_selectsong);
		FrameLayout.LayoutParams selectSongParams = new FrameLayout.LayoutParams(activity.screenWidth / 6, activity.screenHeight / 10);
		selectSongParams.gravity = 51;
		selectSongParams.leftMargin = activity.screenWidth / 4;
		selectSongParams.topMargin = activity.screenHeight - activity.screenHeight / 10 * 3;
		activity.gameLayout.addView(selectSong, selectSongParams);
		activity.gameViews.add(selectSong);
		selectSong.setOnClickListener(new ExitClickListener3(activity));
		ShowTimeActivity.exitChoice.equals("yes");
	}

	//过关结算界面：保存成绩、等级和金币，并显示结果
	static void showCongratulations(SYNCActivity activity)
	{
		// A lower GameConfig.speedTickNanos than the stored best is kept as the new best and
		// saved, cast to int.
		if (GameConfig.speedTickNanos < MyiApplication.bestSpeedTickNanos)
		{
			MyiApplication.saveBestSpeedTickNanos(MyiApplication.bestSpeedTickNanos = (int) GameConfig.speedTickNanos);
		}
		SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(activity.getApplicationContext().getFilesDir()
				.getAbsolutePath() + "/" + MyiApplication.songDatabaseName, null);
		// Same score, grade and favourite sync as showGameOver, but here the update does not check
		// MyiApplication.saveSongResults.
		if (activity.currentScore > activity.bestScore)
		{
			activity.scoreImproved = true;
			activity.bestScore = activity.currentScore;
			if (activity.grade > 5)
			{
				activity.grade = 5;
			}
			database.execSQL("update " + activity.tableName + " set gread='" + activity.grade + "' where _id=" + activity.songRowId);
			database.execSQL("update " + activity.tableName + " set score=" + activity.currentScore + " where _id=" + activity.songRowId);
			String[] selectionArgs = { String.valueOf(activity.songRowId) };
			Cursor cursor = database.rawQuery("select * from '" + activity.tableName + "' where _id=?", selectionArgs);
			cursor.moveToFirst();
			String egName = cursor.getString(cursor.getColumnIndex("egname"));
			int favorite = cursor.getInt(cursor.getColumnIndex("favorite"));
			if (!activity.tableName.equals("favoritesongs") && favorite == 1)
			{
				database.execSQL("update favoritesongs set score='" + activity.currentScore + "' where egname=?", new Object[] { egName });
				database.execSQL("update favoritesongs set gread='" + activity.grade + "' where egname=?", new Object[] { egName });
			}
			else if (activity.tableName.equals("favoritesongs") && favorite == 1)
			{
				String songTable = cursor.getString(cursor.getColumnIndex("tablename"));
				database.execSQL("update '" + songTable + "' set score='" + activity.currentScore + "' where egname=?", new Object[] { egName });
				database.execSQL("update '" + songTable + "' set gread='" + activity.grade + "' where egname=?", new Object[] { egName });
			}
			cursor.close();
		}
		// Reads columns gr and gg of row 0 in table hh through MyiApplication.xorTransform with
		// keys 0 and 3; Integer.valueOf throws NumberFormatException if a decoded value is not
		// numeric.
		Cursor cursor = database.rawQuery("select * from hh where _id=?", new String[] { "0" });
		cursor.moveToFirst();
		String storedLevel = MyiApplication.xorTransform(cursor.getString(cursor.getColumnIndex("gr")), 0);
		String storedGold = MyiApplication.xorTransform(cursor.getString(cursor.getColumnIndex("gg")), 3);
		cursor.close();
		int oldLevel = Integer.valueOf(storedLevel);
		int oldGold = Integer.valueOf(storedGold);
		// When ActivityListview.bpm passes the stored gr value, the new value is written back
		// encoded and both level-up flags are set.
		if (ActivityListview.bpm > oldLevel)
		{
			activity.isNewHighScore = true;
			ActivityListview.pendingLevelUp = true;
			database.execSQL("update hh set gr=? where _id=0",
					new Object[] { MyiApplication.xorTransform(String.valueOf(ActivityListview.bpm), 0) });
		}
		activity.isGameOver = true;
		GameTile background = new GameTile(activity);
		background.setBackgroundResource(R.drawable.congratulation);
		FrameLayout.LayoutParams backgroundParams = new FrameLayout.LayoutParams(-1, -1);
		backgroundParams.gravity = 51;
		backgroundParams.leftMargin = 0;
		backgroundParams.topMargin = 0;
		activity.gameLayout.addView(background, backgroundParams);
		activity.gameViews.add(background);
		GameTile title = new GameTile(activity);
		title.setBackgroundResource(R.drawable.congratulation_title);
		FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(activity.screenWidth / 2, activity.screenHeight / 10);
		titleParams.gravity = 51;
		titleParams.leftMargin = activity.screenWidth / 4;
		titleParams.topMargin = 0;
		activity.gameLayout.addView(title, titleParams);
		activity.gameViews.add(title);
		GameTile panel = new GameTile(activity);
		panel.setBackgroundResource(R.drawable.congr_bg);
		// Panel of three quarters of the width and eight tenths of the height, starting at W/8 and
		// H/10.
		FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(activity.screenWidth * 3 / 4, activity.screenHeight / 10 * 8);
		panelParams.gravity = 51;
		panelParams.leftMargin = activity.screenWidth / 8;
		panelParams.topMargin = activity.screenHeight / 10 * 1;
		activity.gameLayout.addView(panel, panelParams);
		activity.gameViews.add(panel);
		TextView nameView = new TextView(activity);
		nameView.setGravity(17);
		nameView.setTextColor(-1);
		nameView.setBackgroundResource(R.drawable.congr_itembg);
		FrameLayout.LayoutParams nameParams = new FrameLayout.LayoutParams(activity.screenWidth / 3, activity.screenHeight / 10);
		nameParams.gravity = 51;
		// Without a level-up the name box is centred (W/2 - W/6 for a W/3 width); with one it
		// moves to W/4 so the level column fits on the right.
		if (!activity.isNewHighScore)
		{
			nameParams.leftMargin = activity.screenWidth / 2 - activity.screenWidth / 6;
		}
		else
		{
			nameParams.leftMargin = activity.screenWidth / 4;
		}
		nameParams.topMargin = activity.screenHeight / 10 * 2;
		activity.gameLayout.addView(nameView, nameParams);
		activity.gameViews.add(nameView);
		nameView.setText(activity.songName);
		//分数数字图片
		int length = String.valueOf(activity.currentScore).length();
		for (int i = 0; i < length; i++)
		{
			GameTile digit = new GameTile(activity);
			FrameLayout.LayoutParams digitParams = new FrameLayout.LayoutParams(activity.screenWidth / 20, activity.screenWidth / 20 * 3 / 2);
			digitParams.gravity = 51;
			if (!activity.isNewHighScore)
			{
				digitParams.leftMargin = activity.screenWidth / 2 - length / 2 * (activity.screenWidth / 15) - activity.screenWidth / 30
						+ activity.screenWidth / 15 * i;
			}
			else
			{
				digitParams.leftMargin = activity.screenWidth / 4 + (5 - length) / 2 * (activity.screenWidth / 15) + activity.screenWidth / 30
						+ activity.screenWidth / 15 * i;
			}
			digitParams.topMargin = activity.screenHeight / 10 * 3 + activity.screenHeight * 30 / 720;
			// Turns each character back into 0 to 9 and uses it as the index into
			// GameConfig.tileBitmaps.
			int digitValue = Integer.parseInt(String.valueOf(String.valueOf(activity.currentScore).charAt(i)));
			digit.setImageBitmap(((TileBitmap) GameConfig.tileBitmaps.get(digitValue)).bitmap);
			activity.gameLayout.addView(digit, digitParams);
			activity.gameViews.add(digit);
			activity.scoreViews.add(digit);
		}
		// Starts hidden; effectHandler shows it later only when scoreImproved is set.
		GameTile highScoreBadge = new GameTile(activity);
		highScoreBadge.setBackgroundResource(R.drawable.hightest_score1);
		highScoreBadge.setVisibility(View.GONE);
		FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(activity.screenWidth / 6, activity.screenHeight / 10 * 1);
		badgeParams.gravity = 51;
		if (!activity.isNewHighScore)
		{
			badgeParams.leftMargin = activity.screenWidth / 2 + activity.screenWidth / 20 * 3;
		}
		else
		{
			badgeParams.leftMargin = activity.screenWidth / 4 + activity.screenWidth / 15 * 3;
		}
		badgeParams.topMargin = activity.screenHeight / 10 * 3;
		activity.gameLayout.addView(highScoreBadge, badgeParams);
		activity.gameViews.add(highScoreBadge);
		RelativeLayout goldLayout = new RelativeLayout(activity);
		goldLayout.setVisibility(View.GONE);
		FrameLayout.LayoutParams goldParams = new FrameLayout.LayoutParams(activity.screenWidth / 3, activity.screenHeight / 10);
		goldParams.gravity = 51;
		if (!activity.isNewHighScore)
		{
			goldParams.leftMargin = activity.screenWidth / 2 - activity.screenWidth / 15;
		}
		else
		{
			goldParams.leftMargin = activity.screenWidth / 4;
		}
		goldParams.topMargin = activity.screenHeight / 10 * 5;
		GameTile goldIcon = new GameTile(activity);
		goldIcon.setBackgroundResource(R.drawable.gold);
		RelativeLayout.LayoutParams goldIconParams = new RelativeLayout.LayoutParams(activity.screenHeight / 15, activity.screenHeight / 15);
		goldIconParams.addRule(9, -1);
		goldIconParams.addRule(15, -1);
		goldLayout.addView(goldIcon, goldIconParams);
		TextView goldView = new TextView(activity);
		goldView.setTextColor(-1);
		goldView.setGravity(16);
		// Gold is the score ratio capped at 1 times goldMultiplier: 800 of 1000 with multiplier 10
		// gives 8.0, and 1200 of 1000 is capped to 10.
		float reward = ((float) activity.currentScore / activity.maxScore > 1 ? 1 : (float) activity.currentScore / activity.maxScore) * MyiApplication.goldMultiplier;
		int levelReward = 0;
		if (activity.isNewHighScore)
		{
			// Level-up bonus is round(level gain / 2) times MyiApplication.levelUpGold: going from
			// 4 to 7 gives round(1.5) = 2 bonus units. The stored total is truncated to int,
			// encoded with key 3 and also passed to saveStoredValue with slot 4.
			levelReward = Math.round((ActivityListview.bpm - oldLevel) / 2.0F) * MyiApplication.levelUpGold;
			database.execSQL("update hh set gg=? where _id=0",
					new Object[] { MyiApplication.xorTransform(String.valueOf((int) (levelReward + oldGold + reward)), 3) });
			MyiApplication.saveStoredValue(String.valueOf((int) (oldGold + levelReward + reward)), 4);
		}
		else
		{
			database.execSQL("update hh set gg=? where _id=0",
					new Object[] { MyiApplication.xorTransform(String.valueOf((int) (oldGold + reward)), 3) });
			oldGold = (int) (oldGold + reward);
			MyiApplication.saveStoredValue(String.valueOf(oldGold), 4);
		}
		goldView.setText(String.valueOf(Math.round(reward)));
		RelativeLayout.LayoutParams goldTextParams = new RelativeLayout.LayoutParams(activity.screenWidth / 3 - activity.screenHeight / 10,
				activity.screenHeight / 10);
		// The text is pushed right by twice the icon size, (screenHeight / 15) << 1, which is 144
		// on a 1080 height.
		goldTextParams.setMargins(activity.screenHeight / 15 << 1, 0, 0, 0);
		goldTextParams.addRule(1, 1);
		goldTextParams.addRule(15, -1);
		goldLayout.addView(goldView, goldTextParams);
		activity.gameLayout.addView(goldLayout, goldParams);
		activity.gameViews.add(goldLayout);
		RelativeLayout levelGoldLayout;
		GameTile levelUpView;
		// The level-up image and its gold row exist only with a level-up; otherwise both stay
		// null, and the messages that carry them are sent only under the same condition.
		if (activity.isNewHighScore)
		{
			levelUpView = new GameTile(activity);
			levelUpView.setVisibility(View.GONE);
			levelUpView.setImageResource(R.drawable.levelup_animation);
			FrameLayout.LayoutParams levelUpParams = new FrameLayout.LayoutParams(activity.screenWidth / 6, activity.screenHeight / 10 * 3);
			levelUpParams.gravity = 51;
			levelUpParams.leftMargin = activity.screenWidth / 4 + activity.screenWidth / 3;
			levelUpParams.topMargin = activity.screenHeight / 10 * 2;
			activity.gameLayout.addView(levelUpView, levelUpParams);
			activity.gameViews.add(levelUpView);
			levelGoldLayout = new RelativeLayout(activity);
			levelGoldLayout.setVisibility(View.GONE);
			FrameLayout.LayoutParams levelGoldParams = new FrameLayout.LayoutParams(activity.screenWidth / 3, activity.screenHeight / 10);
			levelGoldParams.gravity = 51;
			levelGoldParams.leftMargin = activity.screenWidth / 4 + activity.screenWidth / 3;
			levelGoldParams.topMargin = activity.screenHeight / 10 * 5;
			GameTile levelGoldIcon = new GameTile(activity);
			levelGoldIcon.setBackgroundResource(R.drawable.gold);
			RelativeLayout.LayoutParams levelGoldIconParams = new RelativeLayout.LayoutParams(activity.screenHeight / 15, activity.screenHeight / 15);
			levelGoldIconParams.addRule(9, -1);
			levelGoldIconParams.addRule(15, -1);
			levelGoldLayout.addView(levelGoldIcon, levelGoldIconParams);
			TextView levelGoldView = new TextView(activity);
			levelGoldView.setText(String.valueOf(levelReward));
			levelGoldView.setTextColor(-1);
			levelGoldView.setGravity(16);
			RelativeLayout.LayoutParams levelGoldTextParams = new RelativeLayout.LayoutParams(activity.screenWidth / 3 - activity.screenHeight / 10,
					activity.screenHeight / 10);
			levelGoldTextParams.addRule(1, 3);
			levelGoldTextParams.setMargins(activity.screenHeight / 15 << 1, 0, 0, 0);
			levelGoldTextParams.addRule(15, -1);
			levelGoldLayout.addView(levelGoldView, levelGoldTextParams);
			activity.gameLayout.addView(levelGoldLayout, levelGoldParams);
			activity.gameViews.add(levelGoldLayout);
		}
		else
		{
			levelGoldLayout = null;
			levelUpView = null;
		}
		// Five looping star views from entry 12 of noteQueueA, spaced W/10 apart from W/4 + H/20:
		// on 1920x1080 they start at 534 and step 192.
		activity.resultStars.clear();
		for (int i = 0; i < 5; i++)
		{
			GameTile star = new GameTile(activity);
			activity.setBackgroundCompat(star, createRatingAnimation(12));
			FrameLayout.LayoutParams starParams = new FrameLayout.LayoutParams(activity.screenHeight / 10, activity.screenHeight / 10);
			starParams.gravity = 51;
			starParams.leftMargin = activity.screenWidth / 4 + activity.screenWidth / 10 * i + activity.screenHeight / 20;
			starParams.topMargin = activity.screenHeight / 10 * 6;
			activity.gameLayout.addView(star, starParams);
			activity.gameViews.add(star);
			activity.resultStars.add(star);
		}
		GameTile selectSong = new GameTile(activity);
		selectSong.setBackgroundResource(R.drawable.congr_selectsong);
		FrameLayout.LayoutParams selectSongParams = new FrameLayout.LayoutParams(activity.screenWidth / 6, activity.screenHeight / 10);
		selectSongParams.gravity = 51;
		selectSongParams.leftMargin = activity.screenWidth / 4;
		selectSongParams.topMargin = activity.screenHeight / 10 * 7;
		activity.gameLayout.addView(selectSong, selectSongParams);
		activity.gameViews.add(selectSong);
		selectSong.setOnClickListener(new ExitClickListener3(activity));
		GameTile tryAgain = new GameTile(activity);
		tryAgain.setBackgroundResource(R.drawable.congr_tryagain);
		FrameLayout.LayoutParams tryAgainParams = new FrameLayout.LayoutParams(activity.screenWidth / 6, activity.screenHeight / 10);
		tryAgainParams.gravity = 51;
		tryAgainParams.leftMargin = activity.screenWidth * 3 / 4 - activity.screenWidth / 6;
		tryAgainParams.topMargin = activity.screenHeight / 10 * 7;
		activity.gameLayout.addView(tryAgain, tryAgainParams);
		activity.gameViews.add(tryAgain);
		tryAgain.setOnClickListener(new TryAgainClickListener(activity));
		// The life row is rebuilt here one tenth down the screen, with the same empty-icon rule
		// and centring as in showGameOver.
		MyiApplication.gameLifeIcons.clear();
		for (int i = 0; i < 5; i++)
		{
			ImageView life = new ImageView(activity);
			if (MyiApplication.lives < 5 && i >= MyiApplication.lives)
			{
				life.setBackgroundResource(R.drawable.life_null);
			}
			else
			{
				life.setBackgroundResource(R.drawable.life);
			}
			MyiApplication.gameLifeIcons.add(life);
			FrameLayout.LayoutParams lifeParams = new FrameLayout.LayoutParams(activity.lifeSize, activity.lifeSize);
			lifeParams.gravity = 51;
			lifeParams.leftMargin = (int) (activity.screenWidth / 2 - 2.5 * activity.lifeSize + activity.lifeSize * i);
			activity.lifeStartX = (int) (activity.screenWidth / 2 - 2.5 * activity.lifeSize);
			lifeParams.topMargin = activity.screenHeight / 10;
			activity.lifeY = activity.screenHeight / 10;
			activity.gameLayout.addView(life, lifeParams);
			life.setVisibility(View.GONE);
		}
		// currentScore * 5 / maxScore is integer division before Math.round, so 790 of 1000 gives
		// 3950 / 1000 = 3 stars; the result, capped at 5, is written to gread after the earlier
		// grade write.
		int starCount = Math.round(activity.currentScore * 5 / activity.maxScore);
		if (starCount > 5)
		{
			starCount = 5;
		}
		database.execSQL("update " + activity.tableName + " set gread=" + starCount + " where _id=" + activity.songRowId);
		// Star i is revealed by resultHandler code 0 after i * 450 ms: 0, 450, 900 and so on.
		for (int i = 0; i < starCount; i++)
		{
			Message message = new Message();
			message.what = 0;
			message.obj = activity.resultStars.get(i);
			activity.resultHandler.sendMessageDelayed(message, i * 450);
		}
		// resultStars always holds five entries here, so the level-up image (code 1) and level
		// text (code 4) appear at 2250 ms and code 2 follows at 3750 ms.
		if (activity.isNewHighScore)
		{
			TextView levelView = new TextView(activity);
			levelView.setVisibility(View.GONE);
			levelView.setGravity(17);
			levelView.setTextColor(-1);
			FrameLayout.LayoutParams levelParams = new FrameLayout.LayoutParams(activity.screenWidth / 6, activity.screenHeight / 10);
			levelParams.gravity = 51;
			levelParams.leftMargin = activity.screenWidth / 4 + activity.screenWidth / 3;
			levelParams.topMargin = activity.screenHeight / 10 * 2 + activity.screenHeight / 20 * 2;
			activity.gameLayout.addView(levelView, levelParams);
			activity.gameViews.add(levelView);
			levelView.setText(String.valueOf(ActivityListview.bpm));
			Message message = new Message();
			message.what = 1;
			message.obj = levelUpView;
			activity.resultHandler.sendMessageDelayed(message, activity.resultStars.size() * 450);
			Message levelMessage = new Message();
			levelMessage.what = 4;
			levelMessage.obj = levelView;
			activity.resultHandler.sendMessageDelayed(levelMessage, activity.resultStars.size() * 450);
			Message endMessage = new Message();
			endMessage.what = 2;
			activity.resultHandler.sendMessageDelayed(endMessage, activity.resultStars.size() * 450 + 1500);
		}
		// effectHandler shows the badge (code 0) and the gold row (code 1) at 2250 ms, and the
		// level-up gold row at 2700 ms, after the stars.
		if (activity.scoreImproved)
		{
			Message message = new Message();
			message.obj = highScoreBadge;
			message.what = 0;
			activity.effectHandler.sendMessageDelayed(message, activity.resultStars.size() * 450);
		}
		Message message = new Message();
		message.obj = goldLayout;
		message.what = 1;
		activity.effectHandler.sendMessageDelayed(message, activity.resultStars.size() * 450);
		if (activity.isNewHighScore)
		{
			Message levelGoldMessage = new Message();
			levelGoldMessage.what = 1;
			levelGoldMessage.obj = levelGoldLayout;
			activity.effectHandler.sendMessageDelayed(levelGoldMessage, activity.resultStars.size() * 450 + 450);
		}
		// Closed only after the gold, level and star updates that followed the first score write.
		database.close();
	}

	static Bitmap getEmptyBitmap(SYNCActivity activity)
	{
		return null;
	}

	/**
	 * Returns the index of the first column whose rectangle strictly contains the point, or -1.
	 * With columnWidth 274, x = 300 gives column 1; a point exactly on a column edge or in the
	 * uncovered right strip gives -1.
	 */
	public final int findTileAt(float f, float f1)
	{
		for (int i = 0; i < columnViews.size(); i++)
		{
			try
			{
				GameTile gametile = (GameTile)columnViews.get(i);
				FrameLayout.LayoutParams layoutparams = (FrameLayout.LayoutParams)gametile.getLayoutParams();
				if (((float)layoutparams.leftMargin < f) && (f < (float)(layoutparams.leftMargin + columnWidth)) && ((float)layoutparams.topMargin < f1) && (f1 < (float)(layoutparams.topMargin + bottomAreaHeight)))
				{
					return i;
				}
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
			}
		}

		return -1;
	}

	/**
	 * The do-while scans lane0Keys first, then each later table in order, so a key in two tables
	 * gets the lower lane: 64 is in lane2Keys and lane6Keys and returns 2, 50 returns 1, and an
	 * unlisted key returns -1.
	 */
	public final int findLaneIndex(int i)
	{
		int j = 0;
		do
		{
			if (j >= lane0Keys.length)
			{
				for (int k = 0; k < lane1Keys.length; k++)
				{
					if (lane1Keys[k] == i)
					{
						return 1;
					}
				}

				for (int l = 0; l < lane2Keys.length; l++)
				{
					if (lane2Keys[l] == i)
					{
						return 2;
					}
				}

				for (int i1 = 0; i1 < lane3Keys.length; i1++)
				{
					if (lane3Keys[i1] == i)
					{
						return 3;
					}
				}

				for (int j1 = 0; j1 < lane4Keys.length; j1++)
				{
					if (lane4Keys[j1] == i)
					{
						return 4;
					}
				}

				for (int k1 = 0; k1 < lane5Keys.length; k1++)
				{
					if (lane5Keys[k1] == i)
					{
						return 5;
					}
				}

				for (int l1 = 0; l1 < lane6Keys.length; l1++)
				{
					if (lane6Keys[l1] == i)
					{
						return 6;
					}
				}

				return -1;
			}
			if (lane0Keys[j] == i)
			{
				return 0;
			}
			j++;
		} while (true);
	}

	/**
	 * Returns the first tile in leftTiles whose horizontal span contains x, ignoring its height; a
	 * tile whose layout lookup throws is printed and skipped.
	 */
	public final GameTile findTopTileAt(float f)
	{
		GameTile gameTile = null;
		for (int i = 0; i < leftTiles.size(); i++)
		{
			try
			{
				gameTile = (GameTile)leftTiles.get(i);
				FrameLayout.LayoutParams layoutparams = (FrameLayout.LayoutParams)gameTile.getLayoutParams();
				if (((float)layoutparams.leftMargin < f) && (f < (float)(layoutparams.leftMargin + columnWidth)))
				{
					return (GameTile)leftTiles.get(i);
				}
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
			}
		}

		return null;
	}

	final void checkLevelComplete()
	{
		// The level ends only once all notes are counted, switchLast is 1 or 2 and every tile and
		// effect list is empty; isRunning is cleared and endHandler gets code 1 after 1500 ms.
		if ((progress >= GameConfig.totalNotes) && (switchLast == 1) && leftTiles.size() + rightTiles.size() + pausedObjects.size() + pendingEffects.size() == 0)
		{
			isRunning = false;
			endHandler.sendEmptyMessageDelayed(1, 1500L);
		}
		if ((progress >= GameConfig.totalNotes) && (switchLast == 2) && leftTiles.size() + rightTiles.size() + pausedObjects.size() + pendingEffects.size() == 0)
		{
			isRunning = false;
			endHandler.sendEmptyMessageDelayed(1, 1500L);
		}
	}

	public final void setBackgroundCompat(View view, Drawable drawable)
	{
		// View.setBackground exists from API 16, so older devices use setBackgroundDrawable.
		if (sdkVersion < 16)
		{
			view.setBackgroundDrawable(drawable);
			return;
		}
		else
		{
			view.setBackground(drawable);
			return;
		}
	}

	/**
	 * Same strict rectangle test as findTileAt for one tile, sized by columnWidth and
	 * bottomAreaHeight rather than the tile's own size; any failure returns false.
	 */
	public final boolean isTouchingTile(float x, float y, GameTile tile)
	{
		try {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tile.getLayoutParams();
			return (params.leftMargin < x) && (x < columnWidth + params.leftMargin) && (params.topMargin < y)
					&& (y < bottomAreaHeight + params.topMargin);
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
		return false;
	}

	/**
	 * Like findTopTileAt on rightTiles, but only tiles whose top is below hitLineY minus four
	 * units match: 612 - 288 = 324 on a 1080 height.
	 */
	public final GameTile findBottomTileAt(float f)
	{
		GameTile gametile = null;
		for (int i = 0; i < rightTiles.size(); i++)
		{
			try
			{
				gametile = (GameTile)rightTiles.get(i);
				FrameLayout.LayoutParams layoutparams = (FrameLayout.LayoutParams)gametile.getLayoutParams();
				if (((float)layoutparams.leftMargin < f) && (f < (float)(layoutparams.leftMargin + columnWidth)) 
					&& ((float)layoutparams.topMargin > (float)hitLineY - (4.0D * unitSize)))
				{
					return (GameTile)rightTiles.get(i);
				}
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
			}
		}

		return null;
	}

	public final void updateTiles()
	{
		// Each queued NoteItem counts calls; when its count equals hitLineY (612 calls on a 1080
		// height) it is dropped and each of its int pairs is applied as track = pair[0], ratio =
		// pair[1] / 100.
		synchronized (pendingEffects)
		{
			Iterator iterator = pendingEffects.iterator();
			while (iterator.hasNext())
			{
				NoteItem noteitem = (NoteItem)iterator.next();
				noteitem.count++;
				if (noteitem.count == hitLineY)
				{
					iterator.remove();
					for (int j = 0; j < noteitem.items.size(); j++) {
							setTileProgress(((int[])noteitem.items.get(j))[0], (float)((int[])noteitem.items.get(j))[1] / 100F);
					}
				}
			}
		}
		synchronized (leftTiles)
		{
			Iterator iterator = leftTiles.iterator();
			while (iterator.hasNext())
			{
				GameTile gameTile = (GameTile)iterator.next();
				FrameLayout.LayoutParams layoutparams = (FrameLayout.LayoutParams)gameTile.getLayoutParams();
				// An unpressed tile at or below missLineY while running is a miss: remainingTiles
				// drops and track 1 is set to 1.0. When that hits 0 the tile is kept in
				// finishedTiles and break stops the rest of leftTiles for this call; otherwise
				// replay and feedback tasks go to the UI thread.
				if (layoutparams.topMargin >= missLineY && gameTile.pressed == false && isRunning)
				{
					remainingTiles--;
					setTileProgress(1, 1.0F);
					if (remainingTiles == 0)
					{
						finishedTiles.add(gameTile);
						iterator.remove();
						runOnUiThread(new TileShowAnimationTask(this, gameTile));
						break;
					}
					iterator.remove();
					runOnUiThread(new TileReplayTask(this, gameTile));
					runOnUiThread(new HitFeedbackTask(this));
				}
				else if (layoutparams.topMargin > missLineY && gameTile.pressed)
				{
					iterator.remove();
					runOnUiThread(new TileRemoveTask(this, gameTile));
				}
				// Tiles move one pixel per call, so fall speed depends on how often updateTiles
				// runs.
				layoutparams.topMargin++;
				// The height / 6 check avoids a modulo by zero before layout. A pressed tile with
				// holdCount 1 spawns a burst every sixth of its height above hitLineY: height 120
				// gives one every 20 pixels.
				if (gameTile.getHeight() / 6 != 0 && (layoutparams.topMargin - hitLineY) % (gameTile.getHeight() / 6) == 0 && gameTile.holdCount == 1 && gameTile.pressed && layoutparams.topMargin < hitLineY)
				{
					runOnUiThread(new BoomSpawnTask(this, layoutparams));
				}
			}
		}
		synchronized (rightTiles)
		{
			Iterator iterator1 = rightTiles.iterator();
			while (iterator1.hasNext())
			{
				GameTile gameTile = (GameTile)iterator1.next();
				FrameLayout.LayoutParams layoutparams = (FrameLayout.LayoutParams)gameTile.getLayoutParams();
				// Same miss and removal rules as leftTiles, but reaching 0 misses here returns at
				// once.
				if (layoutparams.topMargin >= missLineY && !gameTile.pressed && isRunning)
				{
					remainingTiles--;
					setTileProgress(1, 1.0F);
					if (remainingTiles == 0)
					{
						finishedTiles.add(gameTile);
						iterator1.remove();
						runOnUiThread(new TileFadeTask(this, gameTile));
						return;
					}
					iterator1.remove();
					runOnUiThread(new TileDelayTask(this, gameTile));
					runOnUiThread(new FlashFeedbackTask(this));
				}
				else if (layoutparams.topMargin > missLineY && gameTile.pressed)
				{
					iterator1.remove();
					runOnUiThread(new TileRemoveTextTask(this, gameTile));
				}
				layoutparams.topMargin++;
			}
		}
		return;
	}

	/**
	 * Adds a half-column square at hitLineY that rises one column width while growing from 0.3 to
	 * full size over 500 ms. Drift is random within columnWidth / 2 either way: 274 gives -136 to
	 * 136. Random.nextInt throws for a column narrower than 2 pixels.
	 */
	public final void spawnTile(int leftMargin) {
		GameTile gametile = new GameTile(this);
		int i = random.nextInt(2);
		int j = random.nextInt(2);
		int k = 0;
		if (i == 0)
		{
			k = random.nextInt(columnWidth / 2);
		}
		if (i == 1)
		{
			k = -random.nextInt(columnWidth / 2);
		}
		if (j == 0)
		{
			setBackgroundCompat(gametile, MyiApplication.alaNote2);
		}
		if (j == 1)
		{
			setBackgroundCompat(gametile, MyiApplication.alaNote1);
		}
		FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(columnWidth / 2, columnWidth / 2);
		layoutparams.gravity = 51;
		layoutparams.leftMargin = leftMargin;
		layoutparams.topMargin = hitLineY;
		gameLayout.addView(gametile, layoutparams);
		Animation animation = new TranslateAnimation(0.0F, k, 0.0F, -columnWidth);
		animation.setDuration(500L);
		Animation animation1 = new ScaleAnimation(0.3F, 1.0F, 0.3F, 1.0F, 1, 0.5F, 1, 0.5F);
		animation1.setDuration(500L);
		AnimationSet animationset = new AnimationSet(true);
		animationset.addAnimation(animation);
		animationset.addAnimation(animation1);
		animationset.setFillEnabled(true);
		animationset.setFillAfter(true);
		animationset.setAnimationListener(new TileAnimationEndListener(this, gametile));
		gametile.startAnimation(animationset);
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		app = (MyiApplication)getApplication();//全局Application
		// When the application is not running, the launcher activity is restarted with
		// FLAG_ACTIVITY_CLEAR_TOP and the activity stack is reset to hold only this activity;
		// setup still continues below.
		if (this.app.isRunning() == false) {
			Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			MyiApplication application = (MyiApplication)getApplication();
			application.resetActivityStack();
			application.getActivityStack().add(this);
		}

		// Volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// The window feature request must come before setContentView, which happens further down,
		// or the platform throws.
		requestWindowFeature(1);
		getWindow().setFlags(1024, 1024);

		getWindow().setFlags(128, 128);
		getWindow().setFlags(0x1000000, 0x1000000);

		vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);

		app = (MyiApplication)getApplication();
		app.getActivityStack().add(this);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenHeight = displayMetrics.heightPixels;
		// fontSize, a quarter of the height (270 at 1080), sizes the three flash views.
		double fontSize = ((double) 0.25 * screenHeight);
		this.unitSize = (double) 0.06666667f * screenHeight;
		this.translateDistance = 300 * screenHeight / 1080;
		double halfUnitSize = (double) 0.04861111f * screenHeight;
		this.halfHeight = screenHeight / 2;
		this.screenWidth = displayMetrics.widthPixels;
		this.halfWidth = screenWidth / 2;
		this.columnWidth = screenWidth / 7;
		// On a 1080-pixel height, unitSize is about 72.00001, so hitLineY = 612, bottomLineY =
		// 684, bottomAreaHeight = 396 and missLineY = (int) 1007.99999 = 1007.
		this.hitLineY = (int) (this.halfHeight + unitSize);//命中线
		this.bottomLineY = (int) (hitLineY + unitSize);
		this.bottomAreaHeight = (int) (screenHeight - bottomLineY);//滑动区域总高度
		this.missLineY = (int) (screenHeight - unitSize);//错失线


		laneFlags = new boolean[21];
		lifeSize = ((screenHeight * 120) << 1) / 5400;
		for (int i = 0; i < laneFlags.length; i++) {
			laneFlags[i] = false;
		}
		tileSlots = new int[10];
		for (int i = 0; i < tileSlots.length; i++) {
			tileSlots[i] = -1;
		}

		random = new Random();
		// levelIndex is copied from ShowTimeActivity.tileSize.
		levelIndex = ShowTimeActivity.tileSize;

		gameLayout = new FrameLayout(this);
		FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(-1, -1);
		gameLayout.setLayoutParams(layoutparams);
		gameLayout.setBackgroundResource(R.drawable.waterfall_bg);
		setContentView(gameLayout);
		gameLayout.setClickable(true);
		gameLayout.setOnTouchListener(new GameTouchListener(this));

		//标题
		titleView = new TextView(this);
		titleView.setGravity(17);
		titleView.setTypeface(MyiApplication.appTypeface);
		titleView.setTextColor(-1);
		FrameLayout.LayoutParams layoutparams1 = new FrameLayout.LayoutParams(-2, -2);
		layoutparams1.gravity = 51;
		layoutparams1.leftMargin = 5;
		layoutparams1.topMargin = 5;
		gameLayout.addView(titleView, layoutparams1);

		comboView = new TextView(this);
		comboView.setGravity(17);
		comboView.setTypeface(MyiApplication.appTypeface);
		comboView.setTextColor(-1);
		// Combo text shows remainingTiles, set once the Intent is read; it is 50 / 1080 of the
		// width wide and sits right of centre.
		FrameLayout.LayoutParams layoutparams2 = new FrameLayout.LayoutParams(50 * screenWidth / 1080, -2);
		layoutparams2.gravity = 51;
		layoutparams2.leftMargin = halfWidth + 40 * screenWidth / 1080;
		layoutparams2.topMargin = 5;
		gameLayout.addView(comboView, layoutparams2);


		muteButton = new GameTile(this);
		setBackgroundCompat(muteButton, MyiApplication.overlayDrawable);
		FrameLayout.LayoutParams layoutparams4 = new FrameLayout.LayoutParams(40 * screenWidth / 1080, 40 * screenWidth / 1080);
		layoutparams4.gravity = 51;
		layoutparams4.leftMargin = halfWidth;
		layoutparams4.topMargin = 0;
		gameLayout.addView(muteButton, layoutparams4);

		rightTextView = new TextView(this);
		rightTextView.setGravity(17);
		rightTextView.setTypeface(MyiApplication.appTypeface);
		rightTextView.setTextColor(-1);
		// Both side texts occupy the last column; the second sits 50 / 1080 of the height lower.
		FrameLayout.LayoutParams layoutparams6 = new FrameLayout.LayoutParams(columnWidth, -2);
		layoutparams6.gravity = 51;
		layoutparams6.leftMargin = screenWidth - columnWidth;
		layoutparams6.topMargin = 5;
		gameLayout.addView(rightTextView, layoutparams6);

		leftTextView = new TextView(this);
		leftTextView.setGravity(17);
		leftTextView.setTypeface(MyiApplication.appTypeface);
		leftTextView.setTextColor(-1);
		FrameLayout.LayoutParams layoutparams7 = new FrameLayout.LayoutParams(columnWidth, -2);
		layoutparams7.gravity = 51;
		layoutparams7.leftMargin = screenWidth - columnWidth;
		layoutparams7.topMargin = 50 * screenHeight / 1080;
		gameLayout.addView(leftTextView, layoutparams7);

		//分割线
		GameTile divider = new GameTile(this);
		setBackgroundCompat(divider, MyiApplication.scoreBestBottom);
		// Fills the unitSize band from hitLineY to bottomLineY.
		FrameLayout.LayoutParams layoutparams8 = new FrameLayout.LayoutParams(screenWidth, (int) unitSize);
		layoutparams8.gravity = 51;
		layoutparams8.leftMargin = 0;
		layoutparams8.topMargin = this.hitLineY;
		gameLayout.addView(divider, layoutparams8);

		//底部区域，手指划过的区域
		overlayLayout = new FrameLayout(this);
		overlayLayout.setBackgroundColor(Color.BLACK);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, bottomAreaHeight);
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.leftMargin = 0;
		// screenHeight - bottomAreaHeight equals bottomLineY, so the panel and the columns start
		// right under the band.
		params.topMargin = screenHeight - bottomAreaHeight;
		gameLayout.addView(overlayLayout, params);

		// Columns are added left to right so their index in columnViews matches the column number
		// used by findTileAt.
		for (int col = 0; col < 7; col++) {
			GameTile keyTile = new GameTile(this);
			setBackgroundCompat(keyTile, MyiApplication.bottomKey);
			FrameLayout.LayoutParams tileParams = new FrameLayout.LayoutParams(columnWidth, bottomAreaHeight);
			tileParams.gravity = 51;
			//设置每个滑块的x和y偏移坐标
			tileParams.leftMargin = columnWidth * col;
			tileParams.topMargin = screenHeight - bottomAreaHeight;
			gameLayout.addView(keyTile, tileParams);
			columnViews.add(keyTile);
		}

		//进度条
		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(GameConfig.totalNotes);
		progressBar.setProgress(0);
		progressBar.setProgressDrawable(MyiApplication.progressBarRed);
		FrameLayout.LayoutParams layoutparams0 = new FrameLayout.LayoutParams(-1, 6);
		layoutparams0.gravity = 51;
		layoutparams0.leftMargin = 0;
		// A 6-pixel bar drawn from 5 pixels above hitLineY.
		layoutparams0.topMargin = hitLineY - 5;
		gameLayout.addView(progressBar, layoutparams0);

		// Each source bitmap is scaled to a full-width, 6-pixel strip and then recycled.
		Bitmap bm1 = decodeRaw(lineDrawables[0]);
		topBitmap = scaleBitmap(bm1, screenWidth, 6, 0);
			bm1.recycle();

		Bitmap bm2 = decodeRaw(lineDrawables[1]);
		bottomBitmap = scaleBitmap(bm2, screenWidth, 6, 0);
		bm2.recycle();
		topBarView = new GameTile(this);
		// Three 500 ms frames built from the same line images; topBarView itself shows the static
		// topBitmap.
		waveFrames = new AnimationDrawable();
		for (int i = 0; i < lineDrawables.length; i++) {
			Bitmap bm = decodeRaw(lineDrawables[i]);
			Bitmap scaled = scaleBitmap(bm, screenWidth, 6, 0);
			bm.recycle();
			BitmapDrawable frame = new BitmapDrawable(getResources(), scaled);
			waveFrames.addFrame(frame, 500);
		}
			topBarView.setImageBitmap(topBitmap);

		FrameLayout.LayoutParams layoutparams9 = new FrameLayout.LayoutParams(screenWidth, 6);
		layoutparams9.gravity = 51;
		layoutparams9.leftMargin = 0;
		layoutparams9.topMargin = hitLineY;
		gameLayout.addView(topBarView, layoutparams9);

		blockDrawables = new ArrayList();
		// Only the first four of the six block images are loaded, each scaled to columnWidth by
		// unitSize.
		for(int i=0; i<4; i++) {
			Bitmap block = decodeRaw(blockDrawableIds[i]);
			Bitmap scaledBlock = scaleBitmap(block, columnWidth, unitSize, 0);
			block.recycle();
			BitmapDrawable b1 = new BitmapDrawable(getResources(), scaledBlock);
			blockDrawables.add(b1);
		}
		bottomBarView = new GameTile(this);
		spinFrames = new AnimationDrawable();
		for (int i = 0; i < lineDrawables.length; i++) {
			Bitmap bm = decodeRaw(lineDrawables[i]);
			Bitmap scaled = scaleBitmap(bm, screenWidth, 6, 0);
			bm.recycle();
			BitmapDrawable frame = new BitmapDrawable(getResources(), scaled);
			spinFrames.addFrame(frame, 500);
		}
		bottomBarView.setImageBitmap(topBitmap);

		FrameLayout.LayoutParams layoutparams10 = new FrameLayout.LayoutParams(screenWidth, 6);
		layoutparams10.gravity = 51;
		layoutparams10.leftMargin = 0;
		layoutparams10.topMargin = bottomLineY;
		gameLayout.addView(bottomBarView, layoutparams10);

		//背景动画
		for(int i = 0; i < 4; i++) {
			GameTile hole = new GameTile(this);
			AnimationDrawable anim = new AnimationDrawable();

			for (int j = 0; j < startDrawables.length; j++) {
				Bitmap bitmap = decodeRaw(startDrawables[j]);
				Rect rect = new Rect(0, 0, (int)halfUnitSize, (int)halfUnitSize);
				Bitmap scaledBitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_4444);
				Canvas canvas = new Canvas(scaledBitmap);
				canvas.drawBitmap(bitmap, rect, new Rect(0, 0, rect.width(), rect.height()), null);
				bitmap.recycle();
				BitmapDrawable drawable = new BitmapDrawable(getResources(), scaledBitmap);
				anim.addFrame(drawable, 100);
			}
			anim.setOneShot(false);
			setBackgroundCompat(hole, anim);
			FrameLayout.LayoutParams holeParams = new FrameLayout.LayoutParams(-2, -2);
			holeParams.gravity = 51;
			holeParams.leftMargin = random.nextInt(screenWidth / 4 * 3);
			holeParams.topMargin =  random.nextInt(hitLineY - 50);
			gameLayout.addView(hole, holeParams);
			anim.start();
		}

		leftFlashView = new GameTile(this);
		spareSlots.add(null);
		FrameLayout.LayoutParams layoutparams15 = new FrameLayout.LayoutParams((int)fontSize, (int)fontSize);
		layoutparams15.gravity = 51;
		layoutparams15.leftMargin = this.halfWidth - (int)fontSize / 2;
		layoutparams15.topMargin = this.halfHeight / 2;
		gameLayout.addView(leftFlashView, layoutparams15);

		centerFlashView = new GameTile(this);
		FrameLayout.LayoutParams layoutparams16 = new FrameLayout.LayoutParams((int)fontSize, (int)fontSize);
		layoutparams16.gravity = 51;
		layoutparams16.leftMargin = this.halfWidth - (int)fontSize / 2;
		layoutparams16.topMargin = this.halfHeight / 2;
		gameLayout.addView(centerFlashView, layoutparams16);

		rightFlashView = new GameTile(this);
		FrameLayout.LayoutParams layoutparams17 = new FrameLayout.LayoutParams((int)fontSize, (int)fontSize);
		layoutparams17.gravity = 51;
		layoutparams17.leftMargin = this.halfWidth - (int)fontSize / 2;
		layoutparams17.topMargin = this.halfHeight / 2;
		gameLayout.addView(rightFlashView, layoutparams16);

		hiddenView = new GameTile(this);
		FrameLayout.LayoutParams layoutparams18 = new FrameLayout.LayoutParams(-2, -2);
		layoutparams18.gravity = 51;
		layoutparams18.leftMargin = this.screenWidth / 4 * 3;
		// Placed 500 pixels above the top edge, so it starts off screen.
		layoutparams18.topMargin = -500;
		gameLayout.addView(hiddenView, layoutparams18);

		// The 200 ms grow and 400 ms fade run together, and fill-after leaves the view fully
		// transparent at the end.
		ScaleAnimation scale = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, 1, 0.5F, 1, 0.5F);//创建缩放动画
		scale.setDuration(200L);

		AlphaAnimation fade = new AlphaAnimation(1.0F, 0.0F);

		fade.setDuration(400L);
		this.fadeInSet = new AnimationSet(true);
		this.fadeInSet.addAnimation(scale);
		this.fadeInSet.addAnimation(fade);
		this.fadeInSet.setFillEnabled(true);
		this.fadeInSet.setFillAfter(true);

		// Moves up-left by translateDistance while growing from 0.1, turning to -45 degrees about
		// the view's top-left corner and fading over 400 ms.
		TranslateAnimation slide = new TranslateAnimation(0.0F, -this.translateDistance, 0.0F, -this.translateDistance);
		slide.setDuration(200L);
		ScaleAnimation scaleGrow = new ScaleAnimation(0.1F, 1.0F, 0.1F, 1.0F, 1, 0.5F, 1, 0.5F);
		scaleGrow.setDuration(200L);
		RotateAnimation rotate = new RotateAnimation(0.0F, -45.0F);
		rotate.setDuration(200L);
		AlphaAnimation fadeOut = new AlphaAnimation(1.0F, 0.0F);
		fadeOut.setDuration(400L);
		this.leftSpinSet = new AnimationSet(true);
		this.leftSpinSet.setInterpolator(new LinearInterpolator());
		this.leftSpinSet.setFillEnabled(true);
		this.leftSpinSet.setFillAfter(true);
		this.leftSpinSet.addAnimation(slide);
		this.leftSpinSet.addAnimation(scaleGrow);
		this.leftSpinSet.addAnimation(rotate);
		this.leftSpinSet.addAnimation(fadeOut);


		// Mirror of leftSpinSet: moves up-right and turns to +45 degrees.
		slide = new TranslateAnimation(0.0F, this.translateDistance, 0.0F, -this.translateDistance);
		slide.setDuration(200L);
		scaleGrow = new ScaleAnimation(0.1F, 1.0F, 0.1F, 1.0F, 1, 0.5F, 1, 0.5F);
		scaleGrow.setDuration(200L);
		rotate = new RotateAnimation(0.0F, 45.0F);
		rotate.setDuration(200L);
		fadeOut = new AlphaAnimation(1.0F, 0.0F);
		fadeOut.setDuration(400L);
		this.rightSpinSet = new AnimationSet(true);
		this.rightSpinSet.setInterpolator(new LinearInterpolator());
		this.rightSpinSet.setFillEnabled(true);
		this.rightSpinSet.setFillAfter(true);
		this.rightSpinSet.addAnimation(slide);
		this.rightSpinSet.addAnimation(scaleGrow);
		this.rightSpinSet.addAnimation(rotate);
		this.rightSpinSet.addAnimation(fadeOut);


		// Rises 50 pixels while shrinking toward about a tenth and fading out.
		slide = new TranslateAnimation(0.0F, 0.0F, 0.0F, -50.0F);
		slide.setDuration(200L);
		scaleGrow = new ScaleAnimation(1.0F, 0.11F, 1.0F, 0.1F, 1, 0.5F, 1, 0.5F);
		scaleGrow.setDuration(200L);
		fadeOut = new AlphaAnimation(1.0F, 0.0F);
		fadeOut.setDuration(400L);
		this.leftFallSet = new AnimationSet(true);
		this.leftFallSet.setInterpolator(new LinearInterpolator());
		this.leftFallSet.setFillEnabled(true);
		this.leftFallSet.setFillAfter(true);
		this.leftFallSet.addAnimation(slide);
		this.leftFallSet.addAnimation(scaleGrow);
		this.leftFallSet.addAnimation(fadeOut);

		Animation fadeZoom = new AlphaAnimation(1.0F, 0.0F);
		fadeZoom.setDuration(fadeDuration);
		// Stretches tenfold horizontally only, with height unchanged, while fading.
		Animation growZoom = new ScaleAnimation(1.0F, 10.0F, 1.0F, 1.0F, 1, 0.5F, 1, 0.5F);
		growZoom.setDuration(fadeDuration);
		this.zoomSet = new AnimationSet(true);
		this.zoomSet.setInterpolator(new LinearInterpolator());
		this.zoomSet.setFillEnabled(true);
		this.zoomSet.setFillAfter(true);
		this.zoomSet.addAnimation(fadeZoom);
		this.zoomSet.addAnimation(growZoom);

		soundHandler = new ViewRemoveHandler2(this);
		new FrameLoadHandler(this);
		new ScaleEffectHandler2(this);
		noteHandler = new TileSpawnHandler2(this);
		resultHandler = new VisibilityHandler(this);
		effectHandler = new ViewShowHandler2(this);
		new MissFeedbackHandler(this);
		new ItemQueueHandler(this);
		new ViewRemoveHandler3(this);
		new TileExpiryHandler(this);
		tileHandler = new TileRefreshHandler(this);
		endHandler = new ActionDispatchHandler(this);
		Intent intent = getIntent();
		intent.getStringExtra("name");
		// With no "note_space_time" extra the gap becomes 500, replacing the constructor's 300.
		noteSpaceTime = intent.getIntExtra("note_space_time", 500);
		songRowId = intent.getIntExtra("_id",0);
		bpm = intent.getIntExtra("bpm", 0);
		remainingTiles = bpm / 20;
		comboView.setText(String.valueOf(remainingTiles));
		bestScore = intent.getIntExtra("score", 0);
		// goldMultiplier multiplies the gold reward, so a song with no stored score pays twice as
		// much as a replay.
		if(bestScore == 0)
			MyiApplication.goldMultiplier = 10;
		else
			MyiApplication.goldMultiplier = 5;
		intent.getBooleanExtra("lock", false);
		intent.getBooleanExtra("is_end", false);
		switchLast = intent.getIntExtra("switch_last", 0);
		intent.getIntExtra("note_front", 0);

		// Any exception while reading the extras is swallowed, leaving gameLoop null.
		try {
			intent = getIntent();
			Bundle b = intent.getExtras();
			Serializable sbm = b.getSerializable("serial_back_melody");
			Serializable sm = b.getSerializable("serial_melody");
			b.getSerializable("sequence_speed");
			songName = (String) b.getSerializable("name");
			tableName = (String) b.getSerializable("table");
			titleView.setText(songName);
			// Without both melody maps the activity finishes and no loop is created.
			if(sm == null || sbm == null) {
				finish();
			}
			else {
				melodyNotes = (HashMap) sm;
				melodyNotes.size();
				backMelodyNotes = (HashMap) sbm;

				// Counters and flags are reset here so a new play starts from zero paused time and
				// tile count.
				totalPausedTime = 0;
				tileCounter = 0;
				firstRun = true;
				isRunning = true;
				startNanos = System.nanoTime();
       			gameLoop = new GameLoopRunnable2(this);
            }
		}catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("abc", "onDestroy");
		// Clears pending loop work and quits the HandlerThread's looper so that thread can end.
		if (gameHandler != null) {
			gameHandler.removeCallbacksAndMessages(null);
			gameHandler.getLooper().quit();
		}
		gameLayout.removeAllViews();
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back during play pauses only while isRunning is true; a second press while paused, or
		// any key after the game is over, does nothing, and false is always returned.
		if (!isGameOver && keyCode == KeyEvent.KEYCODE_BACK) {
			synchronized (pausedObjects) {
				for (Object pausedNote : pausedObjects) {
				}
			}

			if (isRunning) {
				isRunning = false;
				Dialog ad = new Dialog(this, R.style.CustomDialogStyle);
				Window w = ad.getWindow();
				w.setWindowAnimations(R.style.dialogWindowAnim);
				// The dialog cannot be cancelled by back or outside touches, so only its continue
				// and exit buttons, which receive the dialog, close it.
				ad.setCancelable(false);
				w.setContentView(R.layout.alter_diaglo_pause);
				ad.setCanceledOnTouchOutside(false);
				LayoutInflater inflater = LayoutInflater.from(this);

				inflater.inflate(R.layout.alter_diaglo_pause,null);

				ImageButton continueBtn = (ImageButton)w.findViewById(R.id.pause);
				continueBtn.setOnClickListener(new PauseToggleListener(this, ad));

				ImageButton exitBtn = (ImageButton)w.findViewById(R.id.exit);
				exitBtn.setOnClickListener(new ExitClickListener2(this, ad));

				ad.show();
			}
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen reuses the back-key pause path; the null event is never read by
		// onKeyDown.
		onKeyDown(KeyEvent.KEYCODE_BACK, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A null activeSession sends the user back to the launcher activity with the activity
		// stack reset, as onCreate does.
		if (MyiApplication.activeSession == null) {
			Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			MyiApplication application = ((MyiApplication)getApplication());
			application.resetActivityStack();
			application.getActivityStack().add(SYNCActivity.this);
		}
		// gameHandler is set once and not cleared here, so only the first resume starts the
		// message thread, the HandlerThread and the delayed gameLoop; later resumes leave them as
		// they are.
		if (gameHandler == null) {
        	new MessageLooperThread(this).start();

			HandlerThread handlerService = new HandlerThread("gameHandlerThread");

			handlerService.start();

			gameHandler = new Handler(handlerService.getLooper());

			gameHandler.postDelayed(gameLoop, 2000L);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("abc", "onStop");
	}
}
