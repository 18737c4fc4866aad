/*
 * Wraps one JsonNode and reads named fields from it as numbers, text, typed values or arrays, each
 * going through get first. Typed values are converted with one shared mapper. getDataAsValue nests
 * a second helper to unwrap an inner "data" field.
 */
package com.jallatro.trafficcarma.data.serialization;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

/**
 * Reads the fields of one JSON object for the hand-written deserializers. A missing or null field
 * reads as null (0 for getDoublePrimitive).
 */
public class JacksonHelper {
    /**
     * Shared by every instance; unknown fields in converted values are skipped instead of failing.
     */
    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final JsonNode node;

    public JacksonHelper(JsonNode node) {
        this.node = node;
    }

    private JsonNode get(String name) {
        JsonNode value = node.get(name);
        // node.get gives Java null for an absent field and a NullNode for JSON null; both become
        // null here.
        return value == null || value.isNull() ? null : value;
    }

    public Integer getIntValue(String name) {
        JsonNode value = get(name);
        // asInt coerces: the text "12" gives 12, while text that is not a number gives 0.
        return value == null ? null : value.asInt();
    }

    public String getStringValue(String name) {
        JsonNode value = get(name);
        return value == null ? null : value.asText();
    }

    public Double getDoubleValue(String name) {
        JsonNode value = get(name);
        return value == null ? null : value.asDouble();
    }

    public double getDoublePrimitive(String name) {
        JsonNode value = get(name);
        return value == null ? 0 : value.asDouble();
    }

    public <T> T getValue(String name, Class<T> type) {
        JsonNode value = get(name);
        return value == null ? null : mapper.convertValue(value, type);
    }

    public <T> T getValue(String name, TypeReference<T> type) {
        JsonNode value = get(name);
        return value == null ? null : mapper.convertValue(value, type);
    }

    /**
     * Reads a field wrapped as {"data": ...}.
     */
    public <T> T getDataAsValue(String name, TypeReference<T> type) {
        JsonNode value = get(name);
        // For {"x": {"data": [1,2]}}, getDataAsValue("x", ...) returns [1,2] converted to the
        // requested type.
        return value == null ? null : new JacksonHelper(value).getValue("data", type);
    }

    public ArrayNode getArrayNode(String name) {
        JsonNode value = get(name);
        // A field that is present but is not an array also gives null.
        return value instanceof ArrayNode ? (ArrayNode) value : null;
    }
}
