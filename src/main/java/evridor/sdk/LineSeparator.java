/*
 * Carries one separator string between three forms: a TPS reply node read by fromXml, a
 * line-separator TPS query built by toRequest, and an XML string built by toXml. The only state is
 * that string, which starts null and changes through setSeparator.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.TpsQuery;

public class LineSeparator
{
  private static final int HASH_SEED = 53;
  private static final int HASH_MULTIPLIER = 1;
  private String separator;

  public static LineSeparator fromXml(TpsNode node)
  {
    // A null node yields null rather than an empty object, so callers must check the result.
    if (node == null)
      return null;
    LineSeparator lineSeparator = new LineSeparator();
    lineSeparator.setSeparator(com.jalnetec.tps.attrio.AttrStrings.getString(node, "separator"));
    return lineSeparator;
  }

  public TpsQuery toRequest()
  {
    TpsQuery query = new TpsQuery("line-separator");
    if (this.separator != null)
      com.jalnetec.tps.attrio.AttrStrings.setString(query, "separator", this.separator);
    return query;
  }

  public String getSeparator()
  {
    return this.separator;
  }

  public void setSeparator(String separator)
  {
    this.separator = separator;
  }

  public String toXml()
  {
    StringBuffer xml = new StringBuffer();
    xml.append("<line-separator attribute=\"false\">");
    // A null separator still produces the separator element, with an empty body, while toRequest
    // leaves the attribute out entirely.
    String text = "";
    if (this.separator != null)
      text = this.separator;
    xml.append("<separator attribute=\"true\" type=\"string\">").append(text).append("</separator>");
    xml.append("</line-separator>");
    return xml.toString();
  }
}
