// Stand-in for the MIDI library's MidiFile: a parsed Standard MIDI File (resolution, tracks in
// file order, length in microseconds).
package midi.library.core.io.data;

public class MidiFile {

    private final int resolution;
    private final MidiTrack[] tracks;
    private final long length;

    MidiFile(int resolution, MidiTrack[] tracks, long length) {
        this.resolution = resolution;
        this.tracks = tracks;
        this.length = length;
    }

    /** Ticks per quarter note (per frame for SMPTE timing). */
    public int getResolution() {
        return resolution;
    }

    public MidiTrack[] getTracks() {
        return tracks;
    }

    /** Length in microseconds, up to the last tick of any track. */
    public long getLength() {
        return length;
    }
}
