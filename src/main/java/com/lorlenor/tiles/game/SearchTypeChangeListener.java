/*
 * Keeps the activity's pendingKey in step with the search type radio buttons. The song-name button
 * selects the songPath column and the artist button selects ARTIST. Any other id leaves it
 * unchanged.
 */
package com.lorlenor.tiles.game;

import android.widget.RadioGroup;

final class SearchTypeChangeListener implements RadioGroup.OnCheckedChangeListener{
    private SearchDialogClickListener parent;

    SearchTypeChangeListener(SearchDialogClickListener dialogListener){
        parent = dialogListener;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if(checkedId == R.id.radioBtn_songname){
            parent.listview.pendingKey = MyiApplication.songPath;
        }else if(checkedId == R.id.radioBtn_artist){
            parent.listview.pendingKey = "ARTIST";
        }
    }
}
