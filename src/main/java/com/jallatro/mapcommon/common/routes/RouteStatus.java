/*
 * Traffic states of routes and segments, each tied to a lowercase string; forValue and toValue
 * convert between the two forms.
 */
package com.jallatro.mapcommon.common.routes;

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

    /** Unknown values give null. */
    public static RouteStatus forValue(String value) {
        for (RouteStatus status : values()) {
            if (status.value.equals(value)) {
                return status;
            }
        }
        return null;
    }

    public String toValue() {
        return value;
    }
}
