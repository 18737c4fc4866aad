package com.jallatro.trafficcarma.data.forcedupgrade

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

/**
 * Defines the forced upgrade action of Server returned.
 *
 * fields:
 * - type
 * - message
 *
 * @property message
 * @property details ignored by JSON deserialization
 * @property type
 */
class Action {
    var message: String = ""

    /**
     * Never read from JSON, so details stays empty unless set in code.
     */
    @JsonIgnore
    var details: String = ""

    /**
     * Type text is matched ignoring case; unmatched or absent values leave UNDEFINED.
     */
    @field:JsonDeserialize(using = ActionDeserializer::class)
    var type = ActionType.UNDEFINED

    /**
     * @property typeName
     */
    enum class ActionType(val typeName: String) {
        BLOCKING_APPSTORE("BLOCKING_APPSTORE"),
        BLOCKING_INFORMATIONAL("BLOCKING_INFORMATIONAL"),
        NONBLOCKING_INFORMATIONAL("NONBLOCKING_INFORMATIONAL"),
        NONBLOCKING_APPSTORE("NONBLOCKING_APPSTORE"),
        UNDEFINED("UNDEFINED")
    }
}
