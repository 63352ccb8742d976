/*
 * Moves the congrats icon 5 pixels against each drag step on the touched view, wrapping it around
 * the screen's top and bottom edges. Touches are left unconsumed.
 */
package com.lorlenor.tiles.game;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

final class ScrollTouchListener implements View.OnTouchListener {
    private int lastY;
    private ActivityListview listview;

    ScrollTouchListener(ActivityListview activity){
        listview = activity;
        lastY = 0;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_MOVE:
                int dy =(int) event.getY();

                // A larger y means the finger moved down, so the icon moves up, and an equal y
                // takes the else branch. lastY is only reset in the constructor, so a new gesture
                // compares with the previous gesture's last y.
                if(dy > lastY ) {
                    FrameLayout.LayoutParams parame = (FrameLayout.LayoutParams) listview.congratsIcon.getLayoutParams();
                    // Above the top edge the icon wraps to the bottom: a topMargin of -3 becomes
                    // screenHeight, then screenHeight-5 after the step.
                    if(parame.topMargin < 0 ){
                        parame.topMargin = listview.screenHeight;
                    }
                    parame.topMargin -=5;
                    listview.congratsLayout.removeView(listview.congratsIcon);
                    listview.congratsLayout.addView(listview.congratsIcon ,parame );

                }

                else{
                    FrameLayout.LayoutParams parame = (FrameLayout.LayoutParams) listview.congratsIcon.getLayoutParams();
                    if(parame.topMargin >listview.screenHeight ){
                        // Below the screen it wraps to -90, then -85 after the step.
                        parame.topMargin = -(90);
                    }
                    parame.topMargin +=5;
                    listview.congratsLayout.removeView(listview.congratsIcon);
                    listview.congratsLayout.addView(listview.congratsIcon ,parame );

                }
                lastY = dy;
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
