/*
 * Mutable holder for a single string, read and replaced through a getter and a setter. The value
 * may be null.
 */
package evridor.sdk;

public class NamedValue {
    private String value;

    public NamedValue(String valueStr) {
        this.value = valueStr;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String valueStr)
    {
        this.value = valueStr;
    }
}
