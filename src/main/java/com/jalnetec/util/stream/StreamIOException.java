/*
 * Wraps an IOException as a checked StreamException, as InflatingStream does.
 */
package com.jalnetec.util.stream;

import java.io.IOException;

public class StreamIOException extends StreamException {
    public StreamIOException(IOException cause) {
        super(cause);
    }
}
