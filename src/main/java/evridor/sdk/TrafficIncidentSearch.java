package evridor.sdk;

import com.jalnetec.nb.search.SearchRequest2;
import com.jalnetec.nb.search.traffic.internal.TrafficSearchFilter;

/**
 * TrafficIncident search.  The methods of this class can be used to search for
 * a list of current traffic incidents.
 */
public class TrafficIncidentSearch extends SearchRequest2 {
    
    /**
     * Levels are strings "0" to "3" and are handed to the filter unchanged.
     */
    public static final String LEVEL_0 = "0";

    public static final String LEVEL_1 = "1";

    public static final String LEVEL_2 = "2";
    
    public static final String LEVEL_3 = "3";

    /**
     * Constructs an instance of this class using the current position.
     * @param  currentPosition Current Position
     */
    public TrafficIncidentSearch(PositionInfo currentPosition) {
        // The scheme and filter are replaced after the base constructor runs. setIncidentType
        // depends on this, since it casts searchFilter to TrafficSearchFilter and throws
        // ClassCastException if another filter was set.
        super(currentPosition);
        scheme = "traffic-incident";
        searchFilter = new TrafficSearchFilter();
    }

    /**
     * Toggles the kind of Traffic Incident included in results. 
     * @param incidentType The TrafficIncident is one of these types:
     *                      <ul>
     *                          <li>LEVEL_0</li>
     *                          <li>LEVEL_1</li>
     *                          <li>LEVEL_2</li>
     *                          <li>LEVEL_3</li>
     *                      </ul>
     */
    public void setIncidentType(String incidentType) {
        ((TrafficSearchFilter) searchFilter).setIncidentType(incidentType);
    }
}
