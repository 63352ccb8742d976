/*
 * Sheet button of the browser's MIDI options dialog: wraps the file's URI and path in a
 * com.midisheetmusic object, fetches a byte array from it, and starts SheetMusicActivity with
 * title and path extras only when that array passes the checks below; otherwise it hands an error
 * message to the same package.
 */
package com.lorlenor.tiles.game;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.midisheetmusic.SheetMusicActivity;

import java.io.File;

final class SheetClickListener implements View.OnClickListener {

  private BrowserItemClickListener parent;
  private File file;
  private Dialog dialog;

  SheetClickListener(BrowserItemClickListener parent, File file, Dialog dialog){
    this.parent = parent;
    this.file = file;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v) {
	  String filepath = file.getAbsolutePath();
	  String filename = file.getAbsolutePath();
	  Uri uri = Uri.parse(filename);
	  com.midisheetmusic.t data = new com.midisheetmusic.t(uri, filename);
	  Activity_browser parentActivity = parent.browser;
      // Open the sheet music viewer only for valid MIDI data.
      byte[] filedata = data.a(parentActivity);
      // Short-circuit evaluation means a null array, or one of six bytes or fewer, fails before
      // the package's own check is called.
      if (filedata == null || filedata.length <= 6 || !com.midisheetmusic.z.a(filedata)) {
          com.midisheetmusic.g.a("Error: Unable to open song: " + data.toString(), parentActivity);
      }
      else {
    	  MyiApplication.isMuted = true;
        Intent intent = new Intent(Intent.ACTION_VIEW, data.b(), parentActivity, SheetMusicActivity.class);
        intent.putExtra("MidiTitleID", data.toString());
        intent.putExtra("path", filepath);
        parentActivity.startActivity(intent);
      }
	  // Runs after both branches, so the dialog closes even on the error path.
	  dialog.dismiss();
  }
}
