/*
 * Turns multi-touch events on a piano keyboard into key presses. Each pointer is hit-tested
 * against black keys first and white keys second, through board.findBlackKeyAt and findWhiteKeyAt.
 * A key that is found gets its pressed drawable and is stored in board.pressedKeys under the
 * pointer id. Its note is played through setNoteVolume only when the key was not already pressed.
 * Sliding onto another key releases the held key, lifting resets the key under the finger, and
 * each key hit sets the static Waterfallhh.isRunning.
 */
package com.lorlenor.tiles.game;

import android.view.MotionEvent;
import android.view.View;

/**
 * Presses and releases board keys for every pointer in a touch event. pressedKeys maps a pointer
 * id to the key that pointer is holding.
 */
public final class WaterfallTouchListener2 implements View.OnTouchListener {
  /**
   * Keyboard that supplies the key lookups, the pressedKeys map and note playback.
   */
  private Waterfallhh board;

  public WaterfallTouchListener2(Waterfallhh paramWaterfallhh) { board = paramWaterfallhh; }

  /**
   * Each pass handles pointer i and re-reads the event's action. The only return is true, so the
   * event is always consumed.
   */
  public final boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    for (int i = 0; ; i++)
    {
      if (i >= paramMotionEvent.getPointerCount()) {
        return true;
      }
      switch (paramMotionEvent.getActionMasked())
      {
        // Cancel (3), outside (4) and other actions skip the pointer, so no key is released on a
        // cancel.
        case 3:
        case 4:
        default:
          continue;
        // Pointer down (5) leaves the switch for the press code after it.
        case 5:
          break;
        // Down (0): a point over both a black and a white key goes to the black key, because it is
        // tested first.
        case 0:
          GameTile localGameTile2BLACK = board.findBlackKeyAt(paramMotionEvent.getX(i), paramMotionEvent.getY(i));
          if (localGameTile2BLACK != null)
          {
            Waterfallhh.isRunning=true;
            Waterfallhh.setBackgroundCompat(localGameTile2BLACK, MyiApplication.pianoKeyBlackPressed);
            // A key that is already pressed gets its drawable and map entry again but does not
            // replay its note.
            if (!localGameTile2BLACK.isPressed()) {
              Waterfallhh.setNoteVolume(board, localGameTile2BLACK.getId(), 1F);
            }
            localGameTile2BLACK.setPressed(true);
            board.pressedKeys.put(paramMotionEvent.getPointerId(i), localGameTile2BLACK);
          } else {
            GameTile localGameTile2 = board.findWhiteKeyAt(paramMotionEvent.getX(i), paramMotionEvent.getY(i));
            if (localGameTile2 != null)
            {
              Waterfallhh.isRunning=true;
              Waterfallhh.setBackgroundCompat(localGameTile2, MyiApplication.pianoKeyWhitePressed);
              if (!localGameTile2.isPressed()) {
                Waterfallhh.setNoteVolume(board, localGameTile2.getId(), 1F);
              }
              localGameTile2.setPressed(true);
              board.pressedKeys.put(paramMotionEvent.getPointerId(i), localGameTile2);
            }
          }
          break;
        // Move (2): a white key is pressed only while pressedKeys holds some entry, so a drag that
        // starts off every key and slides onto a white key does nothing. A black key is pressed
        // with no such check.
        case 2:
          localGameTile2BLACK = board.findBlackKeyAt(paramMotionEvent.getX(i), paramMotionEvent.getY(i));
          if (localGameTile2BLACK == null)
          {
            GameTile localGameTile4 = board.findWhiteKeyAt(paramMotionEvent.getX(i), paramMotionEvent.getY(i));
            if ((localGameTile4 != null) & (board.pressedKeys.size() > 0))
            {
              Waterfallhh.isRunning=true;
              boolean bool1;
              // bool1 tells whether this pointer already holds a key. A pointer without one just
              // presses the new key.
              if (board.pressedKeys.get(Integer.valueOf(paramMotionEvent.getPointerId(i))) != null) {
                bool1 = true;
              } else {
                bool1 = false;
              }
              // the pointer slid onto another key: release the one it held before
              if ((bool1 && (((GameTile) board.pressedKeys.get(Integer.valueOf(paramMotionEvent.getPointerId(i)))).getId() != localGameTile4.getId())))
              {
                // score picks the released key's normal look: 1 restores pianoKeyWhite and 2
                // restores pianoKeyBlack. A key with any other score keeps its pressed state.
                if (((GameTile) board.pressedKeys.get(Integer.valueOf(paramMotionEvent.getPointerId(i)))).score == 1)
                {
                  Waterfallhh.setBackgroundCompat(((GameTile) board.pressedKeys.get(Integer.valueOf(paramMotionEvent.getPointerId(i)))), MyiApplication.pianoKeyWhite);
                  ((GameTile) board.pressedKeys.get(Integer.valueOf(paramMotionEvent.getPointerId(i)))).setPressed(false);
                }
                else if (((GameTile) board.pressedKeys.get(Integer.valueOf(paramMotionEvent.getPointerId(i)))).score == 2)
                {
                  Waterfallhh.setBackgroundCompat(((GameTile) board.pressedKeys.get(Integer.valueOf(paramMotionEvent.getPointerId(i)))), MyiApplication.pianoKeyBlack);
                  ((GameTile) board.pressedKeys.get(Integer.valueOf(paramMotionEvent.getPointerId(i)))).setPressed(false);
                }
              }
              // The pressed drawable is set on every move event, even while the pointer stays on
              // the same key. Only the note is guarded by isPressed.
              Waterfallhh.setBackgroundCompat(localGameTile4, MyiApplication.pianoKeyWhitePressed);
              if (!localGameTile4.isPressed()) {
                Waterfallhh.setNoteVolume(board, localGameTile4.getId(), 1F);
              }
              localGameTile4.setPressed(true);
              // Replaces this pointer's entry, so the next move compares against this key.
              board.pressedKeys.put(paramMotionEvent.getPointerId(i), localGameTile4);
            }
          }
          else
          {
            boolean bool2;
            // bool2 needs a stored key for this pointer before anything is released. A non-null
            // entry already implies that the map is not empty.
            if (board.pressedKeys.size() > 0) {
              bool2 = true;
            } else {
              bool2 = false;
            }
            bool2 &= board.pressedKeys.get(Integer.valueOf(paramMotionEvent.getPointerId(i))) != null;

            // Same release as on white keys. For example, a pointer holding a score-1 white key
            // that slides onto a black key resets the white key to pianoKeyWhite and unpresses it.
            if ((bool2 && (((GameTile) board.pressedKeys.get(Integer.valueOf(paramMotionEvent.getPointerId(i)))).getId() != localGameTile2BLACK.getId())))
            {
              if (((GameTile) board.pressedKeys.get(Integer.valueOf(paramMotionEvent.getPointerId(i)))).score == 1)
              {
                Waterfallhh.setBackgroundCompat(((GameTile) board.pressedKeys.get(Integer.valueOf(paramMotionEvent.getPointerId(i)))), MyiApplication.pianoKeyWhite);
                ((GameTile) board.pressedKeys.get(Integer.valueOf(paramMotionEvent.getPointerId(i)))).setPressed(false);
              }
              else if (((GameTile) board.pressedKeys.get(Integer.valueOf(paramMotionEvent.getPointerId(i)))).score == 2)
              {
                Waterfallhh.setBackgroundCompat(((GameTile) board.pressedKeys.get(Integer.valueOf(paramMotionEvent.getPointerId(i)))), MyiApplication.pianoKeyBlack);
                ((GameTile) board.pressedKeys.get(Integer.valueOf(paramMotionEvent.getPointerId(i)))).setPressed(false);
              }
            }
            Waterfallhh.isRunning=true;
            Waterfallhh.setBackgroundCompat(localGameTile2BLACK, MyiApplication.pianoKeyBlackPressed);


            if (!localGameTile2BLACK.isPressed()) {
              Waterfallhh.setNoteVolume( board, localGameTile2BLACK.getId(), 1F);
            }

            localGameTile2BLACK.setPressed(true);
            board.pressedKeys.put(paramMotionEvent.getPointerId(i), localGameTile2BLACK);
          }
          continue;

        // Resets the key under the lifted pointer only; the other fingers keep their keys. Off
        // every key, the key the pointer holds goes back by its score. pressedKeys entries are
        // left in place.
        case 1:
        case 6:
          // Up (1) and pointer up (6) use getActionIndex, the pointer that left, rather than i.
          // The outer loop therefore repeats the same reset once per pointer in the event.
          localGameTile2BLACK = board.findBlackKeyAt(paramMotionEvent.getX(paramMotionEvent.getActionIndex()), paramMotionEvent.getY(paramMotionEvent.getActionIndex()));
          if (localGameTile2BLACK == null)
          {
            GameTile localGameTile3 = board.findWhiteKeyAt(paramMotionEvent.getX(paramMotionEvent.getActionIndex()), paramMotionEvent.getY(paramMotionEvent.getActionIndex()));
            if (localGameTile3 != null)
            {
              Waterfallhh.isRunning=true;
              // The white key under the lifted finger is reset even if another pointer still rests
              // on it.
              Waterfallhh.setBackgroundCompat(localGameTile3, MyiApplication.pianoKeyWhite);
              localGameTile3.setPressed(false);
            }
            else if ((localGameTile3 = board.pressedKeys.get(paramMotionEvent.getPointerId(paramMotionEvent.getActionIndex()))) != null)
            {
              // Score 2 selects pianoKeyBlack and any other score selects pianoKeyWhite. The move
              // branches, by contrast, reset only scores 1 and 2.
              Waterfallhh.setBackgroundCompat(localGameTile3, localGameTile3.score == 2 ? MyiApplication.pianoKeyBlack : MyiApplication.pianoKeyWhite);
              localGameTile3.setPressed(false);
            }
          }
          else
          {
            Waterfallhh.isRunning=true;
            Waterfallhh.setBackgroundCompat(localGameTile2BLACK, MyiApplication.pianoKeyBlack);
            localGameTile2BLACK.setPressed(false);
          }
          continue;
      }
      // On a pointer down every pointer is pressed here, as the new finger may be at index 0; after
      // a down, case 0 pressed it. The isPressed check keeps keys that are already held from
      // replaying their note.
      if (paramMotionEvent.getActionMasked() == 5)
      {
        // Same black-before-white lookup as case 0, run for each pointer i. Every pointer that
        // rests on a key gets its pressedKeys entry replaced.
        GameTile localGameTile2BLACK = board.findBlackKeyAt(paramMotionEvent.getX(i), paramMotionEvent.getY(i));
        if (localGameTile2BLACK == null)
        {
          GameTile localGameTile1 = board.findWhiteKeyAt(paramMotionEvent.getX(i), paramMotionEvent.getY(i));
          if (localGameTile1 != null)
          {
            Waterfallhh.isRunning=true;
            Waterfallhh.setBackgroundCompat(localGameTile1, MyiApplication.pianoKeyWhitePressed);
            if (!localGameTile1.isPressed()) {
              Waterfallhh.setNoteVolume(board, localGameTile1.getId(), 1F);
            }
            localGameTile1.setPressed(true);
            board.pressedKeys.put(paramMotionEvent.getPointerId(i), localGameTile1);
          }
        }
        else
        {
          Waterfallhh.isRunning=true;
          Waterfallhh.setBackgroundCompat(localGameTile2BLACK, MyiApplication.pianoKeyBlackPressed);
          if (!localGameTile2BLACK.isPressed()) {
            Waterfallhh.setNoteVolume(board, localGameTile2BLACK.getId(), 1F);
          }
          localGameTile2BLACK.setPressed(true);
          board.pressedKeys.put(paramMotionEvent.getPointerId(i), localGameTile2BLACK);
        }
      }
    }
  }
}
