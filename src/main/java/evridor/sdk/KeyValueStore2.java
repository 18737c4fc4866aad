package evridor.sdk;

/**
 * Key-value store with Integer keys.
 */
public interface KeyValueStore2 {

    final static Boolean TRUE = new Boolean(true);

    final static Boolean FALSE = new Boolean(false);

    final static int MIN_VALUE = Integer.MIN_VALUE;

    /**
     * Sets integer value.
     * 
     * @param key key to set
     * @param newValue new value
     */
    void setInt(Integer key, int newValue);

    /**
     * Sets String value.
     * 
     * @param key key to set
     * @param newValue new value
     */
    void setString(Integer key, String newValue);

    /**
     * Sets boolean value.
     * 
     * @param key key to set
     * @param value boolean value
     */
    void setBoolean(Integer key, boolean value);

    /**
     * Checks if the key exists.
     * 
     * @param key key to check
     * @return true if contains
     */
    boolean contains(Integer key);

    /**
     * Gets integer value.
     * 
     * @param key key to check
     * @return value
     */
    int getInt(Integer key);

    /**
     * Gets String value.
     * 
     * @param key key to check
     * @return value
     */
    String getString(Integer key);

}
