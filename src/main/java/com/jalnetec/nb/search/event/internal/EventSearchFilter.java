/*
 * Venue filter for events, keyed by event-content-id, that can add event-type and rating pairs.
 */
package com.jalnetec.nb.search.event.internal;

import com.jalnetec.nb.data.Pair;

public class EventSearchFilter extends VenueSearchFilter {

	public EventSearchFilter() {
		setSource((byte) 0);
	}

	public void clearEventType() {
		// Repeats removeByKey until it returns false, so every event-type entry is removed.
		while (removeByKey("event-type")) {
		}
	}

	@Override
	protected String getIdKey() {
		return "event-content-id";
	}

	public void setEventType(String eventType) {
		addFilter(new Pair("event-type", eventType));
	}

	public void setRating(String age) {
		addFilter(new Pair("rating", age));
	}

}
