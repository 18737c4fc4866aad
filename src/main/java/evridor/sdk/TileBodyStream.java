/*
 * Tile whose body comes from an InputStream. openStream returns that stream as it is or, when
 * decoding is required, skips a 4-byte header and wraps the rest with the current session's stream
 * decoder. The two shorter constructors set decoding to true, and the first of them also passes a
 * null stream.
 */
package evridor.sdk;

import com.jalnetec.pal.store.NBFileOperationException;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class TileBodyStream extends TileImplementation {

    private final InputStream stream;
    private final boolean decodeRequired;

    public TileBodyStream(String sourceUrl, String version, String url) {
        this(sourceUrl, version, url, null, true);
    }

    public TileBodyStream(String sourceUrl, String version, String url,
            InputStream stream) {
        this(sourceUrl, version, url, stream, true);
    }

    public TileBodyStream(String url, String uri, String fileExt,
            InputStream stream, boolean decodeRequired) {
        super(url, uri, fileExt);
        this.stream = stream;
        this.decodeRequired = decodeRequired;
        // Sets the inherited LOG_PREFIX used in the log lines.
        LOG_PREFIX = "[Local Tile] ";
    }

    /**
     * Takes the name, version and url from the VersionedDataSource.
     */
    public TileBodyStream(VersionedDataSource source, InputStream stream, boolean decodeRequired) {
        this(source.getSourceName(), source.getVersion(), source.getSourceUrl(), stream, decodeRequired);
    }

    /**
     * inflate stream to data buffer
     *
     * @param in input stream
     * @return InputStream
     * @throws IOException
     */
    private InputStream inflateStream(InputStream in) throws IOException {

        // skip mark bytes
        byte[] markBytes = new byte[4];
        int readMarkBytes = -1;
        try {
            // One read may return fewer than 4 bytes; only -1, the end of the stream, is treated
            // as an error.
            readMarkBytes = in.read(markBytes, 0, 4);
            if (readMarkBytes == -1) {
                logWarning("Unexpected EOF of Tile file");
                throw new EOFException("Unexpected EOF of Tile file");
            }
            // Decoding is left to the session's wrapStream; the result is read through a
            // DataInputStream.
            InputStream nis = NavContext.getInstance().getSession().wrapStream(in, false);
            return new DataInputStream(nis);
        } catch (IOException e) {
            logWarning("Decode NBM file failure!");
            logException(e);
            throw new NBFileOperationException(14, " extract zlib failed", e);
        }
    }

    @Override
    public InputStream openStream() throws IOException {
        // Without decoding, the stored stream is returned untouched, even when it is null.
        return decodeRequired ? inflateStream(stream) : stream;
    }
}
