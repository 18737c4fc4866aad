/*
 * The start and end places returned after saving the last drive.
 */
package com.jallatro.trafficcarma.data.route;

import com.jallatro.trafficcarma.data.DataObject;
import com.jallatro.trafficcarma.data.place.Place;

public class SaveLastRouteResponse extends DataObject {
    private static final long serialVersionUID = 1L;

    public Place startAddress;
    public Place endAddress;

    /**
     * True when either place is flagged new; a missing place counts as not new.
     */
    public boolean hasNewAddress() {
        return (startAddress != null && startAddress.recordIsNew) || (endAddress != null && endAddress.recordIsNew);
    }
}
