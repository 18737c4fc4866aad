package evridor.sdk;

import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;

/**
 * <code>UrlArgsTemplate</code> represents a URL arguments template<br>
 * <b>Sample XML Message:</b>
 * <br>
 * <code>
 * &lt;url-args-template attribute="false"&gt;
 *      &lt;template attribute="true" type="string" /&gt;
 *      &lt;type attribute="true" type="string" /&gt;
 * &lt;/url-args-template&gt;
 * </code>
 *
 */
public class UrlArgsTemplate {
    /**
     * url template
     */
    private String template;
    /**
     * template type
     */
    private String type;

    private static final int BIT_SIZE = 105;
    private static final int FLAG_VALUE = 3;
    
    /**
     * Returns null for a null node; template and type are read as separate attributes.
     */
    public static UrlArgsTemplate fromNode(TpsNode inNode)
    {
        if ( inNode == null )
        {
            return null;
        }
        UrlArgsTemplate ua = new UrlArgsTemplate();
        ua.setTemplate(AttrStrings.getAttribute(inNode, "template"));
        ua.setType(AttrStrings.getAttribute(inNode, "type"));

        return ua;
    }
    
    public com.jalnetec.tps.TpsElement toElement()
    {
        com.jalnetec.tps.TpsElement element = new com.jalnetec
                .tps.TpsElement("url-args-template");

        String tempValue;

        tempValue = template;
        // Only non-null fields become attributes; a null one is left out of the element.
        if ( template != null )
        {
            AttrStrings.setAttribute(element, "template", tempValue);
        }

        tempValue = type;
        if ( type != null )
        {
            AttrStrings.setAttribute(element, "type", tempValue);
        }

        return element;
    }
    
    /**
     * Sets the template type.
     * @param type the type value to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Sets the url template.
     * @param template the template value to set
     */
    public void setTemplate(String template)
    {
        this.template = template;
    }

    /**
     * Returns the template type
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * Returns a string representation of this UrlArgsTemplate object.
     *
     * @return a string representation of this UrlArgsTemplate object.
     */

    public String toXmlString()
    {
        // Both child elements are always written. A null value gives an empty element, the same as
        // an empty string, and values are appended as they stand.
        StringBuffer buf = new StringBuffer();
        buf.append("<url-args-template attribute=\"false\">");
        String tempValue;

        tempValue = template;
        buf.append("<template attribute=\"true\" type=\"string\">");
        // Same handling as type below.
        if ( template != null )
        {
            buf.append(template);
        }
        else
        {
            buf.append("");
        }
        buf.append("</template>");

        tempValue = type;
        buf.append("<type attribute=\"true\" type=\"string\">");
        if ( type != null )
        {
            buf.append(type);
        }
        else
        {
            buf.append("");
        }
        buf.append("</type>");

        buf.append("</url-args-template>");

        return buf.toString();
    }

    /**
     * Returns the template
     * @return the template
     */
    public String getTemplate() {
        return template;
    }
}
