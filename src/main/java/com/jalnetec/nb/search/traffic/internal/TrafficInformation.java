package com.jalnetec.nb.search.traffic.internal;

import com.jalnetec.nb.data.TrafficIncidentResult;

import java.util.Vector;

import evridor.sdk.SearchResultList2;

/**
 * The traffic incidents a map reply marks (MapRequest's simple-place summaries) as a result list;
 * a reply without incidents gives an empty list.
 */
public class TrafficInformation extends SearchResultList2 {
	private final Vector results;

	public TrafficInformation(Vector results) {
		this.results = results != null ? results : new Vector();
	}

	@Override
	public int getResultCount() {
		return results.size();
	}

	@Override
	public TrafficIncidentResult getResult(int index) {
		return (TrafficIncidentResult) results.elementAt(index);
	}
}
