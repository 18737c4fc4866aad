/*
 * Copies route, segment, incident and media objects from this module into their mapcommon library
 * counterparts. Route first builds a KeyRouteCommon, which converts each key-route segment through
 * KeyRouteSegmentCommon. That function calls Segment to fill the shared fields and then sets its
 * own. Segment converts incidents through Incident, which converts media through IncidentMedia.
 * Coordinates become Location objects with an empty provider, and enum-like fields are matched by
 * their toValue/forValue value rather than by type.
 */
package com.jallatro.trafficcarma.data.route

import android.location.Location
import com.jallatro.comtechmap.adapters.init
import com.jallatro.mapcommon.common.incident.IncidentMediaType
import com.jallatro.mapcommon.common.incident.SeverityType
import com.jallatro.trafficcarma.data.incident.Incident
import com.jallatro.trafficcarma.data.incident.IncidentMedia

/**
 * Returns null for null input. It copies only the key-route fields and the segments; segments that
 * are not KeyRouteSegment are dropped by filterIsInstance. Route fills in the remaining fields.
 */
private fun KeyRouteCommon(s:KeyRoute?): KeyRouteCommon? {
    if (s!=null){
        val t = KeyRouteCommon()
        t.direction = s.direction
        t.iconUrl = s.iconUrl
        t.marketId = s.marketId
        t.originalId = s.originalId
        t.segments = s.segments.filterIsInstance<KeyRouteSegment>().map { KeyRouteSegmentCommon(it) }.toCollection(arrayListOf())
        return t
    }
    return null
}



/**
 * asReversed gives a reversed view backed by points, so no copy is made and later changes to
 * points show through.
 */
fun KeyRouteCommon.reversedPoints(): List<Location> = points.asReversed()




fun Route(s:KeyRoute?): com.jallatro.mapcommon.common.routes.Route? {
    if (s!=null){
        val t = KeyRouteCommon(s)
        // t is never null when s is not, so this block always runs and returns from Route. Inside
        // the map lambda below, it refers to each point, not to the route.
        t?.let {
            it.id = s.id
            it.points = s.points.map { Location("").init(it.latitude, it.longitude) }.toCollection(arrayListOf())
            it.boundingCoordinate1 = s.boundingCoordinate1?.Location()
            it.boundingCoordinate2 = s.boundingCoordinate2?.Location()
            it.name = s.name
            // The status is matched by its value, so both enum types must define the same values.
            it.routeStatus = com.jallatro.mapcommon.common.routes.RouteStatus.forValue(s.routeStatus.toValue())
            it.travelTime = s.travelTime
            it.audioReportUrl = s.audioReportUrl
            it.audioTranscript = s.audioTranscript
            it.incidentCount = s.incidentCount
            it.normalTravelTime = s.normalTravelTime
            return it
        }

    }
    return null
}


/**
 * When t is given, the fields are written into that object, which lets KeyRouteSegmentCommon fill
 * its inherited fields. Otherwise a new Segment is created.
 */
fun Segment(s:Segment, t: com.jallatro.mapcommon.common.routes.Segment? = null): com.jallatro.mapcommon.common.routes.Segment {
    return (t ?: com.jallatro.mapcommon.common.routes.Segment()).apply {
        description = s.description
        points = s.points.map { Location("").init(it.latitude, it.longitude) }.toCollection(arrayListOf())
        // Each incident is converted in full, including its media list.
        incidents = s.incidents.map { Incident(it) }
        isClosed = s.isClosed
        routeStatus = com.jallatro.mapcommon.common.routes.RouteStatus.forValue(s.routeStatus.toValue())
        incidentCount = s.incidentCount
        selected = s.selected
        speedPercent = s.speedPercent
        normalTravelTime = s.normalTravelTime
        travelTime = s.travelTime
    }
}

fun Incident(s:Incident): com.jallatro.mapcommon.common.incident.Incident {
    val t = com.jallatro.mapcommon.common.incident.Incident()
    t.incidentMedia = s.incidentMedia.map { IncidentMedia(it) }
    t.audioReportTranscript = s.audioReportTranscript
    t.audioReportUrl = s.audioReportUrl
    t.autoPlayAudio = s.autoPlayAudio
    t.description = s.description
    t.direction = s.direction
    t.id = s.id
    t.dynaflowId = s.dynaflowId
    // Lanes and modifier are set only when the source has them; otherwise the target keeps its
    // default.
    s.lanes?.toValue()?.let { l-> t.lanes = com.jallatro.mapcommon.common.incident.LaneType.forValue(l) }
    t.latitude = s.latitude
    t.longitude = s.longitude
    t.localEndTime = s.localEndTime
    t.localMedia = s.localMedia
    t.marketId = s.marketId
    s.modifier?.toValue()?.let { l-> t.modifier = com.jallatro.mapcommon.common.incident.ModifierType.forValue(l) }
    t.type = s.type
    t.otherSide = s.otherSide
    t.note = s.note
    // Severity is matched by value, in the same way as the route status.
    t.severity = SeverityType.forValue(s.severity.toValue())
    t.direction = s.direction
    t.speed = s.speed
    // The start point is rebuilt as a Location instead of being shared with the source.
    t.startPoint = Location("").init(s.startPoint.latitude, s.startPoint.longitude)
    t.submittedBy = s.submittedBy
    return t
}

fun IncidentMedia(s:IncidentMedia): com.jallatro.mapcommon.common.incident.IncidentMedia {
    val t = com.jallatro.mapcommon.common.incident.IncidentMedia()
    // The media type is matched by value.
    t.incidentMediaType = IncidentMediaType.forValue(s.incidentMediaType.toValue())
    t.id = s.id
    t.ext = s.ext
    t.fileSize = s.fileSize
    t.isPartnerSupplied = s.isPartnerSupplied
    t.thumbnailUrl = s.thumbnailUrl
    t.url = s.url
    t.user = s.user
    return t
}




fun KeyRouteSegmentCommon(s:KeyRouteSegment): KeyRouteSegmentCommon {
    val t = KeyRouteSegmentCommon()
    // Fills the shared segment fields into t first; the return value is t itself, so it is
    // ignored.
    Segment(s,t)
    t.from = s.from
    t.to = s.to
    t.direction = s.direction
    t.fromNickname = s.fromNickname
    t.toNickname = s.toNickname
    t.road = s.road
    // The endpoint objects are assigned as they are, so source and result share them.
    t.fromPoint = s.fromPoint
    t.toPoint = s.toPoint
    return t
}
