package com.jalnetec.nb;

/**
 * An NBRequest under the name some request classes implement.
 */
public interface ResultsBase extends NBRequest {
}
