/*
 * Holds one nullable integer code answered when saving a route.
 */
package com.jallatro.trafficcarma.data.route;

import com.jallatro.trafficcarma.data.DataObject;

public class SaveRouteStatus extends DataObject {
    private static final long serialVersionUID = 1L;

    public Integer code;
}
