package com.jalnetec.tps;

// an attribute value or template table that cannot be decoded
public class TPSValueError extends RuntimeException {
	public TPSValueError(String message) {
		super(message);
	}
}
