/*
 * Provides the single, application-wide travel mode service. The first getInstance_ call builds it
 * with the application context, fills every injected service field from the matching singletons
 * and then runs onPostInject. Each overridden callback and setter wraps the superclass call in a
 * task queued on the main thread with no delay. The superclass logic for incidents, route traffic,
 * location on route, signal lanes and traveler messages therefore runs on the main thread
 * whichever thread raised it, and the override returns before that logic has run.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;

import com.jallatro.mapcommon.common.incident.Incident;
import com.jallatro.mapcommon.common.routes.RouteTraffic;
import com.jallatro.trafficcarma.data.dsrc.SignalLane;
import com.jallatro.trafficcarma.data.dsrc.tims.TIMSMessage;
import com.jallatro.trafficcarma.data.route.LocationOnRoute;
import com.jallatro.trafficcarma.service.audio.AudioPlayerService_;
import com.jallatro.trafficcarma.service.voice.tts.TextToSpeechServiceNativeImpl_;
import com.jallatro.trafficcarma.util.ApplicationPreferences_;
import com.jallatro.trafficcarma.util.ApplicationProperties_;
import com.jallatro.trafficcarma.util.RouteUtils_;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Singleton subclass of {@link TravelModeService} that injects its dependencies and runs the overridden
 * callbacks on the UI thread.
 */
public final class TravelModeService_
        extends com.jallatro.trafficcarma.service.TravelModeService
{
    /**
     * Created lazily by getInstance_ and kept for the life of the process; every later call
     * returns this same object whatever context is passed.
     */
    private static TravelModeService_ instance_;
    /**
     * Holds the application context, not the caller's, so the singleton does not keep an activity
     * or other short-lived context reachable.
     */
    private Context context_;

    private TravelModeService_(Context context) {
        context_ = context;
    }

    public static TravelModeService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is swapped for null while the service is built and
            // put back afterwards, so construction does not register anything with whichever
            // notifier a caller has active.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // instance_ is set before init_ runs, so a dependency that asks for this service
            // during its own setup gets this same, not yet fully injected object instead of
            // building a second one.
            instance_ = new TravelModeService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Every field is assigned before onPostInject, which runs last so it can rely on all of them
     * being set; each value comes from that service's own singleton accessor, so these services
     * are shared application-wide.
     */
    private void init_() {
        properties = ApplicationProperties_.getInstance_(context_);
        preferences = ApplicationPreferences_.getInstance_(context_);
        carmaService = TrafficCarmaService_.getInstance_(context_);
        locationService = LocationService_.getInstance_(context_);
        incidentService = IncidentService_.getInstance_(context_);
        diagnosticService = DiagnosticService_.getInstance_(context_);
        keyRoutePairService = KeyRoutePairService_.getInstance_(context_);
        ttsService = TextToSpeechServiceNativeImpl_.getInstance_(context_);
        audioPlayerService = AudioPlayerService_.getInstance_(context_);
        signalIntersectionService = SignalIntersectionService_.getInstance_(context_);
        timsLocationService = TIMSLocationService_.getInstance_(context_);
        routeUtils = RouteUtils_.getInstance_(context_);
        incidentHistory = IncidentHistory_.getInstance_(context_);
        routeHistory = RouteHistory_.getInstance_(context_);

        onPostInject();
    }

    @Override
    void onNewIncidents(final Collection<Incident> changedIncidentDataset) {
        // Queued rather than called directly: the superclass body runs later on the main thread,
        // so callers must not expect its effects once this method returns. Because every override
        // posts to the same main thread with zero delay, calls made from one thread run there in
        // the order they were made.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TravelModeService_.super.onNewIncidents(changedIncidentDataset);
            }
        }, 0L);

    }

    @Override
    protected void onRouteDriveStatusChanged() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TravelModeService_.super.onRouteDriveStatusChanged();
            }
        }, 0L);

    }

    @Override
    protected void onRouteTrafficChanged() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TravelModeService_.super.onRouteTrafficChanged();
            }
        }, 0L);

    }

    @Override
    protected void onLocationOnRouteChanged() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TravelModeService_.super.onLocationOnRouteChanged();
            }
        }, 0L);

    }

    /**
     * The collection is captured by reference, not copied, so changes the caller makes to it
     * before the queued task runs are what the superclass sees.
     */
    @Override
    protected void onIncidentsInRange(final Collection<Incident> incidentsInRange) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TravelModeService_.super.onIncidentsInRange(incidentsInRange);
            }
        }, 0L);

    }

    @Override
    protected void onIncidentsOutOfRange(final Collection<Incident> incidentsOutOfRange) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TravelModeService_.super.onIncidentsOutOfRange(incidentsOutOfRange);
            }
        }, 0L);

    }

    @Override
    protected void onApproachingIntersectionChanged(final List<SignalLane> approachingTimsLanes) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TravelModeService_.super.onApproachingIntersectionChanged(approachingTimsLanes);
            }
        }, 0L);

    }

    @Override
    protected void onIntersectionLaneChange(final Optional<SignalLane> approachingSignalLane) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TravelModeService_.super.onIntersectionLaneChange(approachingSignalLane);
            }
        }, 0L);

    }

    @Override
    protected void playMajorIncidentAudio(final Collection<Incident> currentIncidents) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TravelModeService_.super.playMajorIncidentAudio(currentIncidents);
            }
        }, 0L);

    }

    /**
     * Public, so outside callers reach it too; the superclass setter runs only when the queued
     * task runs, after this method has already returned.
     */
    @Override
    public void setCurrentTraffic(final RouteTraffic currentTraffic) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TravelModeService_.super.setCurrentTraffic(currentTraffic);
            }
        }, 0L);

    }

    @Override
    protected void setCurrentLocationOnRoute(final LocationOnRoute currentLocationOnRoute) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TravelModeService_.super.setCurrentLocationOnRoute(currentLocationOnRoute);
            }
        }, 0L);

    }

    @Override
    protected void setApproachingLanes(final List<SignalLane> approachingSignalLanes) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TravelModeService_.super.setApproachingLanes(approachingSignalLanes);
            }
        }, 0L);

    }

    @Override
    protected void notifyApproachingTIMSLocation(final Optional<TIMSMessage> timsMessageOptional) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TravelModeService_.super.notifyApproachingTIMSLocation(timsMessageOptional);
            }
        }, 0L);

    }

}
