/*
 * Holds a single string value for an avoid option and converts it three ways: reads it from a tps
 * node's "value" attribute, writes it to a new element named "avoid", or renders it as a fixed XML
 * fragment.
 */
package evridor.sdk;

/**
 *  An avoid option holding a single string value.
 **/


public class AvoidOption {
    private String value;
    private static final int VERSION = 1;
    private static final int CLASS_ID = 13;

    public void setValue(String str) {
        this.value = str;
    }

    /** Gets the value of the option.
     *
     * @return A String which contains value of the option.
     */

    public String getValue() {
        return this.value;
    }

    public static AvoidOption parseFromNode(com.jalnetec.tps.TpsNode node) {
        // A null node yields a null option rather than an empty one.
        if (node == null) {
            return null;
        }
        AvoidOption to = new AvoidOption();
        to.setValue(com.jalnetec.tps.attrio.AttrStrings.getString(node, "value"));
        return to;
    }

    public com.jalnetec.tps.TpsElement toNode() {
        com.jalnetec.tps.TpsElement node = new com.jalnetec.tps.TpsElement("avoid");
        // A null value leaves the "value" attribute off the element entirely.
        if (value != null) {
            com.jalnetec.tps.attrio.AttrStrings.setString(node, "value", value);
        }
        return node;
    }

    public String toXml() {
        // The XML form always contains the value element; a null value is rendered as empty
        // content.
        return new StringBuffer()
                .append("<avoid attribute=\"false\">")
                .append("<value attribute=\"true\" type=\"string\">")
                .append(value != null ? value : "")
                .append("</value>")
                .append("</avoid>")
                .toString();
    }
}
