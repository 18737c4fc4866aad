/*
 * Presents a RouteInfo2 through the RouteSummaryInformation interface: distance, time and via come
 * straight from the route, and hasMoreResults is fixed at false.
 */
package evridor.sdk;

import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;
import com.evridor.common.route.RouteSummaryInformation;

public class RouteSummaryImpl
    implements RouteSummaryInformation
{

    private RouteInfo2 route;

    /**
     * The Object is cast to RouteInfo2, so any other type throws ClassCastException here.
     */
    public RouteSummaryImpl(Object obj)
    {
        route = (RouteInfo2)obj;
    }

    @Override
    public double getDistance()
    {
        return route.getTotalDistance();
    }

    @Override
    public Object getInternalObject()
    {
        return route;
    }

    @Override
    public long getTime()
    {
        // The cast to long drops any fractional part; for example, a duration of 90.9 gives 90.
        return (long)route.getDuration();
    }

    @Override
    public String getVia()
    {
        return route.getRouteName();
    }

    @Override
    public boolean hasMoreResults()
    {
        // Trace calls are made before and after the result only when SdkConfig.traceEnabled is
        // set.
        if(SdkConfig.traceEnabled)
            NbiEventLogger.logApiCall((byte)0, "RouteSummaryInformationImpl.hasMoreResults()", "");
        boolean flag = false;
        if(SdkConfig.traceEnabled)
            NbiEventLogger.logApiCall((byte)1, "RouteSummaryInformationImpl.hasMoreResults()", (new StringBuilder(String.valueOf(""))).append(false).toString());
        return flag;
    }
}
