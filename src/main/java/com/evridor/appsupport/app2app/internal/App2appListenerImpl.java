/*
 * Adapts result callbacks from the SDK's ResultListener2 interface to the application's
 * App2appListener. Each callback forwards its arguments to the wrapped listener, turning Place2
 * values into Place and RequestInfo values into Category where the target method needs them. When
 * SdkConfig.traceEnabled is set, each forward is bracketed by logApiCall entries, byte 2 before
 * and byte 3 after, naming the method. onException also records an application error through
 * AnalyticsRequest before forwarding. NBHandlerFactory wraps the listener given to App2appRequest
 * in one of these and passes it, with the app ID, to DataSource3.create.
 */
package com.evridor.appsupport.app2app.internal;

import com.evridor.appsupport.analytics.AnalyticsRequest;
import com.evridor.appsupport.app2app.App2appListener;
import com.evridor.common.data.Category;
import com.evridor.common.data.Place;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;
import com.jalnetec.nb.data.Place2;
import com.jalnetec.nb.data.RequestInfo;

import evridor.sdk.ResultListener2;

/**
 * ResultListener for application
 */
public class App2appListenerImpl implements ResultListener2 {

    /**
     * Set once in the constructor and never replaced. When reached through App2appRequest it is
     * never null, because that constructor rejects a null listener before NBHandlerFactory builds
     * this adapter; a null passed directly would make every callback throw NullPointerException.
     */
    private App2appListener listener;

    /**
     * @param listener
     *        - listener
     */
    public App2appListenerImpl(App2appListener listener) {
        // Only stores the reference; the listener is not invoked here.
        this.listener = listener;
    }

    /**
     * @see evridor.sdk.ResultListener2#onAnnouncementResult(int)
     */
    @Override
    public void onAnnouncementResult(int success) {
        if (SdkConfig.traceEnabled) {
            // Entry marker (byte 2); every callback in this class logs the same pair of markers
            // around its forward.
            NbiEventLogger.logApiCall((byte) 2, "App2appListenerImpl.onAnnouncementResult()", "");
        }
        // The int status goes through unchanged, with no mapping to a boolean as the other result
        // callbacks use.
        this.listener.onAnnouncementResult(success);
        if (SdkConfig.traceEnabled) {
            // Exit marker (byte 3) is written only after the application listener returns
            // normally; if it throws, the exit entry is skipped and the exception goes back to the
            // caller.
            NbiEventLogger.logApiCall((byte) 3, "App2appListenerImpl.onAnnouncementResult()", "");
        }
    }

    /**
     * @see evridor.sdk.ResultListener2#onDestinationTurnMapResult()
     */
    @Override
    public void onDestinationTurnMapResult() {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger
                    .logApiCall((byte) 2, "App2appListenerImpl.onDestinationTurnMapResult()", "");
        }
        // No payload to convert, so the call is forwarded directly.
        this.listener.onDestinationTurnMapResult();
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 3, "App2appListenerImpl.onDestinationTurnMapResult()", "");
        }
    }

    /**
     * @see evridor.sdk.ResultListener2#onDetourResult()
     */
    @Override
    public void onDetourResult() {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 2, "App2appListenerImpl.onDetourResult()", "");
        }
        // Same pass-through as the other argument-free callbacks.
        this.listener.onDetourResult();
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 3, "App2appListenerImpl.onDetourResult()", "");
        }
    }

    /**
     * @see evridor.sdk.ResultListener2#onException(java.lang.Exception)
     */
    @Override
    public void onException(Exception ex) {
        // Trace entry comes before the analytics call, so a traced session shows the error path
        // even if logging fails.
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 2, "App2appListenerImpl.onException()", "");
        }

        // log error.
        AnalyticsRequest.logAppError(9000,
                "app2app request error, error message:" + ex.getMessage());

        // The error is logged before this forward, so it is recorded even if the application
        // listener throws. A null message yields the text "...error message:null" through string
        // concatenation, while a null ex would throw before reaching the listener.
        this.listener.onException(ex);
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 3, "App2appListenerImpl.onException()", "");
        }
    }

    /**
     * @see evridor.sdk.ResultListener2#onFacebookResult(boolean, com.jalnetec.nb.data.Place2,
     *      java.lang.String)
     */
    @Override
    public void onFacebookResult(boolean success, Place2 place, String description) {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 2, "App2appListenerImpl.onFacebookResult()", "");
        }
        // A new Place is built around the Place2 on every call, so the application never receives
        // the SDK's own Place2 type.
        this.listener.onFacebookResult(success, new Place(place), description);
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 3, "App2appListenerImpl.onFacebookResult()", "");
        }
    }

    /**
     * @see evridor.sdk.ResultListener2#onFavoriteResult(boolean, com.jalnetec.nb.data.Place2,
     *      com.jalnetec.nb.data.RequestInfo)
     */
    @Override
    public void onFavoriteResult(boolean success, Place2 searchRef, RequestInfo requestInfo) {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 2, "App2appListenerImpl.onFavoriteResult()", "");
        }
        // Both payloads are converted: searchRef becomes a Place and requestInfo becomes a
        // Category, each created fresh for this call.
        this.listener.onFavoriteResult(success, new Place(searchRef), new Category(requestInfo));
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 3, "App2appListenerImpl.onFavoriteResult()", "");
        }
    }

    /**
     * @see evridor.sdk.ResultListener2#onLocalSearchResult(boolean, com.jalnetec.nb.data.Place2,
     *      java.lang.String, java.lang.String)
     */
    @Override
    public void onLocalSearchResult(boolean success, Place2 place, String address, String category) {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 2, "App2appListenerImpl.onLocalSearchResult()", "");
        }
        // Only the place is converted; address and category strings pass through as received.
        this.listener.onLocalSearchResult(success, new Place(place), address, category);
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 3, "App2appListenerImpl.onLocalSearchResult()", "");
        }
    }

    /**
     * @see evridor.sdk.ResultListener2#onMapResult(boolean, com.jalnetec.nb.data.Place2)
     */
    @Override
    public void onMapResult(boolean success, Place2 mapLocation) {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 2, "App2appListenerImpl.onMapResult()", "");
        }
        // mapLocation is wrapped the same way as the other Place2 arguments.
        this.listener.onMapResult(success, new Place(mapLocation));
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 3, "App2appListenerImpl.onMapResult()", "");
        }
    }

    /**
     * @see evridor.sdk.ResultListener2#onNavigationResult(boolean, com.jalnetec.nb.data.Place2,
     *      com.jalnetec.nb.data.Place2, int, int, int, int, short)
     */
    @Override
    public void onNavigationResult(boolean success, Place2 start, Place2 end, int startLat, int startLon, int endLat,
            int endLon, short alert) {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 2, "App2appListenerImpl.onNavigationResult()", "");
        }
        // Only start and end are wrapped; the four int coordinates and the short alert are handed
        // over unchanged, so their units are whatever the SDK delivered.
        this.listener.onNavigationResult(success, new Place(start), new Place(end), startLat, startLon, endLat, endLon,
                alert);
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 3, "App2appListenerImpl.onNavigationResult()", "");
        }
    }

    /**
     * @see evridor.sdk.ResultListener2#onNextTurnMapResult()
     */
    @Override
    public void onNextTurnMapResult() {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 2, "App2appListenerImpl.onNextTurnMapResult()", "");
        }
        // Argument-free callback, forwarded without conversion.
        this.listener.onNextTurnMapResult();
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 3, "App2appListenerImpl.onNextTurnMapResult()", "");
        }
    }

    /**
     * @see evridor.sdk.ResultListener2#onPlaceMessageResult(boolean, com.jalnetec.nb.data.Place2,
     *      java.lang.String)
     */
    @Override
    public void onPlaceMessageResult(boolean success, Place2 p2, String msg) {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 2, "App2appListenerImpl.onPlaceMessageResult()", "");
        }
        // p2 is wrapped in a Place; msg passes through untouched.
        this.listener.onPlaceMessageResult(success, new Place(p2), msg);
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 3, "App2appListenerImpl.onPlaceMessageResult()", "");
        }
    }

    /**
     * @see evridor.sdk.ResultListener2#onRecentResult(boolean, com.jalnetec.nb.data.Place2,
     *      com.jalnetec.nb.data.RequestInfo)
     */
    @Override
    public void onRecentResult(boolean success, Place2 searchRef, RequestInfo requestInfo) {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 2, "App2appListenerImpl.onRecentResult()", "");
        }
        // Mirrors onFavoriteResult: searchRef becomes a Place and requestInfo becomes a Category
        // before forwarding.
        this.listener.onRecentResult(success, new Place(searchRef), new Category(requestInfo));
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 3, "App2appListenerImpl.onRecentResult()", "");
        }
    }

    /**
     * @see evridor.sdk.ResultListener2#onSingleSearchPOIInNav(java.lang.String)
     */
    @Override
    public void onSingleSearchPOIInNav(String searchText) {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 2, "App2appListenerImpl.onSingleSearchPOIInNav()", "");
        }
        // The search text is forwarded as a plain string with no checks or conversion.
        this.listener.onSingleSearchPOIInNav(searchText);
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 3, "App2appListenerImpl.onSingleSearchPOIInNav()", "");
        }
    }

    /**
     * @see evridor.sdk.ResultListener2#onTrafficListResult()
     */
    @Override
    public void onTrafficListResult() {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 2, "App2appListenerImpl.onTrafficListResult()", "");
        }
        // Argument-free callback, forwarded as is.
        this.listener.onTrafficListResult();
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 3, "App2appListenerImpl.onTrafficListResult()", "");
        }
    }

    /**
     * @see evridor.sdk.ResultListener2#onTripMapResult()
     */
    @Override
    public void onTripMapResult() {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 2, "App2appListenerImpl.onTripMapResult()", "");
        }
        // Same trace-forward-trace sequence as the other argument-free callbacks.
        this.listener.onTripMapResult();
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 3, "App2appListenerImpl.onTripMapResult()", "");
        }
    }

    /**
     * @see evridor.sdk.ResultListener2#onTripSummaryResult()
     */
    @Override
    public void onTripSummaryResult() {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 2, "App2appListenerImpl.onTripSummaryResult()", "");
        }
        // Last argument-free callback; like the others it has no return value, so nothing flows
        // back to the SDK except an exception the listener might throw.
        this.listener.onTripSummaryResult();
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 3, "App2appListenerImpl.onTripSummaryResult()", "");
        }
    }
}
