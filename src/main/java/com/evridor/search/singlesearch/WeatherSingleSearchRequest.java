/*
 * Builds weather single-search requests and runs each one through a SearchHandle. The handle pairs
 * a search created by SearchRequestFactory, with a WeatherSearchRequestHandler wrapping a
 * WeatherSearchListener, with the SingleSearchParameters it will use. One path searches from an
 * existing WeatherPOI's filter and passes no regions; the other searches the given regions with a
 * current-weather filter pair. startRequest passes the handle's parameters to startSearch, and
 * cancel and progress checks forward to the same handle, with optional trace logging around each.
 */
package com.evridor.search.singlesearch;

import com.evridor.common.LTKContext;
import com.evridor.common.LTKObject;
import com.evridor.common.LTKRequest;
import com.evridor.common.data.SearchRegion;
import com.evridor.common.data.WeatherPOI;
import com.evridor.common.internal.NBIContextImpl;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;
import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.search.SearchFilter;
import com.jalnetec.nb.search.singlesearch.SingleSearchParameters;
import com.jalnetec.nb.search.singlesearch.SingleSearch;

import evridor.sdk.SearchHandle;
import evridor.sdk.SearchRequestFactory;
import evridor.sdk.WeatherSearchListener;
import evridor.sdk.WeatherSearchRequestHandler;

public class WeatherSingleSearchRequest implements LTKObject, LTKRequest {
    /**
     * Assigned once per constructor and returned by getInternalObject; every request method
     * forwards to it.
     */
    private SearchHandle nbSearchTask;

    /**
     * Delegates using the context's language.
     */
    public WeatherSingleSearchRequest(LTKContext context, WeatherPOI searchFilter,
                                      WeatherSingleSearchListener listener,
                                      SingleSearchConfiguration configuration) {
        this(context, searchFilter, listener, configuration, context.getLanguage());
    }

    public WeatherSingleSearchRequest(LTKContext context, WeatherPOI searchFilter,
                                      WeatherSingleSearchListener listener,
                                      SingleSearchConfiguration configuration, String language) {
        // validateWeatherSearch covers context, POI and configuration. It takes no listener, so
        // the listener is null-checked on its own next.
        SingleSearchValidator.validateWeatherSearch(context, searchFilter, configuration);
        SingleSearchValidator.checkNotNull(WeatherSingleSearchListener.class.getSimpleName(), listener);
        // Regions are null here because the query comes from the POI's filter, cast to the library
        // SearchFilter, with no keyword and type 0.
        SingleSearchParameters nbSearchParam = SingleSearchParameterFactory.createSingleSearchParameters(context, null, null, 0,
                (SearchFilter) searchFilter.getSearchFilter().getInternalObject(), configuration, language);
        WeatherSearchListener adapter = new WeatherSearchListener(this, listener);
        NBIContextImpl nbiContext = (NBIContextImpl) context.getInternalObject();
        nbSearchTask = new SearchHandle(SearchRequestFactory.createSearch(
                new WeatherSearchRequestHandler(adapter), nbiContext.getNbContext()), nbSearchParam);
    }

    /**
     * Delegates using the context's language.
     */
    public WeatherSingleSearchRequest(LTKContext context, SearchRegion[] searchRegions,
                                      WeatherSingleSearchListener listener,
                                      SingleSearchConfiguration configuration) {
        this(context, searchRegions, listener, configuration, context.getLanguage());
    }

    public WeatherSingleSearchRequest(LTKContext context, SearchRegion[] searchRegions,
                                      WeatherSingleSearchListener listener,
                                      SingleSearchConfiguration configuration, String language) {
        SingleSearchValidator.validateRegionListenerConfig(context, searchRegions, listener, configuration);
        // Region search uses type 15 with no keyword or base filter. The weather-type=current pair
        // is then added to the filter the factory created, so this variant always asks for current
        // weather.
        SingleSearchParameters nbSearchParam = SingleSearchParameterFactory.createSingleSearchParameters(context,
                null, searchRegions, 15, null,
                configuration, language);
        nbSearchParam.getSearchFilter().addFilter(new Pair("weather-type", "current"));
        WeatherSearchListener adapter = new WeatherSearchListener(this, listener);
        NBIContextImpl nbiContext = (NBIContextImpl) context.getInternalObject();
        nbSearchTask = new SearchHandle(SearchRequestFactory.createSearch(
                new WeatherSearchRequestHandler(adapter), nbiContext.getNbContext()), nbSearchParam);
    }

    @Override
    public void cancelRequest() {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0, "SingleSearchRequest.cancelRequest()", "");
        }
        nbSearchTask.cancelRequest();
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 1, "SingleSearchRequest.cancelRequest()", "");
        }
    }

    @Override
    public Object getInternalObject() {
        return nbSearchTask;
    }

    @Override
    public boolean isRequestInProgress() {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0, "SingleSearchRequest.isRequestInProgress()", "");
        }
        // The result is captured first so that the exit trace can log it before it is returned.
        boolean res = nbSearchTask.isRequestInProgress();
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 1, "SingleSearchRequest.isRequestInProgress()", String.valueOf(res));
        }
        return res;
    }

    @Override
    public void startRequest() {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0, "SingleSearchRequest.startRequest()", "");
        }
        ((SingleSearch) nbSearchTask.getRequest()).startSearch((SingleSearchParameters) nbSearchTask.getListener());
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 1, "SingleSearchRequest.startRequest()", "");
        }
    }
}
