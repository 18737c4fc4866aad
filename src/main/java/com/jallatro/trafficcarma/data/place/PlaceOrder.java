/*
 * Pairs a place id with its position in the ordering; both values are primitive ints.
 */
package com.jallatro.trafficcarma.data.place;

import com.jallatro.trafficcarma.data.DataObject;

public class PlaceOrder extends DataObject {
    private static final long serialVersionUID = 1L;

    public int id;
    public int order;

    public PlaceOrder(int id, int order) {
        this.id = id;
        this.order = order;
    }
}
