/*
 * Runs the loading steps on a worker thread and reports progress to the LoadingActivity's
 * uiHandler with message 123 after each step that does work. Index 0 calls
 * DatabaseInstaller.prepare. Indices 0 to 7 pass the eight sound file names to a_2.a, and indices
 * 21 to 107 pass "music2/m<index>.mp3". After the last file, the a_2 fields c through g are copied
 * into MyiApplication and message 1000 is queued a second later.
 */
package com.lorlenor.tiles.game;

import android.content.pm.PackageManager;

import com.google.android.gms.ads.internal.overlay.a_2;

final class LoadingThread extends Thread
{
  LoadingThread(LoadingActivity paramLoadingActivity)
  {
    this.activity = paramLoadingActivity;
  }

  @Override
  public final void run()
  {
    String[] arrayOfString = new String[8];
    arrayOfString[0] = "subtractheart.mp3";
    arrayOfString[1] = "miss.m4a";
    arrayOfString[2] = "star.mp3";
    arrayOfString[3] = "coin.m4a";
    arrayOfString[4] = "hightestscore.wav";
    arrayOfString[5] = "level_up.wav";
    arrayOfString[6] = "congratulations.mp3";
    arrayOfString[7] = "over.mp3";

    new a_2(this.activity);

    for (int m = 0; m < 108; m++)
    {
      // Indices 8 to 20 match neither this test nor the branches below, so they do nothing and
      // send no progress message.
      if (m < 8)
        a_2.a(m, arrayOfString[m]);
      if (m == 0)
      {
        DatabaseInstaller databaseinstaller = new DatabaseInstaller(this.activity);
        try
        {
          // If the package lookup throws, prepare is skipped because it sits in the same try, yet
          // pendingCount is still set to 1 and the message is still sent.
          String versionName = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0).versionName;
          databaseinstaller.prepare();
        }
        catch (PackageManager.NameNotFoundException localNameNotFoundException)
        {
          localNameNotFoundException.printStackTrace();
        }
        this.activity.pendingCount = 1;
        this.activity.uiHandler.sendEmptyMessage(123);
      }
      else if (((m == 21) | (m == 22) | (m == 23) | (m == 24) | (m == 25) | (m == 26) | (m == 27) | (m == 28) | (m == 29) | (m == 30) | (m == 31) | (m == 32) | (m == 33) | (m == 34) | (m == 35) | (m == 36) | (m == 37) | (m == 38) | (m == 39) | (m == 40) | (m == 41) | (m == 42) | (m == 43) | (m == 44) | (m == 45) | (m == 46) | (m == 47) | (m == 48) | (m == 49) | (m == 50) | (m == 51) | (m == 52) | (m == 53) | (m == 54) | (m == 55) | (m == 56) | (m == 57) | (m == 58) || (m == 59) || (m == 60) || (m == 61) || (m == 62) || (m == 63) || (m == 64) || (m == 65) || (m == 66) || (m == 67) || (m == 68) || (m == 69) || (m == 70) || (m == 71) || (m == 72) || (m == 73) || (m == 74) || (m == 75) || (m == 76) || (m == 77) || (m == 78) || (m == 79) || (m == 80) || (m == 81) || (m == 82) || (m == 83) || (m == 84) || (m == 85) || (m == 86) || (m == 87) || (m == 88) || (m == 89) || (m == 90) || (m == 91) || (m == 92) || (m == 93) || (m == 94) || (m == 95) || (m == 96) || (m == 97) || (m == 98) || (m == 99) || (m == 100) || (m == 101) || (m == 102) || (m == 103) || (m == 104) || (m == 105) || (m == 106) || (m == 107) | (m == 108)))
      {
        a_2.a(m, "music2/m" + String.valueOf(m) + ".mp3");
        // pendingCount is the current index, so the last progress value the activity gets from
        // this loop is 107.
        this.activity.pendingCount = (m);
        this.activity.uiHandler.sendEmptyMessage(123);
        if (m == 107)
        {

          MyiApplication gapplication = (MyiApplication)this.activity.getApplication();
          MyiApplication.activeSession = a_2.c;
          gapplication.setSessionMapA(a_2.d);
          gapplication.setSessionMapB(a_2.e);
          gapplication.setSessionMapC(a_2.f);
          gapplication.setSessionMapD(a_2.g);

          // Queued only after the copies above, so the session fields are set before message 1000
          // can be handled.
          this.activity.uiHandler.sendEmptyMessageDelayed(1000, 1000L);
        }
      }
    }
  }

  private LoadingActivity activity;
}
