/*
 * Builds minimal MP4 audio files in memory, feeds two of them to AacAudioCombiner, and reads the
 * joined output back with Mp4Reader. The reader's view is checked for durations, sample and chunk
 * tables, chunk offsets and the mdat contents. Each atom is a four-byte big-endian size and a
 * four-letter name over its parts, nested as ftyp, moov with its track tables, free, then mdat.
 * The free padding keeps every clip's header the same length and gives the combiner room to grow
 * the tables in place.
 */
package evridor.sdk;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.junit.Test;

/** Two AAC clips become one: tables and durations add up, the second clip's chunk offsets point into the joined mdat. */
public class AacAudioCombinerTest {
    /**
     * The written size counts the 8 header bytes plus the body, as MP4 atom sizes include their
     * own header.
     */
    private static byte[] atom(String name, byte[]... parts) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] p : parts) body.write(p);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(8 + body.size());
        d.writeBytes(name);
        body.writeTo(d);
        return out.toByteArray();
    }

    /**
     * ByteBuffer is big-endian by default, matching the atoms' integer fields.
     */
    private static byte[] ints(int... v) {
        ByteBuffer b = ByteBuffer.allocate(4 * v.length);
        for (int i : v) b.putInt(i);
        return b.array();
    }

    /** A one-chunk clip (sample sizes, mdat bytes, duration); free pads every clip to one header length, as the combiner expects. */
    private static byte[] clip(int duration, byte[] samples, int... sizes) throws IOException {
        return clip(false, duration, samples, sizes);
    }

    private static byte[] clip(boolean udtaFirst, int duration, byte[] samples, int... sizes) throws IOException {
        byte[] head = null;
        // The first pass writes stco with offset 0 only to learn the header length. The second
        // writes offset as header length plus 8, the first byte of the mdat body, which is correct
        // because the offset's value does not change the header's length.
        for (int pass = 0, offset = 0; pass < 2; pass++) {
            byte[] stsz = ints(0, 0, sizes.length);
            for (int s : sizes) stsz = concat(stsz, ints(s));
            byte[] stbl = atom("stbl", atom("stsd", new byte[4]), atom("stts", ints(0, 1, sizes.length, 1024)),
                    atom("stsc", ints(0, 1, 1, sizes.length, 1)), atom("stsz", stsz), atom("stco", ints(0, 1, offset)));
            byte[] mdia = atom("mdia", atom("mdhd", new byte[16], ints(duration, 0)), atom("hdlr", new byte[4]),
                    atom("minf", atom("smhd", new byte[4]), atom("dinf", new byte[4]), stbl));
            byte[] trak = atom("trak", atom("tkhd", new byte[20], ints(duration, 0)), mdia), udta = atom("udta", new byte[4]);
            byte[] moov = atom("moov", atom("mvhd", new byte[16], ints(duration, 0)), udtaFirst ? udta : trak, udtaFirst ? trak : udta);
            // Free's body is 80 - 4 * sizes.length bytes while stsz grows 4 bytes per size, so a
            // two-sample clip pads 72 and a three-sample one 68, and both heads come out the same
            // length.
            head = concat(concat(atom("ftyp", new byte[8]), moov), atom("free", new byte[80 - 4 * sizes.length]));
            offset = head.length + 8;
        }
        return concat(head, atom("mdat", samples));
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    @Test
    public void combinedClipPlaysBothInOrder() throws Exception {
        // Clip a has 2 samples of 7 bytes in all and duration 2048; clip b has 3 samples of 6
        // bytes and duration 3072.
        byte[] a = clip(2048, "abcdefg".getBytes(), 3, 4), b = clip(3072, "xyzuvw".getBytes(), 1, 2, 3);
        AacAudioCombiner combiner = new AacAudioCombiner();
        assertTrue(combiner.combine(a));
        assertTrue(combiner.combine(b));
        byte[] out = combiner.getData().toByteArray();
        // a.length + 6 means only b's six sample bytes enlarge the file; its extra table entries
        // fit inside a's free space.
        assertEquals("free space pays for the longer tables", a.length + 6, out.length);

        Mp4Reader m = new Mp4Reader();
        m.read(new DataInputStream(new ByteArrayInputStream(out)));
        // 2048 + 3072 = 5120, expected in each of the movie, track and media headers.
        assertEquals(5120, m.mvhdAtom.getDuration());
        assertEquals(5120, m.tkhdAtom.getDuration());
        assertEquals(5120, m.mdhdAtom.getDuration());
        assertEquals(5, m.stsAtom.getSampleCount());
        assertEquals(5, m.stszAtom.getFrameCount());
        // Two stsc runs: chunk 1 holds a's 2 samples, and from chunk 2 on each chunk holds b's 3.
        assertEquals(2, m.stscAtom.getEntryCount());
        assertEquals(2, ((SampleToChunkAtom.ChunkEntry) m.stscAtom.getEntries().elementAt(1)).firstChunk);
        assertEquals(3, ((SampleToChunkAtom.ChunkEntry) m.stscAtom.getEntries().elementAt(1)).samplesPerChunk);
        assertEquals(2, m.stcoAtom.getEntryCount());
        // stcoAtom.sampleSizes is used here as the chunk offsets, and each must index its clip's
        // first sample byte in the output.
        assertEquals('a', out[m.stcoAtom.sampleSizes[0]]);
        assertEquals('x', out[m.stcoAtom.sampleSizes[1]]);
        assertEquals("abcdefgxyzuvw", new String(m.mdatAtom.getData()));
    }

    /** With udta ahead of the track, the movie atom still grows by what its tables grew, so free follows it. */
    @Test
    public void userDataBeforeTheTrackKeepsTheMovieSizeRight() throws Exception {
        AacAudioCombiner combiner = new AacAudioCombiner();
        assertTrue(combiner.combine(clip(true, 2048, "abcdefg".getBytes(), 3, 4)));
        assertTrue(combiner.combine(clip(true, 3072, "xyzuvw".getBytes(), 1, 2, 3)));
        ByteBuffer out = ByteBuffer.wrap(combiner.getData().toByteArray());
        // The first atom's size is also the offset of the atom after it, moov; adding moov's size
        // reaches the following atom, whose name starts 4 bytes in.
        int moovAt = out.getInt(0);
        assertEquals("free", new String(out.array(), moovAt + out.getInt(moovAt) + 4, 4));
    }
}
