package evridor.sdk;

import com.jalnetec.util.stream.StreamException;

/**
 * Where a request writes its packet: a socket Connection or an HTTP SendThread.
 */
public interface StreamSender {
    /** Writes one packet named name; returns the bytes queued. */
    int write(String name, byte[] data) throws StreamException;

    void cancel();

    void close2();
}
