/*
 * Holds a provider id and optional binary state. parse reads them from a TPS node, and they are
 * written back either as a TPS element or as an XML string whose state is encoded by the current
 * session's encoder.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;

public class TransactionCookie
{
  private static final int COOKIE_TYPE = 98;
  private static final int COOKIE_VERSION = 3;
  private String providerId;
  private byte[] state;

  public static TransactionCookie parse(TpsNode node)
  {
    // A null node gives null; a node without a state attribute leaves state null.
    if (node == null)
      return null;
    TransactionCookie cookie = new TransactionCookie();
    cookie.setProviderId(AttrStrings.getString(node, "provider-id"));
    if (node.hasAttr("state"))
      cookie.setState(node.getAttr("state"));
    return cookie;
  }

  public void setProviderId(String providerId)
  {
    this.providerId = providerId;
  }

  public void setState(byte[] state)
  {
    this.state = state;
  }

  public TpsElement toElement()
  {
    TpsElement element = new TpsElement("transaction-cookie");
    // Null fields are left out of the element entirely.
    if (this.providerId != null)
      AttrStrings.setString(element, "provider-id", this.providerId);
    if (this.state != null)
      element.setAttr("state", this.state);
    return element;
  }

  public String toXmlString()
  {
    StringBuffer xml = new StringBuffer();
    xml.append("<transaction-cookie attribute=\"false\">");
    String id = this.providerId;
    // Unlike toElement, this always writes the provider-id element, empty when the id is null; the
    // state element appears only when state is set.
    xml.append("<provider-id attribute=\"true\" type=\"string\">");
    xml.append(id != null ? this.providerId : "");
    xml.append("</provider-id>");
    if (this.state != null)
    {
      String encoded = NavContext.getInstance().getSession().getEncoder().encode(this.state);
      xml.append("<state attribute=\"true\" type=\"binary\">");
      xml.append(encoded);
      xml.append("</state>");
    }
    return xml.append("</transaction-cookie>").toString();
  }

  public String getProviderId()
  {
    return this.providerId;
  }

  public byte[] getState()
  {
    return this.state;
  }
}
