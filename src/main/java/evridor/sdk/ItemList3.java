/*
 * Ordered list of ProductInfo2 items held in a Vector; add appends and getItem reads by position
 * in insertion order.
 */
package evridor.sdk;

import java.util.Vector;

/**
 * Represents list of ProductInfo2 items.
 * 
 */
public class ItemList3 extends BinaryResponse implements ItemList5 {

    // vector of ProductInfo2
    Vector items;

    public ItemList3() {
        items = new Vector();
    }

    public void add(ProductInfo2 product) {
        items.addElement(product);
    }

    @Override
    public ProductInfo2 getItem(int index) {
        // Out-of-range indexes throw from Vector.elementAt.
        return (ProductInfo2) items.elementAt(index);
    }

    @Override
    public int size() {
        return items.size();
    }

}
