/*
 * Keeps a locally stored, cached list of places keyed by integer id, loaded through forceGet from
 * trafficCarmaService. Each create, delete, update, reorder or lookup first goes to
 * trafficCarmaService, and only on success is the same change applied to the cached list and
 * observers notified through onCacheChanged. Named and unnamed views split the list by whether a
 * place's name is null or empty. The package-private add overloads let route services push start
 * and end addresses into this cache without a refetch.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;

import com.jallatro.trafficcarma.data.place.Place;
import com.jallatro.trafficcarma.data.place.PlaceOrder;
import com.jallatro.trafficcarma.data.place.PlaceOrderUpdate;
import com.jallatro.trafficcarma.data.route.MyRoute;
import com.jallatro.trafficcarma.data.route.SaveLastRouteResponse;
import com.jallatro.trafficcarma.util.ApplicationProperties;
import com.jallatro.trafficcarma.util.StringUtils;
import com.jallatro.trafficcarma.util.collection.IdentityList;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EBean(scope = EBean.Scope.Singleton)
public class PlaceService extends ApplicationService<IdentityList<Integer, Place>> {

	private static final Logger log = LoggerFactory.getLogger(PlaceService.class);
	private static final String persistenceName = "places";
	@RootContext Context context;
	@Bean protected MyRouteService myRouteService;
	@Bean protected ApplicationProperties properties;

	@AfterInject
	protected void init() {
		// Needs properties, so it runs only after injection; the cache starts as an empty list
		// stored locally under "places", with its lifetime read from the "trafficDataLifetime"
		// property.
		cache.initialize(this, persistenceName, Cache.PersistenceType.LOCAL_STORAGE, new IdentityList<Integer, Place>(), properties.getIntProperty("trafficDataLifetime"), true);
	}

	@Override
	public Single<IdentityList<Integer, Place>> forceGet() {
		return trafficCarmaService.getPlaces();
	}

	public Single<IdentityList<Integer, Place>> forceGetNamedPlaces() {
		// The fetched list is filtered directly, not the cached list.
		return forceGet().map(places -> filterPlaces(places, true));
	}

	public Single<IdentityList<Integer, Place>> forceGetUnnamedPlaces() {
		return forceGet().map(places -> filterPlaces(places, false));
	}

	private static IdentityList<Integer, Place> filterPlaces(IdentityList<Integer, Place> places, boolean named) {
		IdentityList<Integer, Place> result = new IdentityList<>();
		for (Place place : places) {
			// With named true, places whose name is null or empty are dropped; with named false,
			// only those are kept. For example, a place named "" gives isNullOrEmpty true, which
			// equals named = true, so it is left out.
			if (StringUtils.isNullOrEmpty(place.name) != named)
				result.add(place);
		}
		return result;
	}

	/**
	 * Filters what the cache already holds and does no fetching; the returned list is a new
	 * IdentityList but holds the same Place objects as the cache.
	 */
	public IdentityList<Integer,Place> getCurrentNamedPlaces() {
		return filterPlaces(getCurrent(), true);
	}

	public IdentityList<Integer,Place> getCurrentUnnamedPlaces() {
		return filterPlaces(getCurrent(), false);
	}

	public Single<Place> create(Place place) {
		// The cache is touched only after the service call succeeds, and observers are notified
		// only when add reports that the list changed.
		return trafficCarmaService.createPlace(place).doOnSuccess(newPlace -> {
			IdentityList<Integer, Place> places = getCurrent();
			if (places.add(newPlace))
				onCacheChanged();
		});
	}

	public Completable delete(Place place) {
		return delete(place.id);
	}

	public Completable delete(int id) {
		return trafficCarmaService.deletePlace(id).doOnComplete(() -> {
			IdentityList<Integer, Place> places = getCurrent();
			// The place is looked up before removeById takes it out of the list, because
			// myRouteService needs the object; routes are cleared only when the removal actually
			// happened.
			Place place = places.getById(id);
			if (places.removeById(id)) {
				myRouteService.removeForPlace(place);
				onCacheChanged();
			}
		});
	}

	public Completable update(Place place) {
		return trafficCarmaService.updatePlace(place.id, place).doOnComplete(() -> {
			IdentityList<Integer, Place> places = getCurrent();
			// replaceById does not insert, so a place missing from the cache stays missing and no
			// notification is sent.
			if (places.replaceById(place.id, place))
				onCacheChanged();
		});
	}

	public Completable updateOrder(IdentityList<Integer, Place> newOrder) {
		PlaceOrderUpdate request = new PlaceOrderUpdate();
		request.places = new ArrayList<>();
		// Positions are 1-based: for a list [A, B, C] the request carries (A.id, 1), (B.id, 2),
		// (C.id, 3).
		for (int i = 0; i < newOrder.size(); i++) {
			request.places.add(new PlaceOrder(newOrder.get(i).id, i+1));
		}
		return trafficCarmaService.updatePlaceOrder(request).doOnComplete(() -> {
			IdentityList<Integer, Place> places = getCurrent();
			places.setOrder(newOrder);
			// Unlike the other mutations here, this one calls cache.persist() explicitly before
			// notifying.
			cache.persist();
			onCacheChanged();
		});
	}

	public Single<Place> getHere(double latitude, double longitude) {
		return trafficCarmaService.getHere(latitude, longitude).doOnSuccess(poi -> {
			IdentityList<Integer, Place> places = getCurrent();
			// Only an id not yet cached is added; an existing entry is kept as is, even if the
			// returned place differs from it.
			if (places.getById(poi.id) == null) {
				places.add(poi);
				onCacheChanged();
			}
		});
	}

	/**
	 * Only each route's start address is considered, ids already in the cache are skipped, and
	 * observers are notified at most once after the loop.
	 */
	void add(IdentityList<Integer, MyRoute> routes) {
		boolean changed = false;
		IdentityList<Integer, Place> places = getCurrent();
		for (MyRoute route : routes) {
			if (places.getById(route.startAddress.id) == null) {
				places.add(route.startAddress);
				changed = true;
			}
		}
		if (changed)
			onCacheChanged();
	}

	/**
	 * Inserts or replaces both the start and the end address. When a cached entry's name differs
	 * from the returned one (cached "Home", returned "Work"), the returned place is marked
	 * recordIsNew before it replaces the entry. Observers are notified even if nothing changed.
	 */
	SaveLastRouteResponse add(SaveLastRouteResponse saveLastRouteResponse) {
		IdentityList<Integer, Place> places = getCurrent();
		Place startPlace = places.getById(saveLastRouteResponse.startAddress.id);
		Place endPlace = places.getById(saveLastRouteResponse.endAddress.id);

		if (startPlace == null) {
			places.add(saveLastRouteResponse.startAddress);
		} else {
			if (!saveLastRouteResponse.startAddress.name.equals(startPlace.name))
				saveLastRouteResponse.startAddress.recordIsNew = true;
			places.replaceById(saveLastRouteResponse.startAddress.id, saveLastRouteResponse.startAddress);
		}

		if (endPlace == null) {
			places.add(saveLastRouteResponse.endAddress);
		} else {
			if (!saveLastRouteResponse.endAddress.name.equals(endPlace.name))
				saveLastRouteResponse.endAddress.recordIsNew = true;
			places.replaceById(saveLastRouteResponse.endAddress.id, saveLastRouteResponse.endAddress);
		}

		onCacheChanged();
		return saveLastRouteResponse;
	}

	/**
	 * Matches on poiId, not on the place id; places whose poiId is null never match.
	 */
	public boolean isPlace(Integer poiId) {
		IdentityList<Integer, Place> places = getCurrent();
		for (Place place: places) {
			if (poiId.equals(place.poiId))
				return true;
		}
		return false;
	}
}
