package com.jallatro.trafficcarma.data.dsrc.tims

import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.jallatro.trafficcarma.data.IIdentifiable

/**
 * A traveller information message at a location. Property names are the Gson JSON keys, as in Part.
 */
@JsonDeserialize(using = TIMSMessageDeserializer::class)
data class TIMSMessage(
    @JvmField val id: Int,
    val id_2: Int,
    val name: String,
    val content_category: String?,
    val parts: List<Part>?,
    val enabled: Boolean
) : IIdentifiable<Int> {
    override fun getId(): Int = id
}
