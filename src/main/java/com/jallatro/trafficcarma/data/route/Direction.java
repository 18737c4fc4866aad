package com.jallatro.trafficcarma.data.route;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Direction of travel of a key route; toValue is the server's (and the label's) text.
 */
public enum Direction {
    NORTHBOUND("Northbound"),
    SOUTHBOUND("Southbound"),
    EASTBOUND("Eastbound"),
    WESTBOUND("Westbound"),
    INNERLOOP("Inner Loop"),
    OUTERLOOP("Outer Loop");

    private final String value;

    Direction(String value) {
        this.value = value;
    }

    /**
     * Matches the text or the name, ignoring case; unknown values give null.
     */
    @JsonCreator
    public static Direction forValue(String value) {
        for (Direction direction : values()) {
            if (direction.value.equalsIgnoreCase(value) || direction.name().equalsIgnoreCase(value)) {
                return direction;
            }
        }
        return null;
    }

    @JsonValue
    public String toValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
