/*
 * Helpers for deep links, locations, dialogs, fragments and sharing text. The RxJava Single
 * wrappers run the synchronous parsers on subscription and turn a ParseException into the Single's
 * error signal instead of a throw. The Twitter formatting uses the private ellipsizeString
 * together with the length constants declared above.
 */
package com.jallatro.trafficcarma.util

import android.graphics.drawable.Drawable
import android.location.Location
import android.net.Uri

import androidx.appcompat.app.AlertDialog
import androidx.core.util.Pair
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.jallatro.comtechmap.adapters.init
import com.jallatro.trafficcarma.data.incident.Incident
import com.jallatro.trafficcarma.data.partner.Partner

import io.branch.referral.util.LinkProperties
import io.reactivex.Single

import java.text.ParseException
import java.util.Optional

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Pattern for "lat,lon" that must cover the whole string: optional minus signs, then digits, a dot
 * and digits on each side, then any one final character. For example, "-33.8,151.2" matches, with
 * the final "2" taken by that last character.
 */
private val DEFAULT_LOCATION_COORDINATES = """-*[0-9]*\.[0-9]*,-*[0-9]*\.[0-9]*.""".toRegex()
/**
 * Total length budget for a description plus its handle suffix and any ellipsis.
 */
private var TWITTER_DESCRIPTION_LENGTH = 250
private var TWITTER_HANDLE_TEMPLATE = " via @%s"
private var ELLIPSES = "..."
private val log: Logger = LoggerFactory.getLogger("DeepLinkUtilsKt")

/**
 * The wrapper's parse runs once per subscription, and a ParseException reaches subscribers as
 * onError.
 */
fun FragmentActivity.getParsedDeepLinkUri(uri: Uri?): Single<Pair<Int, Int>> = Single.create {
    try {
        val pair = BranchAPIWrapper_.getInstance_(this).parseDeepLinkUri(uri)
        it.onSuccess(pair)
    } catch (e: ParseException) {
        it.onError(e)
    }
}

/**
 * A null receiver is allowed and reported as "<title> is null"; otherwise the coordinates print
 * with five decimals.
 */
fun Location?.printval(title: String): String {
    return if (this == null) {
        String.format("%s is null", title)
    } else {
        String.format("%s: lat:%5.5f, lon:%5.5f", title, this.latitude, this.longitude)
    }
}

/**
 * A null receiver and an empty optional both give an empty result; otherwise a new Location with
 * provider "incident" copies the incident's latitude and longitude.
 */
fun Optional<Incident>?.toLocationOptional():Optional<Location> {
    var l:Optional<Location> = Optional.empty()
    if (this != null &&  this.isPresent()) {
        var loc = Location("incident")
        loc.latitude = get().latitude
        loc.longitude = get().longitude
        l = Optional.of(loc)
    }

    return l
}

/**
 * Always returns a Location: with no incident it is built through init with 0.0, 0.0, otherwise
 * with the incident's coordinates.
 */
fun Optional<Incident>.Location():Location {
    var l = Location("").init(0.0, 0.0)
    if (this.isPresent()) {
        l = Location("").init(get().latitude, get().longitude)
    }
    return l
}

/**
 * A null icon falls back to the platform alert icon, and onOK runs only when the OK button is
 * pressed.
 */
fun FragmentActivity.showAlertMessage(title: String, message: String, onOK: () -> Unit, icon: Drawable?) {

    val iconToUse =  icon ?:this.getDrawable(android.R.drawable.ic_dialog_alert)

    AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setIcon(iconToUse)
            .setPositiveButton(android.R.string.ok) { _, _ -> onOK() }
            .show()
}

@Throws(ParseException::class)
fun parseDefaultLocation(locationS: String): Pair<Double, Double> {
    if (DEFAULT_LOCATION_COORDINATES.matches(locationS)) {
        val coordinates = locationS.split(",")
        var lat = coordinates[0].toDoubleOrNull() ?: throw ParseException(String.format("Bad coordinate string %s", locationS), 2)
        var lon = coordinates[1].toDoubleOrNull() ?: throw ParseException(String.format("Bad coordinate string %s", locationS), 2)
        return Pair(lat, lon)
    } else {
        throw ParseException(String.format("Bad coordinate string %s", locationS), 2)
    }
}

fun getParsedLocation(locationS: String) : Single<Pair<Double, Double>> = Single.create {
    try {
        var location = parseDefaultLocation(locationS)
        it.onSuccess(location)
    } catch (e: ParseException) {
        it.onError(e)
    }
}



/**
 * Replace whatever is in the fragmentView with the given fragment.
 *
 * @param fragClass  Class of the fragment
 * @receiver - FragmentActivity
 * @param notifyFragment  Use when you want the fragment to receive an onActivityCreated call once the
 * replace transaction has been committed.
 */
fun <T:Fragment>FragmentActivity.fragmentReplaceNotifyFragment(containerID: Int, fragClass: Class<in T>, notifyFragment  : Boolean = true)  {
    // Reuses a fragment already registered under the class name as its tag; otherwise it creates
    // one through the no-argument constructor, so repeated calls reuse one instance.
    val f: Fragment = supportFragmentManager
            .findFragmentByTag(fragClass.name) ?: fragClass.newInstance() as Fragment
    // commitAllowingStateLoss lets the replace go ahead even after the activity has saved its
    // state, with the risk that the change is not restored.
    supportFragmentManager
            .beginTransaction()
            .replace(containerID, f, fragClass.name)
            .runOnCommit {
                if(notifyFragment)  f.onActivityCreated(null)
            }
            .commitAllowingStateLoss()
}

/**
 * Adds the main iOS and android store URLs to the branch LinkProperties
 */
fun LinkProperties.addBranchParamsFromPartner(partner: Partner?) {
    // A null partner adds nothing, and each store URL is added only when present. The escaped
    // dollar keeps the keys literally "$ios_url" and "$android_url".
    partner?.apply {
        iosStoreUrl?.let { addControlParameter("\$ios_url", it) }
        androidStoreUrl?.let { addControlParameter("\$android_url", it) }
    }
}

fun getFormattedTwitterHandle(description: String, handle: String?): String {
    return if (handle != null) {
        val handleString = String.format(TWITTER_HANDLE_TEMPLATE, handle)
        // Example: handle "abc" gives " via @abc" (9 chars). A 245-char description totals 254,
        // which is over 250, so it is cut to at most 250 - 9 - 3 = 238 chars before the ellipsis
        // and handle are added.
        if ((description.length + handleString.length) <= TWITTER_DESCRIPTION_LENGTH) {
            description + handleString
        } else {
            val maxLength = TWITTER_DESCRIPTION_LENGTH - handleString.length - ELLIPSES.length
            ellipsizeString(description, maxLength) + handleString
        }
    } else {
        description
    }
}

// Ellipsize the description at the last word, if possible
private fun ellipsizeString(description: String, maxSize: Int): String {
    // The result is at most maxSize characters plus the three-character ellipsis.
    var ellipsized = description
    if (ellipsized.contains(' ')) {
        // Drops whole trailing words, cutting the last one if needed, until the text fits within maxSize.
        while (ellipsized.length > maxSize) {
            ellipsized = if (ellipsized.contains(' ')) ellipsized.substringBeforeLast(' ') else ellipsized.substring(0, maxSize - 1)
        }
    } else {
        ellipsized = ellipsized.substring(0, maxSize - 1)
    }
    return "$ellipsized$ELLIPSES"
}

/**
 * True only for a non-null URI whose full string matches the wrapper's DEEPLINK_INCIDENT_URL_REGX.
 */
fun FragmentActivity.isUrbanAirshipUri(uri: Uri?): Boolean {
    return if (uri != null) {
        BranchAPIWrapper_.getInstance_(this).DEEPLINK_INCIDENT_URL_REGX.matches(uri.toString())
    } else {
        false
    }
}
