/*
 * Caches a Boolean "save route available" flag fetched from trafficCarmaService. The flag is kept
 * in memory only and starts as false. saveLastRoute sends the response through placeService, so
 * the route's start and end places reach the place cache before the subscriber sees the response.
 * Breadcrumbs go straight to trafficCarmaService.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;

import com.jallatro.trafficcarma.data.route.BreadCrumb;
import com.jallatro.trafficcarma.data.route.SaveLastRouteResponse;
import com.jallatro.trafficcarma.util.ApplicationProperties;

import io.reactivex.Completable;
import io.reactivex.Single;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class SaveRouteService extends ApplicationService<Boolean> {

    @Bean protected TrafficCarmaService trafficCarmaService;
    @Bean protected PlaceService placeService;
    @Bean protected ApplicationProperties  properties;
    @RootContext Context rootContext;
    private final String persistenceName = "saveRouteService";

    public SaveRouteService() {

    }

    @AfterInject
    protected void initialize() {
        // Needs properties, so it runs after injection; PersistenceType.NONE keeps the flag out of
        // local storage.
        cache.initialize(this, persistenceName, Cache.PersistenceType.NONE, new Boolean(false), properties.getIntProperty("trafficDataLifetime"), true);
    }

    @Override
    public Single<Boolean> forceGet() {
        // The current time in milliseconds is sent with each request.
        return trafficCarmaService.saveRouteAvailable(System.currentTimeMillis());
    }

    public Single<SaveLastRouteResponse> saveLastRoute(String placeName, Long breadcrumbGroup) {
        // placeService.add changes and notifies the place cache, then returns the same response
        // object, possibly with recordIsNew set on its addresses.
        return trafficCarmaService.saveLastRoute(placeName, breadcrumbGroup).map(response -> {
            return placeService.add(response);
        });
    }

    public Completable dropBreadCrumb(BreadCrumb breadCrumb) {
        return trafficCarmaService.dropBreadCrumb(breadCrumb);
    }
}
