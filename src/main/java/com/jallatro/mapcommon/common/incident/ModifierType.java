/*
 * Translates capitalised modifier names from JSON to ModifierType and back through one static
 * table, where the empty string stands for NONE.
 */
package com.jallatro.mapcommon.common.incident;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

public enum ModifierType {
    NONE,
    HIDDEN,
    VISIBLE,
    CAMERA,
    ICE,
    FOG,
    FLOOD,
    POTHOLE,
    DEBRIS,
    OTHER;

    private static Map<String, ModifierType> namesMap = new HashMap<>(10);

    static {
        // NONE is written out as an empty string, not as null or "None".
        namesMap.put("", NONE);
        namesMap.put("Hidden", HIDDEN);
        namesMap.put("Visible", VISIBLE);
        namesMap.put("Camera", CAMERA);
        namesMap.put("Ice", ICE);
        namesMap.put("Fog", FOG);
        namesMap.put("Flood", FLOOD);
        namesMap.put("Pothole", POTHOLE);
        namesMap.put("Debris", DEBRIS);
        namesMap.put("Other", OTHER);
    }

    @JsonCreator
    public static ModifierType forValue(String value) {
        // Matching is case-sensitive, so "ice" returns null while "Ice" returns ICE. Unknown names
        // also give null.
        return namesMap.get(value);
    }

    @JsonValue
    public String toValue() {
        // Every constant has a key in the table, so each one is written under its own registered
        // name.
        for (Map.Entry<String, ModifierType> entry : namesMap.entrySet()) {
            if (entry.getValue() == this) {
                return entry.getKey();
            }
        }

        return "";
    }
}
