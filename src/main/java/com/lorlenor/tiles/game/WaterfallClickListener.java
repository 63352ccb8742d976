/*
 * Waterfall button of the browser's MIDI options dialog: passes the chosen file and its
 * extension-stripped title to Activity_browser.loadMelody with mode 1, then dismisses the dialog.
 */
package com.lorlenor.tiles.game;

import android.app.Dialog;
import android.view.View;

import java.io.File;

final class WaterfallClickListener implements View.OnClickListener {

  private String title;
  private File file;
  private Dialog dialog;
  private BrowserItemClickListener parent;

  WaterfallClickListener(BrowserItemClickListener parent, File file, String name, Dialog dialog){
    this.parent = parent;
    this.file = file;
    title = name;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v) {
    parent.browser.loadMelody(1, file, title);
    dialog.dismiss();
  }
}
