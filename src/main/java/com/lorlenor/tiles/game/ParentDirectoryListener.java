package com.lorlenor.tiles.game;

import android.os.Environment;
import android.view.View;

import java.util.Arrays;
import java.util.Collections;

final class ParentDirectoryListener implements View.OnClickListener {
  
  private Activity_browser browser;

  ParentDirectoryListener(Activity_browser navigationActivity) {
    browser = navigationActivity;
  }

  @Override
  public final void onClick(View v) {
    try {
      if (!browser.currentDir.equals(Environment.getExternalStorageDirectory())) {
        // Get the parent directory and list it.
        browser.currentDir = browser.currentDir.getParentFile();
        browser.fileList = Arrays.asList(browser.currentDir.listFiles());
        Collections.sort(browser.fileList, new ParentFileComparator(this));
        browser.showFileList(browser.fileList);
      } else {
        // The current directory is the storage root, so leave the browser.
    	  browser.finish();
      }
    } catch (Exception e) {}
  }
}
