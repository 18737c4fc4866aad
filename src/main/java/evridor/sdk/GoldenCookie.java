/*
 * Holds a provider id string and an opaque byte state, and converts them to and from a
 * "golden-cookie" TPS element or writes them as XML text. fromElement and toElement form the
 * element round trip. toXmlString always writes provider-id, empty when it is null, and writes
 * state only when it is set, as text produced by the session encoder from NavContext.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;

public class GoldenCookie
{
    private static final int DEFAULT_VERSION = 42;
    private static final int DEFAULT_REVISION = 3;
    private String providerId;
    private byte[] state;
    
    public static GoldenCookie fromElement(final TpsNode node) {
        // A null node gives a null cookie rather than an empty one.
        if (node == null) {
            return null;
        }
        final GoldenCookie goldenCookie = new GoldenCookie();
        goldenCookie.setProviderId(AttrStrings.getString(node, "provider-id"));
        // State is copied only when the attribute exists, so it stays null otherwise and toElement
        // then leaves it out.
        if (node.hasAttr("state")) {
            goldenCookie.setState(node.getAttr("state"));
        }
        return goldenCookie;
    }
    
    public void setState(final byte[] state) {
        this.state = state;
    }
    
    public TpsNode toElement() {
        final TpsElement element = new TpsElement("golden-cookie");
        // A null provider id is left out of the element, while toXmlString writes it as an empty
        // tag.
        if (this.providerId != null) {
            AttrStrings.setString(element, "provider-id", this.providerId);
        }
        if (this.state != null) {
            element.setAttr("state", this.state);
        }
        return element;
    }
    
    public String getProviderId() {
        return this.providerId;
    }
    
    public byte[] getState() {
        return this.state;
    }
    
    public String toXmlString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("<golden-cookie attribute=\"false\">");
        final String providerId = this.providerId;
        sb.append("<provider-id attribute=\"true\" type=\"string\">");
        sb.append((providerId != null) ? this.providerId : "");
        sb.append("</provider-id>");
        if (this.state != null) {
            // The binary state is turned into text with the current session's encoder, so this
            // call needs a session whenever state is set.
            final String encoded = NavContext.getInstance().getSession().getEncoder().encode(this.state);
            sb.append("<state attribute=\"true\" type=\"binary\">");
            sb.append(encoded);
            sb.append("</state>");
        }
        sb.append("</golden-cookie>");
        return sb.toString();
    }
    
    public void setProviderId(final String providerId) {
        this.providerId = providerId;
    }
}
