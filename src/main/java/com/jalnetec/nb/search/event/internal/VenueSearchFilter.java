/*
 * Base for venue-like filters in which each subclass names the id key. Times are stored as decimal
 * strings and read back as longs, with -1 when unset.
 */
package com.jalnetec.nb.search.event.internal;

import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.search.SearchFilter;

public abstract class VenueSearchFilter extends SearchFilter {
	protected static final String KEY_START_TIME = "start-time";
	protected static final String KEY_END_TIME = "end-time";
	private static final String DEFAULT_STYLE = "all";

	public VenueSearchFilter() {
		super();
		// Set after super(), so the result style starts as all.
		resultStyle = DEFAULT_STYLE;
	}

	public void setEndTime(long endTime) {
		setFilter(new Pair(KEY_END_TIME, String.valueOf(endTime)));
	}

	protected abstract String getIdKey();

	public String getId() {
		return getValue(getIdKey());
	}

	public void fillFrom(SearchFilter filter) {
		// Looks for an id under this filter's key, then under the source's own key, then under
		// venue-id, movie-id, theater-id and event-content-id, and copies the first one found. For
		// example, a MovieSearchFilter filled from an EventSearchFilter holding event-content-id
		// 42 gets movie-id 42. If no key holds a value, nothing is set.
		String id = filter.getValue(getIdKey());
		if (id == null) {
			boolean done = false;
			if (filter instanceof VenueSearchFilter) {
				VenueSearchFilter ef = (VenueSearchFilter) (filter);
				id = ef.getValue(ef.getIdKey());
				if (id != null) {
					setId(id);
					done = true;
				}
			}
			if (done) {
				return;
			}
			id = filter.getValue("venue-id");
			if (id == null) {
				id = filter.getValue("movie-id");
				if (id == null) {
					id = filter.getValue("theater-id");
					if (id == null) {
						id = filter.getValue("event-content-id");
						if (id != null) {
							setId(id);
						}
						return;
					}
				}
			}
		}
		setId(id);
	}

	public void setId(String id) {
		setFilter(new Pair(getIdKey(), id));
	}

	public long getEndTime() {
		String value = (getValue(KEY_END_TIME));
		if (value != null) {
			return Long.parseLong(value);
		}
		return -1;
	}

	public long getStartTime() {
		String value = (getValue(KEY_START_TIME));
		if (value != null) {
			return Long.parseLong(value);
		} else {
			return -1;
		}
	}

	public void setStartTime(long startTime) {
		setFilter(new Pair(KEY_START_TIME, String.valueOf(startTime)));
	}
}
