/*
 * A tile layer whose setNameAndValue stores the name as its theme and the value as its style name.
 */
package evridor.sdk;

import com.evridor.common.LTKContext;

public class NamedItem
  extends TileLayer
{
  public NamedItem(LTKContext context, String name, TileLayer parent, MapViewportOptions labels)
  {
    super(context, name, parent, labels);
  }
  
  public void setNameAndValue(String name, String value)
  {
    super.setTheme(name);
    super.setStyleName(value);
  }
}
