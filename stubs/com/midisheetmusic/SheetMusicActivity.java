// Stand-in for MidiSheetMusic's SheetMusicActivity: shows the song's title and the note names of
// its melody as plain text; no score is rendered or played here.
package com.midisheetmusic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Locale;

import midi.library.core.io.data.MidiFile;
import midi.library.core.io.data.MidiFormatException;
import midi.library.core.io.data.MidiMessage;
import midi.library.core.io.data.MidiNoteMessage;
import midi.library.core.io.data.MidiParser;
import midi.library.core.io.data.MidiTrack;

/**
 * In this stub the activity shows only the extras' name and title and the note names of the first
 * track with note-ons, at most 64, with the rest counted and marked "..." as plain text, whereas
 * MidiSheetMusic's activity draws the score and can play it.
 */
public class SheetMusicActivity extends Activity {

    private static final String[] NOTE_NAMES = {
            "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
    private static final int MAX_NOTES = 64;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String title = intent.getStringExtra("MidiTitleID");
        String path = intent.getStringExtra("path");
        String name = intent.getStringExtra("CN");

        StringBuilder text = new StringBuilder();
        if (name != null && name.length() > 0) {
            text.append(name).append('\n');
        }
        if (title != null) {
            text.append(title).append('\n');
        }
        text.append('\n').append(describeMelody(readSong(path)));

        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(view);
        setContentView(scroll);
    }

    /** The song's MIDI bytes: an absolute file path or a path in the assets; .mkd files are stored inverted. */
    private byte[] readSong(String path) {
        if (path == null) {
            return null;
        }
        Uri uri = path.startsWith("/")
                ? Uri.parse(path)
                : new Uri.Builder().scheme("file").path("/android_asset/" + path).build();
        byte[] data = new t(uri, path).a(this);
        if (data != null && path.toLowerCase(Locale.US).endsWith(".mkd")) {
            for (int i = 0; i < data.length; i++) {
                data[i] ^= (byte) 0xFF;
            }
        }
        return data;
    }

    /** The note names of the first track that has notes. */
    private static String describeMelody(byte[] data) {
        if (data == null) {
            return "The song file could not be read.";
        }
        MidiFile midiFile;
        try {
            midiFile = MidiParser.parse(new ByteArrayInputStream(data));
        } catch (MidiFormatException | IOException e) {
            return "The song is not a readable MIDI file.";
        }
        for (MidiTrack track : midiFile.getTracks()) {
            StringBuilder notes = new StringBuilder();
            int count = 0;
            for (int i = 0; i < track.getEventCount(); i++) {
                MidiMessage message = track.getEvent(i).getMessage();
                if (message instanceof MidiNoteMessage && ((MidiNoteMessage) message).getCommand() == 0x90) {
                    if (count < MAX_NOTES) {
                        if (count > 0) {
                            notes.append(' ');
                        }
                        notes.append(noteName(((MidiNoteMessage) message).getNote()));
                    }
                    count++;
                }
            }
            if (count > 0) {
                if (count > MAX_NOTES) {
                    notes.append(" ...");
                }
                return "Melody (" + count + " notes):\n" + notes;
            }
        }
        return "The song has no notes.";
    }

    /** MIDI note 60 is C4. */
    private static String noteName(int note) {
        return NOTE_NAMES[note % 12] + (note / 12 - 1);
    }
}
