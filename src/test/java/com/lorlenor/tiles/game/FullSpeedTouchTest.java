package com.lorlenor.tiles.game;

import static com.lorlenor.tiles.game.FullSpeedTest.atTheLine;
import static com.lorlenor.tiles.game.FullSpeedTest.find;
import static com.lorlenor.tiles.game.FullSpeedTest.game;
import static com.lorlenor.tiles.game.FullSpeedTest.lane;
import static com.lorlenor.tiles.game.FullSpeedTest.play;
import static com.lorlenor.tiles.game.FullSpeedTest.playAlong;
import static com.lorlenor.tiles.game.FullSpeedTest.sounds;
import static com.lorlenor.tiles.game.FullSpeedTest.top;
import static com.lorlenor.tiles.game.FullSpeedTest.touch;
import static com.lorlenor.tiles.game.FullSpeedTest.waitFor;
import static com.lorlenor.tiles.game.FullSpeedTest.waitForTile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Playing the full-speed screen: tiles from the song, and the touches on them through the screen's own listener
 * (set up as in FullSpeedTest). Legacy graphics keep a touch's handling short, as the double tap needs a second finger
 * within 10 ms of the first finger's tap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(qualifiers = "w1280dp-h720dp-land-xxhdpi")
public class FullSpeedTouchTest {
  private static final int POINTER_1_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

  @After
  public void stopGame() {
    FullSpeedTest.stop();
  }

  @Test
  public void tilesFallFromTheMelodyWhileTheAccompanimentPlaysAtTheSongsSpeed() {
    play(PganqiaOpenListener.class, 1);
    long speed = GameConfig.speedTickNanos;
    // the melody's first three notes (60, 62, 64) fall in their lanes (0, 1, 2)
    for (int note = 60, lane = 0; lane < 3; note += 2, lane++) {
      GameTile tile = waitForTile(game.tiles, t -> true);
      assertEquals(note, tile.noteEvents.get(0)[0]);
      assertEquals(lane * game.laneWidth, ((FrameLayout.LayoutParams) tile.getLayoutParams()).leftMargin);
      int top = top(tile);
      assertTrue(waitFor(() -> top(tile) > top + 100, 3000));
      assertTrue(waitFor(() -> !game.tiles.contains(tile), 3000));
    }
    // the accompaniment's first notes (48 at tick 0, 53 at tick 960) sound as they reach the hit line
    assertTrue(waitFor(() -> sounds.contains("53:0.8"), 5000));
    assertTrue(sounds.contains("48:0.8"));
    // no speed steps here: the tile clock keeps the song's speed, faster than the record (none yet)
    assertEquals(speed, GameConfig.speedTickNanos);
    assertTrue(speed < MyiApplication.getBestSpeedTickNanos());
  }

  @Test
  public void tapScoresByDistanceWithAJudgementSprite() {
    play(PganqiaOpenListener.class, 1);
    int unit = (int) game.detectionRange;
    // tiles move down meanwhile: each is picked where it stays in its band for a while
    Object[][] bands = {{4 * unit, 5 * unit, 1, MyiApplication.pressedScoreBad},
        {unit + unit / 2, 2 * unit - 2, 2, MyiApplication.pressedScoreGreat},
        {20, 100, 4, MyiApplication.pressedScoreCool}};
    for (Object[] band : bands) {
      int from = (Integer) band[0], to = (Integer) band[1];
      GameTile tile = waitForTile(game.tiles, t -> game.hitLineY - top(t) > from && game.hitLineY - top(t) < to);
      int score = game.score;
      int note = tile.noteEvents.get(0)[0];
      sounds.clear();
      touch(MotionEvent.ACTION_DOWN, lane(tile));
      touch(MotionEvent.ACTION_UP, lane(tile));
      assertEquals(score + (Integer) band[2], game.score);
      assertEquals("+" + band[2], game.comboText.getText().toString());
      assertEquals(String.valueOf(game.score), game.scoreText.getText().toString());
      assertSame(band[3], game.flashRight.getBackground());
      assertSame(game.animRight, game.flashRight.getAnimation());
      assertTrue(sounds.contains(note + ":1.0"));
      // the tile explodes and is gone 540 ms later
      assertFalse(game.tiles.contains(tile));
      assertNotNull(tile.getDrawable());
      assertTrue(waitFor(() -> tile.getParent() == null, 2000));
    }
  }

  @Test
  public void secondFingerWithinTenMillisecondsScoresTheDouble() {
    play(PganqiaOpenListener.class, 1);
    // at each pair of the song (ticks 1920, 5760: two tiles four lanes apart) both fingers land at once, until one
    // lands within 10 ms of the other (a slow machine may take longer over the first finger's tap)
    int[] before = new int[2];
    assertTrue(waitFor(() -> {
      GameTile right = find(game.tiles, t -> t.maxHits == 0 && atTheLine(t));
      if (right == null)
        return !playAlong();
      GameTile left = find(game.tiles, t -> t.maxHits == 1);
      before[0] = game.score;
      before[1] = game.root.getChildCount();
      touch(MotionEvent.ACTION_DOWN, lane(left));
      touch(POINTER_1_DOWN, lane(left), lane(right));
      touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), lane(left), lane(right));
      touch(MotionEvent.ACTION_UP, lane(left));
      return game.score == before[0] + 4 + 6;
    }, 15000));
    assertEquals("+6", game.comboText.getText().toString());
    assertSame(MyiApplication.stripeDrawable, game.flashLeft.getBackground());
    // a note sprite rises from the hit line
    View note = game.root.getChildAt(before[1]);
    assertEquals(game.hitLineY, ((FrameLayout.LayoutParams) note.getLayoutParams()).topMargin);
    assertTrue(note.getBackground() == MyiApplication.alaNote1 || note.getBackground() == MyiApplication.alaNote2);
  }

  @Test
  public void holdTilePlaysLoopedWhileHeldAndStopsOnRelease() {
    // city_lights (englishpop): the note 70 at tick 3360 is held 480 ticks; the tiles before it are played
    play(PopSongListOpenListener.class, 2);
    Predicate<GameTile> reaching = t -> t.holdCount == 1 && top(t) + t.getHeight() > game.hitLineY - 50;
    assertTrue(waitFor(() -> find(game.tiles, reaching) != null || !playAlong(), 15000));
    GameTile hold = find(game.tiles, reaching);
    int score = game.score;
    assertEquals(480, hold.getHeight());
    GameTile key = (GameTile) game.laneKeys.get(hold.laneIndex);
    touch(MotionEvent.ACTION_DOWN, lane(hold));
    assertTrue(sounds.contains("70:1.0:loop"));
    assertSame(MyiApplication.longDropBlockClicked, hold.getBackground());
    assertTrue(key.lastHitIndex != -1);
    // +4 for each sixth of the tile that passes the hit line while held
    assertTrue(waitFor(() -> game.score >= score + 8, 3000));
    touch(MotionEvent.ACTION_UP, lane(hold));
    assertEquals(-1, key.lastHitIndex);
    assertNull(hold.getParent());
    assertFalse(game.tiles.contains(hold));
  }

  @Test
  public void slideTileSwipedInItsDirectionSlidesOffAndScoresOnce() {
    // morning_walk: the note at tick 2400 (lane 3) is followed 720 ticks later by one in a lower lane; the tiles before
    // it are played
    play(PganqiaOpenListener.class, 1);
    assertTrue(waitFor(() -> find(game.fallingNotes, FullSpeedTest::atTheLine) != null || !playAlong(), 15000));
    GameTile slide = find(game.fallingNotes, FullSpeedTest::atTheLine);
    assertEquals(1, slide.hitsLeft);
    int score = game.score;
    float x = lane(slide);
    touch(MotionEvent.ACTION_DOWN, x);
    touch(MotionEvent.ACTION_MOVE, x - 10);
    touch(MotionEvent.ACTION_MOVE, x - 40);
    assertEquals(score + 24, game.score);
    assertFalse(game.fallingNotes.contains(slide));
    assertNull(slide.getParent());
    touch(MotionEvent.ACTION_MOVE, x - 80);
    touch(MotionEvent.ACTION_UP, x - 80);
    assertEquals(score + 24, game.score);
  }

  @Test
  public void laneKeysLightUnderTheFingers() {
    play(PganqiaOpenListener.class, 1);
    float one = game.laneWidth * 1.5f, four = game.laneWidth * 4.5f;
    touch(MotionEvent.ACTION_DOWN, one);
    touch(POINTER_1_DOWN, one, four);
    assertKeys(1, 4);
    // the first finger slides into the next lane; the light follows it
    touch(MotionEvent.ACTION_MOVE, one + game.laneWidth, four);
    assertKeys(2, 4);
    touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), one + game.laneWidth, four);
    assertKeys(2);
    touch(MotionEvent.ACTION_UP, one + game.laneWidth);
    assertKeys();
    // a finger that slides off every lane lets its key go; the other finger's stays lit until it lifts
    float key = game.judgeLineY + 100, off = game.judgeLineY / 2f;
    touch(MotionEvent.ACTION_DOWN, one);
    touch(POINTER_1_DOWN, one, four);
    Host.touch(game.root, MotionEvent.ACTION_MOVE, one, off, four, key);
    Host.touch(game.root, MotionEvent.ACTION_MOVE, one, off, four, key);
    assertKeys(4);
    Host.touch(game.root, MotionEvent.ACTION_POINTER_UP, one, off, four, key);
    assertKeys(4);
    touch(MotionEvent.ACTION_UP, four);
    assertKeys();
  }

  private static void assertKeys(int... lit) {
    for (int lane = 0; lane < 7; lane++) {
      boolean on = false;
      for (int l : lit)
        on |= l == lane;
      assertSame("lane " + lane, on ? MyiApplication.bottomKeyAlt : MyiApplication.bottomKey,
          ((View) game.laneKeys.get(lane)).getBackground());
    }
  }
}
