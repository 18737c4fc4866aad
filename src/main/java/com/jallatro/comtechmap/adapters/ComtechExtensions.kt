/*
 * Holds conversions between Android Location, the map library's location, coordinate, place and
 * bound types, and the app's Place and LatLngBound. It also has geometry helpers for box
 * containment, distance, bearing, angle difference and longitude ranges. The announcement helpers
 * write voice audio or speech markup into temp files in the cache directory and return their Uris.
 * Java callers see all of these as static methods of ComtechExtensionsKt, merged with any other
 * file that has the same JvmName. The only state touched is the receiver that toLatLngBound
 * changes in place.
 */
@file:JvmName("ComtechExtensionsKt")
@file:JvmMultifileClass
package com.jallatro.comtechmap.adapters

import android.content.Context
import android.location.Location
import android.net.Uri
import android.util.Log

import com.evridor.common.LTKContext
import com.evridor.common.route.RouteInformation
import com.evridor.map3d.internal.util.DateTimeUtil
import com.evridor.navigation.NavUtils
import com.evridor.navigation.data.AnnouncementInformation
import com.jallatro.mapcommon.common.LatLngBound
import com.jallatro.mapcommon.common.routes.Place

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.Locale

import org.threeten.bp.DateTimeUtils
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime

/**
 * Mutates and returns the receiver. X goes to latitude and Y to longitude, and any argument left
 * out resets that corner value to 0.0.
 */
fun LatLngBound.toLatLngBound(topLeftX: Double = 0.0,
                              topLeftY: Double = 0.0,
                              bottomRightX: Double = 0.0,
                              bottomRightY: Double = 0.0): LatLngBound {

    this.topLeftLatitude = topLeftX
    this.topLeftLongitude = topLeftY
    this.bottomRightLatitude = bottomRightX
    this.bottomRightLongitude = bottomRightY

    return this
}

/**
 * The Context receiver is not used. The current UTC instant becomes a java.util.Date, and its
 * epoch milliseconds are converted to GPS server time as an Int.
 */
fun Context.getGPSTimeNow(): Int {
    val dateNow = DateTimeUtils.toDate(ZonedDateTime.now(ZoneOffset.UTC).toInstant())

    return DateTimeUtil.getGpsServerTimeFromJavaTime(dateNow.time)
}

fun LatLngBound.contains(coordinates: Location): Boolean {
    // The corners run top-left, bottom-left, bottom-right, top-right. Appending path[0] below
    // closes the ring, so the edge from top-right back to top-left is also tested.
    val path = arrayListOf(Location("").init(this.topLeftLatitude, this.topLeftLongitude),
                           Location("").init(this.bottomRightLatitude, this.topLeftLongitude),
                           Location("").init(this.bottomRightLatitude, this.bottomRightLongitude),
                           Location("").init(this.topLeftLatitude, this.bottomRightLongitude))

    // A location on the box's edge is in it too (a leg due east-west or north-south has a box of no height or width).
    return PolyUtilLocation.containsLocation(coordinates, path, false) || PolyUtilLocation.isLocationOnPath(coordinates, path + path[0], false, 1.0)
}

/**
 * Copies the four corner values into a new instance of the library's bound type and leaves the
 * receiver unchanged.
 */
fun LatLngBound.ComtechLatLngBound(): com.evridor.map3d.model.LatLngBound =
    com.evridor.map3d.model.LatLngBound().also {
        it.topLeftLatitude = topLeftLatitude
        it.topLeftLongitude = topLeftLongitude
        it.bottomRightLatitude = bottomRightLatitude
        it.bottomRightLongitude = bottomRightLongitude
    }

/**
 * Copies only latitude and longitude. The result has an empty provider name and default values for
 * everything else.
 */
fun com.evridor.common.data.Coordinates.Location(): Location =
    Location("").also {
        it.latitude     = this.latitude
        it.longitude    = this.longitude
    }

/**
 * A null receiver gives 0.0, which cannot be told apart from a real distance of zero.
 */
fun Location?.distanceTo(locationTo: Location): Float =
    this?.let {
        SphericalUtilCoordinates.computeDistanceBetween(it, locationTo).toFloat()
    } ?: 0.0f

/**
 * A null receiver gives 0.0, the same value as a heading due north.
 */
fun Location?.bearingTo(locationTo: Location): Float =
    this?.let {
        SphericalUtilCoordinates.computeHeading(it, locationTo).toFloat()
    } ?: 0.0f

fun com.evridor.location.Location.toAndroidLocation(): Location =
    Location("").also {
        it.latitude     = latitude
        it.longitude    = longitude
        // Heading and accuracy become Float; gpsTime (GPS seconds) becomes platform milliseconds.
        it.bearing      = heading.toFloat()
        it.accuracy     = accuracy.toFloat()
        it.time         = DateTimeUtil.getJavaTimeFromGPSTime(gpsTime)
        it.altitude     = altitude
    }

fun Location.Coordinates(): com.evridor.common.data.Coordinates =
    com.evridor.common.data.Coordinates(latitude, longitude)

/**
 * Builds the library location with its own constructor from the Android Location.
 */
fun Location.Location(): com.evridor.location.Location =
    com.evridor.location.Location(this)

// speed is not reported, always zero
fun Location.getSpeed() =
    0.0

/**
 * The caller supplies the id. Name and address come from the library place, and order is always 0.
 */
fun com.evridor.common.data.Place.Place(id: Int): Place =
    Place().also {
        it.name         = name
        it.address      = location.address
        it.id           = id
        it.latitude     = location.latitude
        it.longitude    = location.longitude
        it.order        = 0
    }

/**
 * Only latitude and longitude are set. Every other field of the location and place keeps its
 * default.
 */
fun Location.toComtechPlace(): com.evridor.common.data.Place {
    val location: com.evridor.common.data.Location = com.evridor.common.data.Location()
    location.latitude = latitude
    location.longitude = longitude

    return com.evridor.common.data.Place(location)
}

/**
 * Copies only latitude and longitude. Name, address, id and order keep their defaults.
 */
fun Location.Place(): Place =
    Place().also {
        it.latitude     = latitude
        it.longitude    = longitude
    }

fun Place.Location(): com.evridor.location.Location {
    val location = com.evridor.location.Location()
    location.latitude = latitude
    location.longitude = longitude

    return location
}

fun Place.Place(): com.evridor.common.data.Place {
    val place = com.evridor.common.data.Location()
    place.latitude = latitude
    place.longitude = longitude

    return com.evridor.common.data.Place(place)
}

/**
 * Returns a list of files rendered from AnnouncementInformation,
 * the list might be empty if an error has ocurred
 */
fun AnnouncementInformation.toAACFiles(context: Context,
                                       ltkContext: LTKContext,
                                       routeInformation: RouteInformation,
                                       audioStyle: String = "female-5-aac-v3"): List<Uri> {
    Log.d("ComtechExtensions.toAACFiles", "type:" + toType() + " announce:" + text)

    return arrayListOf<Uri>().also { listFiles ->
        val files = audioFileNames.toList<String>()
        for (fileName in files) {
            // Each audio file name is looked up with the chosen audio style. A null result stays
            // null and is skipped below; only an empty array triggers the fallback.
            val navigationVoice: ByteArray? = NavUtils.getNavigationVoice(ltkContext, audioStyle, fileName)
            // an empty voice from the navigation falls back to the route's voice file
            val audioContents: ByteArray? =
                if (navigationVoice != null && navigationVoice.isEmpty()) routeInformation.getVoiceFile(fileName) else navigationVoice

                audioContents?.also {
                    // either a null reference or an empty array
                    // means there is no audio for that file,
                    // so it is skipped
                    if (it.isNotEmpty()) {
                        try {
                            // Each fragment gets its own uniquely named temp file, so the Uris
                            // keep the order of audioFileNames.
                            val aacFile = File.createTempFile("announce_$fileName", ".aac", context.cacheDir).also {
                                val outputStream = FileOutputStream(it)

                                outputStream.write(audioContents)
                                outputStream.flush()
                                outputStream.close()
                            }
                            listFiles.add(Uri.fromFile(aacFile))
                        } catch (e: FileNotFoundException) {
                            // Clears the Uris gathered so far, but the loop goes on, so files
                            // after the failure can still be added. Other IO errors from the write
                            // are not caught here.
                            listFiles.clear()
                        }
                    }
                }
        }
    }
}

/**
 * Turns the announcement's audio clips into speech markup for the locale built from the language
 * and country in ltkContext. Each non-blank markup is written to its own temp file, and those Uris
 * are returned.
 */
fun AnnouncementInformation.toTTSFiles(context: Context,
                                       ltkContext: LTKContext): List<Uri> {
    Log.d("ComtechExtensions.toTTSFiles", "type:" + toType() + " announce:" + text)

    return arrayListOf<Uri>().also { listFiles ->
        val files = NavUtils.speechSyntheses(ltkContext,
                                             audioClips(),

                                             object: AnnouncementInformation.AudioLocale {
                                                 // userLocale calls this same object's getUserLocale,
                                                 // so the user locale is the only locale on offer.
                                                 override fun getAvailableLocales(): Array<Locale> =
                                                     arrayOf(userLocale)

                                                 override fun getUserLocale(): Locale =
                                                     Locale(ltkContext.language, ltkContext.countryCode)
                                             },

                                             null)

        // Null results and blank markup are skipped. The index i still counts them, so a file name
        // keeps its clip's position.
        for (i in files.indices) {
            files[i]?.markup?.takeIf { !it.isNullOrBlank() }?.let { markupText ->
                try {
                    // The name includes the numeric announcement type and the index, for example
                    // "announce_tts_1_0" for type 1 and index 0.
                    File.createTempFile("announce_tts_${announcementType.toString()}_$i", ".tts", context.cacheDir).also {
                        val outputStream = FileOutputStream(it)

                        // Kotlin's toByteArray encodes the markup as UTF-8.
                        outputStream.write(markupText.toByteArray())
                        outputStream.flush()
                        outputStream.close()

                        listFiles.add(Uri.fromFile(it))
                    }
                } catch (e: FileNotFoundException) {
                    // Clears the Uris collected up to here, and later clips can still be added.
                    listFiles.clear()
                }
            }
        }
    }
}

/**
 * The receiving constant makes no difference to the lookup. For example, 0x02 gives NAV_PREPARE
 * and 0x09 gives NAV_UNIDENTIFIED.
 */
fun AnnouncementInformation.toType(): AnnounceType = AnnounceType.NAV_UNIDENTIFIED.toAnnounceType(announcementType)

/**
 * For angles in [0, 360), this is the clockwise turn from second to first. For example, first 10
 * and second 350 give (10 - 350 + 360) % 360 = 20, while swapping them gives 340.
 */
fun degreeDifference(first: Double, second: Double): Double = (first - second + 360) % 360.0

// a range whose south-west edge is past its north-east edge wraps around
fun withinBounds(longitude: Double, northEastLongitude: Double, southWestLongitude: Double) =
    if (southWestLongitude <= northEastLongitude) {
        // For example, with south-west at 170 and north-east at -170, the else branch runs.
        // Longitude 175 is inside because 170 <= 175, and 0 is outside because both tests fail.
        southWestLongitude <= longitude && longitude <= northEastLongitude
    } else {
        southWestLongitude <= longitude || longitude <= northEastLongitude
    }
