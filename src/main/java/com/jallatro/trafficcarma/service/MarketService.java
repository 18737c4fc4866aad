/*
 * Chooses the current market from a cached market list, either from a stored market override or as
 * the market nearest to a location. That location is the one passed to onViewLocationChanged when
 * set, otherwise the device's last location. afterInject sets up the cache and registers for
 * view-location and device-location updates, then computes the first current market. Every later
 * change to currentMarketId goes through updateCurrentMarket, which notifies the observers only
 * when the id really changes and notifications are on. forceGet gets a location, reloads the
 * markets, then recomputes the current market unless a view location is set.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;
import android.location.Location;

import com.jallatro.comtechmap.adapters.ComtechExtensionsKt;
import com.jallatro.comtechmap.adapters.LocationListenerAndroidAdapter;
import com.jallatro.trafficcarma.data.iface.ICurrentMarketObserver;
import com.jallatro.trafficcarma.data.iface.IViewLocationChangedObserver;
import com.jallatro.trafficcarma.data.market.Market;
import com.jallatro.trafficcarma.data.route.Point;
import com.jallatro.trafficcarma.util.ApplicationPreferences;
import com.jallatro.trafficcarma.util.ApplicationProperties;
import com.jallatro.trafficcarma.util.collection.IdentityList;
import com.jallatro.trafficcarma.util.collection.WeakCollection;

import io.reactivex.Single;

import java.util.LinkedHashSet;
import java.util.List;

public class MarketService extends ApplicationService<IdentityList<Integer, Market>> implements IViewLocationChangedObserver {
    /**
     * Name under which cache.initialize keeps this service's market list.
     */
    private static final String persistenceName = "markets";

    protected TrafficCarmaService trafficCarmaService;
    protected LocationService locationService;
    protected Context context;
    protected ApplicationPreferences preferences;
    protected ApplicationProperties properties;
    /**
     * Observers of current-market changes, held in a WeakCollection built on the LinkedHashSet
     * class; removeCurrentMarketObserver drops one.
     */
    private WeakCollection<ICurrentMarketObserver> currentMarketObservers =
            new WeakCollection<>(LinkedHashSet.class);

    /**
     * Null means no current market; the stored value -1 is turned into null on load.
     */
    private Integer currentMarketId;
    /**
     * Copy of the override preference, with -1 turned into null; when non-null it beats any
     * location-based choice.
     */
    private Integer marketIdOverride;
    /**
     * Left at the Java default false until the end of afterInject, so the first market choice
     * notifies no one.
     */
    private boolean notificationsEnabled;
    /**
     * Last view location passed to onViewLocationChanged; when non-null it is used instead of the
     * device location to find the nearest market.
     */
    private Location locationOverride;

    /**
     * Runs once after every dependency field is set; the cache must be set up first because
     * updateCurrentMarket reads getCurrent() to find the nearest market.
     */
    void afterInject() {
        // The list is stored with CACHE_STORAGE persistence, starts as an empty IdentityList and
        // lives for the trafficDataLifetime property.
        cache.initialize(
                this,
                persistenceName,
                Cache.PersistenceType.CACHE_STORAGE,
                new IdentityList(),
                properties.getIntProperty("trafficDataLifetime"),
                true);

        locationService.addOnViewLocationChangedListener(this);
        locationService.addOnLocationChangedListener(myLocationListener);

        currentMarketId = preferences.getDefaultMarketId();

        // -1 marks "no market"
        if(currentMarketId.equals(-1)) {
            currentMarketId = null;
        }

        updateCurrentMarket();

        notificationsEnabled = true;
    }

    private void notifyCurrentMarketChanged() {
        if(isNotificationsEnabled()) {
            for(ICurrentMarketObserver observer : currentMarketObservers) {
                observer.onCurrentMarketChanged();
            }
        }
    }

    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    public void setNotificationsEnabled(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }

    /**
     * Scans every cached market and keeps the one with the smallest distance as measured by
     * Point.distanceTo; the strict less-than keeps the earlier market on a tie, so distances 1200,
     * 800, 800 pick the second market. An empty list returns null.
     */
    private Integer getClosestMarket(Point location) {
        double minDistance = Double.MAX_VALUE;
        Market closestMarket = null;

        // The raw cast lets the cached IdentityList be walked as a List<Market>.
        List<Market> markets = (List<Market>) (List) getCurrent();
        for(Market market : markets) {
            // The market's latitude and longitude are narrowed to float to build an android
            // Location with an empty provider name.
            Location marketLocation = ComtechExtensionsKt.init(
                    new Location(""), market.latitude.floatValue(), market.longitude.floatValue());
            double distance = location.distanceTo(marketLocation);
            if(distance < minDistance) {
                minDistance = distance;
                closestMarket = market;
            }
        }

        return closestMarket != null ? closestMarket.id : null;
    }

    /**
     * Recomputes the current market on each device location fix; while a view location is set,
     * that location is still the one used.
     */
    private LocationListenerAndroidAdapter myLocationListener = new LocationListenerAndroidAdapter() {
        @Override
        public void locationUpdate(Location location) {
            updateCurrentMarket();
        }
    };

    /**
     * Example: override -1 (so null), no view location, nearest market 7, current 3; current
     * becomes 7 and observers are told. A second call with the same result changes nothing and
     * notifies no one.
     */
    private void updateCurrentMarket() {
        marketIdOverride = preferences.getMarketIdOverride();

        if(marketIdOverride.equals(-1)) {
            marketIdOverride = null;
        }

        if(marketIdOverride != null) {
            if(!marketIdOverride.equals(currentMarketId)) {
                currentMarketId = marketIdOverride;
                notifyCurrentMarketChanged();
            }
        } else {
            Integer closestMarket;
            // No view location, so the nearest market is measured from the device's last known
            // location.
            if(locationOverride == null) {
                closestMarket = getClosestMarket(new Point(locationService.getLastLocation()));
            } else {
                closestMarket = getClosestMarket(new Point(locationOverride));
            }

            // Null (no markets cached) or -1 leaves the current market as it was rather than
            // clearing it.
            if(closestMarket != null &&
                    closestMarket.intValue() != -1 &&
                    !closestMarket.equals(currentMarketId)) {
                currentMarketId = closestMarket;
                notifyCurrentMarketChanged();
            }
        }
    }

    @Override
    public Single<IdentityList<Integer, Market>> forceGet() {
        // The emitted location is ignored; the markets request starts only after
        // getCurrentLocation succeeds, and its error ends the Single.
        return locationService.getCurrentLocation()
        .flatMap(l -> trafficCarmaService.getMarkets())
        .doFinally(() -> {
            // before doing this, cache must have processed this itself, so pass
            // this to finally, to guarantee ordering.
            if(locationOverride == null) {
                updateCurrentMarket();
            }
        });

    }

    public void addCurrentMarketObserver(ICurrentMarketObserver o) {
        currentMarketObservers.add(o);
    }

    public void removeCurrentMarketObserver(ICurrentMarketObserver o) {
        currentMarketObservers.remove(o);
    }

    public Integer getCurrentMarketId() {
        return currentMarketId;
    }

    /**
     * Resolves the id against the cached list, so it reflects the last loaded markets, not a new
     * fetch.
     */
    public Market getCurrentMarket() {
        return getCurrent().getById(currentMarketId);
    }

    /**
     * Public form that turns the nearest market's id back into the Market object from the cache.
     */
    public Market getClosestMarket(Location location) {
        return getCurrent().getById(getClosestMarket(new Point(location)));
    }

    /**
     * Uses the device's last location and ignores any view location.
     */
    public Market getClosestMarket() {
        return getClosestMarket(locationService.getLastLocation());
    }

    public Integer getClosestMarketId(Location location) {
        return getClosestMarket(new Point(location));
    }

    @Override
    public void onViewLocationChanged(Location viewLocation) {
        locationOverride = viewLocation;
        updateCurrentMarket();
    }

    /**
     * True only re-picks the market from the cached list with no fetch; false goes to the base
     * class refresh.
     */
    public void refresh(boolean currentOnly) {
        if(currentOnly) {
            updateCurrentMarket();
        } else {
            super.refresh();
        }
    }
}
