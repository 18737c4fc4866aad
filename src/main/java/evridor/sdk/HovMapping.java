package evridor.sdk;

import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Process-wide lookup from arrow-char to hov-char strings, filled from hov-mapping-row children.
 */
public class HovMapping
{
  private static HovMapping instance = null;
  private Hashtable mapping = null;

  private HovMapping(TpsNode paramTpsNode)
  {
    this.mapping = new Hashtable();
    Enumeration localEnumeration = paramTpsNode.findChild("hov-mapping-row");
    while (localEnumeration.hasMoreElements())
    {
      TpsNode localTpsNode = (TpsNode)localEnumeration.nextElement();
      String str = AttrStrings.getString(localTpsNode, "arrow-char");
      // A repeated arrow-char keeps the hov-char of the last row.
      this.mapping.put(str, AttrStrings.getString(localTpsNode, "hov-char"));
    }
  }

  /**
   * Only the node from the first call is used, and later nodes are ignored.
   */
  public static HovMapping getInstance(TpsNode paramTpsNode)
  {
    if (instance == null)
      instance = new HovMapping(paramTpsNode);
    return instance;
  }

  public String getHovChar(String paramString)
  {
    // Null or blank input gives null, as does a key with no row. The lookup uses the untrimmed
    // string.
    if ((paramString == null) || (paramString.trim().length() == 0))
      return null;
    return (String)this.mapping.get(paramString);
  }
}
