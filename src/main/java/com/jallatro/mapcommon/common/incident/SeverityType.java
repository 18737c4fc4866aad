/*
 * Maps severity levels to the numeric strings used in JSON and back, MINOR being "1" and
 * VERY_SEVERE "4", through one static lookup table.
 */
package com.jallatro.mapcommon.common.incident;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

public enum SeverityType {
    MINOR,
    MODERATE,
    SEVERE,
    VERY_SEVERE;

    private static Map<String, SeverityType> namesMap = new HashMap<>(4);

    static {
        namesMap.put("1", MINOR);
        namesMap.put("2", MODERATE);
        namesMap.put("3", SEVERE);
        namesMap.put("4", VERY_SEVERE);
    }

    @JsonCreator
    public static SeverityType forValue(String value) {
        // Keys are exact strings, so only "1" to "4" match. Inputs like "5", "01" or null give
        // null.
        return namesMap.get(value);
    }

    @JsonValue
    public String toValue() {
        for (Map.Entry<String, SeverityType> entry : namesMap.entrySet()) {
            if (entry.getValue() == this) {
                return entry.getKey();
            }
        }

        return null;
    }
}
