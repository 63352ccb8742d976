/*
 * Shows an alert for every message it receives, whatever its what code; the single button finishes
 * the LoadingActivity through ErrorDialogClickListener.
 */
package com.lorlenor.tiles.game;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;

final class ErrorDialogHandler extends Handler {

  final LoadingActivity activity;

  ErrorDialogHandler(LoadingActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void handleMessage(Message msg) {
    // The dialog is built on the activity itself, so it needs the activity still alive when the
    // message arrives.
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle("");
    builder.setMessage("");
    builder.setPositiveButton("", new ErrorDialogClickListener(this));
    Dialog dialog = builder.create();
    dialog.show();
  }
}
