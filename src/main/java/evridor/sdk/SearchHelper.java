package evridor.sdk;

import com.evridor.common.InvocationContext;

/**
 * Abstract with a private constructor, so it can be neither instantiated nor subclassed; every
 * member is static.
 */
public abstract class SearchHelper {
    private SearchHelper() {
    }

    /**
     * Check if a category (search term) is one of the known categories
     *
     * @param query search category (query string)
     * @return true if it is a known category, false otherwise
     */
    public static boolean isKnownCategory(String query) {
        // Exact, case-sensitive match. Calling equals on the literal makes a null query return
        // false.
        return "All".equals(query) || "KidFriendly".equals(query);
    }

    public static void applySearchContext(com.evridor.common.InvocationContext context, SearchHandle handle) {
        // With no handle or no listener there is nothing to update, and the method returns
        // silently.
        if (null == handle || null == handle.getListener()) {
            return;
        }

        Object listener = handle.getListener();
        if (null == listener) {
            return;
        }

        // The listener must be the SingleSearchParameters; any other type throws ClassCastException
        // here.
        com.jalnetec.nb.search.singlesearch.SingleSearchParameters singleSearch = (com.jalnetec.nb.search.singlesearch.SingleSearchParameters)listener;
        InvocationContext2 ic2 = new InvocationContext2();

        //Copy the app info to nav context.
        ic2.setSourceModule(context.getSourceModule());
        ic2.setInputSource(context.getInputSource());
        ic2.setInvocationMethod(context.getInvocationMethod());
        ic2.setScreenId(context.getScreenId());
        // The point is copied only when valid; otherwise ic2 is sent without a point.
        if (context.getPoint().isValid()) {
            GeoPoint geoPoint = new GeoPoint();
            geoPoint.setLatitude(context.getPoint().getLatitude());
            geoPoint.setLongitude(context.getPoint().getLongitude());
            ic2.setPoint(geoPoint);
        }

        singleSearch.setRouteSession(ic2);
    }

    public static boolean isSupportedType(int nbIconType) {
        // Only types 0, 2 and 4 are accepted.
        return nbIconType == 4
                || nbIconType == 2
                || nbIconType == 0;
    }

    /**
     * Is index in range of the array [0, size)?
     *
     * @param size the size of the array.
     * @param idx the index to check.
     * @return true if it is, otherwise false.
     */
    public static boolean isIndexInRange(int size, int idx) {
        // A size of 0 or less makes every index out of range.
        return idx >= 0 && idx < size;
    }
}
