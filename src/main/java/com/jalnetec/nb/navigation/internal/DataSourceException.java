package com.jalnetec.nb.navigation.internal;

public class DataSourceException extends Exception {
    public DataSourceException(String message) {
        super(message);
    }
}
