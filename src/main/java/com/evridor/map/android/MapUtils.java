/*
 * Static helpers for map and navigation work: loading routing icons and voice clips from the
 * "respak.zip" asset bundle, checking whether navigation is available, launching navigation,
 * measuring distance and bearing between coordinates, and projecting latitude and longitude onto
 * unit map coordinates. navigateTo is the main path: it checks its arguments, logs an analytics
 * event built from buildRouteOptions, assembles an app-to-app query string from the destination's
 * fields and hands it to the context. The public entry points that log API calls write an entry
 * record with byte 0 and an exit record with byte 1 only when SdkConfig.traceEnabled is set. No
 * mutable state is shared between calls.
 */
package com.evridor.map.android;

import android.graphics.Bitmap;

import com.evridor.common.LTKContext;
import com.evridor.common.data.Coordinates;
import com.evridor.common.data.MapLocation;
import com.evridor.common.data.MapVector;
import com.evridor.common.data.Place;
import com.evridor.common.internal.NBIContextImpl;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;
import com.jalnetec.nb.data.Place2;

import evridor.sdk.AnalyticsLogger;
import evridor.sdk.AssetResourceLoader;
import evridor.sdk.GeoMath;
import evridor.sdk.MathUtil;
import evridor.sdk.NavInvocationEvent;
import evridor.sdk.RouteOptions2;

/**
 * @suppress
 */
public class MapUtils {
    public static final int ROUTING_ICON_SMALL  = 1;
    public static final int ROUTING_ICON_MEDIUM = 2;
    public static final int ROUTING_ICON_LARGE = 4;

    // Analytics Event Types
    public static final String COUPON_ANALYTICS_EVENT_VIEW_DETAILS = "view";
    public static final String COUPON_ANALYTICS_EVENT_CALL = "call";
    public static final String COUPON_ANALYTICS_EVENT_NAVIGATE = "navigate";

    // Route-related
    private static final String ROUTE_TYPE_FASTEST      = "fastest";
    private static final String ROUTE_TYPE_SHORTEST     = "shortest";
    private static final String ROUTE_TYPE_EASIEST      = "easiest";

    private static final String VEHICLE_TYPE_CAR        = "car";
    private static final String VEHICLE_TYPE_TRUCK      = "truck";
    private static final String VEHICLE_TYPE_BICYCLE    = "bicycle";
    private static final String VEHICLE_TYPE_PEDESTRIAN = "pedestrian";

    private static final char AVOID_CODE_CONTROLLED_ACCESS  = 'C';
    private static final char AVOID_CODE_FERRY              = 'F';
    private static final char AVOID_CODE_HIGHWAY            = 'H';
    private static final char AVOID_CODE_TOLL               = 'T';

    private static final String PARAM_COMMANDS      = "&commands=";
    private static final String PARAM_IMMEDIATE     = "&immediate=";
    private static final String PARAM_LAT           = "&lat=";
    private static final String PARAM_LON           = "&lon=";
    private static final String PARAM_AIRPORT_CODE  = "&airportcode=";
    private static final String PARAM_NAME          = "&name=";
    private static final String PARAM_STREET        = "&street=";
    private static final String PARAM_CITY          = "&city=";
    private static final String PARAM_STATE         = "&state=";
    private static final String PARAM_POSTAL        = "&postal=";
    private static final String PARAM_COUNTRY       = "&country=";

    // Navigation parameters
    private static final String PARAM_NAV_ROUTE_TYPE        = "&navroutetype=";
    private static final String PARAM_NAV_AVOID             = "&navavoid=";
    private static final String PARAM_NAV_VEHICLE_TYPE      = "&navvehicletype=";

    /**
     * Starts from RouteOptions2 defaults so that a route or vehicle name it does not recognise
     * keeps the default value instead of failing. Names are matched case-insensitively, so
     * "Fastest" selects route type 0. Both string arguments must be non-null.
     */
    private static RouteOptions2 buildRouteOptions(String routeType, String avoidType, String vehicleType) {
		RouteOptions2 r = RouteOptions2.createDefault();
		
		int i = r.getRouteType();
		if (routeType.equalsIgnoreCase(ROUTE_TYPE_EASIEST)) {
			i = 2;
		} else if (routeType.equalsIgnoreCase(ROUTE_TYPE_FASTEST)) {
			i = 0;
		} else if (routeType.equalsIgnoreCase(ROUTE_TYPE_SHORTEST)) {
			i = 1;
		}
		
		r.setRouteType(i);
		
		// Avoid codes map to feature bit flags
		i = 0;
		// Each known code ORs its own bit into the mask, so order and repeats do not matter: "TH"
		// and "HTH" both give 2 | 4 = 6, and "CF" gives 1 | 0x10 = 17. Codes are case-sensitive,
		// so 't' and any unknown character add nothing, and an empty string gives 0.
		for (int j = 0; j < avoidType.length(); j++) {
			switch (avoidType.charAt(j)) {
			case AVOID_CODE_TOLL:
				i |= 2;
				break;
				
			case AVOID_CODE_HIGHWAY:
				i |= 4;
				break;
				
			case AVOID_CODE_FERRY:
				i |= 0x10;
				break;
				
			case AVOID_CODE_CONTROLLED_ACCESS:
				i |= 1;
				break;
			}
		}
		
		r.setAvoidFeatures(i);
		
		i = r.getVehicleType();
		if (vehicleType.equalsIgnoreCase(VEHICLE_TYPE_BICYCLE)) {
			i = 2;
		} else if (vehicleType.equalsIgnoreCase(VEHICLE_TYPE_CAR)) {
			i = 0;
		} else if (vehicleType.equalsIgnoreCase(VEHICLE_TYPE_PEDESTRIAN)) {
			i = 3;
		} else if (vehicleType.equalsIgnoreCase(VEHICLE_TYPE_TRUCK)) {
			i = 1;
		}
		
		r.setVehicleType(i);
		return r;
	}

    /**
     * Loads the clip named type plus ".aac" from the mapres source, so type "left" reads
     * "left.aac".
     */
    public static byte[] getNavigationVoice(LTKContext context, String type) {
        NBIContextImpl nbiContextImpl = (NBIContextImpl) context.getInternalObject();
        AssetResourceLoader res = new AssetResourceLoader(nbiContextImpl.getAndroidContext(), "respak.zip");
        return res.loadVoiceBytes(type + ".aac", NBIContextImpl.ResSource.mapres);
    }

    /**
     * Picks a size folder from the screen density and builds the file name from it and mimeType;
     * density 2.0 with mimeType "turn" loads "large-turn.png", and exactly 1.0 loads
     * "medium-turn.png".
     */
    public static Bitmap getRoutingIconImage(LTKContext context, String mimeType) {
        NBIContextImpl nbiContextImpl = (NBIContextImpl) context.getInternalObject();
        AssetResourceLoader res = new AssetResourceLoader(nbiContextImpl.getAndroidContext(), "respak.zip");
        float density = nbiContextImpl.getAndroidContext().getResources().getDisplayMetrics().density;
        String path;

        if (density > 1.0f ) {
            path = "large";
        }
        else if (density < 1.0f ) {
            path = "small";
        }
        else {
            path = "medium";
        }
        path += "-" + mimeType + ".png";
        return res.loadNavImage(path);
    }

    /**
     * Indicates if navigation is available.
     *
     * @param context
     *            the context configured to execute the route invocation.
     * @return true if navigation is available, false otherwise.
     */
    public static boolean isNavigationAvailable(LTKContext context) {
        boolean isAvailable;

        // The entry trace is written before the null check, so a null context still produces an
        // entry record but no exit record.
        if(SdkConfig.traceEnabled)
        {
            NbiEventLogger.logApiCall((byte) 0, "Route.isNavigationAvailable()", "");
        }

        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }

        NBIContextImpl nbiContextImpl = (NBIContextImpl) context.getInternalObject();
        isAvailable = nbiContextImpl.isNavigationSupported();

        String method = "Android";
        String carrier = context.getCarrier();
        String nbiVersion = context.getNbiVersion();

        // An analytics event carrying the availability result is logged and uploaded on every
        // call, including calls that report false.
        NavInvocationEvent rE = new NavInvocationEvent(method, carrier, nbiVersion, isAvailable);
        AnalyticsLogger.logNavInvocationEvent(rE);
        AnalyticsLogger.upload();

        if(SdkConfig.traceEnabled)
        {
            NbiEventLogger.logApiCall((byte) 1, "Route.isNavigationAvailable()",
                    String.valueOf(isAvailable));
        }

        return isAvailable;
    }

    /**
     * @suppress
     */
    public static MapVector mapDistance(Coordinates start, Coordinates end) {
        // losDistance returns the distance in meters and writes the bearing in degrees into
        // bearing[0]; MapVector takes the direction in radians.
        double[] bearing = new double[1];
        double startLat = start.getLatitude();
        double startLng = start.getLongitude();
        double endLat   = end.getLatitude();
        double endLng   = end.getLongitude();

        // bearing is an output parameter; only its first element is read after the call.
        double distance = GeoMath.losDistance(startLat, startLng, endLat, endLng, bearing);

        return new MapVector(distance, Math.toRadians(bearing[0]));
    }

    /**
     * Runs the navigation application that may be on the device.
     *
     * @param destination
     *            the destination of the navigation maneuver.
     * @param routeType
     *            The method of navigating to the destination: fastest, shortest, or easiest.
     * @param avoidList
     *            The avoid option codes: C (controlled access road), F (ferry), T (tolls), H (highways).
     * @param vehicleType
     *            the vehicle you are navigating with: car, truck, bicycle or pedestrian.
     * @param simulated
     *            sent as the immediate flag (T or F).
     */
    public static void navigateTo(LTKContext context, Place destination, String routeType, String avoidList,
            String vehicleType, boolean simulated) {

        // As in isNavigationAvailable, the entry trace runs before argument validation.
        if(SdkConfig.traceEnabled)
        {
            NbiEventLogger.logApiCall((byte) 0, "Route.navigateTo()", "");
        }

        if (context == null || destination == null || routeType == null || avoidList == null || vehicleType == null) {

            throw new IllegalArgumentException("Arguments cannot be null.");
        }

        String method = "Android";
        String carrier = context.getCarrier();
        String nbiVersion = context.getNbiVersion();

        // The destination's internal object is cast to Place2 so the analytics event can carry the
        // full place alongside the options parsed by buildRouteOptions.
        Place2 place2 = (Place2) destination.getInternalObject();
        RouteOptions2 routeOptions = buildRouteOptions(routeType, avoidList, vehicleType);
        NavInvocationEvent rE = new NavInvocationEvent(method, carrier, nbiVersion, place2, routeOptions);
        AnalyticsLogger.logNavInvocationEvent(rE);
        AnalyticsLogger.upload();

        // The query string always starts with the command and the immediate flag; every later
        // field is optional and is appended in this fixed order. For example, simulated false with
        // latitude 47.6 and longitude -122.3 starts "&commands=N&immediate=F&lat=47.6&lon=-122.3".
        StringBuffer sb = new StringBuffer();
        sb.append("&commands=").append("N");

        sb.append("&immediate=").append((simulated) ? "T" : "F");
        MapLocation loc = destination.getLocation();

        // -999 marks an unknown coordinate, the value defaultConfigurationFromPlace stores when a
        // place has no location; lat and lon are sent only when neither is -999.
        if (loc.getLatitude() != -999 && loc.getLongitude() != -999) {
            sb.append(PARAM_LAT);
            sb.append(loc.getLatitude());
            sb.append(PARAM_LON);
            sb.append(loc.getLongitude());
        }

        // The airport code is appended as is, while name and address fields below go through
        // Place.makeStringForApp2App before being appended.
        if ((loc.getAirport() != null) && (loc.getAirport().length() > 0)) {
            sb.append(PARAM_AIRPORT_CODE);
            sb.append(loc.getAirport());
        }

        if ((destination.getName() != null) && (destination.getName().length() > 0)) {
            sb.append(PARAM_NAME);
            sb.append(Place.makeStringForApp2App(destination.getName()));
        }

        // The street field is address and street joined by a space, or street alone when address
        // is null, sent only when street is non-empty.
        if ((loc.getStreet() != null) && (loc.getStreet().length() > 0)) {
            sb.append(PARAM_STREET);
            sb.append(Place.makeStringForApp2App((loc.getAddress() != null)
                    ? loc.getAddress() + " " + loc.getStreet() : loc.getStreet()));
        }

        if ((loc.getCity() != null) && (loc.getCity().length() > 0)) {
            sb.append(PARAM_CITY);
            sb.append(Place.makeStringForApp2App(loc.getCity()));
        }

        if ((loc.getState() != null) && (loc.getState().length() > 0)) {
            sb.append(PARAM_STATE);
            sb.append(Place.makeStringForApp2App(loc.getState()));
        }

        if ((loc.getPostalCode() != null) && (loc.getPostalCode().length() > 0)) {
            sb.append(PARAM_POSTAL);
            sb.append(Place.makeStringForApp2App(loc.getPostalCode()));
        }

        if ((loc.getCountry() != null) && (loc.getCountry().length() > 0)) {
            sb.append(PARAM_COUNTRY);
            sb.append(Place.makeStringForApp2App(loc.getCountry()));
        }

        // The raw routeType, avoidList and vehicleType strings are forwarded unchanged, so the
        // receiver gets the caller's text, not the numeric values built by buildRouteOptions.
        if ((routeType != null) && (routeType.length() > 0)) {
            sb.append(PARAM_NAV_ROUTE_TYPE).append(routeType);
        }

        if ((avoidList != null) && (avoidList.length() > 0)) {
            sb.append(PARAM_NAV_AVOID).append(avoidList);
        }

        if ((vehicleType != null) && (vehicleType.length() > 0)) {
            sb.append(PARAM_NAV_VEHICLE_TYPE).append(vehicleType);
        }

        // The finished string goes to the context, which performs the app-to-app launch; the exit
        // trace is written only after that call returns.
        NBIContextImpl nbiContextImpl = (NBIContextImpl) context.getInternalObject();
        nbiContextImpl.invokeApp2App(new String(sb));
        
        if(SdkConfig.traceEnabled)
        {
            NbiEventLogger.logApiCall((byte) 1, "Route.navigateTo()", "");
        }
    }

    /**
     * @suppress
     */
    public static double projectLatitudeToCartesian(double lat) {
        // Normalised Mercator y: the ratio (1 + sinY) / (1 - sinY) is 1 at the equator and grows
        // without bound toward 90 degrees, where 1 - sinY reaches zero, so the result falls as
        // latitude rises and is not finite at the poles.
        double sinY = Math.sin(Math.toRadians(lat));
        return 0.5 - MathUtil.log((1 + sinY) / (1 - sinY)) / (4 * Math.PI);
    }

    /**
     * @suppress
     */
    public static double projectLongitudeToCartesian(double lng) {
        // Maps longitude linearly onto 0 to 1: -180 gives 0, 0 gives 0.5 and 180 gives 1; values
        // outside that range fall outside 0 to 1.
        return ((lng + 180) / 360);
    }
}
