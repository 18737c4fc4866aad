/*
 * Keeps the cached list of traffic incidents around the map view location, fetching from the
 * remote service and merging results so locally created reports survive until their local lifetime
 * ends. afterInject sets up the cache and registers for view-location changes, forceGet fetches
 * and updateIncidentList merges into the current list, and create, getIncident and the mock
 * methods edit that same list. It also answers distance-and-bearing range queries for
 * IncidentHistory and picks partner media for an incident.
 */
package com.jallatro.trafficcarma.service;

import android.location.Location;

import com.jallatro.comtechmap.adapters.ComtechExtensionsKt;
import com.jallatro.mapcommon.common.incident.IncidentMedia;
import com.jallatro.mapcommon.common.incident.IncidentMediaType;
import com.jallatro.trafficcarma.data.account.PublicUser;
import com.jallatro.trafficcarma.data.iface.IViewLocationChangedObserver;
import com.jallatro.trafficcarma.data.incident.Incident;
import com.jallatro.trafficcarma.data.incident.Vote;
import com.jallatro.trafficcarma.util.ApplicationProperties;
import com.jallatro.trafficcarma.util.StringUtils;
import com.jallatro.trafficcarma.util.collection.IdentityList;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IncidentService
        extends ApplicationService<IdentityList<Integer, Incident>>
        implements IViewLocationChangedObserver {

    private static final Logger log = LoggerFactory.getLogger(IncidentService.class);

    private static final String persistenceName = "incidents";
    private static final double RADIUS = 50D;

    protected String pendingVerification;

    protected TrafficCarmaService trafficCarmaService;
    protected LocationService locationService;
    protected ApplicationProperties properties;
    protected PartnerService partnerService;

    private boolean allowMockIncidents;
    /**
     * Coordinates of the last successful fetch; a request at exactly these coordinates is answered
     * from the cache.
     */
    private Location lastFetchCoordinates;
    /**
     * Any value not above zero, including the initial -1, means no deep link is stored.
     */
    private int deepLinkedIncidentID;
    private Disposable deferredIncidents;

    /**
     * The cache starts with an empty list and the trafficDataLifetime setting, and the listener
     * registration makes every non-null view move call refresh.
     */
    void afterInject() {
        IdentityList<Integer, Incident> createIncidents = new IdentityList<>();
        deferredIncidents = Single.just(createIncidents).subscribe();
        cache.initialize(
                this,
                persistenceName,
                Cache.PersistenceType.CACHE_STORAGE,
                createIncidents,
                properties.getIntProperty("trafficDataLifetime"),
                true);
        allowMockIncidents = false;
        locationService.addOnViewLocationChangedListener(this);
        deepLinkedIncidentID = -1;
        lastFetchCoordinates = null;
    }

    /**
     * On success the returned incident gets a localEndTime, which updateIncidentList uses to keep
     * it while server lists omit it. The lifetime is added to milliseconds, so a setting of 600000
     * keeps the report ten minutes.
     */
    public Single<Incident> create(final Incident incident) {
        return trafficCarmaService.createIncident(incident).doOnSuccess((it) -> {
            // Make the incident only visible locally for a specified duration.
            it.localEndTime = new Date(System.currentTimeMillis() + properties.getIntProperty("createdIncidentLifetime"));

            if (StringUtils.isNullOrEmpty(it.description))
                it.description = pendingVerification;

            // A list refresh answered after the report may already hold it.
            if (!cache.getCurrent().replaceById(it.getId(), it))
                cache.getCurrent().add(it);
            onCacheChanged();
        });
    }

    @Override
    public Single forceGet() {
        // Disposes the deferred subscription if it is still live before starting a fetch.
        if (!deferredIncidents.isDisposed()){
            deferredIncidents.dispose();
            log.debug("Incident fetch canceled");
        }

        final Location viewLocation = locationService.getViewLocation();
        // A view at exactly (0, 0) is treated as unset: the device location is fetched first and
        // stored as the view location before querying there.
        if (viewLocation.getLatitude() == 0 && viewLocation.getLongitude() == 0) {
            return locationService
                    .getCurrentLocation()
                    .flatMap((it) -> {
                        locationService.setViewLocation(it);
                        return trafficCarmaService
                                .getIncidentsByLocation(it.getLatitude(), it.getLongitude(), RADIUS)
                                .map(this::updateIncidentList)
                                .doOnSuccess(trafficReport -> lastFetchCoordinates = it)
                                .observeOn(AndroidSchedulers.mainThread());
                    });
        }

        // Exact coordinate equality: any view movement fetches again. lastFetchCoordinates is only
        // set on success, so a failed fetch is retried next call.
        if (lastFetchCoordinates != null && lastFetchCoordinates.getLatitude() == viewLocation.getLatitude() && lastFetchCoordinates.getLongitude() == viewLocation.getLongitude()) {
            return Single.just(getCurrent());
        }

        return trafficCarmaService
                .getIncidentsByLocation(viewLocation.getLatitude(), viewLocation.getLongitude(), RADIUS)
                .map(this::updateIncidentList)
                .doOnSuccess(trafficReport -> lastFetchCoordinates = viewLocation)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Merges a fetched list into the cached one in place. Example: cached [A with past
     * localEndTime, B with future localEndTime, C without one], fetched [C2 with C's id, D] gives
     * [B, C2, D]: A expired, B kept, C replaced, D appended.
     */
    private IdentityList<Integer, Incident> updateIncidentList(final IdentityList<Integer, Incident> newIncidentList) {
        final IdentityList<Integer, Incident> oldIncidentList = cache.getCurrent();
        final Date now = new Date();

        // Delete incidents from old table that are no longer valid, unless it is a local one.
        for (int i = 0; i < oldIncidentList.size(); i++) {
            final Incident oldIncident = oldIncidentList.get(i);
            final Date endDate = oldIncident.localEndTime;
            final Incident newIncident = newIncidentList.getById(oldIncident.getId());

            if (newIncident != null) {
                oldIncidentList.set(i, newIncident);
            } else {
                // Check if its a local incident that is still valid.
                if (endDate != null) {
                    if (now.getTime() - endDate.getTime() > 0) {
                        oldIncidentList.remove(i);
                        // Step back so the element shifted into slot i is not skipped.
                        i--;
                    }
                } else {
                    oldIncidentList.remove(i);
                    i--;
                }
            }
        }

        // Add in any new ones that aren't already in the list.
        for (int i = 0; i < newIncidentList.size(); i++) {
            final Incident newIncident = newIncidentList.get(i);
            final Incident oldIncident = oldIncidentList.getById(newIncident.getId());

            if (oldIncident == null)
                oldIncidentList.add(newIncident);
        }
        return oldIncidentList;
    }

    /**
     * A cached incident is returned at once; otherwise it is fetched and appended to the current
     * list. The deep link is stored only when asked and, for a fetch, only after success.
     */
    public Single<Incident> getIncident(int incidentID, boolean storeDeepLink) {
        final Incident existingIncident = getCurrent().getById(incidentID);
        if (existingIncident != null) {
            if (storeDeepLink)
                deepLinkedIncidentID = incidentID;
            return Single.just(existingIncident);
        } else
            return trafficCarmaService.getIncidentByID(incidentID)
                    .doOnSuccess(incident -> {
                        getCurrent().add(incident);
                        if (storeDeepLink)
                            deepLinkedIncidentID = incidentID;
                    });
    }

    public Single<Optional<Incident>> getDeepLinkedIncident() {
        if (deepLinkedIncidentID > 0) {
            return getIncident(deepLinkedIncidentID, false)
                    .map(incident -> Optional.of(incident));
        } else
            return Single.just(Optional.empty());
    }

    /**
     * Keeps cached incidents within distanceThreshold metres whose direction from location is
     * within bearingTolerance degrees of bearing, ordered by distance through the TreeMap keys.
     * Example: bearing 350, bearingTo 10 gives 340 % 360 = 340, folded to 360 - 340 = 20. Returns
     * null if location or the list is null.
     */
    @SuppressWarnings({"UnnecessaryLocalVariable", "unchecked", "ConstantConditions"})
    public Collection<Incident> getIncidentsInRange(Location location, float bearing, double bearingTolerance, double distanceThreshold) {
        if (location != null) {
            IdentityList<Integer, Incident> incidents = getCurrent();
            if (incidents != null) {
                Map<Double, Incident> rangeIncidents = new TreeMap<>();

                for (Incident i : incidents) {
                    Location incidentLocation = ComtechExtensionsKt.init(new Location(""), i.getLatitude(), i.getLongitude());

                    double distanceToIncident = location.distanceTo(incidentLocation);
                    if (distanceToIncident <= distanceThreshold) {
                        double bearingDelta = Math.abs(bearing - location.bearingTo(incidentLocation)) % 360.0;
                        if (bearingDelta > 180.0)
                            bearingDelta = 360 - bearingDelta;

                        if (bearingDelta <= bearingTolerance) {
                            rangeIncidents.put(distanceToIncident, i);
                        }
                    }
                }

                return rangeIncidents.values();
            }
        }

        return null;
    }

    public Completable voteForIncident(com.jallatro.mapcommon.common.incident.Incident id, Vote vote) {
        return trafficCarmaService.voteForIncident(id.id, vote);
    }

    /**
     * Prefers the first audio media uploaded through the current partner's app and flagged partner
     * supplied, else the incident's audioReportUrl; each media user must be a PublicUser for the
     * cast.
     */
    public String getAudioUrl(com.jallatro.mapcommon.common.incident.Incident incident) {
        for (final IncidentMedia m : incident.incidentMedia) {
            if (m.incidentMediaType == IncidentMediaType.AUDIO) {
                if (this.partnerService.getCurrent().name.equals(((PublicUser) m.user).appName) && m.isPartnerSupplied) {
                    return m.url;
                }
            }
        }
        return incident.audioReportUrl;
    }

    /**
     * Unlike getAudioUrl, keeps partner media of any type, flagged or not.
     */
    public List<IncidentMedia> getPartnerIncidentMedia(com.jallatro.mapcommon.common.incident.Incident incident) {
        ArrayList<IncidentMedia> partnerIncidentMedia = new ArrayList<>();
        for (IncidentMedia m : incident.incidentMedia) {
            if (this.partnerService.getCurrent().name.equals(((PublicUser) m.user).appName))
            {
                partnerIncidentMedia.add(m);
            }
        }
        return partnerIncidentMedia;
    }

    @Override
    public void onBeforeClear() {
        // A new login empties the list, so the next fetch asks again even where the view has not moved.
        lastFetchCoordinates = null;
    }

    @Override
    public void onViewLocationChanged(Location newLocation) {
        if (newLocation != null)
            refresh();
    }

    public void setDeepLinkedIncidentID(int deepLinkedIncidentID) {
        this.deepLinkedIncidentID = deepLinkedIncidentID;
    }

    /**
     * Each mock method returns unchanged unless allowMockIncidents is set, and otherwise notifies
     * cache observers after the edit.
     */
    public void addMockIncident(Incident incident) {
        if(!allowMockIncidents)
            return;

        getCurrent().add(incident);
        onCacheChanged();
    }

    public void removeMockIncident(Incident incident) {
        if(!allowMockIncidents)
            return;

        getCurrent().remove(incident);
        onCacheChanged();
    }

    public void addMockIncidents(List<Incident> incidents) {
        if(!allowMockIncidents)
            return;

        getCurrent().addAll(incidents);
        onCacheChanged();
    }

    public void removeMockIncidents(List<Incident> incidents) {
        if(!allowMockIncidents)
            return;

        getCurrent().removeAll(incidents);
        onCacheChanged();
    }
}
