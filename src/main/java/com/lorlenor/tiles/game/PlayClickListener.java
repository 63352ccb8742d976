/*
 * Handles the play button bound to waterfallButton: re-reads the row by _id and sets the
 * ActivityListview statics and asset path. It then writes the current unusedCountB to table hh and
 * through saveStoredValue without changing it, and launches mode 1 from an offset relative to the
 * gold icon and life row. Unlike the drop listener it consumes no count.
 */
package com.lorlenor.tiles.game;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

final class PlayClickListener implements View.OnClickListener {

	/**
	 * Used to reach the owning activity.
	 */
	private SongListAdapter adapter;
	/**
	 * List position; songIds maps it to the row _id.
	 */
	private int position;

	PlayClickListener(SongListAdapter songListAdapter, int noteRow) {
		adapter = songListAdapter;
		position = noteRow;
	}

	@SuppressWarnings("deprecation")
	public final void onClick(View v) {

		int[] locationint = new int[2];
		v.getLocationOnScreen(locationint);

		int life =  MyiApplication.lives < 5 ?  MyiApplication.lives: 5;

		int e = MyiApplication.prefs.getInt("piano_c", 0);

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

		 // Re-reads the row by the _id kept in songIds.
		 c = db.rawQuery("select * from '"+ ActivityListview.tableName + "' where _id=?", selectionArgs);
		 // Assumes the _id still exists; an empty cursor makes the getInt calls below throw.
		 c.moveToFirst();
		
		ActivityListview.songId = c.getInt(c.getColumnIndex("_id"));
		ActivityListview.score = c.getInt(c.getColumnIndex("score"));
		ActivityListview.songPath = c.getString(c.getColumnIndex("egname"));
		ActivityListview.songName = c.getString(c.getColumnIndex(MyiApplication.songPath));
		ActivityListview.songTitle = c.getString(c.getColumnIndex("ARTIST"));

		
		// Rows from favoritesongs take the path folder from their tablename column, other rows
		// from the current table name; the result is songs/folder/ARTIST/egname.mkd.
		if(ActivityListview.tableName.equals("favoritesongs")){
			
			 ActivityListview.songArtist = "songs/"   // 拼正路径
					+ c.getString(c.getColumnIndex("tablename"))
					+ "/"
					+ ActivityListview.songTitle
					+ "/"
					+ ActivityListview.songPath
					+ ".mkd";
			  
		}else{
			
			  ActivityListview.songArtist = "songs/"   // 拼正路径
						+ ActivityListview.tableName
						+ "/"
						+ ActivityListview.songTitle
						+ "/"
						+ ActivityListview.songPath
						+ ".mkd";
		}



		ActivityListview.isEnd = MyiApplication.xorTransform(c.getString(c.getColumnIndex("lock")), 2);

		// The value written is unchanged here, so this only re-syncs hh and stored slot 4 with
		// memory.
		db.execSQL("update hh set gg='" + MyiApplication.xorTransform(String.valueOf(MyiApplication.unusedCountB), 3) + "' where _id=0");
		MyiApplication.saveStoredValue(String.valueOf(MyiApplication.unusedCountB), 4);

		int[] locationint_ = new int[2];
		v.getLocationOnScreen(locationint_);
		
		int left_pro = locationint[0];
		int top_pro = locationint[1];
	     
	    // With the view at x 300 and the gold icon at left 40, left_pro becomes 260.
	    left_pro = left_pro - adapter.activity.goldIcon.getLeft();
	    top_pro = top_pro - adapter.activity.lifeY;
		
        	
        	 adapter.activity.selectedPosition = this.position;
        	 adapter.activity.loadSongAndLaunch(1, ActivityListview.songArtist, left_pro, top_pro);
        	
		c.close();
		db.close();
	
	}
}
