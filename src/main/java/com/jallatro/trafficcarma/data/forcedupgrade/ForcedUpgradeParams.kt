package com.jallatro.trafficcarma.data.forcedupgrade

/**
 * Forced upgrade request values.
 * - partner_id is required.
 *
 * @property partner_id
 * @property platform
 * @property appVersion
 * @property osVersion
 * @property build
 */
data class ForcedUpgradeParams(val partner_id: Int) {
    /**
     * Body properties are left out of equals, hashCode, copy and toString; only partner_id counts.
     */
    var platform: String = ""
    var osVersion: String = ""
    var appVersion: String = ""
    var build: String = ""
}
