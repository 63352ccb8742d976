// Stand-in for the MIDI library's MidiParseException: declared by MidiParser.getInstance(); this
// stand-in never throws it.
package midi.library.core.io.data;

public class MidiParseException extends Exception {
}
