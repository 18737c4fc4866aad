/*
 * Maps the short string codes used in JSON to media kinds and back, using one static table that
 * Jackson reads in both directions. Codes that are not in the table fall back to UNSUPPORTED.
 */
package com.jallatro.mapcommon.common.incident;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

public enum IncidentMediaType {
    UNSUPPORTED,
    IMAGE,
    VIDEO,
    AUDIO;

    private static Map<String, IncidentMediaType> namesMap = new HashMap<>(4);

    static {
        namesMap.put("unsupported", UNSUPPORTED);
        namesMap.put("i", IMAGE);
        namesMap.put("v", VIDEO);
        namesMap.put("a", AUDIO);
    }

    @JsonCreator
    public static IncidentMediaType forValue(String value) {
        IncidentMediaType returnValue = namesMap.get(value);
        // Any code missing from the table becomes UNSUPPORTED, so this method never returns null.
        // For example, "x" or null both give UNSUPPORTED.
        if (returnValue == null) {
            returnValue = UNSUPPORTED;
        }
        return returnValue;
    }

    @JsonValue
    public String toValue() {
        // Scans for the entry whose value is this constant; each constant is registered under
        // exactly one key.
        for (Map.Entry<String, IncidentMediaType> entry : namesMap.entrySet()) {
            if (entry.getValue() == this) {
                return entry.getKey();
            }
        }

        return null;
    }
}
