/*
 * Checked unpacking error, with or without a message; the missing-template and malformed-document
 * errors extend it.
 */
package com.jalnetec.tps;

public class UnpackError extends Exception {
	public UnpackError() {
	}

	public UnpackError(String message) {
		super(message);
	}
}
