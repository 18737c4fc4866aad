/*
 * Maps one error category, a single optional type string, between a TPS node, a TPS element and an
 * XML string. fromNode reads the type attribute into a new instance, toElement writes it back only
 * when it is set, and toXmlString always emits the type element.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;

/**
 * <code>ErrorCategory</code> represents a distinct error category <br>
 * <b>Sample XML Message:</b><br>
 * <br>
 * <code>
 * &lt;error-category attribute="false"&gt;
 *    &lt;type attribute="true" type="string" /&gt;
 * &lt;/error-category&gt;
 * </code>
 */
public class ErrorCategory
{
    /**
     * Error category type.
     */
    private String type;

    public ErrorCategory()
    {
    }

    public static ErrorCategory fromNode(TpsNode inNode)
    {
        // A null node yields null instead of an empty category, so callers must check the result.
        if ( inNode == null )
        {
            return null;
        }
        ErrorCategory ec = new ErrorCategory();
        ec.setType(AttrStrings.getAttribute(inNode, "type"));

        return ec;
    }

    public com.jalnetec.tps.TpsElement toElement()
    {
        com.jalnetec.tps.TpsElement element = new com.jalnetec.tps.TpsElement("error-category");

        String tempValue;

        tempValue = type;
        // A null type leaves the element without a type attribute rather than writing an empty
        // one.
        if ( type != null )
        {
            AttrStrings.setAttribute(element, "type", tempValue);
        }

        return element;
    }

    private static final int BIT_SIZE = 32;
    private static final int FLAG_VALUE = 1;

    public void setType(String type)
    {
        this.type = type;
    }

    public String getType()
    {
        return type;
    }

    public String toXmlString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("<error-category attribute=\"false\">");
        String tempValue;

        tempValue = type;
        buf.append("<type attribute=\"true\" type=\"string\">");
        // Unlike toElement, a null type still produces the type element, just with empty content
        // between its tags.
        if ( type != null )
        {
            buf.append(type);
        }
        else
        {
            buf.append("");
        }
        buf.append("</type>");

        buf.append("</error-category>");

        return buf.toString();
    }

}
