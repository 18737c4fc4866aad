/*
 * Jackson deserializer that reads the current JSON subtree, turns it back into text and parses it
 * into clazz with Gson. That Gson instance has LocationDeserializer registered, and each result
 * then passes through postDeserialize.
 */
package com.jallatro.trafficcarma.data.dsrc.tims

import android.location.Location
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.google.gson.GsonBuilder

open class POJODeserializer<T>(val clazz: Class<T>) :
    JsonDeserializer<T>() {
    override fun deserialize(p: JsonParser, ctxt: DeserializationContext): T {
        // Reading the tree moves the parser past this value.
        val node: JsonNode = p.codec.readTree(p)
        return postDeserialize(
            GsonBuilder()
                .registerTypeAdapter(Location::class.java, LocationDeserializer())
                .create()
                .fromJson<T>(node.toString(), clazz)
        )
    }

    /**
     * Subclass hook for the parsed object; the default returns it unchanged.
     */
    open fun postDeserialize(result: T): T {
        return result
    }
}
