/*
 * Describes a displayable message: mutable ID and type, optional warning texts, optional
 * speed-limit pair, audio URL, three integer icon fields and an intersection name.
 */
package com.jallatro.trafficcarma.ui.bottompopup

import androidx.core.util.Pair

interface ITIMSDisplayMessage {
    var messageID: Int
    var timsMessageType: TIMSMessageType
    val outterWarning: String?
    val innerWarning: String?
    val speedLimit: Pair<Int,String>?
    val audio_url: String?
    val warningShield: Int
    val titleBarIcon: Int
    val mapMarker: Int
    val intersectionName: String?
}
