// Stand-in for the MIDI library's MidiMetaMessage: a meta event (0xFF type length data).
package midi.library.core.io.data;

public class MidiMetaMessage extends MidiMessage {

    private final int type;
    private final byte[] data;

    MidiMetaMessage(int type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    /** The meta type, e.g. 0x51 (81) Set Tempo, 0x2F End of Track. */
    public int getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }
}
