package com.lorlenor.tiles.game;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import midi.library.core.io.data.MidiMessage;
import midi.library.core.io.data.MidiFormatException;
import midi.library.core.io.data.MidiMetaMessage;
import midi.library.core.io.data.MidiNoteMessage;
import midi.library.core.io.data.MidiParseException;
import midi.library.core.io.data.MidiParser;
import midi.library.core.io.data.MidiFile;
import midi.library.core.io.data.MidiEvent;
import midi.library.core.io.data.MidiTrack;

/**
 * Click handler: parses the MIDI file into tick-keyed note tables on MainActivity, derives tempo
 * and layout figures, then opens WaterfallActivity.
 */
final class MidiParseListener
        implements View.OnClickListener
{
    private double beatOffset;
    private MainActivity mainActivity;
    private String midiPath;

    MidiParseListener(MainActivity paramMainActivity, String paramString, double paramDouble)
    {
        this.mainActivity = paramMainActivity;
        this.midiPath = paramString;
        this.beatOffset = paramDouble;
    }

    @Override
    public final void onClick(View paramView)
    {
        List list_source_pianikey_black = Arrays.asList(this.mainActivity.lowTones);
        Log.d("abc", "list_source_pianikey_black.size()==" + list_source_pianikey_black.size());
        List list_source_song1_lt = Arrays.asList(this.mainActivity.highTones);
        MidiFile sequence = null;
        try
        {
            // If any load below throws, the exception is only printed and sequence can stay null,
            // in which case the click returns without reading tracks.
            sequence = MidiParser.parse(this.mainActivity.midiFilePathOne);
            // the stream is read to its end: the asset is opened again for the next tap
            this.mainActivity.midiFilePathOne = this.mainActivity.getAssets().open("songs/zhoujielun/jiandanai.mid");

            Log.d("abc", "sequence.getResolution =" + sequence.getResolution());
            // density is the sequence resolution, in ticks per quarter note. It is set before the
            // tracks are read because the tempo branch divides by it.
            MainActivity.density =sequence.getResolution();
            Log.d("abc", "Sequence.PPQ =0.0");
            MidiParser sequencer = MidiParser.getInstance();

            sequencer.open();

        }
        catch (MidiFormatException localMidiFormatException)
        {
            localMidiFormatException.printStackTrace();
        } catch (IOException localIOException) {
            localIOException.printStackTrace();
        } catch (MidiParseException localMidiParseException) {
            localMidiParseException.printStackTrace();
        }
        if (sequence == null) return;

        // The tables are emptied on each click so a second parse does not mix with the previous
        // song.
        this.mainActivity.blockDrawables.clear();
        this.mainActivity.arrowDrawables.clear();
        this.mainActivity.noteMap.clear();

        Log.d("abc", "length===" + sequence.getTracks().length);

        MidiTrack[] tracks = sequence.getTracks();
        // i is incremented before the inner loop, so the first track is seen as i == 1, the second
        // as i == 2 and later ones as i > 2. The first track only feeds the tempo and key
        // statistics.
        int i = 0;
        for (MidiTrack obj : tracks)
        {
            System.out.println("\n\n\n\nTrack " + i  + ": size =================================================================================" + obj.getEventCount());
            i = i + 1;
            for (int k = 0; k < obj.getEventCount(); k = k + 1)
            {
                MidiEvent localMidiEvent = obj.getEvent(k);

                System.out.print("@" + localMidiEvent.getTick() + " ");

                //Get midi message
                MidiMessage localMidiMessage = localMidiEvent.getMessage();
                int key;
                if ((localMidiMessage instanceof MidiNoteMessage)) {
                    MidiNoteMessage localMidiNoteMessage = (MidiNoteMessage)localMidiMessage;
                    if (localMidiNoteMessage.getCommand()== 144) { // 0x90, note on
                        this.mainActivity.trackHeight = localMidiNoteMessage.getVelocity();

                        key = localMidiNoteMessage.getNote();
                        int step = 12;


                        String[] local_noteName = MainActivity.noteNames;

                      // Example: key 61 gives octave 61/12 - 1 = 4 and step 61 % 12 = 1, so the
                      // name is noteNames[1] + "4".
                      int octave = key/step;

                      octave--;
                      step = key%step;


                        String s = local_noteName[step] + (octave);
                        System.out.println("Note on, " + s + " key=" + key + " velocity: " + mainActivity.trackHeight);

                        // Whatever the names say, these two hold the lowest and highest key seen
                        // on any track.
                        if (key < MainActivity.bestTime) MainActivity.bestTime = key;
                        if (key > MainActivity.scoreTotal) MainActivity.scoreTotal = key;

                        // Each list holds a key at most once. A key goes to pendingNotes if it is
                        // in lowTones, otherwise to playedNotes if it is in highTones.
                        if (!MainActivity.pendingNotes.contains(key) & list_source_pianikey_black.contains(key)) MainActivity.pendingNotes.add(key);
                        else if (!MainActivity.playedNotes.contains(key) & list_source_song1_lt.contains(key)) MainActivity.playedNotes.add(key);


                        if (i == 2) {
                            // comboCount keeps the latest note-on tick of the second track, and
                            // perfectCount does the same for later tracks. Both are compared after
                            // the loop.
                            if (localMidiEvent.getTick() > MainActivity.comboCount) MainActivity.comboCount = (int)localMidiEvent.getTick();
                            // Layout is {key, velocity, tick - tickOffset}. The matching note-off
                            // overwrites slot 2 with the note length.
                            int[] _noteInfo = new int[]{key, mainActivity.trackHeight, (int) localMidiEvent.getTick() - this.mainActivity.tickOffset};

                            // blockDrawables maps a start tick to the notes starting there.
                            // trackOffset is this note's index in that list, and it is stored in
                            // noteMap so the note-off can find the note.
                            ArrayList<int[]> tmpList = (ArrayList) this.mainActivity.blockDrawables.get((int) localMidiEvent.getTick());

                            if (tmpList == null) {
                                tmpList = new ArrayList();

                                tmpList.add(_noteInfo);

                                this.mainActivity.blockDrawables.put((int) localMidiEvent.getTick(), tmpList);

                                mainActivity.trackOffset = 0;

                                // noteMap maps a key to a queue of open notes {start tick, list
                                // index}. Repeated note-ons of one key queue up and are closed
                                // oldest first.
                                if (this.mainActivity.noteMap.get(key) == null) {
                                    ArrayList<int[]> localArrayList2 = new ArrayList();
                                    int[] arrayOfInt1 = new int[2];
                                    arrayOfInt1[0] = ((int) localMidiEvent.getTick());
                                    arrayOfInt1[1] = this.mainActivity.trackOffset;

                                    localArrayList2.add(arrayOfInt1);

                                    this.mainActivity.noteMap.put(key, localArrayList2);

                                } else {
                                    ArrayList<int[]> localArrayList2 = (ArrayList) this.mainActivity.noteMap.get(key);

                                    int[] arrayOfInt1 = new int[2];
                                    arrayOfInt1[0] = ((int) localMidiEvent.getTick());
                                    arrayOfInt1[1] = this.mainActivity.trackOffset;
                                    localArrayList2.add(arrayOfInt1);
                                    this.mainActivity.noteMap.put(key, localArrayList2);
                                }

                                // minNoteTime keeps the earliest note-on tick of the second track,
                                // and minNoteDuration that of later tracks.
                                if (localMidiEvent.getTick() < MainActivity.minNoteTime) MainActivity.minNoteTime = ((int) localMidiEvent.getTick());

                            } else {
                                mainActivity.trackOffset = tmpList.size();

                                tmpList.add(_noteInfo);
                                this.mainActivity.blockDrawables.put((int) localMidiEvent.getTick(), tmpList);
                                if (this.mainActivity.noteMap.get(key) == null) {
                                    ArrayList<int[]> localArrayList2 = new ArrayList();
                                    int[] arrayOfInt1 = new int[2];
                                    arrayOfInt1[0] = ((int) localMidiEvent.getTick());
                                    arrayOfInt1[1] = this.mainActivity.trackOffset;
                                    localArrayList2.add(arrayOfInt1);
                                    this.mainActivity.noteMap.put(key, localArrayList2);
                                } else {
                                    ArrayList<int[]> localArrayList2 = (ArrayList) this.mainActivity.noteMap.get(key);
                                    int[] arrayOfInt1 = new int[2];
                                    arrayOfInt1[0] = ((int) localMidiEvent.getTick());
                                    arrayOfInt1[1] = this.mainActivity.trackOffset;

                                    localArrayList2.add(arrayOfInt1);
                                    this.mainActivity.noteMap.put(key, localArrayList2);
                                }
                            }
                        }

                        if (i > 2) {

                            if (localMidiEvent.getTick() > MainActivity.perfectCount) MainActivity.perfectCount = (int)localMidiEvent.getTick();
                            int[] _noteInfo = new int[]{key, this.mainActivity.trackHeight, (int) localMidiEvent.getTick() - this.mainActivity.tickOffset};

                            // Same scheme as above, but tracks after the second go into
                            // arrowDrawables.
                            ArrayList<int[]> tmpList = (ArrayList) this.mainActivity.arrowDrawables.get((int) localMidiEvent.getTick());
                            if (tmpList == null) {
                                tmpList = new ArrayList<int[]>();
                                tmpList.add(_noteInfo);

                                this.mainActivity.arrowDrawables.put((int) localMidiEvent.getTick(), tmpList);
                                this.mainActivity.trackOffset = 0;

                                if (this.mainActivity.noteMap.get(key) == null) {
                                    ArrayList<int[]> localArrayList2 = new ArrayList();
                                    int[] arrayOfInt1 = new int[2];
                                    arrayOfInt1[0] = ((int) localMidiEvent.getTick());
                                    arrayOfInt1[1] = this.mainActivity.trackOffset;
                                    localArrayList2.add(arrayOfInt1);
                                    this.mainActivity.noteMap.put(key, localArrayList2);
                                } else {
                                    ArrayList<int[]> localArrayList2 = (ArrayList) this.mainActivity.noteMap.get(key);
                                    int[] arrayOfInt1 = new int[2];
                                    arrayOfInt1[0] = ((int) localMidiEvent.getTick());
                                    arrayOfInt1[1] = this.mainActivity.trackOffset;
                                    localArrayList2.add(arrayOfInt1);
                                    this.mainActivity.noteMap.put(key, localArrayList2);
                                }

                                if (localMidiEvent.getTick() < MainActivity.minNoteDuration) MainActivity.minNoteDuration = (int)localMidiEvent.getTick();
                            }
                            else
                            {
                                this.mainActivity.trackOffset = tmpList.size();
                                tmpList.add(_noteInfo);
                                this.mainActivity.arrowDrawables.put((int) localMidiEvent.getTick(), tmpList);

                                if (this.mainActivity.noteMap.get(key) == null)
                                {
                                    ArrayList<int[]> localArrayList2 = new ArrayList();
                                    int[] arrayOfInt1 = new int[2];
                                    arrayOfInt1[0] = ((int) localMidiEvent.getTick());
                                    arrayOfInt1[1] = this.mainActivity.trackOffset;
                                    System.out.println("past_melody_ticks-------ADD========"+ this.mainActivity.trackOffset);
                                    localArrayList2.add(arrayOfInt1);
                                    this.mainActivity.noteMap.put(key, localArrayList2);
                                } else {
                                    ArrayList<int[]> localArrayList2 = (ArrayList) this.mainActivity.noteMap.get(key);
                                    int[] arrayOfInt1 = new int[2];
                                    arrayOfInt1[0] = ((int) localMidiEvent.getTick());
                                    arrayOfInt1[1] = this.mainActivity.trackOffset;
                                    System.out.println("past_melody_ticks-------ADD========"+mainActivity.trackOffset);
                                    localArrayList2.add(arrayOfInt1);
                                    this.mainActivity.noteMap.put(key, localArrayList2);
                                }
                            }
                        }
                    }
                    else if (localMidiNoteMessage.getCommand() == 128) { // 0x80, note off
                        key = localMidiNoteMessage.getNote();
                        int step = 12;



                        String[] local_noteName = MainActivity.noteNames;

                        int octave = key/step;
                        octave--;
                        step = key%step;

                        String s = local_noteName[step] +(octave);

                        // A note-off closes the oldest open entry for its key. The length is off
                        // tick minus start tick, e.g. on at 480 and off at 960 gives 480.
                        ArrayList openNotes = (ArrayList) this.mainActivity.noteMap.get(key);
                        int[] _local_noteInfo = openNotes == null ? null : (int[]) openNotes.get(0);
                        // A note-off on the first track, or one with no open note for its key, is
                        // only logged.
                        if ((_local_noteInfo != null) & (i == 2)) {
                            ((int[]) ((ArrayList) this.mainActivity.blockDrawables.get(_local_noteInfo[0])).get(_local_noteInfo[1]))[2] = ((int) (localMidiEvent.getTick() - _local_noteInfo[0]));
                            ((ArrayList) this.mainActivity.noteMap.get(key)).remove(0);
                            // The key is dropped once its queue is empty, so a null from
                            // noteMap.get means no open note.
                            if (((ArrayList) this.mainActivity.noteMap.get(Integer.valueOf(key))).size() == 0) {
                                this.mainActivity.noteMap.remove(Integer.valueOf(key));
                            }
                        } else if ((_local_noteInfo != null) & (i > 2)) {
                            System.out.println("Note off, " + _local_noteInfo[1]);
                            ((int[]) ((ArrayList) this.mainActivity.arrowDrawables.get(_local_noteInfo[0])).get(_local_noteInfo[1]))[2] = ((int) (localMidiEvent.getTick() - _local_noteInfo[0]));
                            ((ArrayList) this.mainActivity.noteMap.get(key)).remove(0);
                            if (((ArrayList) this.mainActivity.noteMap.get(Integer.valueOf(key))).size() == 0) {
                                this.mainActivity.noteMap.remove(Integer.valueOf(key));
                            }
                        }
                        System.out.println("Note off, " + s + " key=" + key + " velocity: " + mainActivity.trackHeight);
                    }

                }else if (localMidiMessage instanceof MidiMetaMessage) {
                    // Every meta message goes through a MidiMetaMessage cast. Only set-tempo
                    // events are used.
                    MidiMetaMessage localMidiMetaMessage = (MidiMetaMessage)localMidiMessage;
                    // 0x51: set tempo
                    if (localMidiMetaMessage.getType() == 81) {
                        byte[] rr = localMidiMetaMessage.getData();
                        // Set-tempo data is three big-endian bytes giving microseconds per quarter
                        // note. BPM is 60000000 / tempo, so 500000 gives 120.
                        int tempo = (rr[0] & 0xff) << 16;
                        tempo |= (rr[1] & 0xff) << 8;
                        tempo |= (rr[2] & 0xff);
                        // tileSpeed only ever grows, so the fastest tempo in the file wins.
                        if (60000000 / tempo > mainActivity.tileSpeed) {
                            mainActivity.tileSpeed = 60000000 / tempo;
                            // With 120 BPM and density 480: 6e7 / 120 / 480 * 1000 gives 1041666
                            // per tick.
                            GameConfig.noteTickNanos = (int) (6e7f / mainActivity.tileSpeed / MainActivity.density * 1000);
                            Log.d("abc", "Tagee.one_ticktime***********************" + GameConfig.noteTickNanos);
                        }
                    }
                }
            }
            System.out.println();
        }

        //判断歌的类型
        if (MainActivity.minNoteDuration == MainActivity.minNoteTime) {
            MainActivity.hitCount = 0;

        } else if (MainActivity.minNoteDuration > MainActivity.minNoteTime) {
            MainActivity.hitCount = 1;


        } else if ((MainActivity.minNoteTime - MainActivity.minNoteDuration)* GameConfig.noteTickNanos> -1.29542144E08 + beatOffset * 6.0 * GameConfig.noteTickNanos) {
            MainActivity.missCount = (MainActivity.minNoteTime - MainActivity.minNoteDuration);
            MainActivity.hitCount = 2;

        }else if ((MainActivity.minNoteTime - MainActivity.minNoteDuration)*GameConfig.noteTickNanos < -1.29542144E08 + beatOffset * 6.0 * GameConfig.noteTickNanos) {
            MainActivity.missCount = (MainActivity.minNoteTime - MainActivity.minNoteDuration);
            MainActivity.hitCount = 3;

        }

        // quitCount is 1 when the second track's last note-on is at or after that of the later
        // tracks, else 2. pauseCount holds the later of the two ticks.
        if ( MainActivity.comboCount >=  MainActivity.perfectCount){
            MainActivity.quitCount=1;
            MainActivity.pauseCount = MainActivity.comboCount ;
        }else{
            MainActivity.pauseCount = MainActivity.perfectCount ;
            MainActivity.quitCount=2;
        }


        //开始解析后跳转页面
        Intent localIntent = new Intent(this.mainActivity, WaterfallActivity.class);
        Bundle localBundle = new Bundle();
        // Both tables go into the intent as Serializable extras.
        localBundle.putSerializable("serial_melody", this.mainActivity.blockDrawables);
        localBundle.putSerializable("serial_back_melody", this.mainActivity.arrowDrawables);

        localIntent.putExtras(localBundle);
        this.mainActivity.startActivity(localIntent);
    }
}
