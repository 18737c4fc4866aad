/*
 * Routes an incoming app link to an incident once location and phone permissions are granted. Both
 * onCreate and onNewIntent go through the permission check. Its callback sets the map API key and
 * restores the launching intent, then handleIntent picks a parser: Urban Airship URIs are parsed
 * directly, and any other link is first resolved through Branch. The parsed incident ID is stored
 * in the incident service. The user is then sent to the home screen if logged in, or to the main
 * screen otherwise.
 */
package com.jallatro.trafficcarma.controller

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.jallatro.comtechmap.ComtechMapWrapper
import com.jallatro.trafficcarma.R
import com.jallatro.trafficcarma.service.AuthService
import com.jallatro.trafficcarma.service.IncidentService_
import com.jallatro.trafficcarma.service.PermissionsService
import com.jallatro.trafficcarma.ui.ActivitySpinner
import com.jallatro.trafficcarma.util.BranchAPIWrapper
import com.jallatro.trafficcarma.util.getParsedDeepLinkUri
import com.jallatro.trafficcarma.util.isUrbanAirshipUri
import com.jallatro.trafficcarma.util.showAlertMessage

import org.androidannotations.annotations.Bean
import org.androidannotations.annotations.EActivity
import org.slf4j.LoggerFactory

@EActivity
open class AppLinkDispatcherActivity : AppCompatActivity() {

    val log = LoggerFactory.getLogger(AppLinkDispatcherActivity::class.java)

    @Bean
    protected lateinit var appSpinner: ActivitySpinner

    @Bean
    protected lateinit var branchWrapper: BranchAPIWrapper

    @Bean
    protected lateinit var authService: AuthService

    @Bean
    protected lateinit var permissionsService: PermissionsService

    /**
     * Shows the spinner that continueIncidentLinking() and showMainActivity hide; showHomeActivity
     * does not hide it on its own.
     */
    protected fun setUp() =
        appSpinner.show()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        log.debug("AppLinkDispatcherActivity: onCreate")
        checkLocationPermissions()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        log.debug("AppLinkDispatcherActivity: onNewIntent")
        checkLocationPermissions()
    }

    /**
     * Determine if location and phone permissions are granted.
     */
    private fun checkLocationPermissions() {
        // The copy is restored inside the callback, so handleIntent reads the link that started
        // this check even if onNewIntent replaces the activity's intent while permissions are
        // pending.
        val savedIntent = Intent(intent)
        permissionsService.handleLocationAndPhonePermission(this) {
            // As on the splash screen: the key is set once granted, before the services the link
            // reaches use the map wrapper's context (a link may start the app before the splash).
            ComtechMapWrapper.setApiKey(this, getString(R.string.comtech_api_key))
            intent = savedIntent
            handleIntent()
        }
    }

    /**
     * Determine what type of Uri this is and how to parse it.
     */
    private fun handleIntent() {
        log.debug("AppLinkDispatcherActivity: handleIntent")
        val intent = intent
        // Urban Airship URIs go straight to parsing; any other data is first resolved through
        // Branch.
        if (isUrbanAirshipUri(intent.data)) {
            continueIncidentLinking(intent.data)
        } else {
            handleBranchUri()
        }
    }

    /**
     * Handle the Uri coming from the Branch API.
     */
    private fun handleBranchUri() {
        // This is set only in the success callback. doFinally runs after success and after error
        // alike, so when Branch fails, continueIncidentLinking receives null.
        var uriToUse: Uri? = null
        branchWrapper.getDataFromBranch(this).doOnSuccess { branchUniversalObject ->
            uriToUse = Uri.parse(branchUniversalObject.canonicalUrl)
            log.debug(String.format("AppLinkDispatcherActivity: Branch returned: %s", branchUniversalObject.canonicalUrl))
        }.doOnError {
            log.debug(String.format("AppLinkDispatcherActivity: Branch returned: %s", it.message))
            showAlertMessage(getString(R.string.incident_dlg_title), it.message!!, { finish() }, getDrawable(R.drawable.ic_launcher))
        }.doFinally {
            continueIncidentLinking(uriToUse)
        }.subscribe({ }, { })
    }

    /**
     * Continue to the dispatch of the Uri into an incident to view and follow.
     */
    private fun continueIncidentLinking(uri: Uri?) {
        // On a parse failure, an alert is shown whose callback finishes the activity. The empty
        // subscribe handlers only start the chain, since the logging and routing happen in
        // doOnError and doOnSuccess.
        getParsedDeepLinkUri(uri).doOnError {
            log.debug("AppLinkDispatcherActivity: Failed parse of DeepLink ${it.message}")
            showAlertMessage(getString(R.string.incident_dlg_title), it.message!!, { finish() }, getDrawable(R.drawable.ic_launcher))
        }.doOnSuccess { returnPair ->
            log.debug(String.format("AppLinkDispatcherActivity: parsed incident %d", returnPair.first))
            val incidentService = IncidentService_.getInstance_(this)
            // The incident ID, taken from the pair's first value, is stored before either screen
            // is started.
            incidentService.setDeepLinkedIncidentID(returnPair.first!!)
            // Logged-in users go to the home screen; all others go to the main screen with
            // checkDeferredLink set to false.
            if (authService.isLoggedIn()) {
                continueIncidentLinking()
            } else {
                showMainActivity()
            }
        }.subscribe({ }, { })
    }

    /**
     * Continue to dispatch of incident data.
     */
    private fun continueIncidentLinking() {
        appSpinner.hide()
        showHomeActivity()
    }

    fun showMainActivity() {
        appSpinner.hide()
        val mainIntent = MainActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK)
        mainIntent.extra("checkDeferredLink", false).start()
    }

    fun showHomeActivity() {
        // The spinner is not hidden here; continueIncidentLinking() hides it before calling this
        // method.
        val homeIntent = HomeActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK)
        homeIntent.extra("byPassTandC", true).start()
    }

    override fun onDestroy() {
        super.onDestroy()
        log.debug("AppLinkDispatcherActivity: onDestroy")
    }
}
