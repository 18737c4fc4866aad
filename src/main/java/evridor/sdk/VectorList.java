/*
 * Adapts a caller-supplied Vector to IndexedCollection, reading and writing through that same
 * Vector without copying it.
 */
package evridor.sdk;

import java.util.Vector;

public class VectorList implements IndexedCollection {

	private Vector items = null;
	
	public VectorList(Vector items) {
		this.items = items;	
	}
	
	@Override
	public int size() {
		return items.size();
	}

	@Override
	public Object get(int index) {
		return items.elementAt(index);
	}

	@Override
	public void set(int index, Object indexedData) {
		// Vector.setElementAt takes the object first and the index second, so the arguments appear
		// swapped relative to set.
		items.setElementAt(indexedData, index);
	}

}
