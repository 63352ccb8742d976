/*
 * Toggles a song's favorite state from the heart button of a row, after re-reading the row by _id
 * from the current table. In a normal table it either copies the row into favoritesongs or deletes
 * that copy, then flips the favorite column in the source table, updates songFavorites and rebinds
 * the visible row. In the favoritesongs table it deletes the copy and clears the flag in the
 * source table named by the copy's tablename. It then rebuilds the whole adapter so the removed
 * row leaves the list.
 */
package com.lorlenor.tiles.game;

import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

final class FavoriteClickListener implements View.OnClickListener {

	private SongListAdapter adapter;
	private int position;
	/**
	 * Source table of a favorites row; stays null unless the current table is favoritesongs.
	 */
	private String tableName;

	FavoriteClickListener(SongListAdapter songListAdapter, int noteRow) {
		adapter = songListAdapter;
		position = noteRow;
		tableName = null;
	}

	@SuppressWarnings("deprecation")
	public final void onClick(View v) {


		String[] selectionArgs = {Integer.valueOf(adapter.activity.songIds[this.position]).toString()};

		PackageInfo packageInfo;
		String versionName = null;
		try {
			packageInfo = adapter.activity.getPackageManager().getPackageInfo(adapter.activity.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		SQLiteDatabase db = null;
		db = SQLiteDatabase.openOrCreateDatabase(adapter.activity.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + MyiApplication.songDatabaseName, null);
		Cursor c;

		 c = db.rawQuery("select * from '"+ ActivityListview.tableName + "' where _id=?", selectionArgs);
		 c.moveToFirst();

		int i = c.getInt(c.getColumnIndex("_id"));
		String egname = c.getString(c.getColumnIndex("egname"));
		String CN = c.getString(c.getColumnIndex("CN"));
		String TW = c.getString(c.getColumnIndex("TW"));
		String EN = c.getString(c.getColumnIndex("EN"));
		String ES = c.getString(c.getColumnIndex("ES"));
		String RU = c.getString(c.getColumnIndex("RU"));
		String PT = c.getString(c.getColumnIndex("PT"));
		String DE = c.getString(c.getColumnIndex("DE"));
		String KO = c.getString(c.getColumnIndex("KO"));
		String JA = c.getString(c.getColumnIndex("JA"));
		String FR = c.getString(c.getColumnIndex("FR"));
		String IT = c.getString(c.getColumnIndex("IT"));
		String AR = c.getString(c.getColumnIndex("AR"));
		ActivityListview.songName = c.getString(c.getColumnIndex(MyiApplication.songPath));
		String lock = c.getString(c.getColumnIndex("lock"));
		String ARTIST = c.getString(c.getColumnIndex("ARTIST"));
		int score = c.getInt(c.getColumnIndex("score"));
		int gread = c.getInt(c.getColumnIndex("gread"));
		int degree = c.getInt(c.getColumnIndex("degree"));
		int bpm = c.getInt(c.getColumnIndex("bpm"));
		int favorite = c.getInt(c.getColumnIndex("favorite"));
		int hot = c.getInt(c.getColumnIndex("hot"));
		// Only favoritesongs rows have a tablename column, so it is read only there.
		if (ActivityListview.tableName.equals("favoritesongs")) {
			tableName = c.getString(c.getColumnIndex("tablename"));
		}

		if (!ActivityListview.tableName.equals("favoritesongs")) {
			// The favorite column of the re-read row decides the direction, not the button's
			// current image.
			if (favorite == 0) {
				ContentValues cv = new ContentValues();
				cv.put("egname", egname);
				cv.put("CN", CN);
				cv.put("TW", TW);
				cv.put("EN", EN);
				cv.put("ES", ES);
				cv.put("RU", RU);
				cv.put("PT", PT);
				cv.put("DE", DE);
				cv.put("KO", KO);
				cv.put("JA", JA);
				cv.put("FR", FR);
				cv.put("IT", IT);
				cv.put("AR", AR);
				cv.put("ARTIST", ARTIST);
				cv.put("lock", lock);
				// Records the source table so later clicks from the favorites list can clear the
				// flag there and the play listeners can build the asset path.
				cv.put("tablename", ActivityListview.tableName);
				cv.put("score", score);
				cv.put("gread", gread);
				cv.put("bpm", bpm);
				cv.put("degree", degree);
				cv.put("favorite", 1);
				cv.put("hot", hot);

				// The favorites table assigns its own _id on insert, so the source row is then
				// matched by its own _id i.
				db.insert("favoritesongs", null, cv);
				db.execSQL("update '"+ ActivityListview.tableName + "' set favorite=1 where _id=" + i);
				db.close();

				// Updated before rebinding because getView picks the heart image from
				// songFavorites.
				adapter.activity.songFavorites[this.position] = 1;
				// Converts list position to a child index among attached views; e.g. position 12
				// with first visible 9 gives child 3.
				final int index = this.position	- adapter.activity.songList.getFirstVisiblePosition();
				View v2 = adapter.activity.songList.getChildAt(index);
				adapter.activity.songList.getAdapter().getView(this.position, v2, adapter.activity.songList);

			} else {
				// Removal matches by egname, so every favoritesongs row with that egname goes, and
				// the source row is matched the same way.
				db.delete("favoritesongs", "egname=?", new String[] { egname });
				db.execSQL("update '" + ActivityListview.tableName + "' set favorite=0 where egname=?", new Object[] { egname });
				db.close();

				adapter.activity.songFavorites[this.position] = 0;
				final int index = this.position - adapter.activity.songList.getFirstVisiblePosition();
				View v2 = adapter.activity.songList.getChildAt(index);
				adapter.activity.songList.getAdapter().getView(this.position, v2, adapter.activity.songList);
			}
		} else {
			db.delete("favoritesongs", "egname=?", new String[]{egname});
			db.execSQL("update '"+ tableName + "' set favorite=0 where egname=?", new Object[]{egname});
			db.close();

			// Nulling the arrays is followed at once by a new SongListAdapter, whose constructor
			// requeries favoritesongs and refills every one of them.
			adapter.activity.songNames = null;
			adapter.activity.songArtists = null;
			adapter.activity.scores = null;
			adapter.activity.songDegrees = null;
			adapter.activity.songFavorites = null;
			adapter.activity.songLockStates = null;
			adapter.activity.starIndexes = null;
			adapter.activity.songIds = null;
			adapter.activity.songBpms = null;

			SongListAdapter songListAdapter = new SongListAdapter(adapter.activity, adapter.activity);
			adapter.activity.songList.setAdapter(songListAdapter);
		}

	}

}
