/*
 * Lists the external-storage root in a ListView and turns a chosen MIDI file into note tables for
 * the game screens. onCreate lists the root, sorted, when storage is mounted, and asks for read
 * and write permission when listing returns null; the permission callback lists it again once
 * permission is granted. Clicks go to BrowserItemClickListener and ParentDirectoryListener, which
 * are both given this activity. loadMelody parses the file and rebuilds the static note,
 * pending-note and tempo tables in GameConfig. It then derives the speed settings and, for some
 * values of n, starts a play screen with the note maps as extras.
 */
package com.lorlenor.tiles.game;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import midi.library.core.io.data.MidiEvent;
import midi.library.core.io.data.MidiFile;
import midi.library.core.io.data.MidiFormatException;
import midi.library.core.io.data.MidiMessage;
import midi.library.core.io.data.MidiMetaMessage;
import midi.library.core.io.data.MidiNoteMessage;
import midi.library.core.io.data.MidiParseException;
import midi.library.core.io.data.MidiParser;
import midi.library.core.io.data.MidiTrack;

public class Activity_browser extends Activity {
    /**
     * Sorted entries of the directory on screen; showFileList draws them in this order.
     */
    List fileList;
    /**
     * Directory being listed; onCreate sets it to the external storage root when that exists.
     */
    File currentDir;
    private ListView fileListView;
    private ImageView parentButton;

    /**
     * Builds one map per file, holding an icon picked by file type and the file's name, and binds
     * the maps to list_item_browser through a SimpleAdapter. The input order is kept, so callers
     * sort the list before calling.
     */
    final void showFileList(List flist) {
        List data = new ArrayList();
        HashMap map;
        for (int i = 0; i < flist.size(); i++) {
            map = new HashMap();
            if (((File) flist.get(i)).isDirectory()) {
                map.put("icon", R.drawable.folder);
            } else if (((File) flist.get(i)).getName().endsWith(".mid")) {
                map.put("icon", R.drawable.notepair);
            } else {
                map.put("icon", R.drawable.file);
            }
            map.put("filename", ((File) flist.get(i)).getName());
            data.add(map);
        }
        // The key array and the id array pair up by position: "icon" fills R.id.icon and
        // "filename" fills R.id.file_name.
        SimpleAdapter adapter = new SimpleAdapter(this, data,
                R.layout.list_item_browser, new String[]{"icon", "filename"},
                new int[]{R.id.icon, R.id.file_name});
        fileListView.setAdapter(adapter);
    }

    /**
     * n picks what follows the parse: 1 opens WaterfallActivitystep, 3 opens a screen chosen by
     * speedMode, and any other value only rebuilds the GameConfig tables. If the file is missing
     * the method logs the error and returns. If parsing fails it shows toast_notmid and returns
     * before any table is cleared.
     */
    public final void loadMelody(int n, File fileA, String name) {
        try {
            // The stream is kept in GameConfig.midiInputStream rather than in a local variable.
            GameConfig.midiInputStream = new FileInputStream(fileA);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        MidiFile midiFile = null;

        List leftTones = Arrays.asList(GameConfig.leftHandTones);
        List rightTones = Arrays.asList(GameConfig.rightHandTones);
        // Any of the three caught exceptions leaves midiFile null, and the null check below turns
        // that into the toast.
        try {
            midiFile = MidiParser.parse(GameConfig.midiInputStream);
            GameConfig.resolution = midiFile.getResolution();
            MidiParser.getInstance().close();
        } catch (MidiFormatException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (MidiParseException e) {
            e.printStackTrace();
        }
        if (midiFile == null) {
            try {
                GameConfig.midiInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Toast.makeText(getApplicationContext(), getString(R.string.toast_notmid), Toast.LENGTH_LONG)
                    .show();
            return;
        }
        // The used-tone lists are not reset here, so they keep the tones of earlier files.
        GameConfig.melody.clear();
        GameConfig.backMelody.clear();
        GameConfig.lastMelodyTick=0;
        GameConfig.lastBackMelodyTick=0;
        GameConfig.pendingNotes.clear();
        GameConfig.noteSwitchMap.clear();
        GameConfig.noteSpeeds.clear();
        GameConfig.bpm = 0;
        // MIDI note numbers lie in 0–127, so a minimum of 200 and a maximum of 0 let the first
        // note-on set both values.
        GameConfig.minNoteNumber = 200;
        GameConfig.maxNoteNumber = 0;
        // Set to Integer.MAX_VALUE so that the first new start tick of each part lowers it.
        GameConfig.minFrontStart = Integer.MAX_VALUE;
        GameConfig.minBackStart = Integer.MAX_VALUE;
        // Track counter starting at 1. Track 2 feeds melody and tracks 3 and up feed backMelody.
        // Track 1 only updates the note range, the used tones, velocity and tempo.
        int i=0;
        MidiTrack[] midiTracks = midiFile.getTracks();
        // Uses the second track's event count, or the only track's count in a single-track file.
        int eventCount = midiTracks.length == 1 ? midiTracks[0].getEventCount() : midiTracks[1].getEventCount();
        // offset added to the tempo before it is passed on as "bpm"
        int bpmOffset = (int) (1000L - midiFile.getLength() / eventCount / 1000L);
        for (MidiTrack track : midiFile.getTracks()) {

            i++;
            for (int j = 0; j < track.getEventCount(); j++) {

                MidiEvent event = track.getEvent(j);

                MidiMessage msg = event.getMessage();

                if (msg instanceof MidiNoteMessage) {

                    // 0x90 is MIDI's note-on status and 0x80 its note-off status. A note-on with
                    // velocity 0 still takes this branch and opens a note.
                    if (((MidiNoteMessage) msg).getCommand() == 0x90) {

                        MidiNoteMessage note = (MidiNoteMessage) msg;
                        // Global value, so after the loop it holds the velocity of the last
                        // note-on read.
                        GameConfig.velocity = note.getVelocity();
                        int tone = (note.getNote());

                        if (tone < GameConfig.minNoteNumber) {
                            GameConfig.minNoteNumber = tone;
                        }
                        if (tone > GameConfig.maxNoteNumber) {
                            GameConfig.maxNoteNumber = tone;
                        }if (!GameConfig.usedLeftTones.contains(tone)&(leftTones.contains(tone)))GameConfig.usedLeftTones.add(tone);else if (!GameConfig.usedRightTones.contains(tone)&(rightTones.contains(tone)))GameConfig.usedRightTones.add(tone);
                        if (i == 2) {

                             if (event.getTick() > (GameConfig.lastMelodyTick)) {
                             GameConfig.lastMelodyTick = (int) event.getTick();
                             }
                             // The third slot starts as tick minus tickOffset; the matching
                             // note-off later overwrites it with the note's length.
                             int[] nodeInfo = new int[] {tone, GameConfig.velocity,(int)event.getTick()-GameConfig.tickOffset};
                             // tone, velocity, length
                             ArrayList scoreA = GameConfig.melody.get((int) event.getTick());
                             if (scoreA == null) {
                             ArrayList tmp = new ArrayList();
                             tmp.add(nodeInfo);
                             GameConfig.melody.put((int) event.getTick(), tmp);
                                 GameConfig.noteIndex=0;
                                 // pendingNotes holds, for each tone, a queue of [startTick,
                                 // index] for notes not yet closed. Note-offs take the oldest
                                 // entry first.
                                 if (GameConfig.pendingNotes.get(tone)==null) {
                                     ArrayList tmpo=new ArrayList();
                                     tmpo.add(new int[]{(int) event.getTick(),GameConfig.noteIndex});
                                     GameConfig.pendingNotes.put(tone,tmpo);
                                 }else{
                                     ArrayList tmpo=GameConfig.pendingNotes.get(tone);
                                     tmpo.add(new int[]{(int) event.getTick(),GameConfig.noteIndex});
                                     GameConfig.pendingNotes.put(tone,tmpo);
                                 }

                                 // Updated only when a tick gets its first note, since later notes
                                 // at that tick share the same start.
                                 if (event.getTick()<GameConfig.minFrontStart)GameConfig.minFrontStart=(int)event.getTick();
                             } else {
                                 // Taken before the add, so it equals the position the new note is
                                 // about to get.
                                 GameConfig.noteIndex=scoreA.size();
                             scoreA.add(nodeInfo);
                             GameConfig.melody.put((int) event.getTick(), scoreA);
                                 if (GameConfig.pendingNotes.get(tone)==null) {
                                     ArrayList tmpo=new ArrayList();
                                     tmpo.add(new int[]{(int) event.getTick(),GameConfig.noteIndex});
                                     GameConfig.pendingNotes.put(tone,tmpo);
                                 }else{
                                     ArrayList tmpo=GameConfig.pendingNotes.get(tone);
                                     tmpo.add(new int[]{(int) event.getTick(),GameConfig.noteIndex});
                                     GameConfig.pendingNotes.put(tone,tmpo);
                                 }
                             }
                        }

                        // All tracks from 3 up merge into one backMelody, so notes from different
                        // tracks that start on the same tick share one list.
                        if (i > 2) {
                             if (event.getTick() > (GameConfig.lastBackMelodyTick)) {
                             GameConfig.lastBackMelodyTick = (int) event.getTick();
                             }
                             int[] nodeInfo = new int[] {tone, GameConfig.velocity,(int)event.getTick()-GameConfig.tickOffset};
                             // tone, velocity, length
                             ArrayList scoreA = GameConfig.backMelody.get((int) event.getTick());
                             if (scoreA == null) {
                             ArrayList tmp = new ArrayList();
                             tmp.add(nodeInfo);
                             GameConfig.backMelody.put((int) event.getTick(), tmp);
                                 GameConfig.noteIndex=0;
                                 if (GameConfig.pendingNotes.get(tone)==null) {
                                     ArrayList tmpo=new ArrayList();
                                     tmpo.add(new int[]{(int) event.getTick(),GameConfig.noteIndex});
                                     GameConfig.pendingNotes.put(tone,tmpo);
                                 }else{
                                     ArrayList tmpo=GameConfig.pendingNotes.get(tone);
                                     tmpo.add(new int[]{(int) event.getTick(),GameConfig.noteIndex});
                                     GameConfig.pendingNotes.put(tone,tmpo);
                                 }
                              // Mirrors minFrontStart for the backing part.
                              if (event.getTick()<GameConfig.minBackStart)GameConfig.minBackStart=(int)event.getTick();
                             } else {
                                 GameConfig.noteIndex=scoreA.size();
                             scoreA.add(nodeInfo);
                             GameConfig.backMelody.put((int) event.getTick(), scoreA);
                                 if (GameConfig.pendingNotes.get(tone)==null) {
                                     ArrayList tmpo=new ArrayList();
                                     tmpo.add(new int[]{(int) event.getTick(),GameConfig.noteIndex});
                                     GameConfig.pendingNotes.put(tone,tmpo);
                                 }else{
                                     ArrayList tmpo=GameConfig.pendingNotes.get(tone);
                                     tmpo.add(new int[]{(int) event.getTick(),GameConfig.noteIndex});
                                     GameConfig.pendingNotes.put(tone,tmpo);
                                 }
                             }
                        }
                    } else if (((MidiNoteMessage) msg).getCommand() == 0x80) {

                        int tone = (((MidiNoteMessage) msg).getNote());

                        ArrayList<int[]> pending = GameConfig.pendingNotes.get(tone);
                        // Closes the oldest open note of this tone. For example, a note-on at tick
                        // 480 stored as [480, 0] followed by a note-off at tick 960 writes 480
                        // into the length slot of melody[480][0].
                        int[] nodeInfo = pending == null ? null : pending.get(0);
                        // Track 1 adds nothing to pendingNotes, and for i == 1 neither branch
                        // runs.
                        if (nodeInfo != null & i == 2) {
                            GameConfig.melody.get(nodeInfo[0]).get(nodeInfo[1])[2]= (int) (event.getTick()-nodeInfo[0]);
                            GameConfig.pendingNotes.get(tone).remove(0);
                            // An emptied queue is removed so the next note-on for this tone starts
                            // a fresh list.
                            if (GameConfig.pendingNotes.get(tone).size()==0)GameConfig.pendingNotes.remove(tone);
                        }else if (nodeInfo != null & i > 2) {
                            GameConfig.backMelody.get(nodeInfo[0]).get(nodeInfo[1])[2]= (int) (event.getTick()-nodeInfo[0]);
                            GameConfig.pendingNotes.get(tone).remove(0);
                            if (GameConfig.pendingNotes.get(tone).size()==0)GameConfig.pendingNotes.remove(tone);
                        }
                    }
                }  else if (msg instanceof MidiMetaMessage) {
                    MidiMetaMessage metaMessage = (MidiMetaMessage) msg;
                    // Type 81 (0x51) is the MIDI Set Tempo meta event. Its three data bytes hold
                    // the microseconds per quarter note, most significant byte first.
                    if (metaMessage.getType() == 81) {
                        byte[] bytes = metaMessage.getData();
                        int microsecondsPerBeat = (bytes[0] & 0xff) << 16
                                | (bytes[1] & 0xff) << 8 | bytes[2] & 0xff;
                        // bpm is replaced only by a faster tempo, so the global speed follows the
                        // highest tempo in the file. For example, 500000 microseconds gives
                        // 60000000 / 500000 = 120.
                        if (60000000/microsecondsPerBeat>GameConfig.bpm){
                            GameConfig.bpm = 60000000/microsecondsPerBeat;
                            // Nanoseconds per tick. At 120 bpm with a resolution of 480, this is
                            // 500000 / 480 ≈ 1041.67 µs, times 1000, which truncates to 1,041,666.
                            GameConfig.noteTickNanos = (int) (60000000F/GameConfig.bpm/GameConfig.resolution * 1000);
                            GameConfig.speedTickNanos=GameConfig.initialScaledTickDuration=GameConfig.noteTickNanos*MyiApplication.playTick/MyiApplication.maxCombo;
                        }

                        // Uses the running maximum bpm rather than this event's own tempo. Each
                        // tempo event therefore records, at its tick, the tick time of the fastest
                        // tempo seen so far.
                        int tickNanos = (int) (60000000F/GameConfig.bpm/GameConfig.resolution * 1000);
                        GameConfig.noteSwitchMap.put((int) event.getTick(), tickNanos);
                        // The cast to long comes before the multiplication, so the product is
                        // computed in 64 bits.
                        long pixelNanos=(long)tickNanos*MyiApplication.playTick/MyiApplication.maxCombo;
                        GameConfig.noteSpeeds.put((int) event.getTick(), pixelNanos);

                    }

                } else {
                    // Runs for any message type that is neither a note nor a meta message, once
                    // per such event. Loading still continues afterwards.
                    Toast.makeText(getApplicationContext(), getString(R.string.toast_notmid), Toast.LENGTH_LONG)
                            .show();
                }

            }

        }

        // A file without a Set Tempo event plays at MIDI's default tempo, 120 bpm (500000
        // microseconds per beat).
        if (GameConfig.bpm == 0) {
            GameConfig.bpm = 120;
            GameConfig.noteTickNanos = (int) (60000000F/GameConfig.bpm/GameConfig.resolution * 1000);
            GameConfig.speedTickNanos=GameConfig.initialScaledTickDuration=GameConfig.noteTickNanos*MyiApplication.playTick/MyiApplication.maxCombo;
        }

            // Mode 2 only. A scaled tick duration between bestSpeedTickNanos and 600000 lowers the limit
            // to bestSpeedTickNanos - 100. A duration below bestSpeedTickNanos turns acceleration off. A
            // duration exactly equal to bestSpeedTickNanos changes neither.
            GameConfig.canAccelerate=true;
        if (GameConfig.speedMode==2){
            long tickLimit=600000;
            if (GameConfig.speedTickNanos<600000&GameConfig.speedTickNanos>MyiApplication.bestSpeedTickNanos){
                tickLimit=MyiApplication.bestSpeedTickNanos-100;}else    if (GameConfig.speedTickNanos<600000&(GameConfig.speedTickNanos<MyiApplication.bestSpeedTickNanos)) {GameConfig.canAccelerate=false;}
            // One eighteenth of the gap between the starting scaled tick duration and tickLimit,
            // which is scaled the same way. For example, with playTick / maxCombo equal to 1, a
            // speedTickNanos of 1,000,000 and a limit of 600000 give 400000 / 18 = 22222.
            GameConfig.accelerationStep=(int)((GameConfig.speedTickNanos-tickLimit*MyiApplication.playTick/MyiApplication.maxCombo)/18);
        }

        // progressTrack 1 means the melody's last note start is at or after the backing part's; 2
        // means the backing part's is later. totalNotes stores that last start tick.
        if (GameConfig.lastMelodyTick>=GameConfig.lastBackMelodyTick){
            GameConfig.progressTrack =1;GameConfig.totalNotes=GameConfig.lastMelodyTick;
        }else{GameConfig.totalNotes=GameConfig.lastBackMelodyTick;GameConfig.progressTrack=2;}
        int bpmExtra=0;
        // For example, bpm 120 with bpmOffset 995 gives 1115 / 10 = 111. A negative result falls
        // back to bpm itself.
        bpmExtra=(int) ((GameConfig.bpm+bpmOffset)/10F);
        if (bpmExtra<0)bpmExtra=(int)GameConfig.bpm;
        // This path passes the note maps and the name, but not the bpm or switch_last extras.
        if (n == 1) {
            MyiApplication.isMuted = false;
            Bundle b = new Bundle();
            Intent intent = new Intent(this, WaterfallActivitystep.class);
            b.putSerializable("serial_melody", GameConfig.melody);
            b.putSerializable("serial_back_melody", GameConfig.backMelody);
            b.putSerializable("name", name);
            intent.putExtras(b);
            startActivity(intent);

        } else if (n == 3) {

            MyiApplication.isMuted = false;
            Intent intent;
            // In mode 2, canAccelerate chooses between the two accelerator screens. Modes 0 and 1
            // open ScaleActivity and TwoRowSYNCActivity.
            if (GameConfig.speedMode==2)if(GameConfig.canAccelerate){
                intent= new Intent(this, AccleratorSYNCActivity.class);
            }else{intent= new Intent(this, Acclerator_FulledSYNCActivity.class);}
            else if (GameConfig.speedMode==0) {
                intent = new Intent(this, ScaleActivity.class);
            } else if (GameConfig.speedMode==1) {
                intent = new Intent(this, TwoRowSYNCActivity.class);
            } else intent = null;
            Bundle b = new Bundle();
            b.putSerializable("serial_melody", GameConfig.melody);
            b.putSerializable("serial_back_melody", GameConfig.backMelody);
            b.putSerializable("name", name);
            intent.putExtra("bpm", bpmExtra);
            intent.putExtra("switch_last", GameConfig.progressTrack);
            intent.putExtras(b);
            startActivity(intent);

        }

    }

    /**
     * Sets up a full-screen window that keeps the screen on. When storage is mounted and readable,
     * it lists the storage root sorted with FileListComparatorAlt. When listing returns null, it
     * requests both storage permissions under code 124. The listeners are attached in every case.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); // 去除系统通知栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_browser);
        // Cleared whenever the browser opens.
        MyiApplication.saveSongResults = false;

        fileListView = (ListView) findViewById(R.id.files);
        findViewById(R.id.tvpath);
        parentButton = (ImageView) findViewById(R.id.btnParent);
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {

            File dir = Environment.getExternalStorageDirectory();
            if (dir.exists()) {
                currentDir = dir;
                File[] curfiles = currentDir.listFiles();
                // File.listFiles returns null when the directory cannot be read, as happens when
                // storage permission is missing.
                if (curfiles != null) {
                    fileList = Arrays.asList(curfiles);
                    Collections.sort(fileList, new FileListComparatorAlt(this));
                    showFileList(fileList);
                } else {
                    int readPermissionCheck = ContextCompat
                            .checkSelfPermission(this,
                                    Manifest.permission.READ_EXTERNAL_STORAGE);
                    int writePermissionCheck = ContextCompat
                            .checkSelfPermission(
                                    this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    // Both permissions are requested when either of them is missing.
                    if (readPermissionCheck != PackageManager.PERMISSION_GRANTED
                            || writePermissionCheck != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat
                                .requestPermissions(
                                        this,
                                        new String[]{
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                Manifest.permission.READ_EXTERNAL_STORAGE},
                                        124);
                    }

                }
            }

        }

        fileListView.setOnItemClickListener(new BrowserItemClickListener(this));
        parentButton.setOnClickListener(new ParentDirectoryListener(this));

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Matches the request code passed to requestPermissions in onCreate.
            case 124: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only grantResults[0] is checked, which belongs to WRITE_EXTERNAL_STORAGE,
                    // the first permission requested. This path sorts with FileListComparator
                    // instead of FileListComparatorAlt and leaves currentDir unchanged.
                    File aP = Environment.getExternalStorageDirectory();
                    fileList = Arrays.asList(aP.listFiles());
                    Collections.sort(fileList, new FileListComparator(this));
                    showFileList(fileList);

                }
                return;
            }
        }
    }
}
