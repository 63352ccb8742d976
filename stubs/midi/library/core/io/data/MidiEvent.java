// Stand-in for the MIDI library's MidiEvent: a message at an absolute tick.
package midi.library.core.io.data;

public class MidiEvent {

    private final MidiMessage message;
    private final long tick;

    MidiEvent(MidiMessage message, long tick) {
        this.message = message;
        this.tick = tick;
    }

    public MidiMessage getMessage() {
        return message;
    }

    /** Ticks from the start of the track. */
    public long getTick() {
        return tick;
    }
}
