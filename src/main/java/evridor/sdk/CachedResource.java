/*
 * Reads a resource stored in the session file store at directory + "/" + contentId. openStream
 * returns that file's stream positioned past a leading chunkSize-byte block, and isCached checks
 * only that the path exists.
 */
package evridor.sdk;

import java.io.IOException;
import java.io.InputStream;

public class CachedResource extends TileImplementation {
    private final String directory;
    private final int chunkSize;

    public CachedResource(String identity, String contentId, String contentVersion, String directory, int chunkSize) {
        // The superclass takes its arguments in the order identity, version, id, unlike this
        // constructor's order, so keep that order when changing the call.
        super(identity, contentVersion, contentId);
        this.directory = directory;
        this.chunkSize = chunkSize;
    }

    public CachedResource(VersionedDataSource source, String directory, int chunkSize) {
        // Uses the source name as the identity and the source URL as the content id, which becomes
        // the file name under directory.
        this(source.getSourceName(), source.getSourceUrl(), source.getVersion(), directory, chunkSize);
    }

    private String buildPath() {
        return directory + "/" + contentId;
    }

    public boolean isCached() {
        return NavContext.getInstance().getSession().getFileStore().exists(buildPath());
    }

    @Override
    public InputStream openStream() throws IOException {
        InputStream stream = NavContext.getInstance().getSession().getFileStore().openStream(buildPath());
        // skip the leading chunkSize bytes
        int skip = chunkSize;
        // skip may skip fewer bytes than asked, so repeat until chunkSize bytes are consumed or the stream ends.
        while (skip > 0) {
            long skipped = stream.skip(skip);
            // When skip makes no progress, one read tells a stall from the end. A read of -1 stops
            // early with fewer bytes skipped; otherwise the byte read counts as one skipped. For
            // example, with chunkSize 10 and a skip returning 4, 6 bytes remain for the next pass.
            if (skipped <= 0) {
                if (stream.read() < 0) {
                    break;
                }
                skipped = 1;
            }
            skip -= skipped;
        }
        return stream;
    }
}
