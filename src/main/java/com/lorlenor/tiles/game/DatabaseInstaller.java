/*
 * Installs the bundled song database on first run: prepare() builds the target path from the app's
 * files directory and the database name, then copies a raw resource there only when no file exists
 * yet. Missing-file and I/O errors are logged and swallowed, so callers get no signal that the
 * copy failed.
 */
package com.lorlenor.tiles.game;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DatabaseInstaller {

  static {
    StringBuilder sb = new StringBuilder("/data");
    sb.append(Environment.getDataDirectory().getAbsolutePath()).append("");
  }
  
  private static String databasePath;

  private Context context;
  
  public DatabaseInstaller(Context ctx) {
    this.context = ctx;
  }

  // Copies the bundled song database to dbPath if it is not there yet.
  private void copyDatabase(String dbPath) {
    try {
    		File nf1 = new File(dbPath);
    		// Any existing file at this path, whatever its contents, is kept as is and nothing is
    		// copied.
    		if(!nf1.exists())
    		{
    	      InputStream in = context.getResources().openRawResource(R.raw.songs_4);
    	      FileOutputStream out = new FileOutputStream(dbPath);
    	    
    	      byte[] buf = new byte[400000];
    	      int len;
    	      // Copies in chunks of up to the buffer size until read returns -1 at end of stream.
    	      while ((len = in.read(buf)) > 0) {
    	        out.write(buf, 0, len);
    	      }
    	      out.close();
    	      in.close();
    		}
    	      File nf = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "");
    	    
    	      if(!nf.exists())
    		  {
    			  nf.mkdir();
    		  }
    } catch (FileNotFoundException e) {
      Log.e("Database","File not found");
      e.printStackTrace();
    } catch (IOException e) {
      Log.e("Database","IO exception");
      e.printStackTrace();
    }
  }

  public final void prepare() {
    // Stored in a static field, so the path is shared by every instance.
    databasePath = GameConfig.filesDirPath + "/" + MyiApplication.songDatabaseName;
    copyDatabase(databasePath);
  }
}
