/*
 * Drives a status banner that warns about lost network connectivity or poor GPS accuracy, and
 * shows a combined readout while diagnostic mode is on. State comes from three sources: a
 * connectivity broadcast receiver, location updates and status changes from LocationService, and
 * changes to a few shared preferences. Each handler stores its value in a field and then calls
 * updateView, which works out colour, text and visibility from those fields alone. Subclasses must
 * set context, the properties, the service, the preferences and all the string fields before
 * calling initialize, because those lateinit fields are read there.
 */
package com.jallatro.trafficcarma.controller

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.location.Location
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView

import com.jallatro.comtechmap.adapters.LocationListenerAndroidAdapter
import com.jallatro.trafficcarma.R
import com.jallatro.trafficcarma.service.ILocationStatusObserver
import com.jallatro.trafficcarma.service.LocationService
import com.jallatro.trafficcarma.util.ApplicationPreferences
import com.jallatro.trafficcarma.util.ApplicationProperties
import com.jallatro.trafficcarma.util.monitoring.TimeStamper

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import java.util.Date
import java.util.Timer
import java.util.TimerTask
import java.util.function.BiConsumer

open class SystemAlertController : LocationListenerAndroidAdapter(), ILocationStatusObserver {

    /**
     * Attaching a view looks up its alertText child and forces the banner to GONE, so that visible
     * matches the real view before updateView decides whether to show it. Detaching clears the
     * text view, and later updates then return early.
     */
    var alertView: View? = null
        set(alertView) {
            field = alertView
            if (alertView == null) {
                alertTextView = null
            } else {
                alertTextView = alertView.findViewById<View>(R.id.alertText) as TextView
                if (alertView.visibility != View.GONE) {
                    alertView.visibility = View.GONE
                }
                visible = false
                updateView()
            }
        }

    private val tag = SystemAlertController::class.java.simpleName

    protected lateinit var context: Context

    protected lateinit var applicationProperties: ApplicationProperties

    protected lateinit var locationService: LocationService

    protected lateinit var preferences: ApplicationPreferences

    /**
     * The strings from here down are display text. The three templates are String.format patterns:
     * gpsAndConnectionStatusTemplate takes accuracy then connection text, gpsStatusTemplate takes
     * accuracy only, and connectionStatusTemplate takes connection text only.
     */
    protected lateinit var connected: String

    protected lateinit var disconnected: String

    protected lateinit var low: String

    protected lateinit var moderate: String

    protected lateinit var unavailable: String

    protected lateinit var connectionStatusTemplate: String

    protected lateinit var gpsAndConnectionStatusTemplate: String

    protected lateinit var gpsStatusTemplate: String

    private var alertTextView: TextView? = null

    /**
     * True when the user has turned system alerts off; updateView lets diagnostic mode override
     * it.
     */
    private var hideSystemAlertWindow: Boolean = false

    private var inDiagnosticMode: Boolean = false

    /**
     * Accuracy in metres at or above which GPS is reported red; loaded from application properties
     * in initialize.
     */
    private var gpsAccuracyRedThreshold: Float = 0.toFloat()

    /**
     * Whole-metre accuracy from the last fix, truncated toward zero. Zero means no usable fix, so
     * a real fix reported under 1 m also reads as unavailable.
     */
    private var gpsAccuracy: Int = 0

    private var isConnected: Boolean = false

    /**
     * Re-reads connectivity from ConnectivityManager on every connectivity broadcast instead of
     * reading the intent, then redraws.
     */
    private val receiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            isConnected = this@SystemAlertController.isConnected()
            TimeStamper.mark(tag, "Connection Status: $isConnected")
            updateView()
        }
    }

    /**
     * Daemon timer that ends diagnostic mode at the stored expiration time. At most one is
     * pending, because updateDiagnosticModeTimer cancels the old one before it schedules a new
     * one.
     */
    private var diagnosticModeTimer: Timer? = null

    protected lateinit var preferenceChangeListener: ApplicationPreferences.PreferenceListenerFilterAdapter

    /**
     * Mirrors whether the banner is shown, so hideView and showView only touch the view when the
     * state really changes.
     */
    private var visible: Boolean = false

    /**
     * Connectivity is read once when the property is accessed, not when a subscriber subscribes.
     * subscribeOn only moves the subscription to the main thread.
     */
    open val connectionStatus: Single<Boolean>
        get() {
            return Single.just(isConnected())
                    .subscribeOn(AndroidSchedulers.mainThread())
        }

    /**
     * In diagnostic mode, metres are converted to feet and rounded half up. For example, 10 m
     * gives 10 * 3.28084 + 0.5 = 33.3, shown as "33 feet".
     */
    private val formattedAccuracy: String
        get() {
            if (inDiagnosticMode) {
                val accMeters = (gpsAccuracy * METERS2FEET + .5).toInt()
                return String.format("%s feet", accMeters)
            } else {
                if (gpsAccuracy == 0) {
                    return unavailable
                }
                // A larger accuracy value means a wider error radius, so reaching the threshold is
                // reported as low.
                if (gpsAccuracy >= gpsAccuracyRedThreshold) {
                    return low
                }
                return unavailable
            }
        }


    /**
     * Registers this controller with the preferences, the location service and the system
     * connectivity broadcast, then draws the first state.
     */
    protected fun initialize() {
        gpsAccuracyRedThreshold = applicationProperties.getFloatProperty("gpsAccuracyRedThreshold")

        // Only the three listed keys reach the callback. An expiration change reschedules the
        // timer, and the hide flag re-reads the settings. A diagnostic-mode change re-reads them
        // too, and there diagnostics may keep the banner visible.
        preferenceChangeListener = ApplicationPreferences.PreferenceListenerFilterAdapter(
                (BiConsumer<SharedPreferences, String> { sharedPreferences, key ->
                    if (key == preferences!!.PREF_DIAGNOSTICS_EXPIRATION) {
                        updateDiagnosticModeTimer()
                    } else if (key == preferences!!.PREF_HIDE_SYSTEM_ALERTS) {
                        handleDiagnosticsMode()
                    } else if (key == preferences!!.PREF_IN_DIAGNOSTIC_MODE) {
                        handleDiagnosticsMode(true)
                    }
                }),
                preferences!!.PREF_DIAGNOSTICS_EXPIRATION,
                preferences!!.PREF_IN_DIAGNOSTIC_MODE,
                preferences!!.PREF_HIDE_SYSTEM_ALERTS
        )
        preferences!!.registerOnSharedPreferenceChangeListener(preferenceChangeListener)

        locationService!!.addOnLocationChangedListener(this)
        locationService!!.addLocationStatusObserver(this)
        // determine if we need to hide the system alert view
        hideSystemAlertWindow = !preferences!!.systemAlertsEnabled()
        // Sampled here so the first updateView has a connection state before any broadcast
        // arrives.
        isConnected = isConnected()

        context!!.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))

        // Seeds accuracy from the current location info; any status other than AVAILABLE counts as
        // no fix.
        locationService!!.getLocationInfo()
                .subscribe(Consumer { locationInfo ->
                    if (locationInfo.first === LocationService.LocationStatus.AVAILABLE) {
                        gpsAccuracy = locationInfo.second!!.accuracy.toInt()
                    } else {
                        gpsAccuracy = 0
                    }
                    updateView()
                })

        // Also starts the expiry timer if diagnostic mode is already on, and redraws.
        updateDiagnosticModeTimer()
    }

    /**
     * With the flag set, the banner is hidden only when diagnostic mode is off and alerts are
     * disabled; without it, only the alerts setting counts. For example, with alerts disabled and
     * diagnostics on, true gives hide=false and false gives hide=true. updateView still shows the
     * banner in both cases because inDiagnosticMode is true.
     */
    fun handleDiagnosticsMode(showAlertWindowWhenInDiagnostics: Boolean = false) {
        if (showAlertWindowWhenInDiagnostics) {
            hideSystemAlertWindow = !preferences!!.inDiagnosticMode() && !preferences!!.systemAlertsEnabled()
        } else {
            hideSystemAlertWindow = !preferences!!.systemAlertsEnabled()
        }
        inDiagnosticMode = preferences!!.inDiagnosticMode()
        updateView()
    }

    private fun hideView() {
        if (visible) {
            alertView!!.visibility = View.GONE
            visible = false
        }
    }

    private fun showView() {
        if (!visible) {
            alertView!!.visibility = View.VISIBLE
            visible = true
        }
    }

    private fun setStatus(status: Status) {
        when (status) {
            Status.GREEN -> alertView!!.setBackgroundResource(R.color.greenoverlay)
            Status.YELLOW -> alertView!!.setBackgroundResource(R.color.yellowoverlay)
            Status.RED -> alertView!!.setBackgroundResource(R.color.redoverlay)
        }
    }

    private fun setAlertText(alertText: String) {
        alertTextView!!.text = alertText
    }

    /**
     * Colour depends first on connectivity, then on accuracy. Disconnected is always red.
     * Connected is red for accuracy 0 or at or above the threshold, and green below it. With a
     * threshold of 20, accuracy 8 gives green and hides the banner outside diagnostics, while 25
     * gives red with the GPS text.
     */
    private fun updateView() {
        if (alertView == null) {
            // there's nowhere to put information so do nothing
            return
        }
        if (hideSystemAlertWindow && !inDiagnosticMode) {
            hideView()
        } else {
            var drawPopup = false
            val textToDisplay: String

            if (!isConnected) {
                textToDisplay = disconnected
                setStatus(Status.RED)
            } else {
                textToDisplay = connected
                if (gpsAccuracy == 0) {
                    drawPopup = true
                    setStatus(Status.RED)
                    TimeStamper.mark(tag, "GPS Accuracy = 0 !!!")
                } else if (gpsAccuracy < gpsAccuracyRedThreshold) {
                    drawPopup = false
                    setStatus(Status.GREEN)
                    TimeStamper.mark(tag, "GPS Accuracy GOOD: $gpsAccuracy")
                } else {
                    drawPopup = true
                    setStatus(Status.RED)
                    TimeStamper.mark(tag, "GPS Accuracy BAD: $gpsAccuracy")
                }
            }
            // a lost connection always shows the alert
            var showPopup = drawPopup || !isConnected

            if (inDiagnosticMode) {
                showPopup = true
                // Diagnostic mode always shows both readings, even when everything is green.
                setAlertText(String.format(gpsAndConnectionStatusTemplate, formattedAccuracy, textToDisplay))
            } else {
                // Outside diagnostics the text names whichever problems exist. When none exist,
                // the text is left as it was because the banner is being hidden.
                if (drawPopup && !isConnected) {
                    setAlertText(String.format(gpsAndConnectionStatusTemplate, formattedAccuracy, textToDisplay))
                } else if (drawPopup) {
                    setAlertText(String.format(gpsStatusTemplate, formattedAccuracy))
                } else if (!isConnected) {
                    setAlertText(String.format(connectionStatusTemplate, textToDisplay))
                }
            }

            if (showPopup) {
                showView()
            } else {
                hideView()
            }
        }

    }

    /**
     * Runs on the timer's background thread, not the main thread. It clears the stored diagnostic
     * state and drops the timer reference; it is open so subclasses can extend it.
     */
    protected open fun onDiagnosticModeExpiration() {
        preferences!!.setInDiagnosticMode(false)
        preferences!!.removeDiagnosticsExpiration()
        diagnosticModeTimer = null
    }

    /**
     * Any pending expiry is always cancelled first, so a changed expiration never leaves two
     * timers. A new one is scheduled only while diagnostic mode is on, for the epoch-millisecond
     * time in diagnosticsExpiration. A time already past makes Timer run the task at once.
     */
    private fun updateDiagnosticModeTimer() {
        if (diagnosticModeTimer != null) {
            diagnosticModeTimer!!.cancel()
            diagnosticModeTimer!!.purge()
            diagnosticModeTimer = null
        }
        inDiagnosticMode = preferences!!.inDiagnosticMode()
        if (inDiagnosticMode) {
            diagnosticModeTimer = Timer("DiagnosticModeTimer", true)
            val expirationTime = preferences!!.diagnosticsExpiration
            diagnosticModeTimer!!.schedule(
                    object : TimerTask() {
                        override fun run() {
                            this@SystemAlertController.onDiagnosticModeExpiration()
                        }
                    },
                    Date(expirationTime)
            )
        }
        updateView()
    }

    /**
     * Each fix replaces the stored accuracy, truncated to whole metres.
     */
    override fun locationUpdate(location: Location) {
        // An update to the location service has occurred, that means we really
        // need to update the GPS alert
        gpsAccuracy = location.accuracy.toInt()
        updateView()
    }

    /**
     * Only UNAVAILABLE is acted on here; recovery is picked up by the next locationUpdate.
     */
    override fun onStatusChanged(status: LocationService.LocationStatus) {
        if (status === LocationService.LocationStatus.UNAVAILABLE) {
            gpsAccuracy = 0
            updateView()
        }
    }

    private enum class Status {
        GREEN,
        YELLOW,
        RED
    }

    /**
     * A network that is still connecting counts as connected; no active network gives false.
     */
    private fun isConnected(): Boolean {
        val cm = context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        return activeNetwork?.isConnectedOrConnecting ?: false
    }

    companion object {
        /**
         * Feet per metre, used only for the diagnostic readout.
         */
        private var METERS2FEET = 3.28084
    }

}
