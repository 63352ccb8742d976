/*
 * Positive-button handler for the loading error dialog: pressing it finishes the LoadingActivity
 * held by the handler that created this listener.
 */
package com.lorlenor.tiles.game;

import android.content.DialogInterface;

final class ErrorDialogClickListener implements DialogInterface.OnClickListener {
	  
	  private ErrorDialogHandler handler;

	  ErrorDialogClickListener(ErrorDialogHandler handler) {
	    this.handler = handler;
	  }

	  @Override
	public final void onClick(DialogInterface dialog, int which) {
	    handler.activity.finish();
	  }
}
