/*
 * Holds one address as formatted text, a country code and coordinates, built either from JSON or
 * from a platform address. When read from JSON, formattedAddress binds directly. The other three
 * fields are marked ignored, so they are filled only through the geometry and address_components
 * setters.
 */
package com.jallatro.trafficcarma.data.place.google;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.jallatro.trafficcarma.data.DataObject;

/**
 * One geocoding result: a Google geocoding "results" entry or a platform Geocoder address.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Address extends DataObject {
    private static final long serialVersionUID = 1L;

    public String formattedAddress;
    @JsonIgnore
    public String isoCode;
    @JsonIgnore
    public double latitude;
    @JsonIgnore
    public double longitude;

    public Address() {
    }

    /**
     * Joins the address lines with ", ": for example, lines "1 Main St" and "Springfield" give "1
     * Main St, Springfield".
     */
    public Address(android.location.Address address) {
        StringBuilder lines = new StringBuilder();
        // getMaxAddressLineIndex is inclusive and returns -1 when there are no lines, so in that
        // case the loop appends nothing.
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            lines.append(i > 0 ? ", " : "").append(address.getAddressLine(i));
        }
        formattedAddress = lines.toString();
        isoCode = address.getCountryCode();
        latitude = address.getLatitude();
        longitude = address.getLongitude();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @JsonProperty("geometry")
    void setGeometry(JsonNode geometry) {
        // path never returns null, so a missing location, lat or lng reads as 0.0 instead of
        // throwing.
        latitude = geometry.path("location").path("lat").asDouble();
        longitude = geometry.path("location").path("lng").asDouble();
    }

    /**
     * The country component gives isoCode.
     */
    @JsonProperty("address_components")
    void setAddressComponents(JsonNode components) {
        // Each component whose types include "country" sets isoCode, and a later match overwrites
        // an earlier one. If no component matches, isoCode keeps its prior value.
        for (JsonNode component : components) {
            for (JsonNode type : component.path("types")) {
                if ("country".equals(type.asText())) {
                    isoCode = component.path("short_name").asText();
                }
            }
        }
    }

    /**
     * Shows the address as its formatted text, which is null if it was never set.
     */
    @Override
    public String toString() {
        return formattedAddress;
    }
}
