/*
 * A market's id, name and nullable coordinates; getId returns the boxed id, so the result may be
 * null.
 */
package com.jallatro.trafficcarma.data.market;

import com.jallatro.trafficcarma.data.DataObject;
import com.jallatro.trafficcarma.data.IIdentifiable;

public class Market extends DataObject implements IIdentifiable<Integer> {
    private static final long serialVersionUID = 1L;

    public Integer id;
    public String name;
    public Double latitude;
    public Double longitude;

    @Override
    public Integer getId() {
        return id;
    }
}
