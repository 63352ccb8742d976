/*
 * Runs the search typed in the search dialog. It queries the song table for rows whose songPath or
 * ARTIST column, whichever pendingKey holds, equals the input exactly. It then highlights and
 * scrolls to the first match or shows a failure toast. Cursor and database are closed and the
 * dialog cancelled either way.
 */
package com.lorlenor.tiles.game;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

final class SearchButtonClickListener implements View.OnClickListener{
    private SearchDialogClickListener parent;
    private EditText searchText;
    private Dialog dialog;

    SearchButtonClickListener(SearchDialogClickListener dialogListener, EditText inputText, Dialog searchDialog) {
        parent = dialogListener;
        searchText = inputText;
        dialog = searchDialog;
    }

    @Override
    public void onClick(View view) {
        String versionName = null;
        Cursor cur = null;
        try {
            versionName = parent.listview.getPackageManager().getPackageInfo(parent.listview.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(parent.listview.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + MyiApplication.songDatabaseName, null);
        String[] parameter = {"_id", "CN", "ARTIST", "score", "degree", "favorite", "lock", "gread", "bpm"};
        // pendingKey is set to songPath when the dialog opens and switched by
        // SearchTypeChangeListener. The input is a bound argument, so it is matched literally.
        if (parent.listview.pendingKey.equals(MyiApplication.songPath)) {
            cur = db.query(ActivityListview.tableName, parameter, MyiApplication.songPath + "=?", new String[]{(searchText.getText()).toString()}, null, null, null);
        }else if(parent.listview.pendingKey.equals("ARTIST")){
            cur = db.query(ActivityListview.tableName, parameter, "ARTIST=?", new String[]{(searchText.getText()).toString()}, null, null, null);
        }
        // Only the first matching row is used; any further matches are ignored.
        if(cur.moveToNext()){
            // Song found - scroll to and highlight
            int searchIndex = cur.getInt(cur.getColumnIndex("_id"));
            // cache maps the row's _id to its position in the song list, and that position indexes
            // songLockStates.
            int position = (Integer) parent.listview.cache.get(searchIndex);
            parent.listview.songLockStates[position] = "searched";
            // The on-screen child index is position minus the first visible position. Rebinding
            // through the adapter redraws the row in its "searched" state, then setSelection
            // scrolls to it.
            View searched = parent.listview.songList.getChildAt(position - parent.listview.songList.getFirstVisiblePosition());
            searched = parent.listview.songList.getAdapter().getView(
                    position, searched, parent.listview.songList);
            parent.listview.songList.setSelection(position);
        }
        else{
            // Song not found - show error
            Toast.makeText(parent.listview.getApplicationContext(), R.string.search_fail,Toast.LENGTH_SHORT).show();
        }
        cur.close();
        db.close();
        dialog.cancel();
    }
}
