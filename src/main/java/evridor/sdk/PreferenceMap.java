/*
 * Stores int, String and boolean preferences in a Hashtable keyed by Integer. Each setter replaces
 * whatever value, of any type, was stored under the key before.
 */
package evridor.sdk;

import java.util.Hashtable;

public class PreferenceMap implements KeyValueStore2 {

    /**
     * a map to store the preferences
     */
    private Hashtable values = new Hashtable();

    /**
     * {@inheritDoc}
     */
    @Override
    public void setInt(Integer key, int value) {
        values.put(key, new Integer(value));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setString(Integer key, String value) {
        // Hashtable rejects null, so a null key or value throws NullPointerException.
        values.put(key, value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setBoolean(Integer key, boolean value) {
        values.put(key, value ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean contains(Integer key) {
        // Reads the key as a boolean: false when the key is absent, and a ClassCastException when
        // the key holds an int or a String.
        Boolean result = (Boolean) values.get(key);
        return result == null ? false : result.booleanValue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getInt(Integer key) {
        Integer val = (Integer) values.get(key);
        // Integer.MIN_VALUE marks a missing key, so it cannot be told apart from a stored
        // MIN_VALUE.
        return (val == null) ? Integer.MIN_VALUE : val.intValue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getString(Integer key) {
        return (String) values.get(key);
    }

}
