/*
 * Holds one navigation route built from a parsed server reply tree and answers the RouteInfo2
 * queries that guidance code asks of it. parseRouteReply walks the reply's children,
 * getElementType turns each name into a code, and processElement hands the node to a parser that
 * fills maneuvers, endpoints, extents, regions, flags or the audio table. After that pass it fills
 * missing origin and destination from the context route or the request, and derives totals.
 * Maneuvers sit in one Vector indexed by turn key, with -3 and -6 mapped to synthetic maneuvers by
 * getStep. Several per-index queries sum over that Vector from a given index to its end. Audio
 * properties live in one static table shared by every instance.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.data.DataFile;
import com.jalnetec.nb.data.EventLocation;
import com.jalnetec.nb.data.GeoPoint;
import com.jalnetec.nb.data.GeoPoint2;
import com.jalnetec.nb.data.LatLon;
import com.jalnetec.nb.data.NavPosition;
import com.jalnetec.nb.data.Place2;
import com.jalnetec.nb.data.Polyline2;
import com.jalnetec.nb.data.StreetInfo;
import com.jalnetec.nb.data.StyledText;
import com.jalnetec.nb.data.TileData;
import com.jalnetec.nb.internal.data.LocationInfo;
import com.jalnetec.nb.internal.data.PlaceXmlMapper;
import com.jalnetec.nb.internal.data.TileList;
import com.jalnetec.nb.internal.data.TrafficReply;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.BytesAttrReader;
import com.jalnetec.tps.attrio.LongAttrReader;
import com.jalnetec.tps.attrio.TypedAttrReader;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import evridor.sdk.AnalyticsLogger;
import evridor.sdk.AudioProperty;
import evridor.sdk.BaseListener;
import evridor.sdk.ConfigLog;
import evridor.sdk.DebugLog3;
import evridor.sdk.ErrorInfo2;
import evridor.sdk.LocaleCodes;
import evridor.sdk.LogFlags;
import evridor.sdk.Maneuver;
import evridor.sdk.NavLogger;
import evridor.sdk.NavigationConfig;
import evridor.sdk.NavigationSegmentProvider;
import evridor.sdk.RouteInfo2;
import evridor.sdk.RouteProjector;
import evridor.sdk.RouteRequest2;
import evridor.sdk.StringUtils2;
import evridor.sdk.TileCache;

/**
 * Each instance depends on a NavContext for session, status and traffic state, and on a
 * NavigationSegmentProvider for text, image and voice lookups. destroy sets both to null, so
 * queries that reach them belong before that call.
 */
public class NavRoute implements RouteInfo2 {
    private Place2 origin;
    private Place2 destination;
    private Place2 waypoint;
    private String routeLabel;
    private String routeDescription;

    private String viaText;
    /**
     * NavContext to which this NavRoute belongs
     */
    private NavContext navContext;

    /**
     * Maneuvers in reply order; the position in this Vector is the turn key used by getStep,
     * hasFlag and the per-index sums. parseManeuver appends to it and setManeuvers can replace the
     * whole Vector.
     */
    private Vector maneuvers = new Vector(); /* List<Maneuver> */
    /**
     * Replaced as a whole by parseExtendedContent only when a reply carries at least one region
     * with a dataset id; null until then, which getWaypoints passes on.
     */
    private Vector extendedContents; /* List<RouteSegment> */

    /**
     * Replaced by parseSpecialRegions only when at least one special-region child arrives; null
     * until then, which getWarnings passes on.
     */
    private Vector specialRegions; /* List<RegionDescriptor> */
    private StreetInfo firstMajorRoad;
    /**
     * List containing zero or more polyline objects representing the roads on
     * the route.
     */
    private Vector pathSegments = new Vector();

    private double totalDistance;
    private double totalTravelTime;
    private byte[] routeId;

    private byte[] pathDescriptor;

    /**
     * Id's of extended datasets required for this route
     */
    private Vector extendedContentIds = new Vector();
    /**
     * Languages of voices that validateVoice rejected, each recorded once, returned as an array by
     * getUnsupportedLocales.
     */
    private Vector unsupportedLocales = new Vector();
    /**
     * Set from the traffic context's colored-traffic state in parseTrafficRecord, or through
     * setTrafficRecorded, and reported by isTolled.
     */
    private boolean trafficRecorded = false;

    private Vector speedRegions; /* List<SpeedLimitRegion> */
    private Vector speedCameras = new Vector(); /* List<SpeedCamera> */
    private int numFerries; /* Default 0 if not included in XML */
    private LatLon labelPoint;
    private boolean routeComplete;

    /**
     * Corner points of a route-extents box found under a nav-route element; getLegs falls back to
     * the secondary pair when this is null.
     */
    private BaseListener[] primaryEndpoints;

    /**
     * Corner points of a route-extents box found directly under nav-reply; copyEndpointsFrom can
     * also take them from another route.
     */
    private BaseListener[] secondaryEndpoints;

    /**
     * Array snapshot of pathSegments taken at the end of parseRouteReply; null before the first
     * parse.
     */
    private Polyline2[] pathSegmentArray;
    private NavigationSegmentProvider dataSource;
    /**
     * Non-null only when the route was built from data records, which tells destroy that
     * dataSource is a NavDataSources it must destroy.
     */
    private DataFile[] dataRecords;

    /**
     * Global audio properties (dynamic voices), keyed by audio id.
     */
    private static Hashtable audioProperties = new Hashtable();

    /**
     * 3000 is both the default and the code mapRouteErrorCode gives unrecognised types;
     * parseRouteReply parses traffic and speed cameras only while the value is still 3000.
     */
    private short routeError = 3000;

    /**
     * Flags that describe specific type of route
     */
    private boolean[] routeTypeFlags = new boolean[5];

    /**
     * Command prefix of the synthetic -3 maneuver built by getStep; setTurnPrefixFromSide switches
     * it between OR., OR.L and OR.R.
     */
    private String turnPrefix = "OR.";

    private double extentMinLat;
    private double extentMaxLat;
    private double extentMinLon;
    private double extentMaxLon;

    /**
     * Set by getElementType when a route-summary element is seen, so a reply with a summary but no
     * maneuvers is not marked as an empty route.
     */
    private boolean routeSummarySeen = false;

    /**
     * Locations from waypoint-location elements, in reply order.
     */
    private List<Place2> viaPoints = new ArrayList<Place2>();

    /**
     * Uses the given provider directly; dataRecords stays null, so destroy will not destroy this
     * provider.
     */
    public NavRoute(NavContext context, NavigationSegmentProvider segmentProvider) {
        this.navContext = context;
        this.dataSource = segmentProvider;
    }

    /**
     * Wraps the records in a NavDataSources and keeps the array, which later tells destroy that
     * this route owns the provider.
     */
    public NavRoute(NavContext context, DataFile[] dataRecords) {
        this.navContext = context;
        this.dataRecords = dataRecords;
        this.dataSource = new NavDataSources(dataRecords);
    }

    /**
     * Returns the node at the given position of the enumeration, or null if there are fewer nodes.
     */
    public static TpsNode getNodeAt(Enumeration nodes, int index) {
        // Consumes the enumeration up to and including the match, so callers cannot reuse it
        // afterwards; a negative index never matches, drains it and yields null.
        int current = 0;
        while (nodes.hasMoreElements()) {
            TpsNode node = (TpsNode) nodes.nextElement();
            if (current == index) {
                return node;
            }
            current++;
        }
        return null;
    }

    private void setOriginFromReply(TpsNode child, RouteRequest2 req) {
        // The reply's origin is taken only when the requested origin is not a usable, complete
        // address; otherwise the origin stays null here and parseRouteReply fills it from the
        // context or request.
        if (!isUsableLocation(req.getOrigin())) {
            LocationInfo reqData = new LocationInfo(child);
            this.setOrigin(new Place2(reqData.name, reqData.toLocation()));
        }
    }

    private void processNestedRoute(Vector tmpRegions, TpsNode root, NavContext context, RouteRequest2 req) {
        // Each nav-route element consumes the first queued context: its route parses the nested
        // node with the same queue, then that context is removed, so queue order must match the
        // order of nav-route elements. With an empty queue the element is ignored.
        if (tmpRegions.size() <= 0) {
            return;
        }
        NavContext c = (NavContext) tmpRegions.elementAt(0);
        NavRoute route = (NavRoute) c.getRoute();
        route.parseRouteReply(tmpRegions, root, context, req);
        tmpRegions.removeElement(c);
    }

    /**
     * Names match without regard to case and null throws. Unknown names yield ELEMENT_CODE_22,
     * which processElement logs and skips. The route-summary branch also sets routeSummarySeen as
     * a side effect of classifying the name.
     */
    private byte getElementType(String str) {
        if (str == null) {
            throw new IllegalArgumentException("invalid element name");
        }
        if (str.equalsIgnoreCase("nav-maneuver")) {
            return ELEMENT_CODE_0;
        }
        if (str.equalsIgnoreCase("file")) // voice files
        {
            return ELEMENT_CODE_1;
        }
        if (str.equalsIgnoreCase("origin-location")) {
            return ELEMENT_CODE_2;
        }
        if (str.equalsIgnoreCase("destination-location")) {
            return ELEMENT_CODE_3;
        }
        if (str.equalsIgnoreCase("waypoint-location")) {
            return ELEMENT_CODE_21;
        }
        if (str.equalsIgnoreCase("route-error")) {
            return ELEMENT_CODE_4;
        }
        if (str.equalsIgnoreCase("route-map")) {
            return ELEMENT_CODE_5;
        }
        if (str.equalsIgnoreCase("ferry-on-route")) {
            return ELEMENT_CODE_6;
        }
        if (str.equalsIgnoreCase("route-extents")) {
            return ELEMENT_CODE_7;
        }
        if (str.equalsIgnoreCase("extended-content")) {
            return ELEMENT_CODE_8;
        }
        if (str.equalsIgnoreCase("current-route-label-point")) {
            return ELEMENT_CODE_9;
        }
        if (str.equalsIgnoreCase("label-point")) {
            return ELEMENT_CODE_10;
        }
        if (str.equalsIgnoreCase("speed-limits-data")) {
            return ELEMENT_CODE_11;
        }
        if (str.equalsIgnoreCase("special-regions-data")) {
            return ELEMENT_CODE_19;
        }
        if (str.equalsIgnoreCase("tolls-on-route")) {
            return ELEMENT_CODE_12;
        }
        if (str.equalsIgnoreCase("hov-lanes-on-route")) {
            return ELEMENT_CODE_13;
        }
        if (str.equalsIgnoreCase("highway-on-route")) {
            return ELEMENT_CODE_14;
        }
        if (str.equalsIgnoreCase("unpaved-on-route")) {
            return ELEMENT_CODE_15;
        }
        if (str.equalsIgnoreCase("nav-route")) {
            return ELEMENT_CODE_16;
        }
        if (str.equalsIgnoreCase("pronun-list")) {
            return ELEMENT_CODE_17;
        }
        if (str.equalsIgnoreCase("route-summary")) {
            routeSummarySeen = true;
            return ELEMENT_CODE_18;
        }
        if (str.equalsIgnoreCase("first-major-road")) {
            return ELEMENT_CODE_20;
        }

        return ELEMENT_CODE_22; // unknown/not supported element
    }

    /**
     * The data lands in this route except for nav-route, which goes to a queued context's route,
     * and current-route-label-point, which writes to the route of the given context.
     */
    private void processElement(Vector tmpRegions, String name, TpsNode root, NavContext context, RouteRequest2 req) {
        switch (getElementType(name)) {
        case ELEMENT_CODE_0: // process maneuver data
            parseManeuver(root);
            break;
        case ELEMENT_CODE_1: // process dynamic voice files
            parseAudioFile(root);
            break;
        case ELEMENT_CODE_2:
            setOriginFromReply(root, req);
            break;
        case ELEMENT_CODE_3:
            updateDestinationFromReply(root, req);
            break;
        case ELEMENT_CODE_4: // process route error
            parseRouteErrorCode(root);
            break;
        case ELEMENT_CODE_5: // cache tiles
            parseRouteMap(root);
            break;
        case ELEMENT_CODE_6:
            parseFerriesOnRoute(root);
            break;
        case ELEMENT_CODE_7:
            parseRouteExtents(root);
            break;
        case ELEMENT_CODE_8:
            parseExtendedContent(root);
            break;
        case ELEMENT_CODE_9:
            parseCurrentLabelPoint(root, context);
            break;
        case ELEMENT_CODE_10:
            parseLabelPoint(root);
            break;
        case ELEMENT_CODE_11: // speed limit regions
            parseSpeedLimits(root);
            break;
        case ELEMENT_CODE_19:
            parseSpecialRegions(root);
            break;
        case ELEMENT_CODE_12:
            markTolls(root);
            break;
        case ELEMENT_CODE_13:
            markHov(root);
            break;
        case ELEMENT_CODE_14:
            markHighway(root);
            break;
        case ELEMENT_CODE_15:
            markUnpaved(root);
            break;
        case ELEMENT_CODE_16:
            processNestedRoute(tmpRegions, root, context, req);
            break;
        case ELEMENT_CODE_17:
            parsePhonetics(root);
            break;
        case ELEMENT_CODE_18:
            parseRouteSummary(root);
            break;
        case ELEMENT_CODE_20:
            parseFirstMajorRoad(root);
            break;
        case ELEMENT_CODE_21:
            addViaPointFromReply(root, req);
            break;
        default:
            DebugLog3.logWarning("Cannot process element: " + name);
            break;
        }
    }

    private void setPronunciations(StreetInfo info) {
        if (info != null) {
            if (null != info.getPronunciation()) {
                setAudioText(info.getPronunciation(), info.getPrimary());
            }
            if (null != info.getExitPronunciation()) {
                setAudioText(info.getExitPronunciation(), info.getExitNumber());
            }
        }
    }

    private void parseFirstMajorRoad(TpsNode root) {
        // Only the first child of the element is read as the street.
        firstMajorRoad = new StreetInfo(root.getChild(0));
    }

    private void parseManeuver(TpsNode root) {
        // A new maneuver's index is the current count, and the distance passed to it is the
        // previous maneuver's remaining distance plus its own length: a previous maneuver with 500
        // remaining and 200 long gives 700. The first maneuver gets 0.
        int indx = maneuvers.size();
        double distance = 0;
        if (indx > 0) {
            RouteManeuver prev = (RouteManeuver) maneuvers.elementAt(indx - 1);
            distance = prev.getDistanceRemaining() + prev.getDistance();
        }
        Maneuver maneuver = new RouteManeuver(root, distance, indx, dataSource.getArrowMappingSet().getDisplayTable(),
                dataSource.getHovMappingSet().getTextTable());
        maneuvers.addElement(maneuver);
        Polyline2 poly = maneuver.getRoad();
        // Only roads with points are added, so pathSegments can be shorter than maneuvers and its
        // indices need not match turn keys.
        if (poly.getPointCount() > 0) {
            pathSegments.addElement(poly);
        }
        // The pronunciation ids of the start and end streets get the street's primary name as
        // override text; getAudioProperty creates the entry when the id is unknown.
        if (maneuver.getStartPoint() != null && maneuver.getStartPoint().getPronunciation() != null) {
            getAudioProperty(maneuver.getStartPoint().getPronunciation()).setAudioTextOverride(
                    maneuver.getStartPoint().getPrimary());
        }
        if (maneuver.getEndPoint() != null && maneuver.getEndPoint().getPronunciation() != null) {
            getAudioProperty(maneuver.getEndPoint().getPronunciation()).setAudioTextOverride(
                    maneuver.getEndPoint().getPrimary());

        }
    }

    private void parseAudioFile(TpsNode root) {
        String name = AttrStrings.getString(root, "name");
        byte val[] = root.getAttr("data");
        setVoiceFile(name, val);
        // Only the first play-time child is used.
        Enumeration list = root.findChild("play-time");
        if (list.hasMoreElements()) {
            double pt = TypedAttrReader.getNumber((TpsNode) list.nextElement(), "time");
            // The cast binds to pt before the division, so the value is cut to whole milliseconds
            // and then turned into seconds: 2500.7 becomes 2500 and the stored text is 2.5.
            setPlayTime(name, String.valueOf((int) pt / 1000.0));
        }
    }

    private void parseRouteErrorCode(TpsNode root) {
        // A missing or unrecognised type maps to 3000 and is still logged to analytics by
        // mapRouteErrorCode.
        String routeError = AttrStrings.getString(root, "type");
        setRouteError(mapRouteErrorCode(routeError));
    }

    private void parseRouteMap(TpsNode root) {
        // Tiles are added to the context's location provider, which must be a TileCache or the
        // cast throws; the 0 and 200 arguments go to TileList as given.
        TileList datum = new TileList(root, 0, 200);
        int len = datum.tiles.size();
        TileCache cache = (TileCache) navContext.getLocationProvider();
        for (int i = 0; i < len; i++) {
            cache.addTile((TileData) datum.tiles.elementAt(i));
        }
    }

    private void parseFerriesOnRoute(TpsNode rootNode) {
        // A num-ferries attribute sets only the count, and only when it is exactly one byte, read
        // as a signed byte. Without the attribute the ferry flag is set instead, so hasKind for
        // ferries stays false when a count is sent.
        if (rootNode.hasAttr("num-ferries")) {
            final byte[] fovs = rootNode.getAttr("num-ferries");
            if (fovs.length == 1) {
                setNumFerries(fovs[0]);
            }
        } else {
            routeTypeFlags[FERRY_ON_ROUTE] = true;
        }
    }

    private void parseRouteExtents(TpsNode rootNode) {
        // The box must have at least two children, taken as the two corner points.
        TpsNode boxNode = AttrChild.getNamedChild(rootNode, "box");
        TpsNode first = boxNode.getChild(0);
        TpsNode second = boxNode.getChild(1);
        LatLon p1 = new LatLon(LongAttrReader.getDouble(first, "lat"), LongAttrReader.getDouble(first, "lon"));
        LatLon p2 = new LatLon(LongAttrReader.getDouble(second, "lat"), LongAttrReader.getDouble(second, "lon"));
        // The parent element decides where the extents go: directly under nav-reply they become
        // the secondary pair, under nav-route the primary pair, and under any other parent they
        // are discarded.
        String parent = rootNode.getParent().getName();
        if (parent.equalsIgnoreCase("nav-reply")) {
            setSecondaryEndpoints(p1, p2);
        } else if (parent.equalsIgnoreCase("nav-route")) {
            setPrimaryEndpoints(p1, p2);
        }
    }

    private void parseExtendedContent(TpsNode rootNode) {
        Vector tmpRegions = new Vector();
        RouteSegment val;
        Enumeration kids = rootNode.getChildren();
        TpsNode node;
        while (kids.hasMoreElements()) {
            node = (TpsNode) kids.nextElement();
            // Only extended-content-region children count; regions with an empty dataset id are
            // logged and skipped.
            if (node.getName().equalsIgnoreCase("extended-content-region")) {
                val = new RouteSegment(node, this);

                if (StringUtils2.stringEmpty(val.getDatasetId())) {
                    DebugLog3.logWarning("Ignoring content region, empty dataset ID received: " + val.toString());
                    continue;
                }
                tmpRegions.addElement(val);
                /*
                 * Keep track of all contents we will need to request in future
                 */
                if (!containsString(extendedContentIds, val.getDatasetId())) {
                    extendedContentIds.addElement(val.getDatasetId());
                }
                DebugLog3.logInfo(val.toString());
            }

        }
        // The previous regions are kept when this element held none.
        if (tmpRegions.size() > 0) {
            DebugLog3.logInfo("Received extended content regions");
            setExtendedContents(tmpRegions);
        }
    }
    
    private void parseLabelPoint(TpsNode node) {
        TpsNode labelPoint = AttrChild.getNamedChild(node, "point");
        setLabelPoint(new LatLon(LongAttrReader.getDouble(labelPoint, "lat"), LongAttrReader.getDouble(labelPoint, "lon")));
    }
    
    private void parseSpeedLimits(TpsNode rootNode) {
        Vector tmpRegions = new Vector(); // of SpeedLimitRegion
        SpeedLimitRegion region;
        Enumeration kids = rootNode.getChildren();
        TpsNode node;
        while (kids.hasMoreElements()) {
            node = (TpsNode) kids.nextElement();
            if (node.getName().equalsIgnoreCase("speed-region")) {
                region = new SpeedLimitRegion(node, this);
                tmpRegions.addElement(region);
                DebugLog3.logInfo(region.toString());
            }
        }
        // Existing regions are replaced only when at least one speed-region child was found.
        if (tmpRegions.size() > 0) {
            DebugLog3.logInfo("Received Speed Limit regions");
            ConfigLog.logMessage("Received Speed Limit regions");
            setSpeedRegions(tmpRegions);
        }
    }
    
    private void parseSpecialRegions(TpsNode rootNode) {
        Vector tmpRegions = new Vector(); // of RegionDescriptor
        RegionDescriptor region;
        Enumeration kids = rootNode.getChildren();
        TpsNode node;
        // Region ids start at 1 and advance only for special-region children, so other children
        // leave no gaps in the numbering.
        int id = 1;
        while (kids.hasMoreElements()) {
            node = (TpsNode) kids.nextElement();
            if (node.getName().equalsIgnoreCase("special-region")) {
                region = new RegionDescriptor(node, this, id);
                tmpRegions.addElement(region);
                id++;
                DebugLog3.logInfo(region.toString());
            }
        }
        if (tmpRegions.size() > 0) {
            DebugLog3.logInfo("Received Specail regions");
            setSpecialRegions(tmpRegions);
        }
    }
    
    private void markTolls(TpsNode node) {
        // The node is not read; the presence of the element alone sets the flag, as in the three
        // methods below.
        routeTypeFlags[TOLLS_ON_ROUTE] = true;
    }
    
    private void markHov(TpsNode node) {
        routeTypeFlags[HOV_LANES_ON_ROUTE] = true;
    }
    
    private void markHighway(TpsNode node) {
        routeTypeFlags[HIGHWAY_ON_ROUTE] = true;
    }
    
    private void markUnpaved(TpsNode node) {
        routeTypeFlags[UNPAVED_ON_ROUTE] = true;
    }

    /**
     * Process <traffic-record-identifier> in nav-reply. Called by parseRouteReply
     */
    private void parseTrafficRecord(TpsNode routeNavReply) {
        // With a traffic-record-identifier value the reply is added to the traffic context and its
        // id logged; otherwise a TrafficReply is built without an id and no addReply is called
        // here. In both cases trafficRecorded mirrors whether the context now has colored traffic.
        TpsNode id = AttrChild.getNamedChild(routeNavReply, "traffic-record-identifier");
        if (id != null && id.hasAttr("value")) {
            TrafficReply traffic = new TrafficReply(routeNavReply, navContext, AttrStrings.getString(id, "value"));
            ((TrafficContext) navContext.getTrafficInfo()).addReply(traffic);
            trafficRecorded = ((TrafficContext) navContext.getTrafficInfo()).hasColoredTraffic();
            NavLogger.logTrafficSession(traffic.getValue());
        } else {
            new TrafficReply(routeNavReply, navContext);// create traffic

            trafficRecorded = ((TrafficContext) navContext.getTrafficInfo()).hasColoredTraffic();
        }
    }

    /**
     * Process <current-route-label-point>. Called by parseRouteReply
     * 
     * @param root
     *            TpsNode
     * @param localContext
     *            NavContext
     */
    private void parseCurrentLabelPoint(TpsNode root, NavContext localContext) {
        // The point goes to the route of the passed context, not to this route; with no context
        // the element is ignored.
        if (localContext != null) {
            TpsNode labelPoint = AttrChild.getNamedChild(root, "point");
            LatLon pt = new LatLon(LongAttrReader.getDouble(labelPoint, "lat"), LongAttrReader.getDouble(labelPoint,
                    "lon"));
            NavRoute parentRoute = (NavRoute) localContext.getRoute();
            parentRoute.setLabelPoint(pt);
        }
    }

    private void updateDestinationFromReply(TpsNode child, RouteRequest2 req) {
        // Unlike the origin, the destination is always replaced: the request's destination is
        // copied into a new Place2 that gets the reply's location, so the request's own Place2 is
        // not the object updated.
        LocationInfo reqData = new LocationInfo(child);
        DebugLog3.logInfo("Updating destination with the one from nav reply");
        Place2 dest = req.getDestination();
        Place2 copy = new Place2();
        copy.copyFrom(dest);
        copy.updateLocation(reqData.toLocation());
        DebugLog3.logInfo("Updated destination: " + copy);
        this.setDestination(copy);
    }

    private boolean containsString(Vector region, String val) {
        // Linear search with equals; the Vector must hold only Strings, and a null val matches
        // nothing.
        int len = region.size();
        for (int i = 0; i < len; i++) {
            if (((String) region.elementAt(i)).equals(val)) {
                return true;
            }
        }
        return false;
    }

    private static void requireReply(TpsNode routeNavReply) {
        if (routeNavReply == null) {
            throw new IllegalArgumentException("invalid tps reply");
        }
    }

    public static int countRoutes(TpsNode routeNavReply) {
        // A nav-maneuver or route-error found by findChild means the reply is one flat route and
        // counts as 1; otherwise the count is the number of nav-route elements, which can be 0.
        requireReply(routeNavReply);
        if (routeNavReply.findChild("nav-maneuver").hasMoreElements()) {
            return 1;
        }
        if (routeNavReply.findChild("route-error").hasMoreElements()) {
            return 1;
        }
        int nroutes = 0;
        Enumeration kids = routeNavReply.findChild("nav-route");
        while (kids.hasMoreElements()) {
            kids.nextElement();
            nroutes++;
        }
        return nroutes;
    }

    private void parsePathDescriptor(TpsNode routeNavReply) {
        TpsNode child = AttrChild.getNamedChild(routeNavReply, "path-descriptor");
        // An absent or empty state leaves any earlier descriptor in place.
        if (child != null && child.hasAttr("state")) {
            byte[] result = BytesAttrReader.getBytes(child, "state");
            if (result != null && result.length > 0) {
                this.setPathDescriptor(result);
            }
        }
    }

    private void addViaPointFromReply(TpsNode child, RouteRequest2 req) {
        // The via point is a new Place2 holding only the reply's location; the request is not
        // read.
        LocationInfo reqData = new LocationInfo(child);
        DebugLog3.logInfo("Updating waypoint(s) with the one from nav reply");
        Place2 dest = new Place2();
        dest.updateLocation(reqData.toLocation());
        DebugLog3.logInfo("Added viaPoint: " + dest);
        viaPoints.add(dest);
    }

    private void parseSpeedCameras(TpsNode routeReply, RouteRequest2 route) {

        // Cameras are read only when the request listener's mode is 1. In that mode the list is
        // replaced even when the reply has no speed-cameras node, so it becomes empty, and the
        // navigation state receives the same Vector.
        if (route.getListener().getMode() != 1) {
            return;
        }
        Vector speedCams = new Vector();
        TpsNode speedCamerasNode = AttrChild.getNamedChild(routeReply, "speed-cameras");
        if (speedCamerasNode != null) {
            Enumeration cameras = speedCamerasNode.findChild("place");
            if (cameras != null) {
                TpsNode camera = null;
                while (cameras.hasMoreElements()) {
                    camera = (TpsNode) cameras.nextElement();
                    speedCams.addElement(PlaceXmlMapper.parseSpeedCamera(camera));
                }
            }
        }
        speedCameras = speedCams;
        navContext.getNavigationState().setRouteFromList(speedCams);
    }

    private AudioProperty getAudioProperty(String id) {
        // Lookups never return null: an unknown id gets a new property stored in the shared table
        // and a warning logged, so every accessor that goes through here also adds entries.
        AudioProperty prop = (AudioProperty) audioProperties.get(id);
        if (prop == null) {
            DebugLog3.logWarning("Received pronun for key that is not in dynamic voices table: " + id);
            prop = new AudioProperty(id);
            audioProperties.put(id, prop);
        }
        return prop;
    }

    private short mapRouteErrorCode(String type) {
        int code;

        // Both ped-route-too-long and too-long-route map to 3011. Every call, the 3000 fallback
        // included, logs an ErrorInfo2 carrying the raw type to analytics before the code is
        // narrowed to short.
        if ("bad-origin".equals(type)) {
            code = 3003;
        } else if ("bad-destination".equals(type)) {
            code = 3002;
        } else if ("no-route".equals(type)) {
            code = 3004;
        } else if ("no-detour".equals(type)) {
            code = 3010;
        } else if ("empty-route".equals(type)) {
            code = 3005;
        } else if ("ped-route-too-long".equals(type) || "too-long-route".equals(type)) {
            code = 3011;
        } else if ("origin-not-in-supported-country".equals(type)) {
            code = 3013;
        } else if ("destination-not-in-supported-country".equals(type)) {
            code = 3014;
        } else {
            code = 3000;
        }

        ErrorInfo2 info = new ErrorInfo2(code);
        info.setDetailedDescription(type);
        AnalyticsLogger.logError(info);
        return (short) code;
    }

    /**
     * Escapes XML reserved characters.
     * 
     * @param input
     *            source string
     * @return escaped string
     */
    private String escapeXmlText(String input) {
        // ampersands first, so the entities added below are not escaped again
        if (input.contains("&")) {
            // For example a<b & c becomes a&lt;b &amp; c. replaceAll takes regex patterns, but
            // none of these five characters is special in a pattern or a replacement string.
            input = input.replaceAll("&", "&amp;");
        }
        if (input.contains("<")) {
            input = input.replaceAll("<", "&lt;");
        }
        if (input.contains(">")) {
            input = input.replaceAll(">", "&gt;");
        }
        if (input.contains("'")) {
            input = input.replaceAll("'", "&apos;");
        }
        if (input.contains("\"")) {
            input = input.replaceAll("\"", "&quot;");
        }
        return input;
    }
    
    /* index constants for the boolean array routeTypeFlags queried by "hasKind" */
    private static final byte HOV_LANES_ON_ROUTE = 0;
    /**
     * These indices must stay below the length of routeTypeFlags, which has five slots.
     */
    private static final byte TOLLS_ON_ROUTE = 1;
    private static final byte HIGHWAY_ON_ROUTE = 2;
    private static final byte UNPAVED_ON_ROUTE = 3;
    private static final byte FERRY_ON_ROUTE = 4;

    /**
     * Codes returned by getElementType and switched on in processElement; they only need to be
     * distinct.
     */
    private static final byte ELEMENT_CODE_0 = 0;
    private static final byte ELEMENT_CODE_1 = 1;
    private static final byte ELEMENT_CODE_2 = 2;
    private static final byte ELEMENT_CODE_3 = 3;
    private static final byte ELEMENT_CODE_4 = 4;
    private static final byte ELEMENT_CODE_5 = 5;
    private static final byte ELEMENT_CODE_6 = 6;
    private static final byte ELEMENT_CODE_7 = 7;
    private static final byte ELEMENT_CODE_8 = 8;
    private static final byte ELEMENT_CODE_9 = 9;
    private static final byte ELEMENT_CODE_10 = 10;
    private static final byte ELEMENT_CODE_11 = 11;
    private static final byte ELEMENT_CODE_12 = 12;
    private static final byte ELEMENT_CODE_13 = 13;
    private static final byte ELEMENT_CODE_14 = 14;
    private static final byte ELEMENT_CODE_15 = 15;
    private static final byte ELEMENT_CODE_16 = 16;
    private static final byte ELEMENT_CODE_17 = 17;
    private static final byte ELEMENT_CODE_18 = 18;
    private static final byte ELEMENT_CODE_19 = 19;
    private static final byte ELEMENT_CODE_20 = 20;
    private static final byte ELEMENT_CODE_21 = 21;
    private static final byte ELEMENT_CODE_22 = 22;

    /**
     * The zoom level is set as announcement kind on the session for this lookup only and cleared
     * afterwards; when the segment gives no text, the image set is asked with the same key. With
     * no data source the result is null.
     */
    @Override
    public String getSegmentName(int turnKey, int zoomLevel) {
        String result = null;
        if (dataSource != null) {
            navContext.getSession().setAnnouncementKind(zoomLevel);
            result = dataSource.getSegment(turnKey, navContext).getText(turnKey, navContext.getSession());
            if (result == null) {
                result = dataSource.getImageSet().getText(turnKey, navContext.getSession());
            }
            navContext.getSession().clearAnnouncementKind();
        }
        return result;
    }

    /**
     * Same lookup as getSegmentName but through getTextWithFlag with false, with the same
     * image-set fallback and announcement-kind handling.
     */
    @Override
    public String getSegmentDescription(int turnKey, int zoomLevel) {
        String result = null;
        if (dataSource != null) {
            navContext.getSession().setAnnouncementKind(zoomLevel);
            result = dataSource.getSegment(turnKey, navContext).getTextWithFlag(turnKey, false,
                    navContext.getSession());
            if (result == null) {
                result = dataSource.getImageSet().getTextWithFlag(turnKey, false, navContext.getSession());
            }
            navContext.getSession().clearAnnouncementKind();
        }
        return result;
    }

    public void setRouteId(byte[] theId) {
        routeId = theId;
    }

    /**
     * Query a specific route kind flag for listener
     * 
     * @param routeKind
     *            one of listed index defined above
     * @return true if has the kind, otherwise false
     */
    @Override
    public boolean hasKind(byte routeKind) {
        if ((routeKind < 0) || (routeKind > 5)) {
            throw new IllegalArgumentException("invalid route type : " + (int) routeKind);
        }
        return routeTypeFlags[routeKind];
    }

    public void setPathDescriptor(byte[] desc) {
        this.pathDescriptor = desc;
    }

    /**
     * True only when every maneuver from the current index to the end is a tunnel, and also when
     * none remain; a negative current index starts from 0. getTrafficColor returns no color on a
     * true result.
     */
    @Override
    public boolean hasGeometry() {
        int i = navContext.getStatus().getCurrentManeuverIndex();
        if (i < 0) {
            i = 0;
        }
        int count = navContext.getRoute().getSegmentCount();
        while (i < count) {
            if (!navContext.getRoute().getStep(i).isTunnel()) {
                return false;
            }
            i++;
        }
        return true;
    }

    @Override
    public Place2 getStartPoint() {
        return this.origin;
    }

    /**
     * The end point is the waypoint field, the same place getStep(-3) is built from.
     */
    @Override
    public Place2 getEndPoint() {
        return this.waypoint;
    }

    @Override
    public int getSegmentCount() {
        if (maneuvers == null) {
            return 0;
        }
        return maneuvers.size();
    }

    /**
     * Delegates to getSegmentDistance for the current maneuver index, so the value is the delay
     * percentage described there.
     */
    @Override
    public double getDistance2() {
        return getSegmentDistance(navContext.getStatus().getCurrentManeuverIndex());
    }

    @Override
    public double getDuration() {
        return totalTravelTime;
    }

    /**
     * No bounds are kept, so this returns null, and getRoute below passes that on.
     */
    @Override
    public EventLocation getBounds() {
        return null;
    }

    /**
     * Returns null, which getPointAt passes on.
     */
    @Override
    public EventLocation getTurnPoint(int turnKey, boolean side) {
        return null;
    }

    /**
     * Returns null, which getRouteWith passes on.
     */
    @Override
    public EventLocation getExitPoint(boolean withLegalRestriction) {
        return null;
    }

    @Override
    public EventLocation getPointAt(int maneuverIndex, boolean allowRestrictions,
            NavigationSegmentProvider navigationSegmentProvider) {
        return getTurnPoint(maneuverIndex, allowRestrictions);
    }
    
    @Override
    public EventLocation getRoute(NavigationSegmentProvider nsp) {
        return getBounds();
    }
    
    @Override
    public EventLocation getRouteWith(boolean locationArticle, NavigationSegmentProvider nsp) {
        return getExitPoint(locationArticle);
    }
    
    /**
     * When no primary extents arrived, the secondary pair is stored into primaryEndpoints on the
     * first call, so later changes to the secondary pair are not reflected here.
     */
    @Override
    public BaseListener[] getLegs() {
        if (primaryEndpoints == null && secondaryEndpoints != null) {
            primaryEndpoints = secondaryEndpoints;
        }
        return primaryEndpoints;
    }
    
    @Override
    public BaseListener[] getManeuvers() {
        return secondaryEndpoints;
    }
    
    /**
     * Returns the extended-content regions, null until parseExtendedContent stores some.
     */
    @Override
    public Vector getWaypoints() {
        return extendedContents;
    }
    
    @Override
    public List<Place2> getViaPoints() {
        return viaPoints;
    }

    @Override
    public LatLon getSummary() {
        return labelPoint;
    }

    /**
     * Returns the road polyline snapshot built by parseRouteReply.
     */
    @Override
    public Polyline2[] getTolls() {
        return pathSegmentArray;
    }

    @Override
    public boolean isTolled() {
        return trafficRecorded;
    }

    @Override
    public String getRouteName() {
        return viaText;
    }

    @Override
    public Vector getSpeedCameras() {
        return speedCameras;
    }

    @Override
    public Vector getWarnings() {
        return specialRegions;
    }

    /**
     * Reports the value set through setRouteComplete.
     */
    @Override
    public boolean isOptimized() {
        return routeComplete;
    }

    /**
     * Reads the context's avoid-tolls setting; false once destroy has cleared the context.
     */
    @Override
    public boolean isPartial() {
        return navContext != null && navContext.isAvoidTolls();
    }

    @Override
    public String getLocale() {
        return routeLabel;
    }
    
    /**
     * Returns the destination field; parseRouteReply also reads this value on the context's route
     * as a destination fallback.
     */
    @Override
    public Place2 getCenter() {
        return destination;
    }

    /**
     * Returns the street from the first-major-road element, null if none arrived.
     */
    @Override
    public StreetInfo getStatus() {
        return firstMajorRoad;
    }

    /**
     * Returns true if the audio id has a supported voice with audio data or phonetics.
     */
    @Override
    public boolean supportsLocale(String locale) {
        // The argument is used as an audio id in the shared table. A missing entry, or one whose
        // language validateVoice rejects, gives false; otherwise the entry must hold audio data or
        // be phonetic.
        AudioProperty prop = (AudioProperty) audioProperties.get(locale);
        if (validateVoice(prop) == null) {
            return false;
        } else {
            return (prop.getAudioData() != null || prop.isPhonetic());
        }
    }
    
    /**
     * Returns true if the maneuver is a step of its own, depending on its command.
     */
    @Override
    public boolean isStepOf(Maneuver value) {
        // Rules are checked in order: no command, NC., ST., SH. and MR. give false; a KP. command
        // with both street names present is a step only when the names differ; TE. and RX. give
        // false and anything else true. KP. from Main to Main is false, from Main to Oak true, and
        // KP. without both names falls through to true.
        if (value == null) {
            return false;
        }
        if (value.getCommand() == null) {
            return false;
        }
        if (value.getCommand().startsWith("NC.")) {
            return false;
        }
        if (value.getCommand().startsWith("ST.") || value.getCommand().startsWith("SH.")
                || value.getCommand().startsWith("MR.")) {
            return false;
        }
        if (value.getCommand().startsWith("KP.") && value.getStartPoint() != null && value.getEndPoint() != null) {
            String start = value.getStartPoint().getPrimary();
            String end = value.getEndPoint().getPrimary();
            if (start != null && end != null) {
                return !start.equals(end);
            }
        }
        if (value.getCommand().startsWith("TE.")) {
            return false;
        }
        return !value.getCommand().startsWith("RX.");
    }

    /**
     * Returns whether this is an interesting turn point to the driver.
     * 
     * @param turnKey key to retrieve maneuver
     * @return True for interesting turn points.
     */
    @Override
    public boolean hasFlag(int turnKey) {
        // -3 always counts; an index getStep cannot resolve gives false, and any other maneuver,
        // the synthetic -6 included, counts unless CommandKinds marks its command as a
        // non-maneuver.
        if (turnKey == -3) {
            return true;
        }
        Maneuver maneuver = this.getStep(turnKey);
        if (maneuver == null) {
            return false;
        } else {
            return !CommandKinds.isNonManeuver(maneuver.getCommand());
        }
    }

    /**
     * Returns a fully composed, detailed text description of this maneuver including geographic features and text.
     */
    @Override
    public String getStepText(int turnKey, boolean relativeFeatures) {
        // The session is switched to spoken-only output with announcement kind 5 and the route
        // keywords as audio cache before the voice set is asked for ids; these settings remain on
        // the session after return. Keywords come from the session cache when set, otherwise from
        // the voice properties' defaults.
        NavigationSession options = this.navContext.getSession();
        Hashtable routeKeywords = options.getAudioCache();
        if (routeKeywords == null) {
            routeKeywords = dataSource.getVoicePropertiesSet().getDefaultKeywords();
        }
        options.setSpokenOnly(true);
        options.setShowAudio(false);
        options.setIncludeText(false);
        options.setVerbose(false);
        options.setAudioCache(routeKeywords);
        options.setAnnouncementKind(5);
        Vector ids = dataSource.getVoiceSet().getAudioIds(turnKey, relativeFeatures, options);

        if (ids == null || ids.isEmpty()) {
            return "";
        } else {
            Vector audioList = CommandKinds.resolvePrompts(ids, routeKeywords);
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < audioList.size(); i++) {
                String id = (String) audioList.elementAt(i);
                // Route keywords take precedence over the shared audio table when both hold the
                // id.
                AudioProperty dynVoice = routeKeywords.get(id) != null ? (AudioProperty) routeKeywords
                        .get(id) : (AudioProperty) audioProperties.get(id);
                if (id == null) {
                    DebugLog3.logError("Can not find AudioProperty for audio id:" + id);
                    continue;
                }

                // Words are joined by single spaces except before span-close or pause and after
                // span-road-name. With no property the id itself is the text, so ids turn and left
                // with no entries end as Turn left once the first letter is upper-cased.
                if (i != 0 && !"span-close".equals(id) && !"pause".equals(id)
                        && !"span-road-name".equals(audioList.elementAt(i - 1))) {
                    sb.append(" ");
                }

                String text;
                if (dynVoice != null) {
                    text = dynVoice.getAudioTextOrDefault();
                } else {
                    text = id;
                }
                sb.append(text);
            }
            String value = sb.toString();
            // Only the first character is upper-cased; the rest keeps its case.
            if (value != null && value.length() > 0) {
                value = value.substring(0, 1).toUpperCase() + value.substring(1);
            }
            return value;
        }
    }

    /**
     * Given a turnKey, return turnKey of next valid turn.
     * 
     * @param maneuverIndex turnKey to reference, or -3 to get first turn
     * @return turnKey of next turn.
     */
    @Override
    public int getLegIndex(int maneuverIndex) {
        // From index i the scan starts at i + 1 and skips non-maneuvers; running off the end gives
        // -1. With -3 the early test sees -2, which never equals the count, and the scan then
        // starts at 0. With 5 maneuvers where 3 is a non-maneuver, index 2 returns 4 and index 4
        // returns -1.
        int nextIndex = maneuverIndex + 1;
        int numManeuvers = getSegmentCount();
        if (nextIndex == numManeuvers) {
            return -1;
        }
        if (maneuverIndex == -3) {
            nextIndex = 0;
        }

        Maneuver nextManeuver = null;
        while (nextIndex < numManeuvers) {
            nextManeuver = getStep(nextIndex);
            if (nextManeuver != null && !CommandKinds.isNonManeuver(nextManeuver.getCommand())) {
                break;
            }
            nextIndex++;
        }
        if (nextIndex == numManeuvers) {
            return -1;
        }
        return nextIndex;
    }

    /**
     * Returns the index of the previous valid turn, or -1.
     */
    @Override
    public int getManeuverIndex(int turnKey) {
        // Steps backwards until a maneuver that is not a non-maneuver, or -1. Index 0 steps to -1,
        // which getStep maps to null, ending the loop; an index past the end also stops there
        // because getStep returns null. From 3, with 2 a non-maneuver and 1 a maneuver, the result
        // is 1.
        Maneuver step = null;
        do {
            if (turnKey == 0) {
                turnKey = -1;
            } else {
                turnKey--;
            }
            step = getStep(turnKey);
        } while (step != null && turnKey != -1 && CommandKinds.isNonManeuver(step.getCommand()));
        return turnKey;
    }

    /**
     * These voice getters go through getAudioProperty, so asking about an unknown id adds an empty
     * entry to the shared table.
     */
    public String getPhonetics(String audioId) {
        return getAudioProperty(audioId).getPhoneticNotation();
    }

    public String getVoiceLanguage(String id) {
        return getAudioProperty(id).getLanguage();
    }

    public String getVoiceFormat(String id) {
        return getAudioProperty(id).getPhoneticsFormat();
    }

    public boolean isVoiceReady(String id) {
        return getAudioProperty(id).isPhonetic();
    }

    /**
     * Marks the voice of the given audio id as phonetic.
     * 
     * @param id audio id
     */
    public void markVoiceReady(String id) {
        getAudioProperty(id).setPhonetic(true);
    }

    public String getSpokenText(String audioId) {
        return getAudioProperty(audioId).getAudioText();
    }

    /**
     * Returns the audio time of a known voice, or null if the id is unknown.
     * 
     * @param id audio id
     * @return audio time in string
     */
    public String findAudioText(String id) {
        // Unlike the getters above, this reads the table directly and adds nothing for an unknown
        // id.
        AudioProperty rovDynamicVoice = (AudioProperty) audioProperties.get(id);
        return rovDynamicVoice == null ? null : rovDynamicVoice.getAudioTime();
    }

    public void setRouteDescription(String text) {
        routeDescription = text;
    }

    public void setViaText(String text) {
        viaText = text;
    }

    public void setRouteLabel(String text) {
        routeLabel = text;
    }

    public void setTurnPrefixFromSide(String value) {
        // Case-insensitive; any value other than left or right, null included, restores the plain
        // OR. prefix.
        if ("left".equalsIgnoreCase(value)) {
            turnPrefix = "OR.L";
        } else if ("right".equalsIgnoreCase(value)) {
            turnPrefix = "OR.R";
        } else {
            turnPrefix = "OR.";
        }
    }

    private boolean hasAddressInfo(GeoPoint pt) {
        // Needs both coordinates to differ from GeoPoint.INVALID and at least one non-empty text
        // among area, street, city, county, state, postal code, country, airport or address; null
        // fields count as empty.
        boolean valid = pt.getLatitude() != GeoPoint.INVALID && pt.getLongitude() != GeoPoint.INVALID;
        valid = valid
                && (((pt.getAreaName() != null && pt.getAreaName().length() > 0)
                        || (pt.getStreet() != null && pt.getStreet().length() > 0)
                        || (pt.getCity() != null && pt.getCity().length() > 0)
                        || (pt.getCounty() != null && pt.getCounty().length() > 0)
                        || (pt.getState() != null && pt.getState().length() > 0)
                        || (pt.getPostalCode() != null && pt.getPostalCode().length() > 0)
                        || (pt.getCountry() != null && pt.getCountry().length() > 0)
                        || (pt.getAirport() != null && pt.getAirport().length() > 0) || (pt.getAddress() != null && pt
                        .getAddress().length() > 0)));
        return valid;
    }

    private boolean isCompleteAddress(GeoPoint origon) {
        // The rule depends on the type. For 1, Java precedence makes it address and street both
        // non-empty, or postal code non-empty, or city, country and state all non-empty. For 3 the
        // airport must be non-empty, for 2 the cross street; any other type is never complete.
        // Fields are compared with equals, so each one read must be non-null.
        if (origon.getType() == 1) {
            return (!origon.getAddress().equals("") && !origon.getStreet().equals("")) || !origon.getPostalCode().equals("") || !origon.getCity().equals("") &&
						 !origon.getCountry().equals("") &&
						 !origon.getState().equals("");
        } else if (origon.getType() == 3) {
            return !origon.getAirport().equals("");
        } else if (origon.getType() == 2) {
            return !origon.getCrossStreet().equals("");
        }
        return false;
    }

    /**
     * Sets the text announced for the given audio id.
     * 
     * @param id audio id
     * @param announcedText text to be spoken for the audio id
     */
    public void setAudioText(String id, String announcedText) {
        getAudioProperty(id).setAudioText(announcedText);
    }

    public void setPlayTime(String id, String time) {
        getAudioProperty(id).setAudioTime(time);
    }

    public void setPhonetics(String id, String phonetics) {
        getAudioProperty(id).setPhoneticNotation(phonetics);
    }

    public void setRouteError(short err) {
        this.routeError = err;
    }

    public void setDestination(Place2 lct) {
        this.destination = lct;
    }

    public void setWaypoint(Place2 lct) {
        this.waypoint = lct;
    }

    public void setOrigin(Place2 org) {
        this.origin = org;
    }
    
    public void setNumFerries(int number) {
        this.numFerries = number;
    }
    
    /**
     * Replaces the Vector itself; parseManeuver and the index queries then work on the caller's
     * Vector.
     */
    public void setManeuvers(Vector tmpRegions) {
        this.maneuvers = tmpRegions;
    }
    
    public void setExtendedContents(Vector tmpRegions) {
        this.extendedContents = tmpRegions;
    }
    
    public void setSpeedRegions(Vector tmpRegions) {
        this.speedRegions = tmpRegions;
    }
    
    public void setSpecialRegions(Vector tmpRegions) {
        this.specialRegions = tmpRegions;
    }

    /**
     * A place is usable only when it has coordinates and some address text and passes the per-type
     * completeness check; parseRouteReply and setOriginFromReply use this to choose between
     * sources.
     */
    protected boolean isUsableLocation(Place2 pt) {
        return pt != null && hasAddressInfo(pt.getLocation()) && isCompleteAddress(pt.getLocation());
    }

    public void parsePhonetics(TpsNode root) {
        // The format applies to every child and is stored on each one; each child describes one
        // pronunciation, keyed by its key attribute.
        String format = AttrStrings.getOptionalString(root, "phonetics-format");
        int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            TpsNode node = root.getChild(i);
            String text = AttrStrings.getOptionalString(node, "text");
            byte[] phoneticBytes = AttrStrings.getRawBytes(node, "phonetics");
            // The bytes are decoded with the platform default charset.
            String phonetics = new String(phoneticBytes);
            // Only NT-SAMPA notation is XML-escaped before it is stored.
            if ("NT-SAMPA".equalsIgnoreCase(format)) {
                phonetics = escapeXmlText(phonetics);
            }
            String language = AttrStrings.getOptionalString(node, "language");
            String key = AttrStrings.getOptionalString(node, "key");
            // Play time is read in milliseconds and stored as seconds text: 1500 becomes 1.5.
            int playTime = (int) TypedAttrReader.getNumber(node, "playtime");
            String transliterated = AttrStrings.getOptionalString(node, "transliterated-text");
            AudioProperty prop = getAudioProperty(key);
            // Marking the property phonetic is what isVoiceReady and supportsLocale later report.
            prop.setPhonetic(true);
            prop.setPhoneticNotation(phonetics);
            prop.setAudioTime(String.valueOf(playTime / 1000.0));
            prop.setLanguage(language);
            prop.setPhoneticsFormat(format);
            prop.setAudioText(text);
            prop.setTransliteratedText(transliterated);
        }
    }

    public void parseRouteSummary(TpsNode node) {
        // Only attributes that are present overwrite the fields; a missing distance or travel time
        // stays 0, which makes parseRouteReply derive both totals from the maneuvers.
        if (node.hasAttr("distance")) {
            totalDistance = TypedAttrReader.getNumber(node, "distance");
        }
        if (node.hasAttr("travel-time")) {
            totalTravelTime = TypedAttrReader.getNumber(node, "travel-time");
        }
        if (node.hasAttr("via")) {
            viaText = AttrStrings.getOptionalString(node, "via");
        }
    }

    public void parseRouteReply(Vector tmpRegions, TpsNode routeNavReply, NavContext localContext,
            RouteRequest2 req) {
        // Children are handled in document order, so a nested nav-route is parsed into its own
        // route where it appears, while the steps below run once for this route.
        Enumeration kids = routeNavReply.getChildren();
        TpsNode node;
        while (kids.hasMoreElements()) {
            node = (TpsNode) kids.nextElement();
            processElement(tmpRegions, node.getName(), node, localContext, req);
        }
        
        // The array is rebuilt from every polyline collected on this instance, including those
        // from earlier calls.
        int len = pathSegments.size();
        pathSegmentArray = new Polyline2[len];
        for (int i = 0; i < pathSegmentArray.length; i++) {
            pathSegmentArray[i] = (Polyline2) pathSegments.elementAt(i);
        }
        // Every polyline point is logged with its segment index, and only when error logging is
        // on.
        if (LogFlags.errorEnabled) {
            for (int i = 0; i < pathSegmentArray.length; i++) {
                for (int j = 0; j < pathSegmentArray[i].getPointCount(); j++) {
                    NavLogger.logRoutePolyline(i, pathSegmentArray[i].getLatAt(j), pathSegmentArray[i].getLonAt(j));
                }
            }
        }
        
        // Missing origin and destination fall back to the context route's place when it is usable,
        // otherwise to the request's place.
        if (origin == null) {
            if (isUsableLocation(navContext.getRoute().getStartPoint())) {
                this.setOrigin(navContext.getRoute().getStartPoint());
            } else {
                this.setOrigin(req.getOrigin());
            }
        }

        if (destination == null) {
            if (isUsableLocation(navContext.getRoute().getCenter())) {
                this.setDestination(navContext.getRoute().getCenter());
            } else {
                this.setDestination(req.getDestination());
            }
        }
        
        // A reply with no error, no maneuvers and no route-summary gets 3005, the code
        // mapRouteErrorCode uses for empty-route.
        if (getRouteError() == 3000 && maneuvers.size() == 0 && !routeSummarySeen) {
            this.setRouteError((short) 3005);
        }

        // The route-id attribute replaces the stored id only when non-empty.
        byte[] routeId = BytesAttrReader.getBytes(routeNavReply, "route-id");
        if (routeId != null && routeId.length > 0) {
            this.setRouteId(routeId);
        }
        // Traffic is parsed only when the context holds no traffic reply yet, so an existing reply
        // is kept.
        if (getRouteError() == 3000) {
            if (((TrafficContext) navContext.getTrafficInfo()).getTrafficReply() == null) {
                parseTrafficRecord(routeNavReply);
            }
            parseSpeedCameras(routeNavReply, req);
        }
        
        // If either total is still 0 both are recomputed from the maneuvers, overwriting any
        // summary value that was present; maneuver grouping runs only in this branch.
        if (totalTravelTime == 0 || totalDistance == 0) {
            computeTotals();
            groupManeuversBySegments();
        }
        parsePathDescriptor(routeNavReply);
    }
    
    void setSecondaryEndpoints(BaseListener startListener, BaseListener listener) {
        secondaryEndpoints = new BaseListener[] { startListener, listener };
    }

    public void setExtentMinLat(double extentMinLat) {
        this.extentMinLat = extentMinLat;
    }

    public void setExtentMaxLat(double extentMaxLat) {
        this.extentMaxLat = extentMaxLat;
    }

    void setPrimaryEndpoints(BaseListener startListener, BaseListener listener) {
        primaryEndpoints = new BaseListener[] { startListener, listener };
    }

    public void setExtentMinLon(double extentMinLon) {
        this.extentMinLon = extentMinLon;
    }

    public void setExtentMaxLon(double extentMaxLon) {
        this.extentMaxLon = extentMaxLon;
    }

    public double getExtentMinLat() {
        return extentMinLat;
    }

    public double getExtentMaxLat() {
        return extentMaxLat;
    }

    public double getExtentMinLon() {
        return extentMinLon;
    }

    public double getExtentMaxLon() {
        return extentMaxLon;
    }

    /**
     * Returns a list of dataset IDs that this route requires (ERC regions).
     * 
     * @return Vector - list of String identifiers
     */
    public Vector getExtendedContentIds() {
        return extendedContentIds;
    }

    /**
     * Used to group maneuvers between road start and road end segments
     */
    public void groupManeuversBySegments() {
        // Non-maneuvers, as judged by hasFlag, collect in order until the next real maneuver,
        // which receives them through setNextManeuver. With flags true, false, false, true,
        // maneuver 3 receives 1 and 2. Non-maneuvers after the last real maneuver are not attached
        // to any maneuver.
        Vector turns = new Vector();
        int numManeuvers = maneuvers.size();
        RouteManeuver maneuver;
        for (int i = 0; i < numManeuvers; i++) {
            maneuver = (RouteManeuver) maneuvers.elementAt(i);
            if (hasFlag(i)) {
                if (turns.size() > 0) {
                    maneuver.setNextManeuver(turns);
                    turns.removeAllElements();
                }
            } else {
                turns.addElement(maneuver);
            }
        }
    }

    public Vector getSpeedRegions() {
        return speedRegions;
    }

    public String getTurnPrefix() {
        return turnPrefix;
    }

    /**
     * Copies origin, destination and, when present, the secondary endpoints from another route.
     */
    public void copyEndpointsFrom(NavRoute other) {
        origin = other.origin;
        destination = other.destination;
        BaseListener[] otherEndpoints = other.secondaryEndpoints;
        // A null secondary pair on the other route keeps this route's own pair.
        if (otherEndpoints != null) {
            this.secondaryEndpoints = otherEndpoints;
        }
    }

    /**
     * Predicts a position along the route and scales its speed by preference. With no location it
     * starts at the first maneuver's start with that maneuver's end heading, so at least one
     * maneuver must exist. A location equal to the last maneuver's end returns that end point, or
     * null in state 8.
     */
    @Override
    public NavPosition offsetPoint(NavPosition loc, double preference) {
        NavPosition retPt = loc;
        if (loc == null) {
            NavPosition newLocation = new NavPosition(((RouteManeuver) getStep(0)).getStartPoint2().lat,
                    ((RouteManeuver) getStep(0)).getStartPoint2().lon);
            newLocation.setSpeed(getStep(0).getSpeed() * preference);
            newLocation.setHeading(((RouteManeuver) getStep(0)).getEndHeading());
            newLocation.setOnRoute(true);
            newLocation.setProjected(true);
            return newLocation;
        }
        NavPosition newLocation;
        Maneuver lastTurn = getStep(getSegmentCount() - 1);
        RouteManeuver lastM = (RouteManeuver) lastTurn;
        newLocation = new NavPosition(lastM.getEndLocation().lat, lastM.getEndLocation().lon);
        // Check loc is at last maneuver
        if ((loc != null && loc.getX() == newLocation.getX())
                && loc.getY() == newLocation.getY()) {
            if (navContext.getStatus().getState() != 8) {
                return newLocation;
            }
            return null;
        }
        // A non-positive speed is replaced by the configured minimum extrapolation speed.
        double speed;
        if (loc.getSpeed() > 0.0) {
            speed = loc.getSpeed();
        } else {
            speed = NavigationConfig.getInstance().getMinSpeedExtrapolationThreshold();
        }
        // In states below 8, when getFixAge is under twice the maneuver lookahead, projection uses
        // a fifth of the speed: 20 becomes 4.
        double projectedSpeed = navContext.getStatus().getState() < 8
                && navContext.getStatus().getFixAge() < NavigationConfig.getInstance().getManeuverLookahead() * 2.0
                ? speed / 5.0 : speed;
        RouteProjector projector = new RouteProjector();
        NavPosition projected = projector.projectOnRoute(loc, projectedSpeed, navContext.getRoute());
        // When projection fails, states below 7 give the input location the status latitude and
        // longitude and return it as on-route; otherwise a new point at the route end is built
        // with the last maneuver's speed and the heading at the last road point.
        if (projected == null) {
            if (navContext.getStatus().getState() < 7) {
                loc.setX(navContext.getStatus().getLatitude());
                loc.setY(navContext.getStatus().getLongitude());
            } else {
                retPt = new NavPosition(lastM.getEndLocation().lat, lastM.getEndLocation().lon);
                retPt.setSpeed(lastTurn.getSpeed());
                // use the heading at the end of the last maneuver's road
                double[] heading = {0.0};
                lastTurn.getRoad().computeHeading(lastTurn.getRoad().getPointCount() - 1, new double[]{0.0},
                        new double[]{0.0}, new double[]{0.0}, heading);
                retPt.setHeading(heading[0]);
            }
            projected = retPt;
            projected.setOnRoute(true);
            projected.setProjected(true);
        }
        // The speed is scaled once here, whichever branch produced the point.
        projected.setSpeed(projected.getSpeed() * preference);
        return projected;
    }

    public Enumeration getVoiceKeys() {
        // Only entries with audio data are returned, keyed by their own name rather than by the
        // table key; the temporary Hashtable removes duplicate names.
        Hashtable rval = new Hashtable();
        Enumeration list = audioProperties.elements();
        AudioProperty dyn;
        while (list.hasMoreElements()) {
            dyn = (AudioProperty) list.nextElement();
            if ((dyn.getAudioData()) != null) {
                rval.put(dyn.getName(), dyn);
            }
        }
        return rval.keys();
    }

    public String getAudioDisplayText(String id) {
        // Returns the stored play-time text, adding an entry if the id is unknown.
        AudioProperty audio = getAudioProperty(id);
        return audio.getAudioTime();
    }

    public void clearManeuvers() {
        // Each maneuver is cleared before the Vector is emptied; the Vector object itself is kept.
        int num = maneuvers.size();
        RouteManeuver next;
        for (int i = 0; i < num; i++) {
            next = (RouteManeuver) maneuvers.elementAt(i);
            next.clear();
        }
        maneuvers.removeAllElements();
    }

    public int getNumFerries() {
        return this.numFerries;
    }

    public void clearAudioProperties() {
        // Clears the static table, so every route loses its voices, not just this one.
        audioProperties.clear();
    }

    public void computeTotals() {
        // Travel time is the sum of each maneuver's getDistanceToNext and distance the sum of
        // getDistance; both start at 0, so an empty route gives 0 for each.
        int count = getSegmentCount();
        totalDistance = 0;
        totalTravelTime = 0;
        for (int i = 0; i < count; i++) {
            totalTravelTime += getStep(i).getDistanceToNext();
            totalDistance += getStep(i).getDistance();
        }
    }

    public void setTotalDistance(long distance) {
        totalDistance = distance;
    }

    public void destroy() {
        // After this call navContext, dataSource and maneuvers are null. The provider is destroyed
        // only when this route created it from data records, and clearing the shared audio table
        // affects all routes.
        navContext = null;
        if (maneuvers != null) {
            maneuvers.removeAllElements();
            maneuvers = null;
        }
        routeId = null;
        origin = null;
        destination = null;
        if (dataRecords != null) {
            ((NavDataSources) dataSource).destroy();
            dataRecords = null;
        }
        dataSource = null;
        audioProperties.clear();
        primaryEndpoints = null;
        secondaryEndpoints = null;
    }

    public void setTrafficRecorded(boolean isTolled) {
        this.trafficRecorded = isTolled;
    }

    public void setRouteComplete(boolean complete) {
        this.routeComplete = complete;
    }

    /**
     * Summarizes the maneuvers from the given index up to the next real maneuver, optionally including a summary
     * of the group that follows.
     */
    public RegionSnapshot summarizeFrom(int fromIdx, boolean keepOrder) {
        // The sentinel keys -3, -6 and -1 give an empty snapshot with -1 as both end indices.
        if (fromIdx == -3 || fromIdx == -6 || fromIdx == -1) {
            return new RegionSnapshot(0.0, 0, 0.0, false, null, null, -1, 0.0, 0, 0.0, false, null, -1);
        }
        Maneuver startPoint = getStep(fromIdx);
        int numm = getSegmentCount();
        double dur = 0.0;
        int limit = fromIdx;
        int prevIndex = -1;
        Maneuver lastTurn = null;
        int pause = 0;
        double lengthm = 0.0;
        double delay = 0.0;
        // Walks forward from fromIdx to the first real maneuver, adding distance, whole seconds of
        // distance over speed and total delay for each maneuver after fromIdx; the stopping index
        // is kept in limit. Running off the end sets limit to the last index visited, or -1. From
        // 2, with 3 a non-maneuver and 4 a maneuver, 3 and 4 are summed and limit is 4; a real
        // maneuver at fromIdx stops at once with zero sums.
        while (true) {
            if (limit >= numm) {
                limit = prevIndex;
                break;
            }
            lastTurn = getStep(limit);
            if (limit != fromIdx) {
                lengthm += lastTurn.getDistance();
                if (lastTurn.getSpeed() != 0.0) {
                    // Seconds are truncated per maneuver before summing, and a zero speed adds 0.
                    dur = lastTurn.getDistance() / lastTurn.getSpeed();
                }
                pause += (int) dur;
                delay += lastTurn.getTotalDelay();
            }
            if (!CommandKinds.isNonManeuver(lastTurn.getCommand())) {
                break;
            }
            prevIndex = limit;
            limit++;
            dur = 0.0;
        }
        boolean stackAdvise = false;
        // The result is true only when fromIdx and each later maneuver visited all advise
        // stacking; the scan stops past limit once lastTurn is a real maneuver.
        for (int i = fromIdx; i < numm; i++) {
            Maneuver current = getStep(i);
            if (i > limit && !CommandKinds.isNonManeuver(lastTurn.getCommand())) {
                break;
            }
            if (i != fromIdx) {
                if (stackAdvise && current.getStackAdvise()) {
                    stackAdvise = true;
                } else {
                    stackAdvise = false;
                }
            } else {
                stackAdvise = current.getStackAdvise();
            }
        }
        int nextIndex;
        int nextTime;
        Maneuver nextEnd;
        double nextDelay;
        double nextDistance;
        boolean nextStackAdvise;
        // With keepOrder one more snapshot is taken from limit + 1 without keepOrder, so the
        // recursion goes only one level deep, and its values fill the next-group fields.
        if (keepOrder) {
            RegionSnapshot rgd = summarizeFrom(limit + 1, false);
            nextDistance = rgd.getDistance();
            nextTime = rgd.getIndex();
            nextDelay = rgd.getOffset();
            nextStackAdvise = rgd.isEnabled();
            nextEnd = rgd.getEndPoint();
            nextIndex = rgd.getCount();
        } else {
            nextIndex = -1;
            nextEnd = null;
            nextTime = 0;
            nextStackAdvise = false;
            nextDistance = 0.0;
            nextDelay = 0.0;
        }
        return new RegionSnapshot(lengthm, pause, delay, stackAdvise, startPoint, lastTurn, limit,
                nextDistance, nextTime, nextDelay, nextStackAdvise, nextEnd, nextIndex);
    }

    @Override
    public String getTrafficColor() {
        // Empty when every remaining maneuver is a tunnel; otherwise CommandKinds picks a color
        // from the delay percentage of getDistance2.
        if (hasGeometry()) {
            return "";
        }
        return CommandKinds.colorForSpeedPercent(getDistance2());
    }

    @Override
    public EventLocation getNearestPoint(int turnKey, boolean leftSide, NavigationSegmentProvider navigationSegmentProvider) {
        return getWaypointAt(turnKey, leftSide);
    }

    @Override
    public EventLocation getWaypointAt(int turnKey, boolean side) {
        // Each audio id from the voice set becomes one StyledText in order; no ids give null. The
        // 0, 2, 2 and false arguments are passed as given.
        Vector name = dataSource.getVoiceSet().getAudioIds(turnKey, side, navContext.getSession());
        if (name == null || name.isEmpty()) {
            return null;
        }
        EventLocation section = new EventLocation();
        for (int i = 0, l = name.size(); i < l; i++) {
            String key = (String) name.elementAt(i);
            section.addText(new StyledText(key, 0, (byte) 2, (byte) 2, false));
        }
        return section;
    }

    @Override
    public String getFormattedText(int maneuverIndex, int detail, NavigationSegmentProvider nsProvider) {
        return getSegmentDescription(maneuverIndex, detail);
    }
    
    @Override
    public Maneuver getManeuver(int maneuverIndex) {
        // Returns the group groupManeuversBySegments attached to that maneuver, not the maneuver
        // itself; out-of-range indices throw.
        if (maneuverIndex < 0 || maneuverIndex >= maneuvers.size()) {
            throw new IllegalArgumentException("Wrong maneuver index");
        }
        return ((RouteManeuver) maneuvers.elementAt(maneuverIndex)).getNextManeuver();
    }

    /**
     * Sums the total delay from the given maneuver to the end of the route, in rounded minutes.
     * 
     * @param publicIndex maneuver index
     * @return the total delay in minutes
     */
    @Override
    public long getStepDuration(int publicIndex) {
        // Negative indices count from 0. The cast covers the sum with 30 added, so the integer
        // division rounds to the nearest unit of 60: a delay of 89 gives (89 + 30) / 60 = 1 and 90
        // gives 2.
        double delay = 0.0d;
        int turnKey = publicIndex;
        if (turnKey < 0) {
            turnKey = 0;
        }
        int l = getSegmentCount();
        while (turnKey < l) {
            delay += getStep(turnKey).getTotalDelay();
            turnKey++;
        }
        return (long) (delay + 30) / 60L;
    }

    /**
     * Sums the total delay from the given maneuver to the end of the route.
     * 
     * @param publicIndex maneuver index
     * @return the total delay
     */
    @Override
    public double getStepDistance(int publicIndex) {
        // Same sum as getStepDuration without rounding; an index past the end gives 0.
        double delay = 0.0;
        int turnKey = publicIndex;
        if (turnKey < 0) {
            turnKey = 0;
        }
        int l = getSegmentCount();
        while (turnKey < l) {
            delay += getStep(turnKey).getTotalDelay();
            turnKey++;
        }
        return delay;
    }

    @Override
    public long getStepTime(int publicIndex) {
        // Sums getDistanceToNext, the same per-maneuver value computeTotals adds into
        // totalTravelTime, truncated to a whole number once at the end.
        double delay = 0.0;
        int turnKey = publicIndex;
        if (turnKey < 0) {
            turnKey = 0;
        }
        int l = getSegmentCount();
        while (turnKey < l) {
            delay += getStep(turnKey).getDistanceToNext();
            turnKey++;
        }
        return (long) delay;
    }

    @Override
    public long getSegmentTime(int publicIndex) {
        // Sums getTimeToNext from the index to the end, truncated once at the end.
        double delay = 0.0;
        int turnKey = publicIndex;
        if (turnKey < 0) {
            turnKey = 0;
        }
        int l = getSegmentCount();
        while (turnKey < l) {
            delay += getStep(turnKey).getTimeToNext();
            turnKey++;
        }
        return (long) delay;
    }

    /**
     * Total delay as a percentage of the remaining time, or 0 when there is no time left.
     */
    @Override
    public double getSegmentDistance(int publicIndex) {
        // Divides the remaining delay by the remaining time from getSegmentTime and scales to
        // percent: delay 120 over time 600 gives 20. Because that time is truncated first, a
        // remaining time below 1 counts as 0 and returns 0.
        int turnKey = publicIndex;
        if (turnKey < 0) {
            turnKey = 0;
        }
        double distance = getStepDistance(turnKey);
        double duration = getSegmentTime(turnKey);
        if (duration == 0) {
            return 0;
        }
        return distance / duration * 100d;
    }

    @Override
    public Maneuver getStep(int routeIndex) {
        // -3 yields a new maneuver at the waypoint with the current turn prefix and -6 one at the
        // origin with command M1.; each call builds a new object and needs that place to be set.
        // Other out-of-range indices give null.
        if (-3 == routeIndex) {
            return new RouteManeuver(turnPrefix, -3, new GeoPoint2(waypoint.getLocation().getLatitude(), waypoint
                    .getLocation().getLongitude()));
        }
        if (-6 == routeIndex) {
            return new RouteManeuver("M1.", -6, new GeoPoint2(getStartPoint().getLocation().getLatitude(),
                    this.getStartPoint().getLocation().getLongitude()));

        }
        if (routeIndex < 0 || routeIndex >= maneuvers.size()) {
            return null;
        }
        return (Maneuver) maneuvers.elementAt(routeIndex);
    }

    void setLabelPoint(LatLon label) {
        this.labelPoint = label;
    }

    @Override
    public byte[] getRouteID() {
        return this.routeId;
    }

    @Override
    public byte[] getPathDescriptor() {
        return this.pathDescriptor;
    }

    @Override
    public short getRouteError() {
        return routeError;
    }

    @Override
    public double getTotalDistance() {
        return totalDistance;
    }

    @Override
    public String[] getUnsupportedLocales() {
        // Copies the recorded languages into a new array on each call.
        String str[] = new String[unsupportedLocales.size()];
        for (int i = 0; i < str.length; i++) {
            str[i] = (String) (unsupportedLocales.elementAt(i));
        }
        return str;
    }

    @Override
    public String getRouteDescription() {
        return routeDescription;
    }

    @Override
    public boolean hasVoice(String id, boolean fileData) {
        // With fileData the entry must exist, pass validateVoice and carry audio data; without it
        // the phonetic-or-data check of supportsLocale applies.
        if (fileData) {
            AudioProperty prop = (AudioProperty) audioProperties.get(id);
            if (validateVoice(prop) != null) {
                return (prop.getAudioData() != null);
            } else {
                return false;
            }
        } else {
            return supportsLocale(id);
        }
    }

    @Override
    public byte[] getVoiceFile(String id) {
        // Reads the table directly, so unknown ids give null and add nothing.
        AudioProperty prop = (AudioProperty) audioProperties.get(id);
        return (prop == null) ? null : prop.getAudioData();
    }

    private AudioProperty validateVoice(AudioProperty prop) {
        // A null property, or one without a language, passes through unchanged, so null stays
        // null. With no configured locales every language fails. A language LocaleCodes does not
        // match is recorded once in unsupportedLocales and null is returned.
        if (prop == null || StringUtils2.stringEmpty(prop.getLanguage())) {
            // no language to check
            return prop;
        }
        String[] available = NavigationConfig.getInstance().getAvailableLocales();
        if (available == null || available.length == 0) {
            return null;
        }
        if (LocaleCodes.matchesAnyLanguage(prop.getLanguage(), available)) {
            return prop;
        }
        if (!unsupportedLocales.contains(prop.getLanguage())) {
            unsupportedLocales.addElement(prop.getLanguage());
        }
        return null;
    }

    /**
     * Sets the binary voice data for the given audio id.
     */
    public void setVoiceFile(String id, byte[] val) {
        // Creates the entry when needed, so voice data can arrive before or after the
        // pronunciation for the same id.
        AudioProperty prop = getAudioProperty(id);
        prop.setAudioData(val);
    }
}
