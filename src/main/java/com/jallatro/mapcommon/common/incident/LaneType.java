/*
 * Converts lane-impact phrases such as "one lane" to LaneType and back for Jackson, using one
 * static lookup table.
 */
package com.jallatro.mapcommon.common.incident;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

public enum LaneType {
    SHOULDER,
    ONE_LANE,
    ALL_LANES;

    private static Map<String, LaneType> namesMap = new HashMap<>(4);

    static {
        namesMap.put("shoulder", SHOULDER);
        namesMap.put("one lane", ONE_LANE);
        namesMap.put("all lanes", ALL_LANES);
    }

    @JsonCreator
    public static LaneType forValue(String value) {
        // Unlike the media type lookup, there is no fallback here. A phrase not in the table, such
        // as "One Lane" or null, yields null.
        return namesMap.get(value);
    }

    @JsonValue
    public String toValue() {
        for (Map.Entry<String, LaneType> entry : namesMap.entrySet()) {
            if (entry.getValue() == this) {
                return entry.getKey();
            }
        }

        return null;
    }
}
