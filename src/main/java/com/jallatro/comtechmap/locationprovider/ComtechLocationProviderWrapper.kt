/*
 * Adapts an external location provider to the map-common LocationProviderWrapper interface as a
 * single shared object. register creates the provider once, and every other method checks the
 * lateinit provider with isInitialized and otherwise does nothing, with isReady returning false.
 * Continuous fixes come from the provider through a delegate stored on the
 * LocationListenerAndroidAdapter. Each fix is converted to an Android Location, passed through a
 * distance check and then forwarded to the listener. stopLocationUpdates and
 * cancelUpdatesForListener find the subscription through that stored delegate, so they affect only
 * what an earlier startLocationUpdates set up.
 */
package com.jallatro.comtechmap.locationprovider

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import com.evridor.location.LocationConfig
import com.evridor.location.LocationException
import com.evridor.location.LocationProvider
import com.jallatro.comtechmap.MapUtils
import com.jallatro.comtechmap.adapters.ComtechLocationListenerAdapter
import com.jallatro.comtechmap.adapters.LocationListenerAndroidAdapter
import com.jallatro.comtechmap.adapters.toAndroidLocation
import com.jallatro.comtechmap.drawmap.OnLocationChangeInMeters
import com.jallatro.mapcommon.common.LocationProviderWrapper

/**
 * Wraps Comtech Location Provider with map-common LocationProviderWrapper
 */
object ComtechLocationProviderWrapper : LocationProviderWrapper {

    override fun register(context: Context?) {
        // The provider is built only on the first call, so later calls with another context,
        // including their lifecycle registration, are ignored.
        if (!::comtechLocationProvider.isInitialized) {
            comtechLocationProvider = LocationProvider.getInstance(MapUtils.getLTKContext(context), LocationConfig.createLocationConfig())
            if (context is LifecycleOwner) {
                context.lifecycle.apply {
                    // Removing before adding keeps the observer from being registered twice on the
                    // same lifecycle.
                    removeObserver(myLifeCycleObserver)
                    addObserver(myLifeCycleObserver)
                }
            }
        }
    }

    override fun startLocationUpdates(locationListener: LocationListener) {
        // Listeners that are not LocationListenerAndroidAdapter instances are ignored without
        // error.
        if (::comtechLocationProvider.isInitialized && locationListener is LocationListenerAndroidAdapter) {
            val adapter = locationListener
            val delegate =
                object : ComtechLocationListenerAdapter() {
                    override fun locationUpdate(update: com.evridor.location.Location) {
                        val androidLocation = update.toAndroidLocation()
                        // The helper gets the new fix, the listener's threshold and the last
                        // forwarded fix as anchor. The lambda logs `it` as the delta, forwards the
                        // fix and makes it the new anchor, so the anchor moves only when the
                        // lambda runs.
                        OnLocationChangeInMeters(
                            androidLocation,
                            locationListener.updatesThresholdMeters,
                            locationListener.traveledAnchor) {
                            Log.d(tag, "location update " + androidLocation.latitude + "," + androidLocation.longitude + " delta:" + it)
                            locationListener.locationUpdate(androidLocation)
                            locationListener.traveledAnchor = androidLocation
                        }
                    }
                }

            (adapter.delegate as? ComtechLocationListenerAdapter)?.let {
                // The previous delegate is stopped before it is replaced, so one adapter never
                // holds two provider subscriptions that would deliver each fix twice.
                comtechLocationProvider.stopReceivingFixes(it)
            }
            adapter.delegate = delegate
            // The cast is on the delegate assigned just above.
            comtechLocationProvider.startReceivingFixes(adapter.delegate as ComtechLocationListenerAdapter)
        }
    }

    /**
     * The delegate stays on the adapter after stopping, so a later startLocationUpdates stops it
     * again before replacing it.
     */
    override fun stopLocationUpdates(locationListener: LocationListener) {
        if (::comtechLocationProvider.isInitialized && locationListener is LocationListenerAndroidAdapter) {
            val adapter = locationListener
            (adapter.delegate as? ComtechLocationListenerAdapter)?.let {
                comtechLocationProvider.stopReceivingFixes(it)
            }
        }
    }

    @Throws(LocationException::class)
    override fun cancelUpdatesForListener(locationListener: LocationListener) {
        if (::comtechLocationProvider.isInitialized && locationListener is LocationListenerAndroidAdapter) {
            val adapter = locationListener
            (adapter.delegate as? ComtechLocationListenerAdapter)?.let {
                // This uses cancelGetLocation rather than stopReceivingFixes, which reaches the
                // provider through the same stored delegate.
                comtechLocationProvider.cancelGetLocation(it)
            }
        }
    }

    @Throws(LocationException::class)
    override fun getLastLocation(listener: (location: Location) -> Unit) {
        if (::comtechLocationProvider.isInitialized) {
            // A new anonymous listener is made for each call, so the provider callback converts
            // the fix and hands it to the lambda.
            comtechLocationProvider.getLastLocationFix(object : ComtechLocationListenerAdapter() {
                override fun locationUpdate(location: com.evridor.location.Location) {
                    listener.invoke(location.toAndroidLocation())
                }
            })
        }
    }

    @Throws(LocationException::class)
    override fun getOneFixedLocation(listener: (location: Location) -> Unit) {
        if (::comtechLocationProvider.isInitialized) {
            comtechLocationProvider.getOneFix(object : ComtechLocationListenerAdapter() {
                override fun locationUpdate(location: com.evridor.location.Location) {
                    listener.invoke(location.toAndroidLocation())
                    // The callback cancels its own request after forwarding the fix.
                    comtechLocationProvider.cancelGetLocation(this)
                }
            }, 1)
        }
    }

    override fun isReady(): Boolean {
        if (::comtechLocationProvider.isInitialized) {
            // The raw state is compared against integer values. 3, 4 and 5 give true, any other
            // value gives false, as does an uninitialized provider.
            val state = comtechLocationProvider.state

            // provider states that count as ready
            return state == 3 ||
                   state == 5 ||
                   state == 4
        } else {
            return false
        }
    }

    /**
     * make dummy listener to be able to use stop and start locationProvider
     */
    override fun pauseForCompletion(worker: () -> Unit) {
        // When the provider is not ready, the worker is not invoked at all.
        if (isReady()) {
            val listener = pauseListener

            // This stops the delegate that the previous pause left on pauseListener. The restart
            // after the worker subscribes a fresh one, whose fixes reach the empty locationUpdate
            // until the next pause.
            stopLocationUpdates(listener)
            worker.invoke()
            startLocationUpdates(listener)
        }
    }

    /**
     * Fixes delivered to this listener are discarded.
     */
    private val pauseListener = object : LocationListenerAndroidAdapter() {
        override fun locationUpdate(location: Location) {
            // intentionally empty
        }
    }

    private val myLifeCycleObserver = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onStart() {

        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onResume() {

        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        fun onPause() {

        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onStop() {

        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestory() {

        }
    }

    /**
     * Used as the log tag for the per-fix debug line.
     */
    private val tag = this::class.java.simpleName

    /**
     * Assigned only in register. All other methods test isInitialized before touching it.
     */
    private lateinit var comtechLocationProvider : LocationProvider
}
