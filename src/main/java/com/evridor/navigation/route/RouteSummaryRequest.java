/*
 * Requests only a route summary between two places, with all native objects built eagerly in the
 * constructor instead of at start. The constructor rejects nulls, copies both places and sets
 * three flags: origin location, destination location and route summary. It then creates the
 * internal request with a summary forwarder that wraps the listener and a RouteRequest2 using
 * route options built from three zeros. startRequest, cancelRequest and isRequestInProgress call
 * the internal request synchronously on the caller's thread, with optional trace logging around
 * each call. Unlike RouteRequest, no code here posts callbacks to a looper or keeps a listener
 * list.
 */
package com.evridor.navigation.route;

import com.evridor.common.LTKContext;
import com.evridor.common.LTKObject;
import com.evridor.common.LTKRequest;
import com.evridor.common.data.Place;
import com.evridor.common.data.RouteOptions;
import com.evridor.common.internal.NBIContextImpl;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;
import com.jalnetec.nb.LogBase;
import com.jalnetec.nb.data.Place2;

import evridor.sdk.NavigationConfig;
import evridor.sdk.PreferenceStoreImpl;
import evridor.sdk.ResourceLoader;
import evridor.sdk.ResultForwarder;
import evridor.sdk.RouteOptions2;
import evridor.sdk.RouteRequest2;
import evridor.sdk.RouteRequest4;
import evridor.sdk.RouteSummaryListenerImpl;
import evridor.sdk.SearchRequestFactory;

/**
 * Request for route summary information between an origin and a destination.
 * Results are delivered to a <code>RouteSummaryListener</code>.
 */
public class RouteSummaryRequest implements LTKObject, LTKRequest {

    /**
     * Source of the NBIContextImpl used for the task executor and locale.
     */
    private LTKContext context = null;

    /**
     * The single listener; the constructor passes it straight to the summary forwarder and offers
     * no way to add or remove others.
     */
    private RouteSummaryListener listener = null;

    /**
     * Never null after construction, so the other methods use it without checks.
     */
    private RouteRequest4 internalRequest = null;

    /**
     * Handed to internalRequest.setListener by startRequest.
     */
    private RouteRequest2 nbRouteRequest = null;

    /**
     * @param nbiContext           the current <code>LTKContext</code> instance
     * @param origin               a <code>Place</code> object
     * @param destination          a <code>Place</code> object
     * @param routeSummaryListener the listener to receive the route summary
     * @throws IllegalArgumentException if a parameter is null
     */
    public RouteSummaryRequest(LTKContext nbiContext, Place origin, Place destination,
                               RouteSummaryListener routeSummaryListener) {
        // Checks run in parameter order and only the first null is reported.
        if (nbiContext == null) {
            throw new IllegalArgumentException("context is null");
        }

        if (origin == null) {
            throw new IllegalArgumentException("origin is null");
        }

        if (destination == null) {
            throw new IllegalArgumentException("destination is null");
        }

        if (routeSummaryListener == null) {
            throw new IllegalArgumentException("listener is null");
        }

        // Copies isolate the request from later changes to the caller's places.
        Place _origin = new Place();
        _origin.copy(origin);

        Place _destination = new Place();
        _destination.copy(destination);

        this.context = nbiContext;
        this.listener = routeSummaryListener;

        // Only three flags, far fewer than a full route request sets.
        PreferenceStoreImpl params = new PreferenceStoreImpl();
        params.setBoolean(PreferenceStoreImpl.WANT_ORIGIN_LOCATION, true);
        params.setBoolean(PreferenceStoreImpl.WANT_DESTINATION_LOCATION, true);
        params.setBoolean(PreferenceStoreImpl.WANT_ROUTE_SUMMARY, true);
        RouteSummaryListenerImpl forwarder = new RouteSummaryListenerImpl(
                this, this.listener);
        ResultForwarder resultForwarder = new ResultForwarder(forwarder);
        NBIContextImpl nbi = (NBIContextImpl) this.context.getInternalObject();
        LogBase looper = nbi.getTaskExecutor();
        // No settings are applied here to the object returned by NavigationConfig.getInstance.
        NavigationConfig navParams = NavigationConfig.getInstance();
        this.internalRequest = SearchRequestFactory.create(resultForwarder, looper, navParams,
                ResourceLoader.loadVoiceResources(this.context,
                        nbi.getLocale(), null, NBIContextImpl.ResSource.navres, true));

        // Requires internalRequest to exist, so the flags are finished only after the factory
        // call.
        params.setMinimumLevel(this.internalRequest.getState());

        // Fixed options, all three arguments zero, independent of any caller input.
        RouteOptions modes = new RouteOptions(0, 0, 0);

        this.nbRouteRequest = new RouteRequest2((Place2) _origin.getInternalObject(), (Place2) _destination
                .getInternalObject(), (RouteOptions2) modes.getInternalObject(), params);

        this.nbRouteRequest.setLanguage(((NBIContextImpl) context.getInternalObject()).getLocale());
        // Cached results may be reused.
        this.nbRouteRequest.setUseCachedResult(true);
    }

    /**
     * Cancel an in progress route summary request. Once the request is cancelled the
     * <code>RouteSummaryListener.onRequestCancelled(LTKRequest)</code> method is called.
     *
     * @see RouteSummaryListener
     */
    @Override
    public void cancelRequest() {

        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0, "RouteSummaryRequest.cancelRequest()", String.valueOf(""));
        }
        // Synchronous on the caller's thread, unlike RouteRequest, which posts cancellation to the
        // executor.
        this.internalRequest.cancelRequest();
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 1, "RouteSummaryRequest.cancelRequest()", String.valueOf(""));
        }
    }

    /**
     * Get the internal native RouteSummaryRequest
     *
     * @return an <code>Object</code>
     */
    @Override
    public Object getInternalObject() {
        return this.internalRequest;
    }

    /**
     * @return boolean true if the operation is in progress.
     */
    @Override
    public boolean isRequestInProgress() {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0, "RouteSummaryRequest.isRequestInProgress()", String.valueOf(""));
        }
        // The result comes straight from the internal request, which always exists here.
        boolean result = this.internalRequest.isRequestInProgress();

        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 1, "RouteSummaryRequest.isRequestInProgress()", String.valueOf(result));
        }

        return result;
    }

    /**
     * Start this request.
     */
    @Override
    public void startRequest() {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0, "RouteSummaryRequest.startRequest()", String.valueOf(""));
        }
        // Starting hands the prebuilt nbRouteRequest to the internal request on the caller's
        // thread; calling it twice repeats the handover with the same object.
        this.internalRequest.setListener(nbRouteRequest);
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 1, "RouteSummaryRequest.startRequest()", String.valueOf(""));
        }
    }

}
