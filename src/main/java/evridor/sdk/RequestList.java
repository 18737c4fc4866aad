package evridor.sdk;

import java.util.Vector;

public class RequestList {
    private Vector items = new Vector();

    /**
     * Set array of items.
     * 
     * @param items the array of items. 
     */
    public void setItems(Vector items) {
        // Replaces the backing Vector itself, so later addItem calls change the caller's Vector.
        // Passing null makes addItem throw.
        this.items = items;
    }

    /**
     * Add one item to the array.
     * 
     */
    public void addItem(WantedContent item) {
        this.items.addElement(item);
    }

    /**
     * Gets array of items.
     * @return Vector of items.
     */
    public Vector getItems() {
        return this.items;
    }
}
