/*
 * Opens the search dialog on click and wires its controls. The radio group sets the activity's
 * pendingKey through SearchTypeChangeListener, and the search button runs the query through
 * SearchButtonClickListener. Both reach the activity through this listener's listview field.
 */
package com.lorlenor.tiles.game;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

final class SearchDialogClickListener implements View.OnClickListener {
    final ActivityListview listview;

    SearchDialogClickListener(ActivityListview activity){
        listview = activity;
    }

    @Override
    public void onClick(View view) {
        final Dialog dialog = new Dialog(listview, R.style.CustomDialogStyle);
        Window dialogWind = dialog.getWindow();
        // Back cancels the dialog, while touches outside it do not.
        dialog.setCancelable(true);
        dialogWind.setWindowAnimations(R.style.dialogWindowAnim);
        dialogWind.setContentView(R.layout.search_dialog);
        dialog.setCanceledOnTouchOutside(false);
        LayoutInflater factory = LayoutInflater.from(listview);
        View layout = factory.inflate(R.layout.search_dialog, null);
        final EditText inputText = (EditText)dialogWind.findViewById(R.id.edit_search);
        // Each opening resets the search column to songPath, which stays in effect until a radio
        // button changes it.
        listview.pendingKey = MyiApplication.songPath;

        ((RadioGroup)dialogWind.findViewById(R.id.radioGroup1)).setOnCheckedChangeListener(new SearchTypeChangeListener(this));
        ((Button)dialogWind.findViewById(R.id.button_SEARCH)).setOnClickListener(new SearchButtonClickListener(this,inputText,dialog));
        dialog.show();
    }
}
