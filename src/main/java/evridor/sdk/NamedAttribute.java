/*
 * Holds a name, a value and a PositionInfo detail through plain setters and getters. The
 * two-argument constructor sets the name and value but leaves the detail null.
 */
package evridor.sdk;

public class NamedAttribute extends SearchFilterHolder {
    PositionInfo detail;

    String name;

    String value; 
    
    public NamedAttribute() {
    	super();
    }
    
    public NamedAttribute(String k, String v) {
    	name = k;
    	value = v;
    }
    public void setDetail(PositionInfo v) {
        detail = v;
    }

    public void setName4(String v) {
        name = v;
    }

    public void setValue(String v) {
        value = v;
    }

    public PositionInfo getDetail() {
        return detail;
    }

    public String getName4() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
