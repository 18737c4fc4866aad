/*
 * Carries a loyalty program's name and number between three forms: a TPS reply node read by
 * fromXml, a loyalty-program-card TPS query built by toRequest, and an XML string built by toXml.
 * Both fields start null and change only through the setters, which accept any value, null
 * included.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.TpsQuery;

public class LoyaltyCard2
{
  private static final int HASH_SEED = 57;
  private static final int HASH_MULTIPLIER = 3;
  private String programName;
  private String programNumber;

  public static LoyaltyCard2 fromXml(TpsNode node)
  {
    // Returns null for a null node; otherwise each field takes whatever getString yields for its
    // attribute.
    if (node == null)
      return null;
    LoyaltyCard2 card = new LoyaltyCard2();
    card.setProgramName(com.jalnetec.tps.attrio.AttrStrings.getString(node, "loyalty-program-name"));
    card.setProgramNumber(com.jalnetec.tps.attrio.AttrStrings.getString(node, "loyalty-program-number"));
    return card;
  }

  public TpsQuery toRequest()
  {
    TpsQuery query = new TpsQuery("loyalty-program-card");
    // Null fields are left out of the query, so a card holding only a name sends just
    // loyalty-program-name.
    if (this.programName != null)
      com.jalnetec.tps.attrio.AttrStrings.setString(query, "loyalty-program-name", this.programName);
    if (this.programNumber != null)
      com.jalnetec.tps.attrio.AttrStrings.setString(query, "loyalty-program-number", this.programNumber);
    return query;
  }

  public String getProgramName()
  {
    return this.programName;
  }

  public String getProgramNumber()
  {
    return this.programNumber;
  }

  public void setProgramName(String programName)
  {
    this.programName = programName;
  }

  public void setProgramNumber(String programNumber)
  {
    this.programNumber = programNumber;
  }

  public String toXml()
  {
    StringBuffer xml = new StringBuffer();
    xml.append("<loyalty-program-card attribute=\"false\">");
    xml.append("<loyalty-program-name attribute=\"true\" type=\"string\">");
    // Unlike toRequest, toXml writes both elements every time; a null value becomes an empty
    // element body, so a card with no number still emits an empty loyalty-program-number element.
    if (this.programName != null)
      xml.append(this.programName);
    else
      xml.append("");
    xml.append("</loyalty-program-name>");
    xml.append("<loyalty-program-number attribute=\"true\" type=\"string\">");
    if (this.programNumber != null)
      xml.append(this.programNumber);
    else
      xml.append("");
    xml.append("</loyalty-program-number>");
    xml.append("</loyalty-program-card>");
    return xml.toString();
  }
}
