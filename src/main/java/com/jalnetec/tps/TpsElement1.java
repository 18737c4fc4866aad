/*
 * A TpsElement built by name, optionally under a parent, adding nothing.
 */
package com.jalnetec.tps;

public class TpsElement1 extends TpsElement {
	public TpsElement1(String name) {
		super(name);
	}

	public TpsElement1(String name, TpsNode parent) {
		super(name, parent);
	}
}
