/*
 * Exposes a caller's Vector as a ResultList2 by keeping the same reference; insertAt overwrites
 * the element at index instead of shifting, so index must be below size().
 */
package evridor.sdk;

import java.util.Vector;

class VectorListAdapter implements ResultList2 {
    Vector elements;

    VectorListAdapter(Vector elements) {
        this.elements = elements;
    }

    @Override
    public void insertAt(Object item, int index) {
        this.elements.setElementAt(item, index);
    }

    @Override
    public int size() {
        return this.elements.size();
    }

    @Override
    public Object get(int index) {
        return this.elements.elementAt(index);
    }
}
