package com.jallatro.trafficcarma.data.place;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.jallatro.trafficcarma.data.DataObject;
import com.jallatro.trafficcarma.data.IIdentifiable;

import java.util.Objects;

/**
 * A saved place of the user (home, work, ...), start or end of a MyRoute.
 */
public class Place extends DataObject implements IIdentifiable<Integer> {
    private static final long serialVersionUID = 1L;

    public Integer id;
    public String name;
    public String address;
    public Double latitude = 0.0;
    public Double longitude = 0.0;
    public Integer iconId;
    public Integer poiId;
    public Integer order;
    /** Set here, not by the server: the server's copy renamed a cached place. */
    @JsonIgnore
    public boolean recordIsNew;

    @Override
    public Integer getId() {
        return id;
    }

    public String getNameOrAddress() {
        return name == null || name.isEmpty() ? address : name;
    }

    /**
     * Same place: same id and coordinates; two nulls are the same.
     */
    public static boolean equals(Place a, Place b) {
        if (a == null || b == null) {
            return a == b;
        }
        return Objects.equals(a.id, b.id) && Objects.equals(a.latitude, b.latitude) && Objects.equals(a.longitude, b.longitude);
    }
}
