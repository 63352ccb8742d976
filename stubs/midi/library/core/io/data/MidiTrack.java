// Stand-in for the MIDI library's MidiTrack: one MTrk chunk's events in file order, ending with End of Track.
package midi.library.core.io.data;

import java.util.List;

public class MidiTrack {

    private final List<MidiEvent> events;

    MidiTrack(List<MidiEvent> events) {
        this.events = events;
    }

    public int getEventCount() {
        return events.size();
    }

    public MidiEvent getEvent(int index) {
        return events.get(index);
    }
}
