/*
 * Holds search entries in insertion order in a growable vector and exposes them by count and by
 * index.
 */
package com.jalnetec.nb.search.poi.internal;

import java.util.Vector;

import evridor.sdk.BinaryStore;

public class PoiResultList implements BinaryStore {

	private Vector items = new Vector(1);

	@Override
	public int getCount() {
		return this.items.size();
	}

	public void add(Entry item) {
		this.items.addElement(item);
	}

	@Override
	public Entry getEntryAt(int index) {
		// An out-of-range index throws from the vector's elementAt.
		return (Entry) this.items.elementAt(index);
	}

}
