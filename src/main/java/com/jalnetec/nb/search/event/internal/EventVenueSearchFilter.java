/*
 * Venue filter whose id is stored under venue-id.
 */
package com.jalnetec.nb.search.event.internal;

public class EventVenueSearchFilter extends VenueSearchFilter {

	@Override
	protected String getIdKey() {
		return "venue-id";
	}

}
