package com.lorlenor.tiles.game;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;

/**
 * Starts the song in mode 3 and spends one life, blanking its icon and persisting the new
 * count.
 */
final class LifePlayClickListener implements View.OnClickListener {
	 private int postion;
	 private SongListAdapter activity;
	
	LifePlayClickListener(SongListAdapter activity, int postion){
		this.activity = activity;
		this.postion = postion;
	}
	
	  @SuppressWarnings("deprecation")
	  public void onClick(View paramView)
	  {
		  
		  String[] selectionArgs = {Integer.valueOf(activity.activity.songIds[this.postion]).toString()};

			PackageInfo packageInfo;
			String versionName = null;
			try {
				packageInfo = activity.activity.getPackageManager().getPackageInfo(activity.activity.getPackageName(), 0);
				versionName = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}

			SQLiteDatabase db = null;
			db = SQLiteDatabase.openOrCreateDatabase(activity.activity.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + MyiApplication.songDatabaseName, null);
			Cursor c;
			 // Re-reads the row by _id; the path below follows the
			 // songs/<table>/<ARTIST>/<egname>.mkd rule, with tablename used inside favoritesongs.
			 c = db.rawQuery("select * from '"+ ActivityListview.tableName + "' where _id=?", selectionArgs);
			 c.moveToFirst();
			
			
			
			ActivityListview.score = c.getInt(c.getColumnIndex("score"));
			ActivityListview.bpm = c.getInt(c.getColumnIndex("bpm"));
			ActivityListview.isEnd = MyiApplication.xorTransform(c.getString(c.getColumnIndex("lock")), 2); // 歌曲是否锁着的
			ActivityListview.songPath = c.getString(c.getColumnIndex("egname"));
			ActivityListview.songName = c.getString(c.getColumnIndex(MyiApplication.songPath));
			ActivityListview.songId = c.getInt(c.getColumnIndex("_id"));
			ActivityListview.songTitle = c.getString(c.getColumnIndex("ARTIST"));
			
			if(ActivityListview.tableName.equals("favoritesongs")){
				
				 ActivityListview.songArtist       = "songs/"   // 拼正路径
						+ c.getString(c.getColumnIndex("tablename"))
						+ "/"
						+ ActivityListview.songTitle
						+ "/"
						+ ActivityListview.songPath
						+ ".mkd";
				  
			}else{
				
				  ActivityListview.songArtist       = "songs/"   // 拼正路径
							+ ActivityListview.tableName
							+ "/"
							+ ActivityListview.songTitle
							+ "/"
							+ ActivityListview.songPath
							+ ".mkd";
			}
			

			
			int[] locationint_ = new int[2];
			paramView.getLocationOnScreen(locationint_);
			
			int left_pro = locationint_[0];
			int top_pro = locationint_[1];
			

			 // life is capped at 5; with lives at 7 the offset targets the fifth icon at 4
			 // * lifeIconSpacing + lifeStartX.
			 int life =  MyiApplication.lives < 5 ?  MyiApplication.lives: 5;
			 // offset relative to the last visible life icon
			 left_pro = left_pro - ((life - 1) * activity.activity.lifeSize + activity.activity.lifeStartX);
	     	 top_pro = top_pro - activity.activity.lifeY;

				activity.activity.selectedPosition = this.postion;

				 // The listLifeIcons entry at count minus one is the icon for the life being spent;
				 // e.g. count 3 blanks entry 2. Counts above 5 have no icon to blank.
				 if(MyiApplication.lives < 6){

					 ((ImageView)MyiApplication.listLifeIcons.get(MyiApplication.lives-1)).setBackgroundResource(R.drawable.life_null); 
				 }

				 // Decremented after blanking, so the index above refers to the life being spent.
				 MyiApplication.lives--;

				 activity.activity.loadSongAndLaunch(3, ActivityListview.songArtist, left_pro, top_pro);
				 // The reduced count is written after the launch call, encoded with key 1 into
				 // hh.ll of row 0 and through saveStoredValue slot 3.
				 db.execSQL("update hh set ll='" + MyiApplication.xorTransform(String.valueOf(MyiApplication.lives), 1) + "' where _id=0");
				 MyiApplication.saveStoredValue(String.valueOf(MyiApplication.lives), 3);
			
		 
			c.close();
			db.close();
		  }
	  
	
}
