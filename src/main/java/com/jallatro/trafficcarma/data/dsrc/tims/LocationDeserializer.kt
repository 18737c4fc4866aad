/*
 * Gson adapter that turns a JSON object with numeric lat and lon members into an Android Location.
 */
package com.jallatro.trafficcarma.data.dsrc.tims

import android.location.Location
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.jallatro.comtechmap.adapters.init
import java.lang.reflect.Type

class LocationDeserializer : JsonDeserializer<Location> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): Location {
        // Throws if the element is not a JSON object.
        val jsonObject = json.asJsonObject
        // A missing lat or lon makes get return null, so asDouble throws and the parse fails.
        return Location("").init(
            jsonObject.get("lat").asDouble,
            jsonObject.get("lon").asDouble
        )
    }
}
