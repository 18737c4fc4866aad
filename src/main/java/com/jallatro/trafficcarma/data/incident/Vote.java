package com.jallatro.trafficcarma.data.incident;

import com.jallatro.trafficcarma.data.DataObject;

/**
 * A driver's vote on an incident ("up" or "down"), with where the driver was and the heading.
 */
public class Vote extends DataObject {
    private static final long serialVersionUID = 1L;

    public String vote;
    public Double latitude;
    public Double longitude;
    public Float direction;
}
