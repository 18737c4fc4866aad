/*
 * A TpsElement built by name, optionally under a parent node, adding nothing.
 */
package com.jalnetec.tps;

public class TpsBuilder extends TpsElement {
	public TpsBuilder(String name) {
		super(name);
	}

	public TpsBuilder(String name, TpsNode parent) {
		super(name, parent);
	}
}
