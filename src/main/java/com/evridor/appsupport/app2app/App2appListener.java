/*
 * Callback interface for app-to-app command outcomes: several callbacks pass a success flag with
 * the place and its extra data, the map, trip, traffic, turn and detour ones carry nothing, and
 * failures arrive through onException.
 */
package com.evridor.appsupport.app2app;

import com.evridor.common.data.Category;
import com.evridor.common.data.Place;

/**
 * Receives the command of an app-to-app request (App2appRequest), one callback per kind of command.
 */
public interface App2appListener {
    void onAnnouncementResult(int success);

    void onDestinationTurnMapResult();

    void onDetourResult();

    void onException(Exception ex);

    void onFacebookResult(boolean success, Place place, String description);

    void onFavoriteResult(boolean success, Place place, Category category);

    void onLocalSearchResult(boolean success, Place place, String address, String category);

    void onMapResult(boolean success, Place place);

    /**
     * Both ends arrive twice, as Place objects and as separate integer coordinates, followed by an
     * alert value.
     */
    void onNavigationResult(boolean success, Place start, Place end, int startLat, int startLon, int endLat, int endLon,
            short alert);

    void onNextTurnMapResult();

    void onPlaceMessageResult(boolean success, Place place, String message);

    void onRecentResult(boolean success, Place place, Category category);

    void onSingleSearchPOIInNav(String searchText);

    void onTrafficListResult();

    void onTripMapResult();

    void onTripSummaryResult();
}
