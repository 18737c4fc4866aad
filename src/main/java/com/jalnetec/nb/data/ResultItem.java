package com.jalnetec.nb.data;

/**
 * One item of a route filter (ResultList): a stretch of a route by id, start and length, with its label and the
 * traffic wanted for it; RouteRequestBuilder writes each as a detour to avoid.
 */
public interface ResultItem {
    double getStart();

    double getLength();

    String getLabel();

    byte[] getRouteID();

    boolean isHistoricalTrafficWanted();

    boolean isRealtimeTrafficWanted();
}
