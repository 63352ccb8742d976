package com.google.android.gms.ads.internal.overlay;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import com.lorlenor.tiles.game.SoundPoolSound;

import java.io.IOException;
import java.util.HashMap;

/**
 * The game's own sound loader (kept under this package name): one SoundPool; c maps an index to its
 * SoundPoolSound, d to its sound id; e, f and g stay empty.
 */
public final class a_2 {
  public static SoundPool b;
  public static HashMap c;
  public static HashMap d;
  public static HashMap e;
  public static HashMap f;
  public static HashMap g;
  private static Context context;

  public a_2(Context paramContext) {
    context = paramContext;
    b = new SoundPool(32, AudioManager.STREAM_MUSIC, 0);
    c = new HashMap();
    d = new HashMap();
    e = new HashMap();
    f = new HashMap();
    g = new HashMap();
  }

  public static void a(int index, String assetPath) {
    try (AssetFileDescriptor descriptor = context.getAssets().openFd(assetPath)) {
      int soundId = b.load(descriptor, 1);
      c.put(index, new SoundPoolSound(b, soundId));
      d.put(index, soundId);
    } catch (IOException exception) {
      exception.printStackTrace();
    }
  }
}
