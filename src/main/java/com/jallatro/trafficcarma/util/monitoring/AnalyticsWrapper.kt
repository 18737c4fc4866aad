/*
 * Sends app events to Firebase Analytics, reading event names and parameter keys from string and
 * string-array resources. A subclass supplies rootContext, and setUp must run before any other
 * method, because it creates the FirebaseAnalytics instance, turns collection on and loads the
 * default event type and name. Each record method looks up an event name and an array of attribute
 * names, then pairs them in order with its arguments through buildEventBundle before logging.
 */
package com.jallatro.trafficcarma.util.monitoring

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics
import com.jallatro.trafficcarma.util.R

open class AnalyticsWrapper {
    /**
     * Set only by setUp; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var firebaseAnalytics: FirebaseAnalytics
    lateinit var DEFAULTEVENTTYPE: String
    lateinit var DEFAULTNAME: String
    /**
     * A subclass must assign this before setUp, because setUp and every record method resolve
     * resources through it.
     */
    protected open lateinit var rootContext: Context

    fun setUp(){
        // Uses the application context so the analytics instance is not tied to the lifetime of
        // one activity.
        firebaseAnalytics = FirebaseAnalytics.getInstance(rootContext.applicationContext)
        firebaseAnalytics.setAnalyticsCollectionEnabled(true)
        DEFAULTEVENTTYPE = getAnalyticsString(rootContext, R.string.default_event_type)
        DEFAULTNAME = getAnalyticsString(rootContext, R.string.default_event_name)
    }

    private fun setUserProperty(propertyName: String, value: String) {
        firebaseAnalytics.setUserProperty(propertyName, value)
    }

    fun setUserName(userName: String) {
        firebaseAnalytics.setUserId(userName)
    }

    fun setInteractionName(activity: Activity, screenName: String? = null, screenClassName: String? = null) {
        firebaseAnalytics.setCurrentScreen(activity, screenName, screenClassName)
    }

    /**
     * The resource text becomes the value of a single parameter keyed by DEFAULTNAME. For example,
     * a message resource is logged as an event of type DEFAULTEVENTTYPE with the parameter
     * {DEFAULTNAME: message text}.
     */
    fun recordEvent(resID: Int) {
        val bundle = Bundle()
        bundle.putString(DEFAULTNAME, getAnalyticsString(rootContext, resID))
        firebaseAnalytics.logEvent(DEFAULTEVENTTYPE, bundle)
    }

    fun recordInvalidCountryEvent(username: String, blockedCountry: String) {
        // Attribute names match the arguments by position: the first entry keys username and the
        // second keys blockedCountry. Any extra entries are ignored.
        val eventAttributeName = getAnalyticsStringArray(rootContext, R.array.country_blocked_attribute_names)
        val eventName = getAnalyticsString(rootContext, R.string.country_blocked_event_name)
        firebaseAnalytics.logEvent(eventName, buildEventBundle(eventAttributeName, username, blockedCountry))
    }

    fun recordClickSponserAdEvent(url: String){
        val eventAttributeName = getAnalyticsStringArray(rootContext, R.array.click_partner_sponser_attribute_names)
        val eventName = getAnalyticsString(rootContext, R.string.click_sponser_ad_event_name)
        firebaseAnalytics.logEvent(eventName, buildEventBundle(eventAttributeName, url))
    }

    fun recordPartnerPageUrlEvent(url: String){
        // Shares its attribute-name array with the sponsor-ad and partner-url events, so only the
        // event name tells these three apart.
        val eventAttributeName = getAnalyticsStringArray(rootContext, R.array.click_partner_sponser_attribute_names)
        val eventName = getAnalyticsString(rootContext, R.string.click_partner_page_url_event_name)
        firebaseAnalytics.logEvent(eventName, buildEventBundle(eventAttributeName, url))
    }

    fun recordClickPartnerUrlEvent(url: String){
        val eventAttributeName = getAnalyticsStringArray(rootContext, R.array.click_partner_sponser_attribute_names)
        val eventName = getAnalyticsString(rootContext, R.string.click_partner_url_event_name)
        firebaseAnalytics.logEvent(eventName, buildEventBundle(eventAttributeName, url))
    }

    fun recordCacheReadFailureEvent(persistenceName: String){
        val eventAttributeName = getAnalyticsStringArray(rootContext, R.array.cache_attribute_names)
        val eventName = getAnalyticsString(rootContext, R.string.cache_read_failure_event_name)
        firebaseAnalytics.logEvent(eventName, buildEventBundle(eventAttributeName, persistenceName))
    }

    fun recordCacheWriteFailureEvent(persistenceName: String){
        val eventAttributeName = getAnalyticsStringArray(rootContext, R.array.cache_attribute_names)
        val eventName = getAnalyticsString(rootContext, R.string.cache_write_failure_event_name)
        firebaseAnalytics.logEvent(eventName, buildEventBundle(eventAttributeName, persistenceName))
    }

    fun recordUserBlockedForcedUpgrade(osVersion: String, appVersion: String, action: String){
        // Expects attribute names in the order osVersion, appVersion, action. A shorter array
        // drops the trailing values.
        val eventAttributeNames = getAnalyticsStringArray(rootContext, R.array.user_blocked_forced_upgrade_attribute_names)
        val eventName = getAnalyticsString(rootContext, R.string.user_blocked_forced_upgrade_event_name)
        firebaseAnalytics.logEvent(eventName, buildEventBundle(eventAttributeNames, osVersion, appVersion, action))
    }

    // Pairs names with values up to the shorter of the two; null when there is nothing to pair.
    private fun buildEventBundle(names: Array<String>, vararg values: String): Bundle? {
        // For example, three names and two values give two pairs. An empty names array gives 0
        // pairs and a null bundle, so logEvent records the event with no parameters.
        val numValues = if (names.size < values.size) names.size else values.size
        var bundle: Bundle? = null
        if (numValues > 0) {
            bundle = Bundle()
            for (i in 0 until numValues) {
                bundle!!.putString(names[i], values[i])
            }
        }
        return bundle
    }

    private fun getAnalyticsString(context: Context, resID: Int): String {
        // Throws Resources.NotFoundException if resID does not name a string resource.
        return context.resources.getString(resID)
    }

    private fun getAnalyticsStringArray(context: Context, resID: Int): Array<String> {
        return context.resources.getStringArray(resID)
    }

}
