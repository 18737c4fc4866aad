package evridor.sdk;

import java.util.Vector;

/**
 * The POI search along the route that the navigation controller repeats while driving: what to look for,
 * how far ahead (also the distance driven between two searches), the corridor width, how many results
 * and the categories (String).
 */
public interface SearchParams {
    String getQuery();

    int getSearchDistance();

    int getWidth();

    int getResultCount();

    Vector getResults();
}
