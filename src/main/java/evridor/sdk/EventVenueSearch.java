package evridor.sdk;

import com.jalnetec.nb.search.event.internal.EventVenueSearchFilter;

/**
 * <p>A venue search that gets results with type "event-venue".</p>
 */
public class EventVenueSearch extends VenueSearchRequest {

	/**
	 * Construct a EventVenueSearch instance.
	 * @param anchor The search anchor (position).
	 */
	public EventVenueSearch(PositionInfo anchor) {
		super(anchor, new EventVenueSearchFilter());
		// Set after the base constructor runs, so this scheme replaces any value set there.
		scheme = "event-venue";
	}
		
}
