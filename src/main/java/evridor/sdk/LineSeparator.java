package evridor.sdk;

import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.TpsQuery;

/**
 * Holds one separator string and converts it to and from the line-separator element.
 */
public class LineSeparator
{
  private static final int HASH_SEED = 53;
  private static final int HASH_MULTIPLIER = 1;
  private String separator;

  /**
   * A null node yields null, so callers must check the result.
   */
  public static LineSeparator fromXml(TpsNode paramTpsNode)
  {
    if (paramTpsNode == null)
      return null;
    LineSeparator localLineSeparator = new LineSeparator();
    localLineSeparator.setSeparator(com.jalnetec.tps.attrio.AttrStrings.getString(paramTpsNode, "separator"));
    return localLineSeparator;
  }

  public TpsQuery toRequest()
  {
    TpsQuery localTpsQuery = new TpsQuery("line-separator");
    // A null separator is left out of the query, while toXml writes it as an empty element.
    if (this.separator != null)
      com.jalnetec.tps.attrio.AttrStrings.setString(localTpsQuery, "separator", this.separator);
    return localTpsQuery;
  }

  public String getSeparator()
  {
    return this.separator;
  }

  public void setSeparator(String paramString)
  {
    this.separator = paramString;
  }

  /**
   * The separator is appended as given, so it must already be valid element text.
   */
  public String toXml()
  {
    StringBuffer localStringBuffer = new StringBuffer();
    localStringBuffer.append("<line-separator attribute=\"false\">");
    String str2 = "";
    if (this.separator != null)
      str2 = this.separator;
    localStringBuffer.append("<separator attribute=\"true\" type=\"string\">").append(str2).append("</separator>");
    localStringBuffer.append("</line-separator>");
    return localStringBuffer.toString();
  }
}
