// Stand-in for MidiSheetMusic's (obfuscated) MIDI file check: true when the data starts with "MThd".
package com.midisheetmusic;

public class z {

    private z() {
    }

    public static boolean a(byte[] data) {
        return data != null && data.length >= 4
                && data[0] == 'M' && data[1] == 'T' && data[2] == 'h' && data[3] == 'd';
    }
}
