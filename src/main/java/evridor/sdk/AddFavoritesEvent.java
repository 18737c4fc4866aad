package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;

public class AddFavoritesEvent
{
  private static final int DEFAULT_CODE = 0;
  private static final int DEFAULT_MODE = 0;
  private AnalyticsEventPlace event;

  public static AddFavoritesEvent fromXml(TpsNode paramTpsNode)
  {
    // A null node gives null, not an empty event.
    if (paramTpsNode == null)
      return null;
    AddFavoritesEvent localAddFavoritesEvent = new AddFavoritesEvent();
    // The event comes from the analytics-event-place child.
    localAddFavoritesEvent.setEvent(AnalyticsEventPlace.fromElement(AttrChild.getChild(paramTpsNode, "analytics-event-place")));
    return localAddFavoritesEvent;
  }

  public AnalyticsEventPlace getEvent()
  {
    return this.event;
  }

  public void setEvent(AnalyticsEventPlace paramAnalyticsEvent)
  {
    this.event = paramAnalyticsEvent;
  }

  public TpsElement toElement()
  {
    TpsElement localTpsElement = new TpsElement("add-favorites-event");
    // Without an event, the element is written with no children.
    if (this.event != null)
      localTpsElement.addChild(this.event.toElement());
    return localTpsElement;
  }

  public String toXmlString()
  {
    StringBuffer localStringBuffer = new StringBuffer();
    // The string form always carries attribute="false", which toElement does not set.
    localStringBuffer.append("<add-favorites-event attribute=\"false\">");
    if (this.event != null)
      localStringBuffer.append(this.event.toXml());
    localStringBuffer.append("</add-favorites-event>");
    return localStringBuffer.toString();
  }
}
