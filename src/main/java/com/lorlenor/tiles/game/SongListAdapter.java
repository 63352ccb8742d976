/*
 * Backs the song list: the constructor reads the player level from table hh, then queries the
 * current table ordered by bpm and fills parallel arrays on ActivityListview, one slot per row,
 * with an artist name looked up per row. getView binds a recycled or newly inflated row from those
 * arrays and attaches a fresh listener to each of its five buttons, so clicks act on the position
 * being shown. The listeners re-read rows by the _id stored in songIds, and FavoriteClickListener
 * replaces the adapter when the favorites list changes.
 */
package com.lorlenor.tiles.game;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class SongListAdapter extends BaseAdapter {

	/**
	 * Owning activity; holds the parallel arrays and dimensions this adapter and its listeners
	 * read and write.
	 */
	final ActivityListview activity;

	private LayoutInflater inflater;

	/**
	 * Does all database work up front, so getCount and getView only read arrays; building a new
	 * instance is how the list is refreshed.
	 */
	@SuppressWarnings("deprecation")
	public SongListAdapter(ActivityListview activityListview, Context context) {
		activity = activityListview;
		inflater = LayoutInflater.from(context);	
		PackageInfo pinfo;
		String appVersionName = null;

		try {
			pinfo = activity.getPackageManager().getPackageInfo( activity.getPackageName(), 0);
			appVersionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		SQLiteDatabase db = null;
		db = SQLiteDatabase.openOrCreateDatabase(activity.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + MyiApplication.songDatabaseName, null);

		// Row _id 0 of hh holds the player state; its gr value goes through xorTransform with
		// argument 0 and is parsed as an integer, so a non-numeric result throws
		// NumberFormatException.
		Cursor c = db.rawQuery("select * from hh where _id=?", new String[]{"0"});
		c.moveToFirst();
		ActivityListview.level = Integer.valueOf(MyiApplication.xorTransform(c.getString(c.getColumnIndex("gr")), 0));


		// MyiApplication.songPath names the title column read for each row, and the artist table
		// is read with the same column name.
		String[] columns = {"_id", MyiApplication.songPath, "ARTIST", "score", "degree", "favorite", "lock", "gread", "bpm", "hot"};
		// Rows come back ordered by bpm, so list position and _id differ; songIds and
		// cache carry the mapping between them.
		c = db.query(ActivityListview.tableName, columns, null, null, null, null, "bpm");

		int isOpended = MyiApplication.prefs.getInt("is_opended_canplay", 0);

		int idx = c.getColumnIndex(MyiApplication.songPath);
		int idx_ARTIST = c.getColumnIndex("ARTIST");
		int idx_score = c.getColumnIndex("score");
		int idx_degree = c.getColumnIndex("degree");
		int idx_favorite = c.getColumnIndex("favorite");
		int idx_can = c.getColumnIndex("lock");
		int idx_star = c.getColumnIndex("gread");
		int idx_duration = c.getColumnIndex("bpm");
		int idx_hot = c.getColumnIndex("hot");
		// Every array is sized to this count, so their lengths match and getCount can read any of
		// them.
		int tableCount = c.getCount();

		activity.songNames = new String[tableCount];
		activity.songArtists = new String[tableCount];
		activity.scores = new int[tableCount];

		int cou = tableCount;
		activity.songDegrees = new int[tableCount];
		activity.songFavorites = new int[tableCount];
		activity.songHotFlags = new int[tableCount];

		activity.songLockStates = new String[tableCount];
		activity.starIndexes = new int[tableCount];
		activity.songIds = new int[tableCount];
		activity.songBpms = new int[tableCount];

		// The cursor starts before the first row, so each moveToNext advances one row; an empty
		// table leaves all arrays at length 0.
		for (int i = 0; i < tableCount; i++) {

			if (c.moveToNext()) {

				int index = c.getInt(c.getColumnIndex("_id"));
				// songIds holds the row _id, which every click listener uses to re-read
				// the row; cache maps the same _id back to its list position.
				activity.songIds[i] = index;
				activity.cache.put(index, i);

				String src = c.getString(idx);
				activity.songNames[i] = src;

				String src_ARTIST = c.getString(idx_ARTIST);
				// ARTIST holds an id into the artist table; one extra query per row fetches the
				// display name, and a missing artist makes getString on the empty cursor throw.
				Cursor c_ARTIST = db.rawQuery("select * from artist where ARTISTID=?", new String[]{src_ARTIST});
				c_ARTIST.moveToFirst();
				int idx_innerer_ARTIST = c_ARTIST.getColumnIndex(MyiApplication.songPath);
				activity.songArtists[i] = c_ARTIST.getString(idx_innerer_ARTIST);
				c_ARTIST.close();

				// Stored after the xorTransform call; getView compares the result against unlock,
				// locked and searched.
				activity.songLockStates[i] = MyiApplication.xorTransform(c.getString(idx_can), 2);

				int score = c.getInt(idx_score);
				activity.scores[i] = score;

				int star = c.getInt(idx_star);
				activity.starIndexes[i] = star;

				int degree = c.getInt(idx_degree);
				activity.songDegrees[i] = degree;


				int favorite = c.getInt(idx_favorite);
				activity.songFavorites[i] = favorite;


				int duration = c.getInt(idx_duration);
				activity.songBpms[i] = duration;

				activity.songHotFlags[i] = c.getInt(idx_hot);
			}
		}

		c.close();
		db.close();

	}

	/**
	 * Counts rows via songNames, so the arrays must be filled again by a new adapter before the
	 * list asks for its count.
	 */
	public int getCount() {
		return activity.songNames.length;
	}

	/**
	 * Rows are read from the activity's arrays by position, so no item object or id is provided.
	 */
	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Inflates and sizes a row only when no recycled view is given, otherwise reuses the holder
	 * stored in its tag; data and listeners are bound for position every time.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
	 
		SongViewHolder viewHolder;
	
		if (convertView == null) {
			
			viewHolder = new SongViewHolder(activity);
			convertView = inflater.inflate(R.layout.listview_adapter_item2, null);
			convertView.setClickable(true);

			viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.challage_layout);
			LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) viewHolder.itemLayout.getLayoutParams();
			// Sizes come from activity dimensions rather than the layout file; they are set once
			// per inflated view and kept on reuse.
			ll.height = activity.iconSpacing;
			ll.width = activity.smallMargin * 2;
			viewHolder.itemLayout.setLayoutParams(ll);

			viewHolder.titleView = (TextView) convertView.findViewById(R.id.song_name);
			viewHolder.titleView.setTypeface(activity.customFont);

			RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) viewHolder.titleView.getLayoutParams();
			rl.height = activity.iconSpacing;
			rl.width = activity.smallMargin * 2;
			viewHolder.titleView.setLayoutParams(rl);

			viewHolder.artistView = (TextView) convertView.findViewById(R.id.artist_name);

			viewHolder.artistView.setTypeface(activity.customFont);
			rl = (RelativeLayout.LayoutParams) viewHolder.artistView.getLayoutParams();
			rl.height = activity.iconSize;
			rl.width = activity.smallMargin * 2;
			viewHolder.artistView.setLayoutParams(rl);

			viewHolder.timeView = (TextView) convertView.findViewById(R.id.textview_challenge_counter);
			viewHolder.timeView.setTypeface(activity.customFont);

			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.timeView.getLayoutParams();
			layoutParams.height = activity.iconSize;
			layoutParams.width = activity.iconSize;
			viewHolder.timeView.setLayoutParams(layoutParams);

			viewHolder.infoButton = (ImageButton) convertView.findViewById(R.id.favorite);
			layoutParams = (LinearLayout.LayoutParams) viewHolder.infoButton.getLayoutParams();
			layoutParams.height = activity.iconSize;
			layoutParams.width = activity.iconSize;
			viewHolder.infoButton.setLayoutParams(layoutParams);

			viewHolder.playButton = (ImageButton) convertView.findViewById(R.id.begin);
			layoutParams = (LinearLayout.LayoutParams) viewHolder.playButton.getLayoutParams();
			layoutParams.height = activity.iconSpacing;
			layoutParams.width = activity.smallMargin;
			viewHolder.playButton.setLayoutParams(layoutParams);

			viewHolder.sheetButton = (ImageButton) convertView.findViewById(R.id.begin_drop);
			layoutParams = (LinearLayout.LayoutParams) viewHolder.sheetButton.getLayoutParams();
			layoutParams.height = activity.iconSpacing;
			layoutParams.width = activity.iconSpacing;
			viewHolder.sheetButton.setLayoutParams(layoutParams);

			viewHolder.waterfallButton = (ImageButton) convertView.findViewById(R.id.begin_sheet);
			layoutParams = (LinearLayout.LayoutParams) viewHolder.waterfallButton.getLayoutParams();
			layoutParams.height = activity.iconSpacing;
			layoutParams.width = activity.smallMargin;
			viewHolder.waterfallButton.setLayoutParams(layoutParams);

			viewHolder.scoreView = (TextView) convertView.findViewById(R.id.list_score);
			layoutParams = (LinearLayout.LayoutParams) viewHolder.scoreView.getLayoutParams();
			layoutParams.height = activity.iconSpacing;
			layoutParams.width = activity.smallMargin * 2;
			viewHolder.scoreView.setLayoutParams(layoutParams);
			viewHolder.scoreView.setTypeface(activity.customFont);

			viewHolder.coverImage = (ImageView) convertView.findViewById(R.id.score_star);
			layoutParams = (LinearLayout.LayoutParams) viewHolder.coverImage.getLayoutParams();
			layoutParams.height = activity.iconSpacing;
			layoutParams.width = activity.smallMargin * 2;
			viewHolder.coverImage.setLayoutParams(layoutParams);

			// 点击音乐播放
			viewHolder.lockButton = (ImageButton) convertView.findViewById(R.id.button_play);
			layoutParams = (LinearLayout.LayoutParams) viewHolder.lockButton.getLayoutParams();
			layoutParams.height = activity.iconSize;
			layoutParams.width = activity.iconSize;
			viewHolder.lockButton.setLayoutParams(layoutParams);

			convertView.setTag(viewHolder);

		} else {

			viewHolder = (SongViewHolder) convertView.getTag();
		}

		// Lock state picks the row background; any other value sets none, so a recycled view keeps
		// its previous background.
		if (activity.songLockStates[position].equals("unlock")) {
			viewHolder.coverImage.setBackgroundResource(activity.starResources[activity.starIndexes[position]]);
			ActivityListview.setBackgroundCompat(convertView, MyiApplication.bitmapTileTwo);
		} else if (activity.songLockStates[position].equals("locked")) {
			viewHolder.coverImage.setBackgroundResource(R.drawable.image_locked);
			ActivityListview.setBackgroundCompat(convertView, MyiApplication.bitmapTileOne);
		} else if (activity.songLockStates[position].equals("searched")) {
			ActivityListview.setBackgroundCompat(convertView, MyiApplication.bitmapTileThree);
		}

		// Checked after the lock state, so a hot row shows tile four whatever its lock state.
		if (activity.songHotFlags[position] == 1) {
			ActivityListview.setBackgroundCompat(convertView, MyiApplication.bitmapTileFour);
		} 

		viewHolder.titleView.setText(activity.songNames[position]);
		viewHolder.artistView.setText(activity.songArtists[position]);

		viewHolder.timeView.setText(String.valueOf(activity.songBpms[position]));

		// A score of 0 shows as empty text; e.g. 0 gives an empty string, 1250 stays 1250.
		String str = String.valueOf(activity.scores[position]);
		if (str.equals("0")) {
			str = "";
		} else {
			str = String.valueOf(activity.scores[position]);
		}

		viewHolder.scoreView.setText(str);
		// Runs for every lock state, so the star image replaces the locked image set above for
		// locked rows.
		viewHolder.coverImage.setBackgroundResource(activity.starResources[activity.starIndexes[position]]);

		viewHolder.playButton.setBackgroundResource(R.drawable.button_play);
		viewHolder.sheetButton.setBackgroundResource(R.drawable.button_begin_drop);
		viewHolder.waterfallButton.setBackgroundResource(R.drawable.button_begin_sheet);

		// songFavorites is the in-memory flag FavoriteClickListener flips before rebinding.
		if (activity.songFavorites[position] == 1) {

			viewHolder.infoButton.setBackgroundResource(R.drawable.button_favorite_small_on);
		} else {
			viewHolder.infoButton.setBackgroundResource(R.drawable.button_favorite_small_off);
		}

		boolean isMute = ShowTimeActivity.soundEnabled;
		if (isMute) {

			viewHolder.lockButton.setBackgroundResource(R.drawable.button_play_off);
		} else {

			viewHolder.lockButton.setBackgroundResource(R.drawable.button_play_off);
		}

		// New listeners on each bind make a recycled view's buttons carry the current position;
		// keeping old ones would act on the row the view showed before.
		viewHolder.infoButton.setOnClickListener(new FavoriteClickListener(this, position));
		viewHolder.waterfallButton.setOnClickListener(new PlayClickListener(this, position));
		viewHolder.sheetButton.setOnClickListener(new DropPlayClickListener(this, position));
		viewHolder.playButton.setOnClickListener(new LifePlayClickListener(this, position));
		viewHolder.lockButton.setOnClickListener(new SongClickListener(this, position));

		return convertView;
	}

}
