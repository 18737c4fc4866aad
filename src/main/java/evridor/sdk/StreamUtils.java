/*
 * Copies an input stream into a store output in 8192-byte chunks and returns the total byte count.
 * It turns each failure into an NBFileOperationException with a numeric code.
 */
package evridor.sdk;

import com.jalnetec.pal.store.NBFileOperationException;
import com.jalnetec.pal.store.StoreOutput;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

public final class StreamUtils {
    private StreamUtils() {

    }

    public static long copyStream(InputStream inputStream, StoreOutput output)
                    throws NBFileOperationException {
        long count = 0;
        try {
            final int CHUNK = 8192;
            byte[] buffer = new byte[CHUNK];
            while (true) {
                int bytes;
                try {
                    // A read failure is wrapped here with code 13, and the first outer handler
                    // rethrows it unchanged.
                    bytes = inputStream.read(buffer, 0, CHUNK);
                } catch (IOException ie) {
                    throw new NBFileOperationException(
                                    13,
                                    "error reading network stream", ie);
                }
                // -1 means end of stream; a read that returns 0 bytes just loops again.
                if (bytes == -1) {
                    break;
                }
                count += bytes;
                output.write(buffer, 0, bytes);
            }
            output.flush();
        } catch (NBFileOperationException e) {
            throw e;
        } catch (InterruptedIOException e) {
            throw new NBFileOperationException(2, e.getMessage(), e);
        } catch (IOException e) {
            throw new NBFileOperationException(12, e.getMessage(), e);
        } catch (Exception e) {
            throw new NBFileOperationException(1, e.getMessage(), e);
        }
        return count;
    }

}
