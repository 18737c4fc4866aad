package com.jalnetec.pal.network;

import java.io.IOException;

/**
 * The host of a connection could not be resolved.
 */
public class NBUnknownHostException extends IOException {

    public NBUnknownHostException(String message) {
        super(message);
    }
}
