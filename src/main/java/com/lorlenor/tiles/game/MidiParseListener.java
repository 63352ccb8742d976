/*
 * Parses a MIDI file when its view is tapped, fills MainActivity's melody, backMelody and noteMap,
 * and opens WaterfallActivity with the two melodies. Notes of the second track go to melody and
 * notes of later tracks to backMelody. Both maps are keyed by start tick and hold a list of {key,
 * velocity, time} arrays. noteMap links each key to a queue of {tick, index} entries for notes
 * still open, so the matching note-off finds its array. Tempo events set bpm and
 * GameConfig.noteTickNanos. After all tracks, the earliest and latest note ticks pick startOrder,
 * startGap, progressTrack and lastTick.
 */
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

final class MidiParseListener
        implements View.OnClickListener
{
    /**
     * Scales the threshold that splits startOrder 2 from 3 after parsing: each unit adds 6 *
     * noteTickNanos to it.
     */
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
        // Built once per tap and only read by the contains checks that fill usedLowTones and
        // usedHighTones.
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
            // resolution is the sequence resolution, in ticks per quarter note. It is set before the
            // tracks are read because the tempo branch divides by it.
            MainActivity.resolution =sequence.getResolution();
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
        // After a failed parse, melody, backMelody and noteMap keep their earlier content, since
        // they are only cleared below.
        if (sequence == null) return;

        // Only these three maps are cleared here. The static min, max and last-tick fields and the
        // used key lists are not reset in this method, so they keep values from any earlier parse.
        this.mainActivity.melody.clear();
        this.mainActivity.backMelody.clear();
        this.mainActivity.noteMap.clear();

        Log.d("abc", "length===" + sequence.getTracks().length);

        MidiTrack[] tracks = sequence.getTracks();
        // i is incremented before a track's events are read. The first track gives i == 1, so its
        // note-ons only feed the key range and the used key lists; the second gives 2 and later
        // tracks 3 and up.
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
                        // The velocity is kept on mainActivity and copied into each note array;
                        // the note-off log prints this last note-on value.
                        this.mainActivity.velocity = localMidiNoteMessage.getVelocity();

                        key = localMidiNoteMessage.getNote();
                        int step = 12;


                        String[] local_noteName = MainActivity.noteNames;

                      // The name is only for logging: the octave is key / 12 - 1 and the index is
                      // key % 12, so key 60 gives noteNames[0] with octave 4.
                      int octave = key/step;

                      octave--;
                      step = key%step;


                        String s = local_noteName[step] + (octave);
                        System.out.println("Note on, " + s + " key=" + key + " velocity: " + mainActivity.velocity);

                        // the lowest and highest key seen on any track
                        if (key < MainActivity.minNoteNumber) MainActivity.minNoteNumber = key;
                        if (key > MainActivity.maxNoteNumber) MainActivity.maxNoteNumber = key;

                        // Each list holds a key at most once. A key goes to usedLowTones if it is
                        // in lowTones, otherwise to usedHighTones if it is in highTones.
                        if (!MainActivity.usedLowTones.contains(key) & list_source_pianikey_black.contains(key)) MainActivity.usedLowTones.add(key);
                        else if (!MainActivity.usedHighTones.contains(key) & list_source_song1_lt.contains(key)) MainActivity.usedHighTones.add(key);


                        if (i == 2) {
                            // lastMelodyTick keeps the latest note-on tick of the second track, and
                            // lastBackMelodyTick does the same for later tracks. Both are compared after
                            // the loop.
                            if (localMidiEvent.getTick() > MainActivity.lastMelodyTick) MainActivity.lastMelodyTick = (int)localMidiEvent.getTick();
                            // The third value starts as the tick minus tickOffset and is replaced
                            // by the note's length in ticks when its note-off comes. For example,
                            // a note on at 960 and off at 1440 ends with 480; a note with no
                            // note-off keeps the offset tick.
                            int[] _noteInfo = new int[]{key, mainActivity.velocity, (int) localMidiEvent.getTick() - this.mainActivity.tickOffset};

                            // melody maps a start tick to the notes starting there.
                            // noteIndex is this note's index in that list, and it is stored in
                            // noteMap so the note-off can find the note.
                            ArrayList<int[]> tmpList = (ArrayList) this.mainActivity.melody.get((int) localMidiEvent.getTick());

                            if (tmpList == null) {
                                tmpList = new ArrayList();

                                tmpList.add(_noteInfo);

                                this.mainActivity.melody.put((int) localMidiEvent.getTick(), tmpList);

                                mainActivity.noteIndex = 0;

                                // Entries are appended, so two note-ons of one key before any
                                // note-off are closed in start order by the next two note-offs.
                                if (this.mainActivity.noteMap.get(key) == null) {
                                    ArrayList<int[]> localArrayList2 = new ArrayList();
                                    int[] arrayOfInt1 = new int[2];
                                    arrayOfInt1[0] = ((int) localMidiEvent.getTick());
                                    arrayOfInt1[1] = this.mainActivity.noteIndex;

                                    localArrayList2.add(arrayOfInt1);

                                    this.mainActivity.noteMap.put(key, localArrayList2);

                                } else {
                                    ArrayList<int[]> localArrayList2 = (ArrayList) this.mainActivity.noteMap.get(key);

                                    int[] arrayOfInt1 = new int[2];
                                    arrayOfInt1[0] = ((int) localMidiEvent.getTick());
                                    arrayOfInt1[1] = this.mainActivity.noteIndex;
                                    localArrayList2.add(arrayOfInt1);
                                    this.mainActivity.noteMap.put(key, localArrayList2);
                                }

                                // minFrontStart keeps the earliest note-on tick of the second track,
                                // and minBackStart that of later tracks.
                                if (localMidiEvent.getTick() < MainActivity.minFrontStart) MainActivity.minFrontStart = ((int) localMidiEvent.getTick());

                            } else {
                                // Another note already starts at this tick, so the new one takes
                                // the next index: with two notes at tick 480, the second gets 1.
                                mainActivity.noteIndex = tmpList.size();

                                tmpList.add(_noteInfo);
                                this.mainActivity.melody.put((int) localMidiEvent.getTick(), tmpList);
                                if (this.mainActivity.noteMap.get(key) == null) {
                                    ArrayList<int[]> localArrayList2 = new ArrayList();
                                    int[] arrayOfInt1 = new int[2];
                                    arrayOfInt1[0] = ((int) localMidiEvent.getTick());
                                    arrayOfInt1[1] = this.mainActivity.noteIndex;
                                    localArrayList2.add(arrayOfInt1);
                                    this.mainActivity.noteMap.put(key, localArrayList2);
                                } else {
                                    ArrayList<int[]> localArrayList2 = (ArrayList) this.mainActivity.noteMap.get(key);
                                    int[] arrayOfInt1 = new int[2];
                                    arrayOfInt1[0] = ((int) localMidiEvent.getTick());
                                    arrayOfInt1[1] = this.mainActivity.noteIndex;

                                    localArrayList2.add(arrayOfInt1);
                                    this.mainActivity.noteMap.put(key, localArrayList2);
                                }
                            }
                        }

                        // noteMap is shared by melody and backMelody, and its entries do not say
                        // which map they index; the note-off picks the map from the current track
                        // number.
                        if (i > 2) {

                            if (localMidiEvent.getTick() > MainActivity.lastBackMelodyTick) MainActivity.lastBackMelodyTick = (int)localMidiEvent.getTick();
                            int[] _noteInfo = new int[]{key, this.mainActivity.velocity, (int) localMidiEvent.getTick() - this.mainActivity.tickOffset};

                            // Same scheme as above, but tracks after the second go into
                            // backMelody.
                            ArrayList<int[]> tmpList = (ArrayList) this.mainActivity.backMelody.get((int) localMidiEvent.getTick());
                            if (tmpList == null) {
                                tmpList = new ArrayList<int[]>();
                                tmpList.add(_noteInfo);

                                this.mainActivity.backMelody.put((int) localMidiEvent.getTick(), tmpList);
                                this.mainActivity.noteIndex = 0;

                                if (this.mainActivity.noteMap.get(key) == null) {
                                    ArrayList<int[]> localArrayList2 = new ArrayList();
                                    int[] arrayOfInt1 = new int[2];
                                    arrayOfInt1[0] = ((int) localMidiEvent.getTick());
                                    arrayOfInt1[1] = this.mainActivity.noteIndex;
                                    localArrayList2.add(arrayOfInt1);
                                    this.mainActivity.noteMap.put(key, localArrayList2);
                                } else {
                                    ArrayList<int[]> localArrayList2 = (ArrayList) this.mainActivity.noteMap.get(key);
                                    int[] arrayOfInt1 = new int[2];
                                    arrayOfInt1[0] = ((int) localMidiEvent.getTick());
                                    arrayOfInt1[1] = this.mainActivity.noteIndex;
                                    localArrayList2.add(arrayOfInt1);
                                    this.mainActivity.noteMap.put(key, localArrayList2);
                                }

                                // Like minFrontStart, this is only checked for the first note at
                                // its tick, which is enough because the earliest tick is always a
                                // first.
                                if (localMidiEvent.getTick() < MainActivity.minBackStart) MainActivity.minBackStart = (int)localMidiEvent.getTick();
                            }
                            else
                            {
                                this.mainActivity.noteIndex = tmpList.size();
                                tmpList.add(_noteInfo);
                                this.mainActivity.backMelody.put((int) localMidiEvent.getTick(), tmpList);

                                if (this.mainActivity.noteMap.get(key) == null)
                                {
                                    ArrayList<int[]> localArrayList2 = new ArrayList();
                                    int[] arrayOfInt1 = new int[2];
                                    arrayOfInt1[0] = ((int) localMidiEvent.getTick());
                                    arrayOfInt1[1] = this.mainActivity.noteIndex;
                                    System.out.println("past_melody_ticks-------ADD========"+ this.mainActivity.noteIndex);
                                    localArrayList2.add(arrayOfInt1);
                                    this.mainActivity.noteMap.put(key, localArrayList2);
                                } else {
                                    ArrayList<int[]> localArrayList2 = (ArrayList) this.mainActivity.noteMap.get(key);
                                    int[] arrayOfInt1 = new int[2];
                                    arrayOfInt1[0] = ((int) localMidiEvent.getTick());
                                    arrayOfInt1[1] = this.mainActivity.noteIndex;
                                    System.out.println("past_melody_ticks-------ADD========"+mainActivity.noteIndex);
                                    localArrayList2.add(arrayOfInt1);
                                    this.mainActivity.noteMap.put(key, localArrayList2);
                                }
                            }
                        }
                    }
                    else if (localMidiNoteMessage.getCommand() == 128) { // 0x80, note off
                        // Same name computation as for note-on, used only in the log line at the
                        // end of this branch.
                        key = localMidiNoteMessage.getNote();
                        int step = 12;



                        String[] local_noteName = MainActivity.noteNames;

                        int octave = key/step;
                        octave--;
                        step = key%step;

                        String s = local_noteName[step] +(octave);

                        // The oldest open entry for this key is taken. A note-off with no open
                        // entry, or one on the first track, changes nothing.
                        ArrayList openNotes = (ArrayList) this.mainActivity.noteMap.get(key);
                        int[] _local_noteInfo = openNotes == null ? null : (int[]) openNotes.get(0);
                        // The stored start tick and index locate the note array, whose third value
                        // becomes note-off tick minus start tick. The entry is then dropped, and
                        // the key leaves noteMap once its queue is empty, so a later get returns
                        // null rather than an empty list.
                        if ((_local_noteInfo != null) & (i == 2)) {
                            ((int[]) ((ArrayList) this.mainActivity.melody.get(_local_noteInfo[0])).get(_local_noteInfo[1]))[2] = ((int) (localMidiEvent.getTick() - _local_noteInfo[0]));
                            ((ArrayList) this.mainActivity.noteMap.get(key)).remove(0);
                            if (((ArrayList) this.mainActivity.noteMap.get(Integer.valueOf(key))).size() == 0) {
                                this.mainActivity.noteMap.remove(Integer.valueOf(key));
                            }
                        } else if ((_local_noteInfo != null) & (i > 2)) {
                            System.out.println("Note off, " + _local_noteInfo[1]);
                            ((int[]) ((ArrayList) this.mainActivity.backMelody.get(_local_noteInfo[0])).get(_local_noteInfo[1]))[2] = ((int) (localMidiEvent.getTick() - _local_noteInfo[0]));
                            ((ArrayList) this.mainActivity.noteMap.get(key)).remove(0);
                            if (((ArrayList) this.mainActivity.noteMap.get(Integer.valueOf(key))).size() == 0) {
                                this.mainActivity.noteMap.remove(Integer.valueOf(key));
                            }
                        }
                        System.out.println("Note off, " + s + " key=" + key + " velocity: " + mainActivity.velocity);
                    }

                }else if (localMidiMessage instanceof MidiMetaMessage) {
                    // Every meta message goes through a MidiMetaMessage cast. Only set-tempo
                    // events are used.
                    MidiMetaMessage localMidiMetaMessage = (MidiMetaMessage)localMidiMessage;
                    // 0x51: set tempo
                    if (localMidiMetaMessage.getType() == 81) {
                        // Per the MIDI standard, the tempo is three big-endian bytes giving
                        // microseconds per quarter note, so 500000 gives 60000000 / 500000 = 120
                        // BPM after integer division.
                        byte[] rr = localMidiMetaMessage.getData();
                        int tempo = (rr[0] & 0xff) << 16;
                        tempo |= (rr[1] & 0xff) << 8;
                        tempo |= (rr[2] & 0xff);
                        // bpm only ever grows, so the fastest tempo in the file wins.
                        if (60000000 / tempo > mainActivity.bpm) {
                            mainActivity.bpm = 60000000 / tempo;
                            // With 120 BPM and resolution 480: 6e7 / 120 / 480 * 1000 gives 1041666
                            // per tick.
                            GameConfig.noteTickNanos = (int) (6e7f / mainActivity.bpm / MainActivity.resolution * 1000);
                            Log.d("abc", "Tagee.one_ticktime***********************" + GameConfig.noteTickNanos);
                        }
                    }
                }
            }
            System.out.println();
        }

        //判断歌的类型
        if (MainActivity.minBackStart == MainActivity.minFrontStart) {
            MainActivity.startOrder = 0;

        } else if (MainActivity.minBackStart > MainActivity.minFrontStart) {
            // The second track starts first; startGap is written on neither this path nor the
            // equal one, so it keeps its earlier value.
            MainActivity.startOrder = 1;


        } else if ((MainActivity.minFrontStart - MainActivity.minBackStart)* GameConfig.noteTickNanos> -1.29542144E08 + beatOffset * 6.0 * GameConfig.noteTickNanos) {
            // Here the later tracks start first, so the gap is positive; it is scaled by
            // noteTickNanos before it is compared with the threshold.
            MainActivity.startGap = (MainActivity.minFrontStart - MainActivity.minBackStart);
            MainActivity.startOrder = 2;

        }else if ((MainActivity.minFrontStart - MainActivity.minBackStart)*GameConfig.noteTickNanos < -1.29542144E08 + beatOffset * 6.0 * GameConfig.noteTickNanos) {
            // If the product equals the threshold exactly, neither branch runs, and startOrder and
            // startGap stay as they were.
            MainActivity.startGap = (MainActivity.minFrontStart - MainActivity.minBackStart);
            MainActivity.startOrder = 3;

        }

        // progressTrack is 1 when the second track's last note-on is at or after that of the later
        // tracks, else 2. lastTick holds the later of the two ticks.
        if ( MainActivity.lastMelodyTick >=  MainActivity.lastBackMelodyTick){
            MainActivity.progressTrack=1;
            MainActivity.lastTick = MainActivity.lastMelodyTick ;
        }else{
            MainActivity.lastTick = MainActivity.lastBackMelodyTick ;
            MainActivity.progressTrack=2;
        }


        //开始解析后跳转页面
        Intent localIntent = new Intent(this.mainActivity, WaterfallActivity.class);
        // WaterfallActivity gets only the two melody maps through the extras; noteMap, bpm and the
        // other results stay on MainActivity and its static fields.
        Bundle localBundle = new Bundle();
        localBundle.putSerializable("serial_melody", this.mainActivity.melody);
        localBundle.putSerializable("serial_back_melody", this.mainActivity.backMelody);

        localIntent.putExtras(localBundle);
        this.mainActivity.startActivity(localIntent);
    }
}
