/*
 * Builds SearchResponse objects from proxmatch-summary nodes and adds them to a PoiSearchResult.
 * addProxmatchSummaries finds each proxmatch-summary child and calls parseProxmatch on it, which
 * reads header values, category, search filter and events.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.SearchResponse;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.AttrTime;
import com.jalnetec.tps.attrio.TypedAttrReader;

import java.util.Enumeration;

import evridor.sdk.PoiSearchResult;

public class ProxmatchParser {
	public ProxmatchParser() {
	}

	public static SearchResponse parseProxmatch(TpsNode childNode) {
		// Count, time and UTC offset default to zero when their child is absent, and go into the
		// constructor before the other fields are set.
		int count = 0;

		if (AttrChild.hasChild(childNode, "count")) {
			count = (int) TypedAttrReader.getValue(childNode, "count");
		}

		long time = 0;

		if (AttrChild.hasChild(childNode, "time")) {
			time = AttrTime.getValue(childNode, "time");
		}

		String utcOffsetString = "0";

		if (AttrChild.hasChild(childNode, "utc-offset")) {
			utcOffsetString = AttrStrings.getValue(childNode, "utc-offset");
		}

		// The offset arrives as a string, so "3600" becomes 3600, while text that is not a whole
		// number throws NumberFormatException.
		long utcOffset = Long.parseLong(utcOffsetString);

		SearchResponse response = new SearchResponse(count, time, utcOffset);

		response.setType(AttrStrings.getString(childNode, "type"));

		TpsNode child = null;

		child = AttrChild.getChild(childNode, "category");
		response.setRequestInfo(CategoryConverter.fromElement(child));

		child = AttrChild.getChild(childNode, "search-filter");
		response.setSearchFilter(new SimpleSearchFilter(child));
		// Events are added in the order their nodes appear.
		Enumeration enchild = childNode.findChild("event-content");

		if (enchild != null) {
			while (enchild.hasMoreElements()) {
				response.addEvent(EventCodec.parseEventContent((TpsNode) enchild
				        .nextElement()));
			}
		}

		return response;
	}

	public static void addProxmatchSummaries(TpsNode instance,
	        PoiSearchResult topm) {

		TpsNode child = null;
		boolean has = false;

		has = AttrChild.hasChild(instance, "proxmatch-summary");

		if (has) {
			SearchResponse response = null;
			Enumeration enchild = instance.findChild("proxmatch-summary");

			if (enchild != null) {
				while (enchild.hasMoreElements()) {
					child = (TpsNode) enchild.nextElement();
					response = ProxmatchParser.parseProxmatch(child);
					// One summary is added per node, in document order.
					topm.addProxMatchSummary(response);
				}
			}
		}
	}
}
