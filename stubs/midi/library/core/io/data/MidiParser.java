// Stand-in for the MIDI library's MidiParser: reads Standard MIDI Files (MThd + MTrk chunks);
// its "sequencer" instance has no-op open() and close(), as nothing is played through it.
package midi.library.core.io.data;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MidiParser {

    private static final int MTHD = 0x4D546864; // "MThd"
    private static final int MTRK = 0x4D54726B; // "MTrk"
    private static final int META = 0xFF;
    private static final int META_END_OF_TRACK = 0x2F;
    private static final int META_SET_TEMPO = 0x51;
    private static final long DEFAULT_TEMPO = 500000L; // microseconds per quarter note (120 bpm)

    private MidiParser() {
    }

    public static MidiParser getInstance() throws MidiParseException {
        return new MidiParser();
    }

    public void open() {
    }

    public void close() {
    }

    /**
     * Reads a whole Standard MIDI File from the stream (which is not closed).
     *
     * @throws MidiFormatException when the data is not a Standard MIDI File
     * @throws IOException when reading fails; EOFException when the data is truncated
     */
    public static MidiFile parse(InputStream stream) throws MidiFormatException, IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(stream));
        if (in.readInt() != MTHD) {
            throw new MidiFormatException("Not a Standard MIDI File (no MThd header)");
        }
        long headerLength = in.readInt() & 0xFFFFFFFFL;
        if (headerLength < 6) {
            throw new MidiFormatException("MThd chunk too short: " + headerLength);
        }
        in.readUnsignedShort(); // format 0, 1 or 2: the tracks are kept in file order in every case
        int trackCount = in.readUnsignedShort();
        int division = in.readUnsignedShort();
        skipFully(in, headerLength - 6);

        int resolution;
        float framesPerSecond = 0;
        if ((division & 0x8000) != 0) {
            // SMPTE timing: the high byte is minus the frame rate, the low byte ticks per frame.
            int frames = -(byte) (division >> 8);
            framesPerSecond = frames == 29 ? 29.97f : frames;
            resolution = division & 0xFF;
        } else {
            resolution = division;
        }
        if (resolution == 0) {
            throw new MidiFormatException("Invalid time division: " + division);
        }

        List<long[]> tempos = new ArrayList<long[]>(); // {tick, microseconds per quarter}
        MidiTrack[] tracks = new MidiTrack[trackCount];
        int read = 0;
        long lastTick = 0;
        while (read < trackCount) {
            int id = in.readInt();
            long length = in.readInt() & 0xFFFFFFFFL;
            if (id != MTRK) {
                skipFully(in, length); // unknown chunk
                continue;
            }
            List<MidiEvent> events = readTrack(new ChunkInput(in, length), tempos);
            lastTick = Math.max(lastTick, events.get(events.size() - 1).getTick());
            tracks[read++] = new MidiTrack(events);
        }

        long length;
        if (framesPerSecond > 0) {
            length = (long) (lastTick * 1000000.0 / (framesPerSecond * resolution));
        } else {
            length = microseconds(lastTick, tempos, resolution);
        }
        return new MidiFile(resolution, tracks, length);
    }

    private static List<MidiEvent> readTrack(ChunkInput chunk, List<long[]> tempos)
            throws MidiFormatException, IOException {
        List<MidiEvent> events = new ArrayList<MidiEvent>();
        long tick = 0;
        int runningStatus = 0;
        boolean ended = false;
        while (!ended && chunk.remaining > 0) {
            tick += chunk.readVariableLength();
            int first = chunk.read();
            if (first == META) {
                int type = chunk.read();
                byte[] data = chunk.readBytes(chunk.readVariableLength());
                runningStatus = 0;
                if (type == META_END_OF_TRACK) {
                    ended = true;
                } else if (type == META_SET_TEMPO && data.length >= 3) {
                    tempos.add(new long[] {tick,
                            (data[0] & 0xFF) << 16 | (data[1] & 0xFF) << 8 | (data[2] & 0xFF)});
                }
                events.add(new MidiEvent(new MidiMetaMessage(type, data), tick));
            } else if (first == 0xF0 || first == 0xF7) {
                // SysEx (or escape): length-prefixed, skipped.
                chunk.skip(chunk.readVariableLength());
                runningStatus = 0;
            } else {
                int status;
                int data1;
                if (first >= 0x80) {
                    if (first > 0xEF) {
                        throw new MidiFormatException("Invalid status byte " + first + " at tick " + tick);
                    }
                    status = first;
                    data1 = chunk.read();
                } else {
                    if (runningStatus == 0) {
                        throw new MidiFormatException("Data byte without a status byte at tick " + tick);
                    }
                    status = runningStatus;
                    data1 = first;
                }
                runningStatus = status;
                int command = status & 0xF0;
                int data2 = command == 0xC0 || command == 0xD0 ? 0 : chunk.read();
                if (command == 0x90 && data2 == 0) {
                    command = 0x80; // a note-on with velocity 0 ends the note
                }
                events.add(new MidiEvent(new MidiNoteMessage(command, data1, data2), tick));
            }
        }
        chunk.skip(chunk.remaining); // whatever follows End of Track in the chunk
        if (!ended) {
            events.add(new MidiEvent(new MidiMetaMessage(META_END_OF_TRACK, new byte[0]), tick));
        }
        return events;
    }

    /** Microseconds from tick 0 to lastTick through the merged tempo map. */
    private static long microseconds(long lastTick, List<long[]> tempos, int resolution) {
        // A stable sort keeps file order among changes at the same tick; the later one applies.
        Collections.sort(tempos, new Comparator<long[]>() {
            @Override
            public int compare(long[] a, long[] b) {
                return a[0] < b[0] ? -1 : a[0] > b[0] ? 1 : 0;
            }
        });
        long sum = 0; // ticks times microseconds per quarter
        long tick = 0;
        long tempo = DEFAULT_TEMPO;
        for (long[] change : tempos) {
            sum += (change[0] - tick) * tempo;
            tick = change[0];
            tempo = change[1];
        }
        sum += (lastTick - tick) * tempo;
        return sum / resolution;
    }

    private static void skipFully(InputStream in, long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            if (skipped > 0) {
                count -= skipped;
            } else if (in.read() >= 0) {
                count--;
            } else {
                throw new EOFException("MIDI data ends inside a chunk");
            }
        }
    }

    /** Reads within one chunk: running past its declared length counts as truncated data. */
    private static final class ChunkInput {
        private final DataInputStream in;
        long remaining;

        ChunkInput(DataInputStream in, long length) {
            this.in = in;
            this.remaining = length;
        }

        int read() throws IOException {
            if (remaining <= 0) {
                throw new EOFException("MIDI event runs past the end of its MTrk chunk");
            }
            remaining--;
            return in.readUnsignedByte();
        }

        long readVariableLength() throws MidiFormatException, IOException {
            long value = 0;
            for (int i = 0; i < 4; i++) {
                int b = read();
                value = value << 7 | (b & 0x7F);
                if ((b & 0x80) == 0) {
                    return value;
                }
            }
            throw new MidiFormatException("Variable-length quantity longer than 4 bytes");
        }

        byte[] readBytes(long count) throws IOException {
            if (count > remaining) {
                throw new EOFException("MIDI event runs past the end of its MTrk chunk");
            }
            byte[] bytes = new byte[(int) count];
            in.readFully(bytes);
            remaining -= count;
            return bytes;
        }

        void skip(long count) throws IOException {
            if (count > remaining) {
                throw new EOFException("MIDI event runs past the end of its MTrk chunk");
            }
            skipFully(in, count);
            remaining -= count;
        }
    }
}
