package com.lorlenor.tiles.game;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

final class BrowserItemClickListener implements AdapterView.OnItemClickListener {
  final Activity_browser browser;

  BrowserItemClickListener(Activity_browser navigationActivity) {
    browser = navigationActivity;
  }


  @Override
//  The click event of an item in the file list.
  public final void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
    File file = (File) browser.fileList.get(position);
    // Test that the item that was clicked is a file and the file is midi/MIDI.
    if ((file.isFile() && file.getName().endsWith(".mid")) || (file.isFile() && file.getName().endsWith(".midi")) ||
        (file.isFile() && file.getName().endsWith(".MIDI")) || (file.isFile() && file.getName().endsWith(".MID"))) {
      // The item that was clicked is file.
      // Set the name of the song title.
      String name = file.getName();
      name = name.replace(".midi", "");
      name = name.replace(".MIDI", "");
      name = name.replace(".mid", "");
      name = name.replace(".MID", "");
      
      // Creat a alert dialog to show options.
      final Dialog dialog = new Dialog(browser, R.style.CustomDialogStyle);
      Window window = dialog.getWindow();
      window.setWindowAnimations(R.style.dialogWindowAnim);
      dialog.setCancelable(true);
      dialog.show();
      window.setContentView(R.layout.alter_diaglo_browser);
      dialog.setCanceledOnTouchOutside(true);
      LayoutInflater inflater = LayoutInflater.from(browser);
      inflater.inflate(R.layout.alter_diaglo_browser, null);
      
      Button play = (Button) window.findViewById(R.id.browser_play);
      Button sheet = (Button) window.findViewById(R.id.browser_sheet);
      Button wtf = (Button) window.findViewById(R.id.browser_waterfall);
      
      play.setOnClickListener(new PlayClickListener2(this, file, name, dialog));

      SheetClickListener es = new SheetClickListener(this, file, dialog);
      sheet.setOnClickListener(es);
      
      wtf.setOnClickListener(new WaterfallClickListener(this, file, name, dialog));
      
    } else if (((File) browser.fileList.get(position)).list() != null) {
      // The item that was clicked is a directory. Refresh the list view to show the files in the directory.
      List<File> fileNameList = Arrays.asList(((File) browser.fileList.get(position)).listFiles());
      Collections.sort(fileNameList, new FileListComparatorSorted(this));
      browser.currentDir = (File) browser.fileList.get(position);
      browser.fileList = fileNameList;
      browser.showFileList(browser.fileList);
    } else {
      // The item that was clicked is not a midi and it is also not a directory. Show a notice to the user.
      Toast.makeText(browser, "", Toast.LENGTH_LONG).show();
    }
  }
}
