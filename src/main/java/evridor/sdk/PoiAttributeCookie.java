/*
 * Holds a provider id and an opaque state byte array, and converts them to and from TPS elements
 * and an XML string. fromTps and toTps read and write the same two attributes, "provider-id" and
 * "state", and toTps leaves out each one that is null.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;

public class PoiAttributeCookie
{
    private static final int FORMAT_VERSION = 3;
    private static final int MAX_CHUNK = 75;

    private String providerId;
    private byte state[];

    public static PoiAttributeCookie fromTps(TpsNode node)
    {
        if (node == null)
        {
            // A null node gives null, not an empty cookie.
            return null;
        }

        PoiAttributeCookie out = new PoiAttributeCookie();

        out.setProviderId(AttrStrings.getOptionalString(node, "provider-id"));

        // Without a "state" attribute the state stays null, so a later toTps leaves it out again.
        if (node.hasAttr("state"))
        {
            out.setState(node.getAttr("state"));
        }

        return out;
    }

    public void setState(byte state[])
    {
        // Stores the caller's array itself, and getState returns that same array, so changes made
        // through either one are shared.
        this.state = state;
    }

    public TpsElement toTps()
    {
        TpsElement out = new TpsElement("poi-attribute-cookie");

        if (providerId != null)
        {
            AttrStrings.putString(out, "provider-id", providerId);
        }

        if (state != null)
        {
            out.addAttr("state", state);
        }

        return out;
    }

    public String getProviderId()
    {
        return providerId;
    }

    public String toXml()
    {
        StringBuffer xml = new StringBuffer();

        xml.append("<poi-attribute-cookie attribute=\"false\">");
        xml.append("<provider-id attribute=\"true\" type=\"string\">");
        // provider-id is always written, as an empty element when null, but state is written only
        // when set, with its bytes passed through the encoder of NavContext's current session.
        xml.append(providerId != null ? providerId : "");
        xml.append("</provider-id>");

        if (state != null)
        {
            String b64 = NavContext.getInstance().getSession().getEncoder().encode(state);

            xml.append("<state attribute=\"true\" type=\"binary\">");
            xml.append(b64);
            xml.append("</state>");
        }

        xml.append("</poi-attribute-cookie>");

        return xml.toString();
    }

    public void setProviderId(String providerId)
    {
        this.providerId = providerId;
    }

    public byte[] getState()
    {
        return this.state;
    }

}
