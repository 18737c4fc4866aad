/*
 * Unchecked store failure declared by the record, data and key/value store methods, built from a
 * message, a cause or both.
 */
package com.jalnetec.pal.store;

public class NimStoreException extends RuntimeException {
    public NimStoreException(String message) {
        super(message);
    }

    public NimStoreException(String message, Throwable cause) {
        super(message, cause);
    }

    public NimStoreException(Throwable cause) {
        super(cause);
    }
}
