/*
 * Holds one issue type string and converts it to and from the tps node form, and also to a
 * hand-built XML string.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.TpsQuery;
import com.jalnetec.tps.attrio.AttrStrings;

public class IssueType
{
  private static final int FORMAT_MAJOR = 52;
  private static final int FORMAT_MINOR = 1;
  private String type;
  
  /**
   * Returns null for a null node; the type is read as a required attribute.
   */
  public static IssueType parse(TpsNode e)
  {
    if (e == null) {
      return null;
    }
    IssueType issueType = new IssueType();
    

    issueType.setType(AttrStrings.getRequiredAttr(e, "type"));
    return issueType;
  }
  
  public TpsQuery toElement()
  {
    TpsQuery e = new TpsQuery("issue-type");
    
    String t = this.type;
    if (t != null) {
      AttrStrings.putAttr(e, "type", t);
    }
    return e;
  }
  
  public void setType(String type)
  {
    this.type = type;
  }
  
  public String getType()
  {
    return this.type;
  }
  
  public String toXmlString()
  {
    StringBuffer xml = new StringBuffer();
    String t = this.type;
    
    // A null type still produces both elements, with empty text inside type.
    xml.append("<issue-type attribute=\"false\">").append("<type attribute=\"true\" type=\"string\">").append(t != null ? this.type : "").append("</type>").append("</issue-type>");
    
    return xml.toString();
  }
}
