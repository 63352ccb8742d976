/*
 * Steps the shared MyiApplication.popCategory on each click and sets the button image.
 * PopSongListOpenListener reads the same value, so each image matches the list it will open: popjp
 * with 1 for "japan", popkp with 2 for "koreapop", and popep with 0 for "englishpop".
 */
package com.lorlenor.tiles.game;

import android.view.View;
import android.widget.ImageButton;

final class PopCategoryToggleListener implements View.OnClickListener {
    private ImageButton button;

    /**
     * Only the button is stored, and the activity argument is dropped.
     */
    PopCategoryToggleListener(ShowTimeActivity activity, ImageButton button) {
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        // Cycles popCategory 1 -> 2 -> 0 -> 1 and sets the matching background; 3 also goes to 1,
        // and any other value is left unchanged.
        if(MyiApplication.popCategory != 0 && MyiApplication.popCategory != 3) {
            if(MyiApplication.popCategory == 1) {
                this.button.setBackgroundResource(R.drawable.main_button_popkp);
                MyiApplication.popCategory = 2;
            } else if(MyiApplication.popCategory == 2) {
                this.button.setBackgroundResource(R.drawable.main_button_popep);
                MyiApplication.popCategory = 0;
            }
        } else {
            this.button.setBackgroundResource(R.drawable.main_button_popjp);
            MyiApplication.popCategory = 1;
        }

    }
}
