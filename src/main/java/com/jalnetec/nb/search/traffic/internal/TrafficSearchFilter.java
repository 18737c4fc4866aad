package com.jalnetec.nb.search.traffic.internal;

import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.search.SearchFilter;

/** Filter of a traffic-incident search: the incident level ("0" to "3") as one pair, like the fuel type. */
public class TrafficSearchFilter extends SearchFilter {

	public void setIncidentType(String type) {
		setFilter(new Pair("incident-type", type));
	}
}
