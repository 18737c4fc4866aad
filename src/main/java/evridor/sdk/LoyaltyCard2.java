package evridor.sdk;

import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.TpsQuery;

/**
 * A loyalty program name and number, converted to and from the loyalty-program-card element.
 */
public class LoyaltyCard2
{
  private static final int HASH_SEED = 57;
  private static final int HASH_MULTIPLIER = 3;
  private String programName;
  private String programNumber;

  /**
   * A null node yields null, so callers must check the result.
   */
  public static LoyaltyCard2 fromXml(TpsNode paramTpsNode)
  {
    if (paramTpsNode == null)
      return null;
    LoyaltyCard2 localLoyaltyCard2 = new LoyaltyCard2();
    localLoyaltyCard2.setProgramName(com.jalnetec.tps.attrio.AttrStrings.getString(paramTpsNode, "loyalty-program-name"));
    localLoyaltyCard2.setProgramNumber(com.jalnetec.tps.attrio.AttrStrings.getString(paramTpsNode, "loyalty-program-number"));
    return localLoyaltyCard2;
  }

  public TpsQuery toRequest()
  {
    TpsQuery localTpsQuery = new TpsQuery("loyalty-program-card");
    // Null fields are left out of the request. toXml, by contrast, always writes both elements and
    // leaves them empty when unset, so the two forms differ for missing values.
    if (this.programName != null)
      com.jalnetec.tps.attrio.AttrStrings.setString(localTpsQuery, "loyalty-program-name", this.programName);
    if (this.programNumber != null)
      com.jalnetec.tps.attrio.AttrStrings.setString(localTpsQuery, "loyalty-program-number", this.programNumber);
    return localTpsQuery;
  }

  public String getProgramName()
  {
    return this.programName;
  }

  public String getProgramNumber()
  {
    return this.programNumber;
  }

  public void setProgramName(String paramString)
  {
    this.programName = paramString;
  }

  public void setProgramNumber(String paramString)
  {
    this.programNumber = paramString;
  }

  /**
   * Values are appended as given, so they must already be valid element text.
   */
  public String toXml()
  {
    StringBuffer localStringBuffer = new StringBuffer();
    localStringBuffer.append("<loyalty-program-card attribute=\"false\">");
    String str2 = this.programName;
    localStringBuffer.append("<loyalty-program-name attribute=\"true\" type=\"string\">");
    if (str2 != null)
      localStringBuffer.append(this.programName);
    else
      localStringBuffer.append("");
    localStringBuffer.append("</loyalty-program-name>");
    String str3 = this.programNumber;
    localStringBuffer.append("<loyalty-program-number attribute=\"true\" type=\"string\">");
    if (str3 != null)
      localStringBuffer.append(this.programNumber);
    else
      localStringBuffer.append("");
    localStringBuffer.append("</loyalty-program-number>");
    localStringBuffer.append("</loyalty-program-card>");
    return localStringBuffer.toString();
  }
}
