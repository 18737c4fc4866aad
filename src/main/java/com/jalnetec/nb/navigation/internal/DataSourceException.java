/*
 * An unchecked exception that carries only a message.
 */
package com.jalnetec.nb.navigation.internal;

public class DataSourceException extends RuntimeException {
    public DataSourceException(String message) {
        super(message);
    }
}
