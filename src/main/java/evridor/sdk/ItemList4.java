/*
 * Holds a Vector of items set through setItems. The constructor ignores its registry argument, so
 * items stays null until set.
 */
package evridor.sdk;

import java.util.Vector;

public class ItemList4{
	private Vector items;

	public ItemList4(ServiceRegistry serviceRegistry) {
	
	}

	public Vector getItems() {
		return items;
	}

	public void setItems(Vector items) {
		this.items = items;
	}
}
