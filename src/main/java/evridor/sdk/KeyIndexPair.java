package evridor.sdk;

/**
 * A key paired with an index.
 */
public class KeyIndexPair
{
    String key;
    int index;

    /**
     * Create a KeyIndexPair object.
     * 
     * @param k key
     * @param i index
     */
    public KeyIndexPair(String k, int i) {
        // Only the index can change after construction, through setIndex. Both fields are
        // package-visible, so same-package code may also write them.
        key = k;
        index = i;
    }

    /**
     * Sets the index value.
     * 
     * @param i index
     */
    public void setIndex(int i) {
        index = i;
    }

    /**
     * Get the key value.
     *
     * @return the key value
     */
    public String getKey() {
        return key;
    }

    /**
     * Get the index value.
     * 
     * @return the index value
     */
    public int getIndex() {
        return index;
    }
    
}
