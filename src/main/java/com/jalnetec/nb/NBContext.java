package com.jalnetec.nb;

/**
 * The SDK context handed to requests; a request checks it with isValid before use.
 */
public interface NBContext {
    boolean isValid();
}
