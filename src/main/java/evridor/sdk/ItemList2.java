package evridor.sdk;

import java.util.Vector;

public class ItemList2 {
	
	private final Vector items;
	private final boolean ordered;
	/**
	 * dirty changes only through setDirty; adding items leaves it as it is.
	 */
	private boolean dirty;
	
	public ItemList2() {
		this(false);
	}
	
	/**
	 * @param ordered True if this list is ordered
	 */
	public ItemList2(boolean ordered) {
		this.items = new Vector();
		this.ordered = ordered;
		this.dirty = false;
	}
	
	/**
	 * Returns the live backing vector, so changes made through it affect this list and do not set
	 * dirty.
	 */
	public Vector getItems() {
		return this.items;
	}

	/**
	 * @return True if this list is ordered, false otherwise
	 */
	public boolean isOrdered() {
		return (this.ordered);
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
	
	public void addItem(MarkerItem item) {
		items.addElement(item);
	}

	public boolean isDirty() {
		return (this.dirty);
	}
}
