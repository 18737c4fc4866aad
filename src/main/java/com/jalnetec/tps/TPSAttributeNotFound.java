/*
 * Unchecked error carrying the given name; AttrStrings.find turns it into null.
 */
package com.jalnetec.tps;

public class TPSAttributeNotFound extends RuntimeException {
	public TPSAttributeNotFound(String name) {
		super(name);
	}
}
