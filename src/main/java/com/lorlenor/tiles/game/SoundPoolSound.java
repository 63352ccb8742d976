/*
 * Adapts one SoundPool sample to FloatMapper: applyScale plays it once at priority 0 with the same
 * volume on both channels.
 */
package com.lorlenor.tiles.game;

import android.media.SoundPool;

public final class SoundPoolSound implements FloatMapper {
  private int soundId;
  private SoundPool soundPool;

  public SoundPoolSound(SoundPool soundPool, int soundId) {
    this.soundId = soundId;
    this.soundPool = soundPool;
  }

  @Override
  public final void applyScale(float scale) {
    soundPool.play(soundId, scale, scale, 0, 0, 1);
  }
  
  @Override
  public final int findIndex(float volume) {
    // Priority 1 and loop count 1 play the sample twice; the result is SoundPool's stream ID, 0 if
    // playback failed.
    return soundPool.play(soundId, volume, volume, 1, 1, 1);
  }
}
