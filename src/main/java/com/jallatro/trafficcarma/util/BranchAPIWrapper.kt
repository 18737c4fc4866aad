/*
 * Wraps the Branch SDK for incident deep links. setUp reads the app-link flag and builds the
 * incident URL regex once injection finishes, and every other method relies on both. initBranch
 * configures the SDK, and getDataFromBranch and checkBranchDeferredLink turn the SDK's session
 * callback into an RxJava Single. With app links disabled the SDK is never touched: the first
 * Single fails and the second yields false. parseDeepLinkUri validates a link against the regex
 * and extracts the incident id and optional partner_id.
 */
package com.jallatro.trafficcarma.util

import android.content.Context
import android.net.Uri
import androidx.core.util.Pair
import androidx.fragment.app.FragmentActivity
import com.jallatro.trafficcarma.data.iface.ITrafficCarmaApplication
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.Branch
import io.branch.referral.BranchError
import io.branch.referral.util.LinkProperties
import io.reactivex.Single
import org.androidannotations.annotations.AfterInject
import org.androidannotations.annotations.EBean
import org.androidannotations.annotations.RootContext
import java.text.ParseException

/**
 * The lateinit fields below stay unset until setUp runs after injection, so reading them earlier
 * throws.
 */
@EBean
open class BranchAPIWrapper {
    @RootContext
    protected lateinit var rootContext: Context
    /**
     * Matches a scheme-only form or the canonical host form, each with a numeric id and an
     * optional numeric partner_id query.
     */
    lateinit var DEEPLINK_INCIDENT_URL_REGX : Regex
    var isAppLinksSupported = false
    private lateinit var application: ITrafficCarmaApplication
    lateinit var PLAYSTORE_URL : String

    // %s is replaced with the host of the canonical deep link URL
    private val DEEPLINK_INCIDENT_URL_TEMPLATE = "([A-z-?]*|https?)://(incidents|%s/incidents)/[0-9]*(\\?partner_id=[0-9]*)?"

    /**
     * The application context must implement ITrafficCarmaApplication, or the cast throws.
     */
    @AfterInject
    protected fun setUp() {
        application = rootContext.applicationContext as ITrafficCarmaApplication
        isAppLinksSupported = application.isAppLinkEnabled()

        var correctDeepLink = ApplicationProperties_.getInstance_(rootContext).getProperty("cannonical_url_deep_link")
        var correctDeeplinkUri = Uri.parse(correctDeepLink)

        var formattedRegxStr = String.format(DEEPLINK_INCIDENT_URL_TEMPLATE, correctDeeplinkUri.host)

        DEEPLINK_INCIDENT_URL_REGX = Regex(formattedRegxStr)
    }

    fun initBranch() {
        // Nothing is configured when app links are off, so the other methods reach
        // Branch.getInstance() only behind this same flag.
        if (isAppLinksSupported) {
                Branch.enableDebugMode()
            Branch.setAPIUrl(ApplicationProperties_.getInstance_(rootContext).getProperty("branchApiUrl"))
            Branch.getAutoInstance(rootContext)
        }
    }

    /**
     * Returns initSession's result right away, while the listener is called later with the session
     * data.
     */
    private fun getDataFromBranch(activity: FragmentActivity, listener: Branch.BranchUniversalReferralInitListener) : Boolean {
        if (isAppLinksSupported) {
            return Branch.getInstance().initSession(listener, activity)
        }

        // Without app links this reports failure, so the Single from
        // getDataFromBranch(activity) emits an error.
        return false
    }

    fun getDataFromBranch(activity: FragmentActivity): Single<BranchUniversalObject> {
        // The listener settles the Single asynchronously, and a false result from starting the
        // session fails it at once.
        return Single.create { emmitter ->

            val isBrunchInitSuccessed = getDataFromBranch(activity, object : Branch.BranchUniversalReferralInitListener {
                override fun onInitFinished(branchUniversalObject: BranchUniversalObject?, linkProperties: LinkProperties?, error: BranchError?) {
                    if (error != null) {
                        emmitter.onError(Exception(error.message))
                        return
                    }
                    if (branchUniversalObject == null) {
                        emmitter.onError(NullPointerException("Empty BranchUniversalObject returned from Branch sdk!!!"))
                        return
                    }

                    emmitter.onSuccess(branchUniversalObject)
                }
            })

            if (!isBrunchInitSuccessed)
                emmitter.onError(Exception("Branch initialization error"))

        }
    }

    /**
     * Declared as a member extension, so callers need this wrapper in scope, for example inside
     * with(wrapper).
     */
    fun FragmentActivity.checkBranchDeferredLink() : Single<Boolean> {
        if (isAppLinksSupported) {
            return Single.create { emitter ->
                intent.putExtra( "branch_force_new_session", true )
                Branch.enableLogging()
                Branch.getInstance().initSession(object : Branch.BranchUniversalReferralInitListener {
                    override fun onInitFinished(branchUniversalObject: BranchUniversalObject?, linkProperties: LinkProperties?, error: BranchError?) {
                        if (error != null) {
                            emitter.onError(Exception(error.message))
                        }
                        else if (branchUniversalObject != null) {
                            // True means the session returned an object and false means it
                            // returned none, which is not treated as an error.
                            emitter.onSuccess(true)
                        } else
                            emitter.onSuccess(false)
                    }
                }, this@checkBranchDeferredLink)
            }
        }
        else
            return Single.just(false)
    }

    @Throws(ParseException::class)
    fun parseDeepLinkUri(deepLinkUri: Uri?) : Pair<Int, Int> {
        // -1 marks an absent value: both stay -1 for a null URI, and the second stays -1 when
        // there is no partner_id.
        var resultBranchIncidentId = -1
        var resultIncidentId = -1

        if (deepLinkUri != null)
        {
            if (!DEEPLINK_INCIDENT_URL_REGX.matches(deepLinkUri.toString())) {
                var exceptionMsg = String.format("ERROR, URL FORMAT\n\nYour link:\n\"%s\"\n\nmust be in following format:\n\"%s\"\n\nplease correct the link and try again", deepLinkUri.toString(), DEEPLINK_INCIDENT_URL_REGX.toString())
                throw ParseException(exceptionMsg, 1)
            }

            var items = deepLinkUri.toString().split("?", "//", "/", "=")
            // The regex has already checked that this value is made of digits, but a number too
            // large for Int fails toIntOrNull and throws here.
            resultBranchIncidentId = items[items.indexOf("incidents") + 1].toIntOrNull()
                ?: throw ParseException(String.format("ERROR, incident id in link \"%s\" is not a valid number", deepLinkUri.toString()), 1)
            var partnerPositionInUrl = items.indexOf("partner_id")
            if (partnerPositionInUrl > -1)
                resultIncidentId = items[partnerPositionInUrl + 1].toIntOrNull()
                    ?: throw ParseException(String.format("ERROR, partner_id in link \"%s\" is not a valid number", deepLinkUri.toString()), 1)
        }

        return Pair(resultBranchIncidentId, resultIncidentId)
    }

}
