/*
 * Looks up addresses by place name or by coordinates. It tries a REST geocoding client first and,
 * when that fails or returns nothing, falls back to Android's Geocoder. Each lookup runs on the io
 * scheduler, logs any error and delivers its result on the Android main thread. afterInject sets
 * up the REST client with a base URL from properties plus region and key cookies, and creates a
 * Geocoder for the default locale. Each empty or failed step is recorded as an analytics event.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;
import android.location.Geocoder;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.data.place.google.Address;
import com.jallatro.trafficcarma.util.ApplicationProperties;
import com.jallatro.trafficcarma.util.CollectionUtils;
import com.jallatro.trafficcarma.util.monitoring.AnalyticsWrapper;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.rest.spring.annotations.RestService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EBean(scope = EBean.Scope.Singleton)
public class GoogleMapsService {
    @Bean
    protected AnalyticsWrapper analytics;
    @RootContext
    Context context;
    @Bean
    protected ApplicationProperties properties;
    @RestService
    protected IGoogleMapsService service;
    @StringRes
    String geocodingApiKey;

    private static final Logger log = LoggerFactory.getLogger(GoogleMapsService.class);
    /**
     * Upper bound on results requested from the Android Geocoder; the REST path has no such cap
     * here.
     */
    private static final int MAX_RESULTS = 10;

    @AfterInject
    protected void afterInject(){
        // The region cookie is the default locale's three-letter country code, for example "USA"
        // for a United States locale.
        service.setRootUrl(properties.getProperty("googleMapsApiBaseUrl"));
        service.setCookie("region", Locale.getDefault().getISO3Country());
        service.setCookie("key", geocodingApiKey);
        // geocoder stays null until afterInject runs, so lookups must not start before then.
        geocoder = new Geocoder(context, Locale.getDefault());
    }

    /**
     * Wraps a blocking callable: it runs on the io scheduler, failures are logged under the given
     * call name, then the result is switched to the main thread. The Single is raw, so callers
     * convert it unchecked to their typed return.
     */
    private Single callInBackground(String name, Callable callable) {
        return Single.fromCallable(callable)
                .subscribeOn(Schedulers.io())
                .doOnError(err -> logFailure(name, (Throwable) err))
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void logFailure(String name, Throwable err){
        log.error(String.format("Failed REST call: %s", name), err);
    }

    private Geocoder geocoder;

    /**
     * Wraps each platform address in the app's Address type, keeping order; an empty input gives
     * an empty list.
     */
    private List<Address> createAddressList(List<android.location.Address> platformAddresses){
        List<Address> trafficCarmaAddresses = new ArrayList<>(platformAddresses.size());
        for (android.location.Address platformAddr: platformAddresses){
            trafficCarmaAddresses.add(new Address(platformAddr));
        }
        return trafficCarmaAddresses;
    }

    /**
     * A non-empty REST result is returned as is. An empty REST result or any REST exception only
     * records an event and falls through to the Geocoder. A Geocoder exception is recorded and
     * rethrown, so the Single fails. An empty Geocoder list is recorded but still returned as a
     * success.
     */
    Single<List<Address>> getAddressListFromLocationName(String name){
        return callInBackground("getAddressListFromLocationName", () -> {
            try {
                ArrayList<Address> results = service.getAddressListFromLocationName(name).results;
                if (!CollectionUtils.isEmpty(results)) {
                    return results;
                }
                analytics.recordEvent(R.string.googlemap_get_address_list_from_location_name_empty);
            } catch (Exception err) {
                analytics.recordEvent(R.string.googlemap_get_address_list_from_location_name_failure);
            }
            // try Android's geocoder service
            try {
                List<Address> result = createAddressList(geocoder.getFromLocationName(name, MAX_RESULTS));
                if (result.isEmpty()) {
                    analytics.recordEvent(R.string.googlemap_get_address_list_from_location_name_failover_empty);
                }
                return result;
            } catch (Exception err) {
                analytics.recordEvent(R.string.googlemap_get_address_list_from_location_name_failover_failure);
                throw err;
            }
        });
    }

    /**
     * Same REST-then-Geocoder flow as the name lookup, keyed by latitude and longitude and with
     * its own analytics events.
     */
    Single<List<Address>> getAddressListFromLocation(double latitude, double longitude){
        return callInBackground("getAddressListFromLocation", () -> {
            try {
                ArrayList<Address> results = service.getAddressListFromLocation(latitude, longitude).results;
                if (!CollectionUtils.isEmpty(results)) {
                    return results;
                }
                analytics.recordEvent(R.string.googlemap_get_address_list_from_location_empty);
            } catch (Exception err) {
                analytics.recordEvent(R.string.googlemap_get_address_list_from_location_failure);
            }
            // try Android's geocoder service
            try {
                List<Address> result = createAddressList(geocoder.getFromLocation(latitude, longitude, MAX_RESULTS));
                if (result.isEmpty()) {
                    analytics.recordEvent(R.string.googlemap_get_address_list_from_location_failover_empty);
                }
                return result;
            } catch (Exception err) {
                analytics.recordEvent(R.string.googlemap_get_address_list_from_location_failover_failure);
                throw err;
            }
        });
    }
}
