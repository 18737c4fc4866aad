package evridor.sdk;

import com.jalnetec.nb.search.SearchRequest2;
import com.jalnetec.nb.search.weather.internal.WeatherSearchFilter;

/**
 * The WeatherSearch API allows searching for weather information for a given location or
 * for current location.
 *
 */
public class WeatherSearch2 extends SearchRequest2 {
    /**
     * Weather TYPE
     */
    public static final String TYPE_CURRENT = "current";
    public static final String TYPE_FORECAST = "forecast";
    public static final String TYPE_ALL = "all";

    /**
     * Creates a weather search.
     *
     * @param info the <code>PositionInfo</code> object for current location, may be null if user does not specify in
     *             the <code>SearchFilter</code> sub class object for search.
     */
    public WeatherSearch2(PositionInfo info) {
        super(info);
        // Setters below cast searchFilter to WeatherSearchFilter, which relies on the filter
        // assigned here.
        scheme = "weather";
        searchFilter = new WeatherSearchFilter();
    }
    /**
     * Sets the source for this search.
     *
     * @param source the source to set
     */
    @Override
    public void setSource(byte source) {
        // The source is kept on both the search and its filter so they agree.
        super.setSource(source);
        searchFilter.setSource(source);
    }

    /**
     * Sets the text to search weather for.
     *
     * @param text the search text
     */
    public void setSearchText(String text) {
        ((WeatherSearchFilter)searchFilter).setSearchText(text);
    }

    /**
     * Range validation is done by the filter, which may throw IllegalArgumentException.
     */
    public void setTimeRange(int t) throws IllegalArgumentException {
    	((WeatherSearchFilter)searchFilter).setTimeRange(t);
    }
}
