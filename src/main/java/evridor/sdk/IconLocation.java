/*
 * Holds an icon location's name and description and converts it to and from the TPS node form and
 * to an escaped XML string. fromNode reads both values as string attributes, and toElement writes
 * them back under an "icon-location" element. toXmlString builds the text by hand and applies
 * escapeXml to each value.
 */
package evridor.sdk;

public class IconLocation {
    private static final int ICON_CODE = 47;
    private static final int ICON_VERSION = 3;
    private String description;
    private String name;

    // new from com.jalnetec.tps.TpsNode
    public static IconLocation fromNode(com.jalnetec.tps.TpsNode key) {
        // A null node gives null rather than an empty object.
        if (null == key) {
            return null;
        }
        IconLocation il = new IconLocation();
        il.setDescription(com.jalnetec.tps.attrio.AttrStrings.getString(key, "description"));
        il.setName(com.jalnetec.tps.attrio.AttrStrings.getString(key, "name"));
        return il;
    }

    public com.jalnetec.tps.TpsElement toElement() {
        com.jalnetec.tps.TpsElement key = new com.jalnetec.tps.TpsElement("icon-location");
        // Null fields are left out of the element entirely, unlike toXmlString, which always emits
        // both child elements.
        if (description != null) {
            com.jalnetec.tps.attrio.AttrStrings.putString(key, "description", description);
        }
        if (name != null) {
            com.jalnetec.tps.attrio.AttrStrings.putString(key, "name", name);
        }
        return key;
    }

    /**
     * Get the description of the icon location.
     *
     * @return String containing the description.
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * Get the name of the icon location.
     *
     * @return String containing the name.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Generate XML String for this IconLocation
     *
     * @return xml string which is similar to {@code
     *         <icon-location attribute="false">
     *             <description attribute="true" type="string">
     *                 ...
     *             </description>
     *             <name attribute="true" type="string">
     *                 ...
     *             </name>
     *         </icon-location>
     *         }
     */
    public String toXmlString() {
        // Every value passes through escapeXml, so characters such as < or & in a name cannot
        // break the surrounding markup.
        StringBuffer sb = new StringBuffer();
        sb.append("<icon-location attribute=\"false\">");
        String propValue = description;
        sb.append("<description attribute=\"true\" type=\"string\">");
        // A null value still yields the element, just empty, so the XML cannot tell null from an
        // empty string.
        if (propValue != null) {
            sb.append(escapeXml(description));
        } else {
            sb.append("");
        }
        sb.append("</description>");
        propValue = name;
        sb.append("<name attribute=\"true\" type=\"string\">");
        if (propValue != null) {
            sb.append(escapeXml(name));
        } else {
            sb.append("");
        }
        sb.append("</name>");
        sb.append("</icon-location>");

        return sb.toString();
    }


    public void setDescription(String description) {
        this.description = description;
    }


    public void setName(String name) {
        this.name = name;
    }

    /**
     * Replaces the five XML-special characters with entity references and copies everything else,
     * so A&B becomes A&amp;B and a quote becomes &quot;; s must not be null.
     */
    private static String escapeXml(String s) {
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

}
