/*
 * Gets a byte array from song.a(parent). When the array is null or six bytes or shorter, it passes
 * an error message to g.a and stops. Otherwise it starts SheetMusicActivity with a VIEW intent
 * whose data is song.b(). The song's toString goes in as MidiTitleID, along with the path and
 * ActivityListview.songName as CN.
 */
package com.lorlenor.tiles.game;

import android.content.Intent;

import com.midisheetmusic.SheetMusicActivity;
import com.midisheetmusic.g;
import com.midisheetmusic.t;

final class SongOpenRunnable implements Runnable {
    private ActivityListview parent;
    private t song;
    private String path;

    SongOpenRunnable(ActivityListview activity, t songUri, String songPath){
        parent = activity;
        song = songUri;
        path = songPath;
    }

    @Override
    public final void run() {
        byte data[] = song.a(parent);
        if (data == null || data.length <= 6) {
            g.a("Error: Unable to open song: " + song.toString(), parent);
            return;
        }
        Intent sheetMusicIntent = new Intent("android.intent.action.VIEW", song.b(), parent, SheetMusicActivity.class);
        sheetMusicIntent.putExtra("MidiTitleID", song.toString());
        sheetMusicIntent.putExtra("path", path);
        sheetMusicIntent.putExtra("CN", ActivityListview.songName);
        parent.startActivity(sheetMusicIntent);
    }
}
