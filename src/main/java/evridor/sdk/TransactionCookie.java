package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;

/**
 * Provider id plus opaque state bytes, read from a TPS node and written back as a TPS element or
 * XML text.
 */
public class TransactionCookie
{
  private static final int COOKIE_TYPE = 98;
  private static final int COOKIE_VERSION = 3;
  private String providerId;
  private byte[] state;

  /**
   * Returns null for a null node. State is read only when the attribute exists, otherwise it stays
   * null.
   */
  public static TransactionCookie parse(TpsNode paramTpsNode)
  {
    if (paramTpsNode == null)
      return null;
    TransactionCookie localTransactionCookie = new TransactionCookie();
    localTransactionCookie.setProviderId(AttrStrings.getString(paramTpsNode, "provider-id"));
    if (paramTpsNode.hasAttr("state"))
      localTransactionCookie.setState(paramTpsNode.getAttr("state"));
    return localTransactionCookie;
  }

  public void setProviderId(String st)
  {
    this.providerId = st;
  }

  public void setState(byte[] bytes)
  {
    this.state = bytes;
  }

  /**
   * Null fields are left out of the element.
   */
  public TpsElement toElement()
  {
    TpsElement localTpsElement = new TpsElement("transaction-cookie");
    if (this.providerId != null)
      AttrStrings.setString(localTpsElement, "provider-id", this.providerId);
    if (this.state != null)
      localTpsElement.setAttr("state", this.state);
    return localTpsElement;
  }

  public String toXmlString()
  {
    StringBuffer localStringBuffer = new StringBuffer();
    localStringBuffer.append("<transaction-cookie attribute=\"false\">");
    String str1 = this.providerId;
    localStringBuffer.append("<provider-id attribute=\"true\" type=\"string\">");
    // Unlike toElement, the provider-id tag is always written, and it is empty when the id is
    // null.
    localStringBuffer.append(str1 != null ? this.providerId : "");
    localStringBuffer.append("</provider-id>");
    if (this.state != null)
    {
      // Encoding goes through the shared NavContext session, which must exist whenever state is
      // set.
      String str2 = NavContext.getInstance().getSession().getEncoder().encode(this.state);
      localStringBuffer.append("<state attribute=\"true\" type=\"binary\">");
      localStringBuffer.append(str2);
      localStringBuffer.append("</state>");
    }
    return localStringBuffer.append("</transaction-cookie>").toString();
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
