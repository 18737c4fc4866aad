/*
 * Shows the route map screen. It draws key routes, incident pins, signal-intersection pins, TIMS
 * pins and DSRC lane overlays through the shared map wrapper singleton, and moves the location
 * avatar or camera as location fixes arrive. initialize sets zoom limits, a preference listener
 * and the route view model. onPostMapReady then uses direct provider updates in navigation mode
 * and the location service otherwise, while onResume and onPause attach and detach the route,
 * intersection and travel-mode observers. A driving flag, switched by route selection and
 * route-drive status, gates camera updates and is sent to driving observers. Pins and shapes are
 * grouped by string layer keys, so each layer can be cleared and redrawn on its own.
 */
package com.jallatro.trafficcarma.controller.route;

import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.jallatro.comtechmap.ComtechMapWrapper;
import com.jallatro.comtechmap.adapters.ComtechExtensionsKt;
import com.jallatro.comtechmap.adapters.LocationListenerAndroidAdapter;
import com.jallatro.comtechmap.drawmap.CameraHelpersKt;
import com.jallatro.comtechmap.drawmap.PinsKt;
import com.jallatro.comtechmap.drawmap.ShapeHelperKt;
import com.jallatro.comtechmap.locationprovider.ComtechLocationProviderWrapper;
import com.jallatro.mapcommon.common.LatLngBound;
import com.jallatro.mapcommon.common.routes.Route;
import com.jallatro.mapcommon.common.routes.RouteTraffic;
import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.controller.ApplicationMapComtechFragment;
import com.jallatro.trafficcarma.data.dsrc.SignalLane;
import com.jallatro.trafficcarma.data.dsrc.tims.TIMSMessage;
import com.jallatro.trafficcarma.data.iface.IApplicationServiceObserver;
import com.jallatro.trafficcarma.data.iface.IDrivingObserver;
import com.jallatro.trafficcarma.data.iface.IInRangeIncidentObserver;
import com.jallatro.trafficcarma.data.iface.dsrc.IIntersectionLaneChange;
import com.jallatro.trafficcarma.data.iface.route.IMapLocationObserver;
import com.jallatro.trafficcarma.data.incident.Incident;
import com.jallatro.trafficcarma.data.route.KeyRouteCommon;
import com.jallatro.trafficcarma.data.route.LocationOnRoute;
import com.jallatro.trafficcarma.data.route.RouteExtensionsKt;
import com.jallatro.trafficcarma.service.ITravelModeObserver;
import com.jallatro.trafficcarma.service.IncidentService;
import com.jallatro.trafficcarma.service.LocationService;
import com.jallatro.trafficcarma.service.RouteInformationViewModel;
import com.jallatro.trafficcarma.service.RouteInformationViewModelFactory;
import com.jallatro.trafficcarma.service.SignalIntersectionService;
import com.jallatro.trafficcarma.service.TIMSLocationService;
import com.jallatro.trafficcarma.service.TravelModeService;
import com.jallatro.trafficcarma.ui.bottompopup.BottomPopupLayout;
import com.jallatro.trafficcarma.ui.bottompopup.ITIMSDisplayMessage;
import com.jallatro.trafficcarma.ui.bottompopup.TIMSDisplayMessageKt;
import com.jallatro.trafficcarma.ui.map.MapDisplayUtilsKt;
import com.jallatro.trafficcarma.ui.map.MapInteractiveViewModel;
import com.jallatro.trafficcarma.util.ApplicationPreferences;
import com.jallatro.trafficcarma.util.ApplicationProperties;
import com.jallatro.trafficcarma.util.IncidentUtils;
import com.jallatro.trafficcarma.util.MapUtils;
import com.jallatro.trafficcarma.util.RouteUtils;
import com.jallatro.trafficcarma.util.collection.IdentityList;
import com.jallatro.trafficcarma.util.collection.WeakCollection;

import io.reactivex.Completable;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives travel-mode callbacks (selected route, route-drive status) and in-range incident
 * callbacks; incident changes are passed straight to the bottom popup.
 */
public class RouteMapFragment extends ApplicationMapComtechFragment implements ITravelModeObserver, IInRangeIncidentObserver {
    private static Logger log = LoggerFactory.getLogger(RouteMapFragment.class);

    /**
     * Meters per mile, used in updateLocation to turn the distance moved into miles.
     */
    private static final double MILE_IN_METERS = 1609.34;
    /**
     * Passed as the meter threshold to OnLocationChangeInMeters, which decides whether the
     * distance callback in updateLocation runs.
     */
    private static final int MOVE_CAMERA_METERS_THRESHOLD = 5;
    /**
     * Moves of up to 10 miles only move the avatar. For example, 20,000 m is about 12.43 miles, so
     * the camera is moved first.
     */
    private static final int ANIMATE_UPDATE_MILES_THRESHOLD = 10;
    private static final long MAP_NOT_IN_MOTION_TIME = 1000;
	
	
	private boolean driving = true;  // true when in driving mode, false when exploring a route  

	/**
	 * Every observer here is called from setDriving with the new value; the set type passed to the
	 * collection is LinkedHashSet.
	 */
	private WeakCollection<IDrivingObserver> drivingObservers = new WeakCollection<>(LinkedHashSet.class);
	private WeakCollection<IMapLocationObserver> mapLocationObservers = new WeakCollection<>(LinkedHashSet.class);
					
	private float currentZoom;
	private double locationIndicatorHeight;


    // track map zoom levels
    private int minMapZoom;
    private int maxMapZoom;
    private int defaultMapZoom;
    /**
     * Starts from the saved preference, or from defaultMapZoom when the preference is -1.
     * Afterwards it is clamped in setDrivingZoom and replaced by the result of each zoomIn or
     * zoomOut.
     */
    private float drivingMapZoom;  // user preferences, used when driving
    
    /**
     * Created with the fragment and cancelled in onDestroy.
     */
    private Timer cameraNotInMotionTimer = new Timer();
    private TimerTask cameraNotInMotionTimerTask;

    /**
     * Null while no background check is running; startLocationInBackgroundTimer creates it and
     * killLocationInBackgroundTimer sets it back to null.
     */
    private Timer locationInBackgroundTimer;
	private TimerTask stopTrackingLocation;
    /**
     * Timestamp of the last fix faster than the inCarSpeed property. The background timer stops
     * tracking once this is older than locationInBackgroundTime.
     */
    private long lastInCar;
    private long lastCrumb;
 	/**
 	 * Period, in milliseconds, of the background location check.
 	 */
 	private final static int minuteInMs = 60 * 1000;
 	private final static int crumbInterval = 10 * 1000;
    private final static int flowZ = 10;    	  	
    
    /**
     * Built in initialize, registered in onResume and unregistered in onDestroy, so initialize
     * must run before the first onResume.
     */
    private ApplicationPreferences.PreferenceListenerFilterAdapter preferenceListener = null;

	protected ApplicationProperties properties;
	protected ApplicationPreferences preferences;
	protected SignalIntersectionService signalIntersectionService;
	protected TravelModeService travelModeService;
	/**
	 * Whether this fragment is currently registered with travelModeService. It keeps
	 * setTravelModeOn and setTravelModeOff from adding or removing the observer twice.
	 */
	private boolean inTravelMode;
    /**
     * Whether the caller wants travel mode; only setUseTravelMode changes it.
     */
    private boolean useTravelMode;
    protected TIMSLocationService timsLocationService;
	protected IncidentService incidentService;
    protected LocationService locationService;
    protected RouteUtils routeUtils;
    protected IncidentUtils incidentUtils;
    protected MapUtils mapUtils;
    
    private RouteInformationViewModel routeInformationViewModel;
    private MapInteractiveViewModel mapInteractiveViewModel;
    
    /**
     * Id of the key route last drawn. drawKeyRoutes skips the redraw when the same id arrives
     * again, and sets this to -1 when the route is cleared.
     */
    private Integer routeId;
    /**
     * Box covering only the first and last points of the selected route; it is null after
     * clearRouteMarkers.
     */
    private LatLngBound selectedRouteBounds;
    
    // commonly used colors for displaying route data
    protected int blueColor;	
    protected int whiteColor;
    protected int darkGrayColor;
    protected int selectedColor;
    protected int unselectedColor;
    protected int blackColor;

    private BottomPopupLayout bottomPopupLayout;
    private boolean showIncidents;


    /**
     * Observed only between onResume and onPause. An empty Optional is ignored, so the map keeps
     * what it last drew.
     */
    private Observer<Optional<Route>> selectedRouteObserver = new Observer<Optional<Route>>() {
        @Override
        public void onChanged(Optional<Route> route) {
            route.ifPresent(value -> {
                selectRoute(value);
                drawKeyRoutes(value);
            });
        }
    };

    private ComtechMapWrapper mapWrapper;
	private ComtechLocationProviderWrapper locationWrapper;

    /**
     * The Triple holds the tapped pin's id, its layer key and a coordinate pair. The layer key is
     * matched in lower case, so "DSRC" and "dsrc" take the same branch.
     */
    private Observer<Optional<Triple<Integer,String,Pair<Double, Double>>>> pinClickeObserver = new Observer<Optional<Triple<Integer,String,Pair<Double, Double>>>>() {
        @Override
        public void onChanged(Optional<Triple<Integer,String,Pair<Double, Double>>> shape) {
            shape.ifPresent(triple -> {
                switch(triple.getSecond().toLowerCase()) {
                    case "dsrc":
                        List<SignalLane> approachingLanes = travelModeService.getApproachingLanes();
                        // The DSRC popup opens only if the first approaching lane's group belongs
                        // to the tapped intersection. Tapping any other intersection, or tapping
                        // with no approaching lanes, shows nothing.
                        if(approachingLanes != null && !approachingLanes.isEmpty() && signalIntersectionService.getCurrent().getById(triple.getFirst()).laneGroups.containsKey(approachingLanes.get(0).groupId)){
                            getBottomPopupLayout().addDSRCPopup(approachingLanes); 
                        }
                        break;
                    case "incident":
                        // The incident is fetched by pin id. A failed lookup is logged as a
                        // warning and no popup is shown.
                        incidentService.getIncident(triple.getFirst(), false).
                                doOnSuccess(incident -> {
                                    getBottomPopupLayout().addClickedIncident(RouteExtensionsKt.Incident(incident));
                                }).subscribe(incident -> { }, error -> log.warn("Incident lookup failed", error));
                        break;
                    case "tims":
                        // Matches on getId_2, the same value addTIMSMarkers uses as the pin id. An
                        // unknown id opens no popup.
                        Optional<TIMSMessage> foundMessage = timsLocationService.getCurrent().stream().filter(m -> Objects.equals(m.getId_2(), triple.getFirst())).findFirst();
                        foundMessage.ifPresent(
                                msg -> {
                                    // The TIMS popup is re-enabled before the message is added.
                                    getBottomPopupLayout().disableTIMSPopup(false);
                                    getBottomPopupLayout().addTIMSPopup(TIMSDisplayMessageKt.TIMSDisplayMessageFactory(msg));
                                }
                        );
                        break;
                    default:
                        break;
                }
            });
        }
    };

    /**
     * Registered only while showIncidents is true; each data change redraws the incident pins from
     * the service's current list.
     */
    private IApplicationServiceObserver incidentObserver = new IApplicationServiceObserver() {
        public void onServiceDataChanged() {
            resetIncidents(incidentService.getCurrent());
        }
    };

    /**
     * Clears before adding, so intersections that dropped out of the service disappear from the
     * map.
     */
    private IApplicationServiceObserver intersectionObserver = () -> {
            clearSignals();
            addSignals();
    };

    private IApplicationServiceObserver timsApplicationObserver = () -> {
        clearTIMSMarkers();
        addTIMSMarkers();
    };

	/**
	 * Used in navigation mode: started in onPostMapReady and stopped in onPause. It passes no
	 * zoom, bearing or tilt, so updateLocation receives nulls for them.
	 */
	private LocationListenerAndroidAdapter myDirectLocationListener = new LocationListenerAndroidAdapter() {
		@Override
		public void locationUpdate(Location location) {
			updateLocation(location, getTraveledAnchor(), null, null, null);
		}
	};

	/**
	 * Fixes that arrive while not driving are ignored completely, including the in-car timestamp.
	 */
	private LocationListenerAndroidAdapter myLocationListener = new LocationListenerAndroidAdapter() {
		@Override
		public void locationUpdate(Location location) {
			if (driving) {
				// Stores the fix's own time rather than the device clock. The background timer
				// compares it with the device clock.
				if (location.getSpeed() > properties.getFloatProperty("inCarSpeed"))  
					lastInCar = location.getTime();


				// remember when the last breadcrumb was taken while driving
	        	long now = new Date().getTime();
		        // lastCrumb moves forward only once more than crumbInterval (10 s) has passed
		        // since the previous crumb.
		        if (now - lastCrumb > crumbInterval) {
		        	lastCrumb = now; 
		        }

                log.debug("Animating camera to current location");
				updateLocation(location, getTraveledAnchor(), null, null, null);
			}               
		}
	};

	public  float getDrivingZoom() {
		return drivingMapZoom;
    }

    // draws the DSRC intersection overlay when the lane or approaching intersection changes
    private IIntersectionLaneChange intersectionListener = new IIntersectionLaneChange() {
		@Override
		public void onIntersectionLaneChange(Optional<SignalLane> snappedLane) {
			if (preferences.showDSRCOverlay()) {
                if (snappedLane.isPresent()) {
                    // Clears first, so only the boundary of the current snapped lane remains.
                    MapDisplayUtilsKt.clearAllGeometry("dsrc",true);
                    //Draw background intersection boundary
                    mapWrapper.CachePolygons("dsrc", list -> {
                        MapDisplayUtilsKt.drawDSRCLaneBoundary(snappedLane.get(), preferences.getDSRCIntersectionThreshold(), list);
                        return Unit.INSTANCE;
                    });

                }else {
                    MapDisplayUtilsKt.clearAllGeometry("dsrc",true);
                }
            }
		}

		@Override
		public void onApproachingIntersectionChange(List<SignalLane> approachingLane) {
			if (preferences.showDSRCOverlay()) {

				// A null or empty list means no intersection is being approached, so the layer is
				// just cleared.
				if (approachingLane == null || approachingLane.size() <= 0) {
                    MapDisplayUtilsKt.clearAllGeometry("dsrc",true);
                } else {
				    MapDisplayUtilsKt.clearAllGeometry("dsrc",true);

                    //Draw the illuminated lanes
                    mapWrapper.CachePolylines("dsrc", list -> {
                        MapDisplayUtilsKt.drawDSRCLanes(approachingLane, list);
                        return Unit.INSTANCE;
                    });
                    //Draw background approaching intersection boundary
                    mapWrapper.CachePolygons("dsrc", list -> {
                        MapDisplayUtilsKt.drawDSRCBoundaries(approachingLane, preferences.getDSRCIntersectionThreshold(),
                                MapDisplayUtilsKt.getBLACK(), MapDisplayUtilsKt.getWHITETRANS(), list);
                        return Unit.INSTANCE;
                    });
                }
			}
		}
	};



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
	}


	/**
	 * Requires properties and preferences to be set already. It must run before onPostMapReady and
	 * onResume, which use the view model and the listener it creates.
	 */
	protected void initialize() {
        minMapZoom = properties.getIntProperty("minMapZoom");
        maxMapZoom = properties.getIntProperty("maxMapZoom");
        defaultMapZoom = properties.getIntProperty("defaultMapZoom");
        currentZoom = defaultMapZoom;
		drivingMapZoom = (preferences.getDrivingMapZoom() != -1) ? preferences.getDrivingMapZoom() : defaultMapZoom;

        // The adapter is given exactly the three keys handled below. Turning TIMS geometry on
        // clears the layer and redraws every current message, so no shape is drawn twice.
        preferenceListener = new ApplicationPreferences.PreferenceListenerFilterAdapter((prefs, key) -> {
            if (key.equals(preferences.TIMS_GEOMETRY)) {
                if (!prefs.getBoolean(key, false)) {
                    //Clear the layer
                    MapDisplayUtilsKt.clearAllGeometry("tims", true);
                } else {
                    //redraw TIMS on map
                    MapDisplayUtilsKt.clearAllGeometry("tims", true);
                    timsLocationService.getCurrent().forEach((message) -> {
                        MapDisplayUtilsKt.drawTIMSGeometry(message, 0);
                    });
                }
            } else if (key.equals(preferences.DSRC_OVERLAY)) {
                if (!prefs.getBoolean(key, false)) {
                    //Clear the layer
                    MapDisplayUtilsKt.clearAllGeometry("dsrc", true);
                }
            } else if (key.equals(preferences.INCIDENT_CONSTRUCTION_FILTER)) {
                resetIncidents(incidentService.getCurrent());
            }
        }, preferences.TIMS_GEOMETRY, preferences.DSRC_OVERLAY, preferences.INCIDENT_CONSTRUCTION_FILTER);

        // Scoped to the activity and created by a factory given this class's name.
        routeInformationViewModel = ViewModelProviders.of(getActivity(), new RouteInformationViewModelFactory(getActivity().getApplication(), RouteMapFragment.class.getName())).get(RouteInformationViewModel.class);
        routeInformationViewModel.getLastSelectedRoute();
        mapWrapper = ComtechMapWrapper.INSTANCE;
        locationWrapper = ComtechLocationProviderWrapper.INSTANCE;
	}
	
	/**
	 * getNavigationMode().getValue() is unboxed, so the navigation-mode value must be set before
	 * the map is ready.
	 */
	public void onPostMapReady() {
        mapInteractiveViewModel = ViewModelProviders.of(getActivity()).get(MapInteractiveViewModel.class);
        mapInteractiveViewModel.initMembers();
        mapInteractiveViewModel.getPinSelection().observe(this, pinClickeObserver);
        mapWrapper.resetCameraOutOfRangeCheck();

        if (routeInformationViewModel.getNavigationMode().getValue()) {
            locationWrapper.startLocationUpdates(myDirectLocationListener);
        } else {
			// Outside navigation mode, the camera moves to the current location first. The
			// location listener is attached and updates start only from the callback that runs
			// after the move.
			moveToCurrentLocation(location -> {
				locationService.addOnLocationChangedListener(myLocationListener);
				locationService.startUpdates();
				return Unit.INSTANCE;
			}).subscribe();
		}
	}

    @Override
    public void onPause() {
        super.onPause();
        // Each registration made in onResume or onPostMapReady is undone here, and location
        // updates from both sources are stopped.
        routeInformationViewModel.getSelectedRoute().removeObserver(selectedRouteObserver);

        setTravelModeOff();
        travelModeService.removeApproachingIntersectionObserver(intersectionListener);
        locationService.removeOnLocationChangedListener(myLocationListener);
        locationWrapper.stopLocationUpdates(myDirectLocationListener);
        locationService.stopUpdates();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers for travel mode only if useTravelMode is still set.
        setTravelModeOn();
        routeInformationViewModel.getSelectedRoute().observe(this, selectedRouteObserver);
        travelModeService.addApproachingIntersectionObserver(intersectionListener);
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
	public void onDestroy() {
        super.onDestroy();
		// Stops the background check and the camera timer before releasing location updates and
		// the preference listener.
		killLocationInBackgroundTimer();
        cameraNotInMotionTimer.cancel();
        locationService.stopUpdates();
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
	}	

	/**
	 * Zooms to the box of the selected route's end points; selectedRouteBounds is null when no
	 * route has been selected.
	 */
	public void moveToSelectedRoute() {
        mapWrapper.setStandByMode();
		mapWrapper.zoomToBounds(selectedRouteBounds, null);
	}
    
    private void clearKeyRoutes(boolean deleteNow) {
		mapWrapper.ClearPolylines("keyRoute", deleteNow);
		mapWrapper.ClearPins("keyRoute", deleteNow);
    }

	private void clearRouteMarkers() {
		selectedRouteBounds = null;
		// For the pin matched in the "routes" layer, deletes the ids 100 and 200.
		mapWrapper.hasAPin("routes", true, null, (pin) -> {
            mapWrapper.deletePins(pin, 100);
            mapWrapper.deletePins(pin, 200);
            return Unit.INSTANCE;
        });
    }
	
    /**
     * A null route is ignored. route.points must not be empty; a one-point route gives a box
     * around a single point.
     */
    public void selectRoute(Route route){
		if (route != null) {
			clearRouteMarkers();

			// remember route bounds
			Location startLocation = ComtechExtensionsKt.init(new Location(""), route.points.get(0).getLatitude(), route.points.get(0).getLongitude());
			Location endLocation = ComtechExtensionsKt.init(new Location(""), route.points.get(route.points.size() - 1).getLatitude(), route.points.get(route.points.size() - 1).getLongitude());
			selectedRouteBounds = new LatLngBound().include(startLocation).include(endLocation);
        }
    }

    private void resetIncidents(IdentityList<Integer, Incident> incidents){
        mapWrapper.deleteAllPins("dsrc", "tims");
        MapDisplayUtilsKt.clearAllGeometry("dsrc",true);
        MapDisplayUtilsKt.clearAllGeometry("tims",true);
        // When the construction filter preference is on, incidents whose type equals
        // "Construction", ignoring case, get no pin.
        String filter = preferences.getIncidentConstructionFilter() ? "Construction" : "";

        incidents.forEach(incident -> {
            // Incidents that are null or have a null id are skipped; incident.type must be
            // non-null for the compare.
            if (incident != null && incident.id != null) {

                if (incident.type.compareToIgnoreCase(filter) != 0) {
                    // Each incident gets a pin cached under its own id, with an icon chosen from
                    // the incident by incidentUtils.
                    mapWrapper.hasAPin("incident", false, incident.id, pin -> {

                        mapWrapper.CachePin(pin, () ->
                                PinsKt.addPin(incident.id, incident.getLatitude(), incident.getLongitude(),
                                        BitmapFactory.decodeResource(getResources(), incidentUtils.getMarkerIcon(RouteExtensionsKt.Incident(incident)))));
                        return Unit.INSTANCE;
                    });
                }
            }
        });
    }

    public boolean isShowingIncidents(){
		return showIncidents;
    }
    
    /**
     * Does nothing when the value is unchanged, so the observer is never added twice. Turning
     * incidents on draws them at once; turning them off only stops further updates.
     */
    public void showIncidents(boolean showIncidents){
    	if (this.showIncidents != showIncidents) {
	        this.showIncidents = showIncidents;
	        if(showIncidents){
	            incidentService.addObserver(incidentObserver);
                resetIncidents(incidentService.getCurrent());
	        }else{
                incidentService.removeObserver(incidentObserver);
	        }	        
        }
    }

    //drops a Signal Intersection marker on the map for each current intersection
    private void addSignals()  {
        // Adds one pin per current intersection, using the intersection id as the pin id and the
        // DSRC icon.
        signalIntersectionService.getCurrent().forEach((intersection) -> ComtechMapWrapper.INSTANCE.CachePin("dsrc", () -> {
            return PinsKt.addPin(intersection.id, intersection.latitude, intersection.longitude,
                    BitmapFactory.decodeResource(getResources(), R.drawable.icon_dsrc));
        }));
	}

	private void addTIMSMarkers() {
        timsLocationService.getCurrent().forEach((message) -> {
            ITIMSDisplayMessage TIMSDisplayMessage = TIMSDisplayMessageKt.TIMSDisplayMessageFactory(message);
            // The pin sits at the center of the message's first part, so every message needs at
            // least one part.
            Location timsLocation = message.getParts().get(0).getCenterPoint();
            ComtechMapWrapper.INSTANCE.CachePin("tims", () -> {
                    return PinsKt.addPin(message.getId_2(), timsLocation.getLatitude() , timsLocation.getLongitude(),
                    BitmapFactory.decodeResource(getResources(), TIMSDisplayMessage.getMapMarker()));
            });

            // Shape geometry is drawn only while the TIMS geometry preference is on; the pin is
            // always added.
            if(preferences.showTIMSGeometry()) {
                MapDisplayUtilsKt.drawTIMSGeometry(message, 0);
            }
        });
    }

    private void clearSignals(){
		ComtechMapWrapper.INSTANCE.ClearPins("dsrc", true);
    }

    private void clearTIMSMarkers(){
        ComtechMapWrapper.INSTANCE.ClearPins("tims", true);
        // Geometry is removed only while the preference is on; when it is turned off, the
        // preference listener has already cleared the layer.
        if(preferences.showTIMSGeometry()) {
            MapDisplayUtilsKt.clearAllGeometry("tims", true);
        }
    }

    /**
     * Does nothing while the intersection service is disabled. Clearing before registering and
     * drawing leaves exactly one pin per intersection.
     */
    public void showSignals(boolean showSignals)  {
		if(!signalIntersectionService.isEnabled())
			return;

		if(showSignals) {
			clearSignals();
			signalIntersectionService.addObserver(intersectionObserver);
			addSignals();
		}else{
			signalIntersectionService.removeObserver(intersectionObserver);
			clearSignals();
		}
	}

    /**
     * Same pattern as showSignals, applied to the TIMS service, pins and geometry.
     */
    public void showTIMSMarkers(boolean showTIMSMarkers){
        if(!timsLocationService.isEnabled())
            return;

        if(showTIMSMarkers){
            clearTIMSMarkers();
            timsLocationService.addObserver(timsApplicationObserver);
            addTIMSMarkers();
        }else{
            timsLocationService.removeObserver(timsApplicationObserver);
            clearTIMSMarkers();
        }
    }

	/**
	 * On success, sets driving mode, then moves the camera using the saved zoom, bearing and tilt,
	 * or nulls when none are saved. success is invoked from moveTo's callback. The returned
	 * Completable only reports that the location was obtained.
	 */
	public Completable moveToCurrentLocation(Function1<Location,Unit> success) {
		return locationService.getCurrentLocation()
				.doOnSuccess((location) -> setDriving(true))
				.doAfterSuccess((location) -> {
					Triple<Float, Float, Float> camera = mapWrapper.getSavedCameraParams();
					if (camera != null) {
						mapWrapper.moveTo(location, camera.getFirst(), camera.getSecond(), camera.getThird(), () -> {
                            if (success != null) {
                                success.invoke(location);
                            }
                            return Unit.INSTANCE;
                        });
					} else {
						mapWrapper.moveTo(location, null, null, null, () -> {
                            if (success != null) {
                                success.invoke(location);
                            }
                            return Unit.INSTANCE;
                        });
					}
				})
				.flatMapCompletable((location) -> {
					return Completable.complete();
				});
	}

    /**
     * Clears all shapes and moves the avatar to the last known location with no anchor and no
     * zoom, bearing or tilt.
     */
    public void moveToLastLocation(){
        setDriving(true);
        mapWrapper.clearAndDeleteShapes(null);
        mapWrapper.resetCameraOutOfRangeCheck();
        updateLocation(locationService.getLastLocation(), null, null, null, null);
    }

	/**
	 * Refreshes the avatar or camera from the current fix, measured against the travel anchor.
	 */
	private void updateDrivingCamera() {
		locationService.getCurrentLocation()
		.doOnSuccess((location) -> updateLocation(location, locationService.getTravelAnchor(), null, null, null))
		.subscribe();
	}
	
	/**
	 * In navigation mode only the avatar moves. Otherwise the distance from the anchor chooses the
	 * action: 8,000 m is 4.97 miles, which is at most 10, so only the avatar moves; 20,000 m is
	 * 12.43 miles, so the camera moves first.
	 */
	private void updateLocation(Location location, Location anchor, Float mapZoom, Float mapBearing, Float mapTilt) {

		if (routeInformationViewModel.getNavigationMode().getValue()) {
			mapWrapper.setAvatarLocation(location);
		} else {
			CameraHelpersKt.OnLocationChangeInMeters(location, MOVE_CAMERA_METERS_THRESHOLD, anchor, (distanceInMeters) -> {
				double threshold = distanceInMeters / MILE_IN_METERS;

				if (threshold <= ANIMATE_UPDATE_MILES_THRESHOLD) {
					mapWrapper.setAvatarLocation(location);
				} else {
					mapWrapper.moveTo(location, mapZoom, mapBearing, mapTilt, () -> {
                        mapWrapper.setAvatarLocation(location);
                        mapWrapper.setNavigationMode(routeInformationViewModel.getNavigationMode().getValue());
                        // After the move, the camera's new location is stored as the service's
                        // view location.
                        locationService.setViewLocation(mapWrapper.getCurrentCameraLocationParams().getFirst());
                        return Unit.INSTANCE;
                    });
				}
				return Unit.INSTANCE;
			});
		}
	}

	/**
	 * The new height triggers a camera refresh only in driving mode.
	 */
	public void setLocationIndicatorHeight(double height) {
	    locationIndicatorHeight = height;
	    if (driving) {
			updateDrivingCamera();
	    }
	}

	/**
	 * lastInCar is reset to now so the first check, which runs at once, does not stop tracking.
	 * Each minute after that, if no in-car fix is newer than locationInBackgroundTime ms, the
	 * timer is killed and updates are stopped.
	 */
	private void startLocationInBackgroundTimer() {
		lastInCar = new Date().getTime();
		locationInBackgroundTimer = new Timer();
		stopTrackingLocation = new TimerTask() {
			@Override
            public void run() {
				final long now = new Date().getTime();
				if (now - lastInCar > properties.getIntProperty("locationInBackgroundTime")) {
					killLocationInBackgroundTimer();
					locationService.removeOnLocationChangedListener(myLocationListener);
					locationService.stopUpdates();
				}
			}
		};
		locationInBackgroundTimer.scheduleAtFixedRate(stopTrackingLocation, 0, minuteInMs);		
	}
	
	/**
	 * Returns early when no timer exists, so repeated calls from onDestroy and from the timer task
	 * do nothing more.
	 */
	private void killLocationInBackgroundTimer() {
		if (locationInBackgroundTimer != null) {
			locationInBackgroundTimer.cancel();
			locationInBackgroundTimer.purge();
			stopTrackingLocation = null;
			locationInBackgroundTimer = null;
		}
	}        


    private Timer tileCacheTimer;
    private TimerTask clearTileCache;
	public boolean getUseTravelMode() {
		return useTravelMode;
	}
	
	/**
	 * Stores the wish first, because setTravelModeOn checks useTravelMode.
	 */
	public void setUseTravelMode(boolean enabled) {
		useTravelMode = enabled;
		if (enabled) {
			setTravelModeOn();											
		} else {
			setTravelModeOff();											
		}
	}
	
	private void setTravelModeOn() {
		//we want travel mode on, but weren't in travel mode before, so start observing travel mode
		if (useTravelMode && !inTravelMode) {
			travelModeService.addTravelModeObserver(this);	
			inTravelMode = true;
		}		
	}

	private void setTravelModeOff() {
		//we want travel mode off, but were in travel mode before, so stop observing travel mode
		if (inTravelMode) {
			clearTileCache = null;
			travelModeService.removeTravelModeObserver(this);
			inTravelMode = false;
		}
	}
    
	@Override
	public void onSelectedRouteChanged(Route route) {   
		if (route instanceof KeyRouteCommon) {
			drawKeyRoutes(route);
		}
	}
	
	/**
	 * Runs only when the route has a non-null id that differs from routeId. For example, with
	 * routeId 5, a key route with id 7 sets routeId to 7, clears the old shapes, draws the new
	 * ones and leaves driving mode. Route id 5 again does nothing. A null route sets routeId to -1
	 * and clears. A non-key route with a new id changes nothing.
	 */
	public void drawKeyRoutes(Route route) {		
		Integer selectedRouteId = (route == null) ? null : route.id;
		if ((selectedRouteId == null || selectedRouteId.equals(routeId)) == false) {
			boolean isKeyRoute = route instanceof KeyRouteCommon;
			if (isKeyRoute) { 
				final KeyRouteCommon keyRoute = (KeyRouteCommon)route;
				routeId = selectedRouteId;
				
				// first clear prior routes
				clearKeyRoutes(true);

				// draw the route if it's a keyroute
				switch (keyRoute.getDirection()) {

					// East-west and north-south routes are drawn the same way. Any other direction
					// draws nothing, but the old route is still cleared and driving mode still
					// ends.
					case EASTBOUND: case WESTBOUND:
						mapWrapper.CachePolylines("keyRoute", (shapes) -> {
                            // Adds two polylines: an outlined base line, then a direction line
                            // tagged with the route id.
                            shapes.add(ShapeHelperKt.drawPolyline(keyRoute.points, null, MapDisplayUtilsKt.getWHITETRANS(), 30, MapDisplayUtilsKt.getBLACKTRANS(), 10, 100));
                            shapes.add(ShapeHelperKt.drawSimplePolyline(keyRoute.points, 30, 0, 0, MapDisplayUtilsKt.getRoute_direction(), keyRoute.id));
                        return Unit.INSTANCE;
                        });
						mapWrapper.CachePins("keyRoute", (shapes) -> {
                            // The start pin uses id 100 and the end pin id 110, taken from the
                            // first and last points.
                            shapes.add(PinsKt.addPin(100, keyRoute.points.get(0).getLatitude(),keyRoute.points.get(0).getLongitude(), MapDisplayUtilsKt.getRoute_start()));
                            shapes.add(PinsKt.addPin(110, keyRoute.points.get(keyRoute.points.size() - 1).getLatitude(), keyRoute.points.get(keyRoute.points.size() - 1).getLongitude(), MapDisplayUtilsKt.getRoute_end()));
                            return Unit.INSTANCE;
                        });
						break;

					case NORTHBOUND: case SOUTHBOUND:
						mapWrapper.CachePolylines("keyRoute", (shapes) -> {
                            shapes.add(ShapeHelperKt.drawPolyline(keyRoute.points, null, MapDisplayUtilsKt.getWHITETRANS(), 30, MapDisplayUtilsKt.getBLACKTRANS(), 10, 100));
                            shapes.add(ShapeHelperKt.drawSimplePolyline(keyRoute.points, 30, 0, 0, MapDisplayUtilsKt.getRoute_direction(), keyRoute.id));
                            return Unit.INSTANCE;
                        });
						mapWrapper.CachePins("keyRoute", (shapes) -> {
                            shapes.add(PinsKt.addPin(100, keyRoute.points.get(0).getLatitude(),keyRoute.points.get(0).getLongitude(), MapDisplayUtilsKt.getRoute_start()));
                            shapes.add(PinsKt.addPin(110, keyRoute.points.get(keyRoute.points.size() - 1).getLatitude(), keyRoute.points.get(keyRoute.points.size() - 1).getLongitude(), MapDisplayUtilsKt.getRoute_end()));
                            return Unit.INSTANCE;
                        });
						break;

					default:
						break;
				} 
			}
			if (isKeyRoute) { // if we are using a keyroute, then leave driving mode
				setDriving(false);
			}
		} else {
		    if (route == null) {
                routeId = -1;
                clearKeyRoutes(true);
            }
        }
	}
	
	@Override
    public void onRouteDriveStatusChanged(TravelModeService.RouteDriveStatus status) {  	
		// Only ON_ROUTE switches driving back on; other statuses leave the flag as it is.
		if (status == TravelModeService.RouteDriveStatus.ON_ROUTE) {
			setDriving(true);
		}
	}
 
    @Override
    public void onLocationOnRouteChanged(LocationOnRoute routeLocation) {}

    @Override
    public void onRouteTrafficChanged(RouteTraffic traffic) {}

    public void onIncidentsInRange(Collection<com.jallatro.mapcommon.common.incident.Incident> incidents) {
        getBottomPopupLayout().addInRangeIncidents(incidents);
    }

    public void onIncidentsOutOfRange(Collection<com.jallatro.mapcommon.common.incident.Incident> incidents) {
        getBottomPopupLayout().removeOutOfRangeIncidents(incidents);
    }

	public boolean isDriving() {
		return driving;
	}

    /**
     * Notifies every observer even when the value has not changed.
     */
    private void setDriving(boolean driving) {
    	this.driving = driving;
    	for (IDrivingObserver observer : drivingObservers) {
    		observer.onDrivingChange(driving);
		}
    }

    public void addDrivingObserver(IDrivingObserver observer) {
		drivingObservers.add(observer);
		
	}

    public void removeDrivingObserver(IDrivingObserver observer) {
		drivingObservers.remove(observer);
	}

    public void addMapLocationObserver(IMapLocationObserver observer) {
		mapLocationObservers.add(observer);
	}

    public void removeMapLocationObserver(IMapLocationObserver observer) {
    	mapLocationObservers.remove(observer);
	}


    /**
     * Passes the location to every registered map-location observer in turn.
     */
    protected void notifyMapLocationObservers(Location location) {
    	for (IMapLocationObserver observer : mapLocationObservers) {
    		observer.onMapLocationChanged(location);
		}
    }

    /**
     * Looked up once from the activity and cached, so the activity must be attached and contain
     * R.id.bottomPopup on first use.
     */
    public BottomPopupLayout getBottomPopupLayout(){
        if(bottomPopupLayout == null){
            bottomPopupLayout = getActivity().findViewById(R.id.bottomPopup);
        }
        return bottomPopupLayout;
    }

	public void setDrivingZoom(float newZoom) {
		mapWrapper.getCurrentZoom();
		// Clamps the zoom into the limits: with limits of 3 to 20, a request for 25 stores 20. The
		// clamped value is saved and the camera is refreshed.
		if (newZoom < minMapZoom) {
			drivingMapZoom = minMapZoom;
		} else if (newZoom > maxMapZoom) {
			drivingMapZoom = maxMapZoom;
		}else {
			drivingMapZoom = newZoom;
		}

		preferences.setDrivingMapZoom(drivingMapZoom);
		updateDrivingCamera();

	}

	public void zoomIn() {
		float newZoom = mapWrapper.getCurrentZoom();

		// Zooms in one level only while the current zoom is below maxMapZoom; the zoom the map
		// reports back becomes the saved driving zoom.
		if (newZoom < maxMapZoom) {
            mapWrapper.mapZoom(true, 1f, (tuple) -> {
                drivingMapZoom = tuple.getFirst().floatValue();
                preferences.setDrivingMapZoom(drivingMapZoom);
                return Unit.INSTANCE;
            });
		}
	}

	public void zoomOut() {
		float newZoom = mapWrapper.getCurrentZoom();
		// Zooms out one level only while the current zoom is above minMapZoom, saving the
		// resulting zoom the same way as zoomIn.
		if (newZoom > minMapZoom) {
		    mapWrapper.mapZoom(false, 1f, (tuple) -> {
                drivingMapZoom = tuple.getFirst().floatValue();
                preferences.setDrivingMapZoom(drivingMapZoom);
                return Unit.INSTANCE;
            });
		}
	}
}
