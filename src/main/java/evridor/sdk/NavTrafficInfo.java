/*
 * Adapts a GeometryAccessor to TrafficInformation by wrapping each item from getAllSteps in a
 * common TrafficEvent.
 */
package evridor.sdk;

import com.evridor.common.data.TrafficEvent;
import com.evridor.common.traffic.TrafficInformation;

import java.util.ArrayList;
import java.util.List;

/**
 * TrafficInformation backed by a GeometryAccessor
 * 
 */
public class NavTrafficInfo implements TrafficInformation {

    private GeometryAccessor navObj;

    /**
     * The argument is cast at construction, so an object of another type fails here with
     * ClassCastException.
     */
    public NavTrafficInfo(Object navResObj) {
        navObj = (GeometryAccessor) navResObj;
    }

    @Override
    public List<TrafficEvent> getTrafficEvents() {
        com.jalnetec.nb.data.TrafficEvent[] ss;
        List<TrafficEvent> traffic = new ArrayList<TrafficEvent>();
        // A null array gives an empty list, and a fresh list is built on each call.
        if ((ss = navObj.getAllSteps()) != null) {
            for (int i = 0; i < ss.length; i++) {
                TrafficEvent tt = new TrafficEvent(ss[i]);
                traffic.add(tt);
            }
        }
        return traffic;
    }
}
