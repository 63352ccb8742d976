/*
 * Play button of the browser's MIDI options dialog: passes the chosen file and its
 * extension-stripped title to Activity_browser.loadMelody with mode 3, then closes the dialog.
 */
package com.lorlenor.tiles.game;

import android.app.Dialog;
import android.view.View;

import java.io.File;

final class PlayClickListener2 implements View.OnClickListener {

  private String title;
  private File file;
  private Dialog dialog;
  private BrowserItemClickListener parent;

  PlayClickListener2(BrowserItemClickListener parent, File file, String name, Dialog dialog){
    this.parent = parent;
    this.file = file;
    title = name;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v) {
    parent.browser.loadMelody(3, file, title);
    dialog.dismiss();
  }
}
