/*
 * Reads a JSON value as a tree and maps its text to an ActionType through getActionType, which
 * matches type names ignoring case and falls back to UNDEFINED.
 */
package com.jallatro.trafficcarma.data.forcedupgrade

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode

/**
 * Deserializes Action type as a case-insensitive string.
 */
open class ActionDeserializer : JsonDeserializer<Action.ActionType>() {
    override fun deserialize(p: JsonParser, ctxt: DeserializationContext?): Action.ActionType {
        val node: JsonNode = p.codec.readTree(p)
        return getActionType(node.textValue())
    }
}
