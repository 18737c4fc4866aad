/*
 * Checks the arguments of each single-search entry point before any request is built, throwing
 * IllegalArgumentException at the first failed check. Each public-facing validate method chains
 * shared helpers: null checks first, then structural checks such as regions, places, POIs,
 * coordinates and configuration. Composite helpers like validateRegionListenerConfig bundle the
 * checks that the place, suggestion and related searches share. The class keeps no state, and the
 * order of the calls decides which message the caller sees when several arguments are bad.
 */
package com.evridor.search.singlesearch;

import com.evridor.common.LTKContext;
import com.evridor.common.data.Coordinates;
import com.evridor.common.data.MapLocation;
import com.evridor.common.data.Place;
import com.evridor.common.data.RelatedSearch;
import com.evridor.common.data.SearchRegion;
import com.evridor.common.data.StaticPOI;
import com.evridor.common.data.WeatherPOI;
import com.evridor.common.util.StringUtil;
import com.jalnetec.nb.data.Location;

import evridor.sdk.SearchHelper;

/**
 * Validation class for the input of a Search request. Each check throws an
 * IllegalArgumentException when the input is not valid.
 */
class SingleSearchValidator {

    /**
     * There are no instances; every member is static and is called through the class.
     */
    private SingleSearchValidator() {
        // Private constructor
    }

    /**
     * The listener, context, map location and configuration must all be present, and the map
     * location's internal object must be a core Location.
     */
    static void validateLocationSearch(LTKContext context, MapLocation mapLocation,
            SearchRegion[] searchRegion, SingleSearchListener listener,
            SingleSearchConfiguration configuration) {
        checkNotNull("Listener", listener);
        checkNotNull(LTKContext.class.getSimpleName(), context);
        checkNotNull("MapLocation", mapLocation);
        // This null check runs before the instanceof test, so a null internal object gets the
        // "must not be null" message rather than the type message.
        checkNotNull("location", mapLocation.getInternalObject());
        validateConfiguration(configuration);
        if (!(mapLocation.getInternalObject() instanceof Location)) {
            throw new IllegalArgumentException(
                    "mapLocation.getInternalObject() must  be com.jalnetec.nb.data.Location.");
        }
    }

    /**
     * Region, listener and configuration are checked before the place, so a search with a bad
     * region and a bad place reports the region.
     */
    static void validatePlaceSearch(LTKContext context, Place place, SearchRegion[] searchRegion,
            SingleSearchListener listener, SingleSearchConfiguration configuration) {
        validateRegionListenerConfig(context, searchRegion, listener, configuration);
        validatePlace(place);
    }

    /**
     * The coordinates must also pass Coordinates.isValid(), not just be non-null.
     */
    public static void validateStaticPoiSearch(LTKContext context, StaticPOI staticPoi,
            Coordinates coordinates, SingleSearchListener listener,
            SingleSearchConfiguration configuration) {
        checkNotNull(LTKContext.class.getSimpleName(), context);
        checkNotNull("SingleSearchListener", listener);
        validateStaticPoi(staticPoi);
        validateCoordinates(coordinates);
        validateConfiguration(configuration);
    }

    /**
     * Only the context, weather POI and configuration are checked here; no listener is involved.
     */
    static void validateWeatherSearch(LTKContext context, WeatherPOI weatherPoi,
            SingleSearchConfiguration configuration) {
        checkNotNull(LTKContext.class.getSimpleName(), context);
        validateWeatherPoi(weatherPoi);
        validateConfiguration(configuration);

    }

    /**
     * Only null checks are done here; the request and information objects are not inspected
     * further.
     */
    public static void validateSearchRequest(LTKContext context, SingleSearchRequest searchRequest,
            SingleSearchInformation searchResultInformation, SingleSearchListener listener) {
        checkNotNull(LTKContext.class.getSimpleName(), context);
        checkNotNull(SingleSearchRequest.class.getSimpleName(), searchRequest);
        checkNotNull(SingleSearchInformation.class.getSimpleName(), searchResultInformation);
        checkNotNull("Listener", listener);
    }

    static void validateSuggestionSearch(LTKContext context,
            SuggestionSearchInformation suggestionInfo, SearchRegion[] searchRegion,
            SingleSearchListener listener, SingleSearchConfiguration configuration) {
        validateRegionListenerConfig(context, searchRegion, listener, configuration);
        checkNotNull(SuggestionSearchInformation.class.getSimpleName(), suggestionInfo);
    }

    /**
     * The listener is typed as TheaterSingleSearchListener here but reaches the shared helper as
     * an Object.
     */
    public static void validateRelatedSearch(LTKContext context, SearchRegion[] region,
            TheaterSingleSearchListener listener, RelatedSearch search,
            SingleSearchConfiguration configuration) {
        validateRegionListenerConfig(context, region, listener, configuration);
        checkNotNull(RelatedSearch.class.getSimpleName(), search);
    }

    /**
     * The listener is taken as Object so that different listener types can share this check. A
     * null listener fails at the first check, so its message uses the TheaterSingleSearchListener
     * name whatever the caller passed.
     */
    static void validateRegionListener(LTKContext context, SearchRegion[] region, Object listener) {
        checkNotNull(LTKContext.class.getSimpleName(), context);
        checkNotNull(TheaterSingleSearchListener.class.getSimpleName(), listener);
        checkNotNull("Listener", listener);
        validateSearchRegions(region);
    }

    /**
     * Shared by the place, suggestion and related searches; the context, listener and regions are
     * checked before the configuration.
     */
    static void validateRegionListenerConfig(LTKContext context, SearchRegion[] region,
            Object listener, SingleSearchConfiguration configuration) {
        validateRegionListener(context, region, listener);
        validateConfiguration(configuration);
    }

    /**
     * A static POI is usable only if it has a search region and that region has a center.
     */
    static void validateStaticPoi(StaticPOI staticPoi) {
        checkNotNull(StaticPOI.class.getSimpleName(), staticPoi);
        if (staticPoi.getSearchRegion() == null) {
            throw new IllegalArgumentException("StaticPOI.getSearchRegion() == null");
        }
        if (staticPoi.getSearchRegion().getCenter() == null) {
            throw new IllegalArgumentException("StaticPOI.getSearchRegion().getCenter() == null");
        }
    }

    /**
     * Each link of the chain weatherPoi, then its search filter, then the filter's internal
     * object, must be non-null; the checks go in that order so that no getter is called on a null.
     */
    static void validateWeatherPoi(WeatherPOI weatherPoi) {
        checkNotNull(WeatherPOI.class.getSimpleName(), weatherPoi);
        checkNotNull("weatherPOI.getSearchFilter()", weatherPoi.getSearchFilter());
        checkNotNull("weatherPOI.getSearchFilter().getInternalObject()", weatherPoi
                .getSearchFilter().getInternalObject());
    }

    /**
     * The slice size must lie from 1 to 50 inclusive: 0 and 51 both throw, and 50 passes. The
     * extended configuration must also be a type that SearchHelper.isSupportedType accepts.
     */
    static void validateConfiguration(SingleSearchConfiguration configuration) {
        checkNotNull(SingleSearchConfiguration.class.getSimpleName(), configuration);
        if (configuration.getSliceSize() <= 0) {
            throw new IllegalArgumentException(
                    "SingleSearchConfiguration.getSliceSize() must larger than 0");
        }
        if (configuration.getSliceSize() > 50) {
            throw new IllegalArgumentException(
                    "SingleSearchConfiguration.getSliceSize() must less than 50");
        }
        if (!SearchHelper.isSupportedType(configuration.getExtendedConfiguration())) {
            throw new IllegalArgumentException(
                    "extendedConfiguration is incorrect(SingleSearchConfiguration.getExtendedConfiguration()).");
        }
    }

    /**
     * The message is built from the given name, for example "MapLocation must not be null.".
     */
    static void checkNotNull(String objName, Object obj) {
        if (obj == null) {
            throw new IllegalArgumentException(objName + " must not be null.");
        }
    }

    /**
     * A null array fails the null check first. An array length is never negative, so the second
     * test rejects exactly length 0.
     */
    static void checkNotEmptyArray(String arrayName, String[] array) {
        checkNotNull(arrayName, array);
        if (array.length <= 0) {
            throw new IllegalArgumentException(arrayName + " must not be empty(length == 0)");
        }
    }

    /**
     * Only the first region's center is checked; the other elements are not inspected.
     */
    static void validateSearchRegions(SearchRegion[] regions) {
        checkNotNull(SearchRegion.class.getSimpleName(), regions);
        if (regions.length <= 0) {
            throw new IllegalArgumentException("SearchRegion[] must not be empty.");
        }
        if (regions[0].getCenter() == null) {
            throw new IllegalArgumentException("SearchRegion[0].getCenter() must not be null.");
        }
    }

    static void validateCoordinates(Coordinates coords) {
        checkNotNull(Coordinates.class.getSimpleName(), coords);
        if (!coords.isValid()) {
            throw new IllegalArgumentException("Coordinates is not valid(Coordinates.isValid() == false)");
        }
    }

    /**
     * Zero passes; only values below zero throw.
     */
    static void checkNonNegative(String objName, int number) {
        if (number < 0) {
            throw new IllegalArgumentException(objName + " must >= 0");
        }
    }

    /**
     * The first argument is the name used in the message; the second is the value tested, and it
     * is rejected whenever StringUtil.stringEmpty reports it as empty.
     */
    static void checkNotEmptyString(String str, String value) {

        if (StringUtil.stringEmpty(value)) {
            throw new IllegalArgumentException(str + " must not be null or empty.");
        }
    }

    /**
     * The place, its search filter and the filter's internal object must all be non-null, and they
     * are checked in that order.
     */
    static void validatePlace(Place place) {
        checkNotNull(Place.class.getSimpleName(), place);
        checkNotNull("place.getSearchFilter()", place.getSearchFilter());
        checkNotNull("place.getSearchFilter().getInternalObject()", place
                .getSearchFilter().getInternalObject());
    }
}
