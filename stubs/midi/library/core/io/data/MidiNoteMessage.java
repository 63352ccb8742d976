// Stand-in for the MIDI library's MidiNoteMessage: a channel message (note on/off, controller,
// program, ...); a note-on with velocity 0 is reported as a note-off (0x80).
package midi.library.core.io.data;

public class MidiNoteMessage extends MidiMessage {

    private final int command;
    private final int note;
    private final int velocity;

    MidiNoteMessage(int command, int note, int velocity) {
        this.command = command;
        this.note = note;
        this.velocity = velocity;
    }

    /** The status byte without its channel: 0x80 note-off, 0x90 note-on, ... 0xE0. */
    public int getCommand() {
        return command;
    }

    /** The first data byte (the key for notes). */
    public int getNote() {
        return note;
    }

    /** The second data byte (the velocity for notes; 0 for one-data-byte messages). */
    public int getVelocity() {
        return velocity;
    }
}
