/*
 * Click handler for one song row, bound to its position, acting as a toggle on the activity's
 * spinning flag. When idle it reads the row's song from the SQLite song database, copies its
 * fields into ActivityListview's static song state, builds the asset path and starts loading with
 * the tap's offset from the current life icon. Tapping a different row while a game task is
 * pending cancels that task and loads the new song; any other tap while spinning stops everything.
 */
package com.lorlenor.tiles.game;

import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

final class SongClickListener implements View.OnClickListener {

  private SongListAdapter owner;
  private int position;

  SongClickListener(SongListAdapter adapter, int position) {
    owner = adapter;
    this.position = position;
  }
  
  @Override
  public final void onClick(View v) {
    int x, y;
    
    int[] borderArray = {0, 0};
    // Screen position of the tapped view; the offsets derived from it are passed to
    // loadSongAndLaunch.
    v.getLocationOnScreen(borderArray);
    x = borderArray[0];
    y = borderArray[1];
    
    // Offset from the life icon for the current lives count, capped at the fifth slot: with
    // lifeStartX 100, lifeSize 40 and 3 lives the icon sits at 100 + 40*2 = 180, so a tap at x 300
    // gives 120; with 7 lives the index is capped at 4.
    int ttx = x - (owner.activity.lifeStartX + owner.activity.lifeSize * (MyiApplication.lives < 5 ? MyiApplication.lives - 1 : 5 - 1));
    int tty = y - owner.activity.lifeY;
    // First branch: nothing is spinning, so start the tapped song.
    if (!owner.activity.spinning) {
      owner.activity.spinning = true;
      // The table name is joined into the SQL because SQLite cannot bind identifiers; only the _id
      // goes through the ? parameter.
      String qstr = "select * from '"+ActivityListview.tableName+"' where _id=?";	
      // songIds is indexed by row position; gameMode records that position so a later tap can tell
      // whether the same row was tapped again.
      Integer nli = owner.activity.songIds[position];
      String[] p = { nli.toString() };
      owner.activity.gameMode = position;
      try {
  		 String versionName = owner.activity.getPackageManager().getPackageInfo(owner.activity.getPackageName(), 0).versionName;
  	  } catch (PackageManager.NameNotFoundException e1) {
  		e1.printStackTrace();
  	  }
      // openOrCreateDatabase creates an empty database if the file is absent, in which case the
      // table query throws.
      SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(owner.activity.getApplicationContext().getFilesDir().getAbsolutePath() + "/"
      + MyiApplication.songDatabaseName, null);
      Cursor cursor = db.rawQuery(qstr, p);
      // If no row has this _id, moveToFirst returns false and the getters below throw.
      cursor.moveToFirst();
      ActivityListview.score = cursor.getInt(cursor.getColumnIndex("score")); // score
      ActivityListview.isEnd = MyiApplication.xorTransform(cursor.getString(cursor.getColumnIndex("lock")), 2); // isEnd
      ActivityListview.songPath = cursor.getString(cursor.getColumnIndex("egname")); // song path
      ActivityListview.songName = cursor.getString(cursor.getColumnIndex(MyiApplication.songPath)); // song name
      ActivityListview.songId = cursor.getInt(cursor.getColumnIndex("_id")); // song id
      ActivityListview.songTitle = cursor.getString(cursor.getColumnIndex("ARTIST"));
      // The path is songs/<table>/<ARTIST value>/<egname>.mkd, and for favoritesongs the row's own
      // tablename column supplies the table; table rock, ARTIST Foo and egname bar give
      // songs/rock/Foo/bar.mkd.
      ActivityListview.songArtist = "songs/" + (ActivityListview.tableName.equals("favoritesongs") ? cursor.getString(cursor.getColumnIndex("tablename")) : ActivityListview.tableName)
    		  + "/" + ActivityListview.songTitle + "/" + ActivityListview.songPath + ".mkd";
      // Loading starts with mode 0 and the offsets above, before the spin animation and sound.
      owner.activity.loadSongAndLaunch(0, ActivityListview.songArtist, ttx, tty);
      // start spin
      owner.activity.playButton.startAnimation(owner.activity.spinAnimation);
      ActivityListview.playSound(0);
      owner.activity.scoreText.setText(owner.activity.getResources().getString(R.string.playing) + ActivityListview.songName);
      cursor.close();
      db.close();
    } 
    else if (owner.activity.spinning && position != owner.activity.gameMode && owner.activity.gameTask != null) {
    	owner.activity.playButton.getAnimation().cancel();
    	owner.activity.scoreText.setText("");
    	owner.activity.running = false;
    	owner.activity.waitingStart = false;
    	// spinning is cleared here and set again below, so the state passes through a full stop
    	// before the restart.
    	owner.activity.spinning = false;
      owner.activity.gameHandler.removeCallbacks(owner.activity.gameTask);
      
      // removeCallbacks has already dropped any pending post of the old task before its reference
      // is cleared.
      owner.activity.gameTask = null;
      owner.activity.spinning = true;
      String qstr = "select * from '"+ActivityListview.tableName+"' where _id=?";
      Integer nli = owner.activity.songIds[position];
      String[] p = { nli.toString() };
      owner.activity.gameMode = position;
      try
      {
    		 String versionName = owner.activity.getPackageManager().getPackageInfo(owner.activity.getPackageName(), 0).versionName;
	  } catch (PackageManager.NameNotFoundException e1) {
		e1.printStackTrace();
	  }
      SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(owner.activity.getApplicationContext().getFilesDir().getAbsolutePath() + "/"
      + MyiApplication.songDatabaseName , null);
      Cursor cursor = db.rawQuery(qstr, p);
      cursor.moveToFirst();
      ActivityListview.score = cursor.getInt(cursor.getColumnIndex("score")); // score
      ActivityListview.isEnd = MyiApplication.xorTransform(cursor.getString(cursor.getColumnIndex("lock")), 2); // isEnd
      ActivityListview.songPath = cursor.getString(cursor.getColumnIndex("egname")); // song path
      ActivityListview.songName = cursor.getString(cursor.getColumnIndex(MyiApplication.songPath)); // song name
      ActivityListview.songId = cursor.getInt(cursor.getColumnIndex("_id")); // song id
      ActivityListview.songTitle = cursor.getString(cursor.getColumnIndex("ARTIST"));
      ActivityListview.songArtist = "songs/" + (ActivityListview.tableName.equals("favoritesongs") ? cursor.getString(cursor.getColumnIndex("tablename")) : ActivityListview.tableName)
    		  + "/" + ActivityListview.songTitle + "/" + ActivityListview.songPath + ".mkd";
      owner.activity.loadSongAndLaunch(0, ActivityListview.songArtist, ttx, tty);
      // start spin
      owner.activity.playButton.startAnimation(owner.activity.spinAnimation);
      ActivityListview.playSound(0);
      owner.activity.scoreText.setText(owner.activity.getResources().getString(R.string.playing) + ActivityListview.songName);
      cursor.close();
      db.close();
    }
    else {
    	owner.activity.playButton.getAnimation().cancel();
    	owner.activity.scoreText.setText("");
    	owner.activity.running = false;
    	owner.activity.waitingStart = false;
    	owner.activity.spinning = false;
    	owner.activity.gameHandler.removeCallbacks(owner.activity.gameTask);
      owner.activity.gameTask = null;
    }
  }
}
