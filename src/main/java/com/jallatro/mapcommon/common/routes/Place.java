package com.jallatro.mapcommon.common.routes;

import java.util.Objects;

/**
 * Equal when id and position are equal, so a route asked for between two places is found again.
 */
public class Place {
    public Integer id;
    public String name;
    public String address;
    public Double latitude = 0.0;
    public Double longitude = 0.0;
    public Integer iconId;
    public Integer poiId;
    public Integer order;
    public boolean recordIsNew;

    public String getNameOrAddress() {
        return name == null || name.isEmpty() ? address : name;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Place)) return false;
        Place place = (Place) obj;
        return Objects.equals(id, place.id) && Objects.equals(latitude, place.latitude) && Objects.equals(longitude, place.longitude);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, latitude, longitude);
    }
}
