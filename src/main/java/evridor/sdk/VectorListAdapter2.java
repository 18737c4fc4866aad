/*
 * Presents a Vector as an IndexedBuffer and holds a reference to it, not a copy, so changes made
 * through either one show in both.
 */
package evridor.sdk;

import java.util.Vector;

class VectorListAdapter2 implements IndexedBuffer
{
    Vector vector;
    
    VectorListAdapter2(Vector elements)
    {
	vector = elements;
    }
    
    /**
     * Out-of-range indexes throw from the Vector itself.
     */
    public void set(Object item, int index)
    {
	vector.setElementAt(item, index);
    }

    public int size() { return vector.size(); }
    public Object get(int index) { return vector.elementAt(index); }
}
