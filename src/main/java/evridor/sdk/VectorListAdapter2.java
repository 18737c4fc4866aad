package evridor.sdk;

import java.util.Vector;

/**
 * Exposes a Vector as an IndexedBuffer. Reads and writes go directly to the wrapped vector.
 */
class VectorListAdapter2 implements IndexedBuffer
{
    Vector vector;
    
    VectorListAdapter2(Vector v)
    {
	vector = v;
    }
    
    public void set(Object item, int i)
    {
	vector.setElementAt(item, i);
    }

    public int size() { return vector.size(); }
    public Object get(int i) { return vector.elementAt(i); }
}
