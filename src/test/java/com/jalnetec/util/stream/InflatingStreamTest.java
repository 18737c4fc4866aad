package com.jalnetec.util.stream;

import static org.junit.Assert.assertArrayEquals;

import java.util.zip.Deflater;
import org.junit.Test;

public class InflatingStreamTest {
    // A packet holds a zlib body followed by the next packet's bytes: the limit keeps the inflater
    // inside the packet and readRemaining leaves the stream at the next header.
    @Test
    public void inflatesOnlyTheLimitedBody() throws Exception {
        byte[] plain = "query reply body, query reply body".getBytes("UTF-8");
        Deflater d = new Deflater();
        d.setInput(plain);
        d.finish();
        byte[] buf = new byte[200];
        int n = d.deflate(buf);
        byte[] wire = new byte[n + 2];
        System.arraycopy(buf, 0, wire, 0, n);
        wire[n] = 0x42;
        wire[n + 1] = 0x43;
        ByteStream in = new ByteArrayByteStream(wire);
        assertArrayEquals(plain, new InflatingStream(new LimitedStream(in, n)).readAll());
        assertArrayEquals(new byte[] {0x42, 0x43}, new LimitedStream(in, 2).readRemaining());
    }
}
