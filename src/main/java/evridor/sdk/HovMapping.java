/*
 * Builds a table from arrow characters to HOV characters once, from the hov-mapping-row children
 * of a config node, then answers lookups from it.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;

import java.util.Enumeration;
import java.util.Hashtable;

public class HovMapping
{
  private static HovMapping instance = null;
  private Hashtable mapping = null;

  private HovMapping(TpsNode node)
  {
    this.mapping = new Hashtable();
    Enumeration rows = node.findChild("hov-mapping-row");
    while (rows.hasMoreElements())
    {
      TpsNode row = (TpsNode)rows.nextElement();
      String arrowChar = AttrStrings.getString(row, "arrow-char");
      this.mapping.put(arrowChar, AttrStrings.getString(row, "hov-char"));
    }
  }

  /**
   * Only the first call's node is read; later calls return the same table whatever node they pass.
   */
  public static HovMapping getInstance(TpsNode node)
  {
    if (instance == null)
      instance = new HovMapping(node);
    return instance;
  }

  public String getHovChar(String arrowChar)
  {
    // Null or blank input returns null; other keys are looked up untrimmed.
    if ((arrowChar == null) || (arrowChar.trim().length() == 0))
      return null;
    return (String)this.mapping.get(arrowChar);
  }
}
