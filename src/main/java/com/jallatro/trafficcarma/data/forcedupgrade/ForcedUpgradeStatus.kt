package com.jallatro.trafficcarma.data.forcedupgrade

/**
 * Defines the forced upgrade Status returned by Server.
 *
 * @property action
 */
data class ForcedUpgradeStatus(var action: Action? = null)

/**
 * Converts the string action type to the corresponding Enum type.
 */
fun getActionType(typeName: String): Action.ActionType {
    /**
     * Stays UNDEFINED when no enum name matches.
     */
    var actionType = Action.ActionType.UNDEFINED
    for (enumVal in Action.ActionType.values()) {
        // ignoreCase is true, so "Undefined" matches UNDEFINED; the first match wins.
        if (enumVal.typeName.compareTo(typeName, true) == 0) {
            actionType = enumVal
            break
        }
    }
    return actionType
}
