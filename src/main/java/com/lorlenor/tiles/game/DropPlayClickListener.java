/*
 * Handles the drop-mode play button of a song row: re-reads the row by the _id held in songIds and
 * copies its fields into ActivityListview statics. It then builds the song's asset path, lowers
 * MyiApplication.unusedCountB, stores the new value in table hh and through saveStoredValue, and
 * launches the song in mode 2 from an offset relative to the gold icon. The database is opened and
 * closed within the one click.
 */
package com.lorlenor.tiles.game;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

// drop
final class DropPlayClickListener implements View.OnClickListener {

	/**
	 * Shared with the other row listeners; gives access to the owning activity and its per-row
	 * arrays.
	 */
	private SongListAdapter         adapter;
	/**
	 * List position, not the row _id; it indexes songIds.
	 */
	private int                     position;
	DropPlayClickListener(SongListAdapter songListAdapter, int i) {
		adapter = songListAdapter;
		position = i;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View view) {

		int[] locationint = new int[2];
		view.getLocationOnScreen(locationint);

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

		 c = db.rawQuery("select * from '"+ ActivityListview.tableName + "' where _id=?", selectionArgs);
		 c.moveToFirst();
		
		ActivityListview.score = c.getInt(c.getColumnIndex("score"));
		ActivityListview.songPath = c.getString(c.getColumnIndex("egname"));
		ActivityListview.songName = c.getString(c.getColumnIndex(MyiApplication.songPath));
		ActivityListview.songId = c.getInt(c.getColumnIndex("_id"));
		ActivityListview.songTitle = c.getString(c.getColumnIndex("ARTIST"));

		// A favoritesongs row keeps its source table in tablename, so the path folder comes from
		// there; e.g. tablename pop, ARTIST a, egname b gives songs/pop/a/b.mkd.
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

		 // Decremented before both writes so the stored and in-memory counts agree.
		 MyiApplication.unusedCountB--;

		 db.execSQL("update hh set gg='" + MyiApplication.xorTransform(String.valueOf(MyiApplication.unusedCountB), 3) + "' where _id=0");
		 MyiApplication.saveStoredValue(String.valueOf(MyiApplication.unusedCountB), 4);

			int[] locationint_ = new int[2];
			view.getLocationOnScreen(locationint_);
			
			int left_pro = locationint[0];
			int top_pro = locationint[1];
			
        	 // The offset runs from the clicked view's screen position to the gold icon's left
        	 // edge and the life row's y, and loadSongAndLaunch receives it with the path.
        	 left_pro = left_pro - adapter.activity.goldIcon.getLeft();
     	     top_pro = top_pro - adapter.activity.lifeY;
				
        	 adapter.activity.selectedPosition = this.position;
        	 adapter.activity.loadSongAndLaunch(2, ActivityListview.songArtist, left_pro, top_pro);
		 

		 c.close();
		 db.close();


		
	}

}
