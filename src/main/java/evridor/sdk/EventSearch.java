/*
 * Configures an event search by pairing the venue search request with an event-specific filter and
 * setting the scheme to "event". The event type, rating and clear calls go straight to that
 * filter.
 */
package evridor.sdk;

import com.jalnetec.nb.search.event.internal.EventSearchFilter;

public class EventSearch extends VenueSearchRequest
{
    public static final String EVENT_TYPE_ALL = "All";
    public static final String EVENT_RATING_ALL = "All";
    public static final String EVENT_RATING_KID_FRIENDLY = "KidFriendly";

    public EventSearch(PositionInfo start)
    {
        super(start, new EventSearchFilter());
        scheme = "event";
    }

    @Override
    public void setSource(byte source)
    {
        // The source is stored on both the request and its filter so the two stay in step.
        super.setSource(source);
        searchFilter.setSource(source);
    }

    public void clearFilters()
    {
        getSearchFilter2().clearEventType();
    }

    protected EventSearchFilter getSearchFilter2()
    {
        return (EventSearchFilter) super.getSearchFilter();
    }

    public void setEventType(String eventType)
    {
        getSearchFilter2().setEventType(eventType);
    }

    public void setEventRating(String eventRating)
    {
        getSearchFilter2().setRating(eventRating);
    }
}
