/*
 * Message-less UnpackError that TpsDocument raises when the flags leave a node without a place.
 */
package com.jalnetec.tps;

public class MalformedDocumentError extends UnpackError {
}
