/*
 * Wrapper over a native ProxmatchEvent whose getters each build a new EventContent or
 * RelatedSearch around the matching part of the event, so repeated calls return distinct objects.
 */
package com.evridor.common.data;

import com.evridor.common.LTKObject;
import com.jalnetec.nb.data.ProxmatchEvent;

public class ProxMatchContent implements LTKObject
{
  private ProxmatchEvent nativeContent;

  public ProxMatchContent(Object nativeContent)
  {
    this.nativeContent = ((ProxmatchEvent)nativeContent);
  }

  public EventContent getEventContent()
  {
    return new EventContent(this.nativeContent.getEventContent());
  }

  public Object getInternalObject()
  {
    return this.nativeContent;
  }

  public RelatedSearch getRelatedSearch()
  {
    return new RelatedSearch(this.nativeContent.getRelatedSearch());
  }
}
