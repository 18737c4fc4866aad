/*
 * StreamException subtype without cause or message; only its type distinguishes it.
 */
package com.jalnetec.util.stream;

public class StreamEOFException extends StreamException {
}
