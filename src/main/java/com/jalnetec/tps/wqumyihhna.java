/*
 * A TpsElement whose ax method just hands the given child to addChild.
 */
package com.jalnetec.tps;

public class wqumyihhna extends TpsElement {
	public wqumyihhna(String name) {
		super(name);
	}

	public wqumyihhna(String name, TpsNode parent) {
		super(name, parent);
	}

	public void ax(TpsNode child) {
		addChild(child);
	}
}
