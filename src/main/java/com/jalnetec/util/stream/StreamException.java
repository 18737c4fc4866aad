/*
 * Checked base exception of the stream package, optionally wrapping a cause.
 */
package com.jalnetec.util.stream;

public class StreamException extends Exception {
    public StreamException() {
    }

    public StreamException(Throwable cause) {
        super(cause);
    }
}
