package com.jallatro.trafficcarma.data.route;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Traffic state of a route or segment; the values are those of the mapcommon RouteStatus.
 */
public enum RouteStatus {
    STALE("stale"),
    SUCCESS("success"),
    WARNING("warning"),
    DANGER("danger"),
    CLUSTER("cluster");

    private final String value;

    RouteStatus(String value) {
        this.value = value;
    }

    /**
     * Unknown values give null.
     */
    @JsonCreator
    public static RouteStatus forValue(String value) {
        for (RouteStatus status : values()) {
            if (status.value.equals(value)) {
                return status;
            }
        }
        return null;
    }

    @JsonValue
    public String toValue() {
        return value;
    }
}
