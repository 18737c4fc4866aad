/*
 * Keeps a set of bytes for membership tests plus a separate min/max int pair that contains
 * ignores. The byte list is created on the first add, so contains returns false until then.
 * Duplicates are stored again, not merged.
 */
package evridor.sdk;

import java.util.Vector;

public class ByteFilter {

    private int minValue;
    private int maxValue;

    private Vector values;

    public boolean contains(byte test) {
        if (values == null)
            return false;
        return (values.contains(new Byte(test)));
    }

    public void add(byte value) {
        if (values == null)
            values = new Vector();
        values.addElement(new Byte(value));
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }
}
