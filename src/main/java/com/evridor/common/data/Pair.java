package com.evridor.common.data;

import com.evridor.common.LTKObject;

/**
 * This class contains the necessary data of a key or value pair attribute.
 * 
 */
public class Pair implements LTKObject {
    /**
     * The NavBuilder Pair has the same simple name as this class, so it is referred to by its full
     * name.
     */
    private com.jalnetec.nb.data.Pair internal;

    /**
     * Constructs a new <code>Pair</code>with NavBuilder <code>Pair</code> object.
     * 
     * @param ntPair NavBuilder Pair object.
     */
    public Pair(Object ntPair) {
        // Any other type throws ClassCastException. The pair is stored as given.
        internal = (com.jalnetec.nb.data.Pair) ntPair;
    }

    /**
     * Constructs a new key or value pair.
     * 
     * @param key Key name for the pair attribute.
     * @param value Value for the pair attribute.
     */
    public Pair(String key, String value) {
        // Builds a fresh NavBuilder pair from the key and value.
        internal = new com.jalnetec.nb.data.Pair(key, value);
    }

    /**
     * Get the internal object for this Key-value pair.
     * 
     * @return The internal NavBuilder <code>Pair</code> object.
     */
    public Object getInternalObject() {
        return internal;
    }

    /**
     * Get the key name for this key-value pair.
     * 
     * @return The key name for this key-value pair.
     */
    public String getKey() {
        return internal.getKey();
    }

    /**
     * Get the value of the key name. It is one of the values returned by <code>getKey()</code>.
     * 
     * @return The value of the key name.
     */
    public String getValue() {
        return internal.getValue();
    }

    /**
     * Set the key name for this <code>Pair</code> object.
     * 
     * @param k The key name to be set.
     */
    void setKey(String k) {
        // The setters are package-private, so only code in this package can change a pair. Changes
        // go to the wrapped object and are visible to anyone holding it through getInternalObject.
        internal.setKey(k);
    }

    /**
     * Set the value for this <code>Pair</code> object.
     * 
     * @param v The value to be set.
     */
    void setValue(String v) {
        internal.setValue(v);
    }

    /**
     * Returns a <code>String</code> object representing this key-value pair.
     * 
     * @return A <code>String</code> object representing this key-value pair.
     */
    public java.lang.String toString() {
        return internal.toString();
    }
}
