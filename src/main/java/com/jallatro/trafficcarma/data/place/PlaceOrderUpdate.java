/*
 * A list of place id and order pairs that starts empty, so callers can add to it without a null
 * check.
 */
package com.jallatro.trafficcarma.data.place;

import com.jallatro.trafficcarma.data.DataObject;

import java.util.ArrayList;
import java.util.List;

public class PlaceOrderUpdate extends DataObject {
    private static final long serialVersionUID = 1L;

    public List<PlaceOrder> places = new ArrayList<>();
}
