/*
 * Wraps an optional analytics-event-place child in an add-favorites-event element and converts it
 * between three forms. fromXml reads it from a parsed TpsNode, toElement builds a TpsElement tree,
 * and toXmlString writes literal markup. A null node gives a null result, and both writers omit
 * the child when no event is set.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;

public class AddFavoritesEvent
{
  private static final int DEFAULT_CODE = 0;
  private static final int DEFAULT_MODE = 0;
  private AnalyticsEventPlace event;

  public static AddFavoritesEvent fromXml(TpsNode node)
  {
    if (node == null)
      return null;
    AddFavoritesEvent result = new AddFavoritesEvent();
    result.setEvent(AnalyticsEventPlace.fromElement(AttrChild.getChild(node, "analytics-event-place")));
    return result;
  }

  public AnalyticsEventPlace getEvent()
  {
    return this.event;
  }

  public void setEvent(AnalyticsEventPlace event)
  {
    this.event = event;
  }

  public TpsElement toElement()
  {
    TpsElement element = new TpsElement("add-favorites-event");
    if (this.event != null)
      element.addChild(this.event.toElement());
    return element;
  }

  public String toXmlString()
  {
    StringBuffer buffer = new StringBuffer();
    // Only the string form puts attribute="false" on the root; toElement adds no attributes, so
    // the two outputs differ.
    buffer.append("<add-favorites-event attribute=\"false\">");
    if (this.event != null)
      buffer.append(this.event.toXml());
    buffer.append("</add-favorites-event>");
    return buffer.toString();
  }
}
