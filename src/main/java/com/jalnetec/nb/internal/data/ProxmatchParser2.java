/*
 * Reads each proxmatch-content child of a search reply into a ProxmatchEvent and appends it to a
 * PoiSearchResult. Each event's reference gets a ByteFilter whose bounds come from the request's
 * phase and the event's position. parseProxmatchEvent builds a single event from its
 * event-content, an optional search-filter and an optional related-search suggestion.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.ProxmatchEvent;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.ChildAttr;

import java.util.Enumeration;

import evridor.sdk.BaseRequest;
import evridor.sdk.ByteFilter;
import evridor.sdk.PoiSearchResult;
import evridor.sdk.SearchSuggestionData;

public class ProxmatchParser2
{
    /**
     * The minimum is the request phase and the maximum is the zero-based index, so the third
     * element of a phase-2 request gets min 2 and max 2.
     */
    public static ByteFilter createProxmatchRef(BaseRequest request, int index)
    {
        ByteFilter byteFilter = new ByteFilter();
        byteFilter.setMinValue(request.getPhase());
        byteFilter.setMaxValue(index);
        return byteFilter;
    }

    public static void parseProxmatchContent(TpsNode root, PoiSearchResult searchResult,
            BaseRequest request)
    {
        // Without any proxmatch-content child, searchResult is left untouched.
        if (!ChildAttr.hasChild(root, "proxmatch-content"))
        {
            return;
        }

        Enumeration elements =
                root.findChild("proxmatch-content");
        // The index counts only proxmatch-content elements, from 0 in the order found.
        int index = 0;
        while (elements.hasMoreElements())
        {
            TpsNode thisElement = (TpsNode) elements.nextElement();
            ProxmatchEvent evt = parseProxmatchEvent(thisElement);
            evt.getReference().setSearchInfo(createProxmatchRef(request, index));
            searchResult.addProxMatchContent(evt);
            index++;
        }
    }

    public static ProxmatchEvent parseProxmatchEvent(TpsNode proxmatchEvtNode)
    {
        ProxmatchEvent evt = new ProxmatchEvent();
        // The event-content child is passed straight to the codec, with no presence check.
        evt.setEventContent(EventCodec.parseEventContent(ChildAttr.getChild(proxmatchEvtNode,
                "event-content")));
        if (ChildAttr.hasChild(proxmatchEvtNode, "search-filter"))
        {
            evt.setSearchFilter(new SimpleSearchFilter(ChildAttr.getChild(
                    proxmatchEvtNode, "search-filter")));
        }
        SearchSuggestionData data = SearchResultParser.parseRelatedSearch(proxmatchEvtNode);
        // The suggestion is set only when a related search was found, leaving the event's default
        // otherwise.
        if (data != null)
        {
            evt.setSuggestion(data);
        }
        return evt;
    }
}
