// Stand-in for Urban Airship 9.x's CustomEvent (not served): a named event with properties.
package com.urbanairship.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomEvent {
    private final String eventName;
    private final Map<String, Object> properties;

    private CustomEvent(String eventName, Map<String, Object> properties) {
        this.eventName = eventName;
        this.properties = properties;
    }

    @Override
    public String toString() { return eventName + properties; }

    public static class Builder {
        private final String eventName;
        private final Map<String, Object> properties = new LinkedHashMap<>();

        public Builder(String eventName) { this.eventName = eventName; }

        public Builder addProperty(String name, String value) { properties.put(name, value); return this; }
        public Builder addProperty(String name, boolean value) { properties.put(name, value); return this; }
        public Builder addProperty(String name, int value) { properties.put(name, value); return this; }
        /**
         * Urban Airship's builder throws NumberFormatException for an infinite or NaN value, but
         * this stub stores any double.
         */
        public Builder addProperty(String name, double value) { properties.put(name, value); return this; }

        public CustomEvent build() { return new CustomEvent(eventName, properties); }
    }
}
