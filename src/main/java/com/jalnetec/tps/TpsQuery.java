/*
 * A TpsElement built by name, optionally under a parent node, nothing more.
 */
package com.jalnetec.tps;

public class TpsQuery extends TpsElement {
	public TpsQuery(String name) {
		super(name);
	}

	public TpsQuery(String name, TpsNode parent) {
		super(name, parent);
	}
}
