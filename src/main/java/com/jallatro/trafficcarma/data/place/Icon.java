package com.jallatro.trafficcarma.data.place;

import com.jallatro.trafficcarma.data.DataObject;
import com.jallatro.trafficcarma.data.IIdentifiable;

/**
 * A place icon; url is the image to show.
 */
public class Icon extends DataObject implements IIdentifiable<Integer> {
    private static final long serialVersionUID = 1L;

    public Integer id;
    public String url;

    @Override
    public Integer getId() {
        return id;
    }
}
