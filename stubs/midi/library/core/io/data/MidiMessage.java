// Stand-in for the MIDI library's MidiMessage: the base type of the messages a MidiEvent carries.
package midi.library.core.io.data;

public abstract class MidiMessage {

    MidiMessage() {
    }
}
