// Stand-in for the MIDI library's MidiFormatException: the data is not a valid Standard MIDI File.
package midi.library.core.io.data;

public class MidiFormatException extends Exception {

    public MidiFormatException(String message) {
        super(message);
    }
}
