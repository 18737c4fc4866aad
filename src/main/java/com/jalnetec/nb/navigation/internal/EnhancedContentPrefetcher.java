/*
 * Each render pass asks a location data store to fetch data for enhanced route guidance:
 * speed-region and lane signs once per route, realistic sign images for upcoming maneuvers,
 * junction models, and the city-model tiles the route passes over. It also picks the content
 * region the camera is in and, when that region's data is all cached, builds a map frame and
 * stores it on the navigation status; otherwise it clears the frame. render fixes the order:
 * camera transform, then camera footprint, then region selection, then region prefetch. The
 * footprint corners in viewportX/viewportY and the superclass clip buffers (pointsX, outX,
 * pointCount, clippedCount) are shared state that several steps overwrite. City tile grids are
 * parsed once per dataset and cached, and requests are deduplicated within one pass.
 */
package com.jalnetec.nb.navigation.internal;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import com.jalnetec.nb.data.DataItem;
import com.jalnetec.nb.data.DataSource;
import com.jalnetec.nb.data.TileBox;
import com.jalnetec.nb.data.GeoPoint;

import evridor.sdk.CameraProjectionParameters;
import evridor.sdk.ConfigLog;
import evridor.sdk.ConnectionHolder;
import evridor.sdk.DebugLog;
import evridor.sdk.DebugLog2;
import evridor.sdk.EventReporter;
import evridor.sdk.GeoUtils;
import evridor.sdk.LocationDataStore;
import evridor.sdk.LogFlags;
import evridor.sdk.NavigationConfig;
import evridor.sdk.OverheadSign;
import evridor.sdk.PreferenceStoreImpl;
import evridor.sdk.ResourceSource2;
import evridor.sdk.RouteInfo2;
import evridor.sdk.Maneuver;
import evridor.sdk.SegmentProjector;
import evridor.sdk.StringUtils2;

/**
 * Processing enhanced content regions.
 */
public class EnhancedContentPrefetcher extends AbstractGeoClipper {
    /**
     * Tile prefetch radius for ECM
     */
    private static final int tileSearchRadius = 3;
    /**
     * Multiplied by the cosine of the camera latitude in updateProjectionTransform to give
     * metersPerLongitudeDegree; at 60 degrees latitude the result is half this value.
     */
    private static final double metersPerDegLatitude = 6366197.7236758135;
    /**
     * Static scratch buffers shared by every instance: locateTile writes latitude into projectedX
     * and longitude into projectedY, while the tile edge helpers and isPointInViewport write
     * Mercator output into scratchX and scratchY; each caller reads its result before the next
     * conversion overwrites it.
     */
    private static final double[] projectedX = new double[1];
    private static final double[] projectedY = new double[1];
    private static final double[] scratchX = new double[1];
    private static final double[] scratchY = new double[1];

    /**
     * Replaced from the draw command at the start of every render; when it is null the pass stops
     * after clearing the map frame.
     */
    private LocationDataStore dataManager;
    /**
     * Set to renderContext.getStatus() at the start of render, before any prefetch helper reads
     * it.
     */
    private NavigationStatus vehicleState;
    /**
     * Millisecond time that selectContentRegion measures its retry wait from; 0 means no wait is
     * pending.
     */
    private long regionEnterTime;
    /**
     * Once-per-route guards for the speed-region and lane requests; only reset clears them.
     */
    private boolean overviewPrefetched;
    private boolean laneDataPrefetched;
    /**
     * Computed by updateScaleFactors; prefetchTilesInQuad uses scaleX to extend a segment forward
     * and scaleY to widen it sideways.
     */
    private double scaleX;
    private double scaleY;
    /**
     * Reset to false at the start of each selectContentRegion and set to true by
     * checkCityModelAvailability; copied to the status only while on route.
     */
    private boolean cityModelUnavailable = false;
    /**
     * Four corners of the camera footprint in Mercator coordinates, written by
     * updateCameraFootprint and read by isTileVisible and isPointInViewport; prefetchTilesInQuad
     * also writes its quads here, so the footprint holds only from updateMapCamera until
     * prefetchContentRegions in a pass.
     */
    double[] viewportX = new double[4];
    double[] viewportY = new double[4];
    /**
     * Supplies the camera sizes, wait time, prefetch window and tolerance read below, and the
     * active projection chosen in render.
     */
    private CameraProjectionParameters prefetchSettings;
    private ProjectionTransform transform;
    /**
     * Maps a dataset id to its parsed CityParameters; an entry is added on the first successful
     * parse and no code here removes one.
     */
    private Hashtable cityCache;
    /**
     * Keys fetched during the current pass; render empties it at the end, so a key is fetched at
     * most once per pass but may be fetched again next pass.
     */
    private Vector requestedData;
    private NavigationConfig config;

    /**
     * Tile grid of one city: bounds, a column-major array of tile boxes, and the edge longitudes
     * and latitudes that findTileIndices searches.
     */
    private class CityParameters {
        public double latBounds[] = new double[2];
        public double lonBounds[] = new double[2];
        public String datasetId;
        public String version;
        private TileBox[] tiles;
        public int columnCount;
        public int rowCount;
        public double[] columnLongitudes;
        public double[] rowLatitudes;

        /**
         * Throws IllegalArgumentException when the dataset has no bounding box, no tiles or an
         * empty last tile name; getCityParameters catches it and returns null.
         */
        public CityParameters(String id, String ver, LocationDataStore dataStore) {
            DebugLog.logInfo("[ECP] Start setting up " + id);
            datasetId = id;
            version = ver;
            TileBox bounds = dataStore.getCityBounds(id);

            if (bounds == null) {
                DebugLog.logInfo("[ECP] City bounding box is not specified for " + id + " dataset-id");
                throw new IllegalArgumentException("City bounding box is not specified for " + id + " dataset-id");
            }

            // Index 0 holds the minimum and index 1 the maximum, the order containsPoint relies
            // on.
            latBounds[1] = bounds.getMaxLatitude();
            latBounds[0] = bounds.getMinLatitude();
            lonBounds[1] = bounds.getMaxLongitude();
            lonBounds[0] = bounds.getMinLongitude();

            tiles = dataStore.getTiles(id);

            if (tiles == null || tiles.length == 0) {
                DebugLog.logInfo("[ECP] Tile Bounding Boxs are not specified for " + id + " dataset-id");
                throw new IllegalArgumentException("The dataset " + id + " doesn't have tile boxes");
            }

            // Only the last tile's name is parsed, so the tile array must end with the highest
            // column and row.
            String templateTileName = tiles[tiles.length - 1].getName();

            if (StringUtils2.stringEmpty(templateTileName)) {
                DebugLog.logInfo("[ECP] The tile names has wrong format for the " + id);
                throw new IllegalArgumentException("The tile names has wrong format for the " + id);
            }

            // the last tile is named "<lastColumn>_<lastRow>"
            int separatorIdx = templateTileName.indexOf("_");
            // For the name "4_2" this gives 5 columns and 3 rows; a non-numeric part throws
            // NumberFormatException, which is an IllegalArgumentException and so is handled like
            // the checks above.
            columnCount = Integer.valueOf(templateTileName.substring(0, separatorIdx)).intValue() + 1;
            rowCount = Integer.valueOf(templateTileName.substring(separatorIdx + 1)).intValue() + 1;
            DebugLog.logInfo("[ECP] ECM tile matrix: (" + rowCount + "x" + columnCount + ")");

            // n cells have n + 1 edges, so 5 columns need 6 longitudes.
            columnLongitudes = new double[columnCount + 1];
            rowLatitudes = new double[rowCount + 1];
            int columnIndex = 0, rowIndex = 0;
            // West edges are read from the tiles of row 0, so every tile of a column is taken to
            // share them.
            for (; columnIndex < columnCount; ++columnIndex) {
                columnLongitudes[columnIndex] = this.tiles[tileIndex(columnIndex, 0)].getMinPoint().getLongitude();
            }
            // The east edge of the last column closes the list.
            columnLongitudes[columnCount] = this.tiles[tileIndex(columnCount - 1, 0)].getMaxPoint().getLongitude();
            for (; rowIndex < rowCount; ++rowIndex) {
                // South edges are read from the tiles of column 0, and the north edge of the last
                // row closes the list below.
                rowLatitudes[rowIndex] = this.tiles[tileIndex(0, rowIndex)].getMinPoint().getLatitude();
            }
            rowLatitudes[rowCount] = this.tiles[tileIndex(0, rowCount - 1)].getMaxPoint().getLatitude();
            datasetId = id;
            version = ver;

            DebugLog.logInfo("[ECP] Setting up " + datasetId + " complete successfully! ");
        }

        /**
         * Column-major index: with 3 rows, column 2 and row 1 give 2 * 3 + 1 = 7; callers pass
         * indices already clamped into the grid.
         */
        public int tileIndex(int columnIndex, int rowIndex) {
            return columnIndex * rowCount + rowIndex;
        }

        /**
         * Inclusive on all four sides, so a point on the boundary counts as inside.
         */
        public boolean containsPoint(double lat, double lon) {
            if (lat < latBounds[0] || lat > latBounds[1]) {
                return false;
            }
            if (lon < lonBounds[0] || lon > lonBounds[1]) {
                return false;
            }
            return true;
        }
    }

    /**
     * Create a new EnhancedContentPrefetcher
     * 
     * @param drawCommand
     *            the command that supplies the navigation configuration.
     */
    public EnhancedContentPrefetcher(DrawCommand drawCommand) {
        // Only configuration-based objects are built here; renderContext, dataManager and
        // vehicleState stay unset until render.
        this.config = drawCommand.getSettings();
        this.prefetchSettings = new CameraProjectionParameters(this.config);
        this.transform = new ProjectionTransform();
        this.cityCache = new Hashtable();
        this.requestedData = new Vector();
    }

    /*
     * Get camera start point to prefetch ECM/MJO tiles given the region type.
     * Now we return current position along the route.
     */
    private double getCameraStartPoint(byte regionType) {
        // Both region types start at the current route progress.
        return this.vehicleState.getProgress();
    }

    /*
     * Get camera end point to prefetch ECM/MJO tiles given the region type
     */
    private double getCameraEndPoint(byte regionType) {
        // Type 0 adds the image width and type 1 the image height; progress 1200 and height 300
        // give 1500. Any other type logs a warning and returns 0.
        double endPoint = 0;

        switch (regionType) {
            // MJO region type
            case 0: {
                endPoint = this.vehicleState.getProgress() + this.prefetchSettings.getImageWidth();
                break;
            }
            // ECM region type
            case 1: {
                endPoint = this.vehicleState.getProgress() + this.prefetchSettings.getImageHeight();
                break;
            }
            // incorrect region type
            default:
                DebugLog.logWarning("[ECP] getCameraEndPoint(): wrong regionType " + regionType);
                break;
        }
        return endPoint;
    }

    /*
     * Select content region to be processed
     */
    private void selectContentRegion() {

        // Keeps the region held in the connection holder while it stays active, else releases it
        // and takes the first active route region. isShown ends true only when processRegion built
        // or kept a map frame; otherwise the frame is cleared near the end.
        boolean isShown = false;

        DebugLog.logInfo("[ECP] Start processing enhanced content regions");

        if (DebugLog.debugEnabled) {
            DebugLog.logInfo("[ECP] ECM Camera (" + this.getCameraStartPoint((byte) 1) + ", "
                    + this.getCameraEndPoint((byte) 1) + ")");
            DebugLog.logInfo("[ECP] MJO Camera (" + this.getCameraStartPoint((byte) 0) + ", "
                    + this.getCameraEndPoint((byte) 0) + ")");
        }

        ConnectionHolder cHolder = this.renderContext.getConnectionHolder();
        RouteSegment curRegion = cHolder.getConnection();
        // Cleared first so the status reflects only the regions checked in this pass.
        this.cityModelUnavailable = false;

        // if we are in content region
        if (curRegion != null && this.isRegionActive(curRegion)) {
            this.checkCityModelAvailability(curRegion);

            long nowTime = System.currentTimeMillis();

            // The sensor-width setting serves as the wait in milliseconds: with 2000 and an enter
            // time of 10000, a call at 11500 still waits 500 ms.
            if (this.regionEnterTime == 0 || nowTime - this.regionEnterTime > this.prefetchSettings.getSensorWidth()) {
                // region can be shown
                this.regionEnterTime = 0;
                isShown = this.processRegion(curRegion);

                if (!isShown) {
                    // After a failure the wait restarts from the region's load time, which
                    // processRegion sets only when a city tile set was found; a load time of 0
                    // lets the next pass retry at once.
                    this.regionEnterTime = curRegion.getLoadTime();
                }
            } else {
                // While waiting, isShown stays false, so the map frame is cleared below.
                if (DebugLog.debugEnabled) {
                    DebugLog.logInfo("[ECP] Region can't be show due to timeout ("
                            + (this.prefetchSettings.getSensorWidth() - (nowTime - this.regionEnterTime))
                            + " msecs remains): " + curRegion.toString());
                }
            }
        } else {

            // Only a region that was held but is no longer active is logged as left and released.
            if (curRegion != null) {
                if (LogFlags.networkEnabled) {
                    // event 2: leaving the region
                    ConfigLog.writeEnhancedContentState(curRegion.getId(), curRegion.getModelType(),
                            (byte) 2,
                            this.getCameraStartPoint(curRegion.getModelType()),
                            this.getCameraEndPoint(curRegion.getModelType()));
                }
                cHolder.setConnection(null);
                this.resetCurrentRegion();
            }

            this.regionEnterTime = 0;

            Vector regions = this.renderContext.getRoute().getWaypoints();
            int count = regions.size();

            // choose region to show
            for (int regionInd = 0; regionInd < count; ++regionInd) {
                curRegion = (RouteSegment) regions.elementAt(regionInd);

                if (this.isRegionActive(curRegion)) {
                    this.checkCityModelAvailability(curRegion);
                    if (DebugLog.debugEnabled) {
                        DebugLog.logInfo("[ECP] Entering content region: " + curRegion.toString());
                    }

                    if (LogFlags.networkEnabled) {
                        // event 1: entering the region
                        ConfigLog.writeEnhancedContentState(curRegion.getId(), curRegion.getModelType(),
                                (byte) 1,
                                this.getCameraStartPoint(curRegion.getModelType()),
                                this.getCameraEndPoint(curRegion.getModelType()));
                    }

                    // Held before processing, so the next pass tests this region first even if
                    // processing fails now.
                    this.renderContext.getConnectionHolder().setConnection(curRegion);
                    isShown = this.processRegion(curRegion);
                    break;
                } else if (DebugLog.debugEnabled) {
                    DebugLog.logInfo("[ECP] Content region is out of range: " + curRegion.toString());
                }
            }
        }

        // Off route the status keeps its previous value.
        if (this.vehicleState.isOnRoute()) {
            this.vehicleState.setCityModelUnavailable(this.cityModelUnavailable);
        }

        if (DebugLog.debugEnabled) {
            DebugLog.logInfo("[ECP] isWithinECMShowRegion: " + this.vehicleState.isMapFrameAvailable() + " OnRoute:"
                    + this.renderContext.getStatus().isOnRoute());
        }

        if (!isShown) {
            // Reset current region so no enhanced content is drawn outside
            // a content region
            this.resetCurrentRegion();
            DebugLog.logInfo("[ECP] Can't show any enhanced content region");
        }

        if (DebugLog.debugEnabled) {
            DebugLog.logInfo("[ECP] In content region: " + cHolder.getConnection());
        }
    }

    /*
     * Reset current mapframe.
     */
    private void resetCurrentRegion() {
        // Clears both the frame data and its availability flag so nothing is drawn from a region
        // that is no longer shown.
        NavigationStatus fix = this.renderContext.getStatus();
        DebugLog.logInfo("[ECP] Reseting " + fix.getState());
        fix.setMapFrameData((ResourceSource2) null);
        fix.setMapFrameAvailable(false);
    }

    /*
     * Updates the maneuver camera for the positioning status.
     */
    private final void updateMapCamera() {
        // Uses the map-matched position, while findTiles uses the raw status position.
        double lat = this.vehicleState.getMatchedLatitude();
        double lon = this.vehicleState.getMatchedLongitude();
        double heading = this.vehicleState.getHeading();

        // -999.0 means that no bearing is available
        if (heading == -999.0) {
            heading = this.vehicleState.getLastHeading();
        }

        // Order matters: updateCameraFootprint reads the direction, offsets and sizes that
        // updateProjectionTransform writes.
        this.updateProjectionTransform(lat, heading);
        this.updateCameraFootprint(lat, lon);
    }

    /*
     * Prefetch all tiles for the visible content regions
     */
    private void prefetchContentRegions() {

        DebugLog.logInfo("[ECP] Start Enhanced Content prefetching");

        // Filters route regions into junction and city lists and then prefetches each list; the
        // checks run from cheapest to most specific and any failure skips the region.
        Vector mjoRegions = new Vector();
        Vector ecmRegions = new Vector();

        double routeDistance = this.vehicleState.getProgress();

        PreferenceStoreImpl prefs = this.renderContext.getRouteRequest().getPreferences();
        RouteInfo2 routeInfo = this.renderContext.getRoute();
        Vector regions = routeInfo.getWaypoints();
        int count = regions.size();

        for (int idx = 0; idx < count; ++idx) {
            RouteSegment region = (RouteSegment) regions.elementAt(idx);

            // skip the regions that are already passed
            if (routeDistance > region.getRangeEnd()) {
                DebugLog.logInfo("[ECP] the region is finished. No need to prefetch tiles for it" + region);
                continue;
            }

            if (!this.isWithinPrefetchRange(region.getRangeStart())) {
                DebugLog.logInfo("[ECP] The region is too far: " + region);
                continue;
            }

            // Only prefetchEcmRegions sets the finished flag, so junction regions pass this check
            // every pass and requestData skips data already present.
            if (region.isFinished()) {
                DebugLog.logInfo("[ECP] All tiles were prefetched for the region: " + region);
                continue;
            }

            // prefetchEcmRegions reads every step from the start to the end maneuver, so both
            // indices must lie within the route's steps.
            if (region.getStartManeuverIndex() < 0 || region.getEndManeuverIndex() >= routeInfo.getSegmentCount()) {
                // something wrong - we should ignore this region
                DebugLog
                        .logWarning("[ECP] Invalid content region found, ignoring prefetch for this. Maneuver count:"
                                + routeInfo.getSegmentCount() + "region: " + region);
                continue;
            }

            // A continue inside this switch continues the region loop, so the region joins neither
            // list.
            switch (region.getModelType()) {
                // Motorway Junction Object
                case 0: {
                    if (!prefs.contains(PreferenceStoreImpl.WANT_JUNCTION_MODELS)) {
                        DebugLog.logInfo("[ECP] Motoway Junction Objects are disabled."
                                + " Ignoring the prefetch for this " + region);
                        continue;
                    }

                    mjoRegions.addElement(region);
                    break;
                }
                // ECM - city
                case 1: {
                    // ECM is disabled in Settings
                    if (!prefs.contains(PreferenceStoreImpl.WANT_CITY_MODELS)) {
                        DebugLog.logInfo("[ECP] City models are disabled."
                                + " Ignoring the prefetch for this " + region);
                        continue;
                    }

                    String datasetId = region.getDatasetId();

                    if (!this.dataManager.isCitySelected(datasetId)) {
                        DebugLog.logInfo("[ECP] the city for this content region is not selected."
                                + " Ignoring the prefetch for this " + region);
                        continue;
                    }

                    ecmRegions.addElement(region);
                    break;
                }
                // other types of enhanced content are ignored
                default: {
                    continue;
                }
            }
        }

        // process prefetched regions
        this.prefetchMjoRegions(mjoRegions);
        this.prefetchEcmRegions(ecmRegions);
    }

    /*
     * Prefetches overview datasets into Data Manager.
     */
    private void prefetchOverviewDatasets() {
        // Runs only when speed regions are wanted and then once per route until reset.
        if (!this.renderContext.getRouteRequest().getPreferences().contains(PreferenceStoreImpl.WANT_SPEED_REGIONS)) {
            return;
        }

        if (this.overviewPrefetched) {
            return;
        }

        // The flag is set before the list is checked, so a route without speed regions is not
        // examined again until reset.
        this.overviewPrefetched = true;

        // The route object must be a NavRoute for this cast to succeed.
        Vector speedRegions = ((NavRoute) this.renderContext.getRoute()).getSpeedRegions();

        if (speedRegions == null || speedRegions.size() == 0) {
            return;
        }

        Enumeration enm = speedRegions.elements();

        while (enm.hasMoreElements()) {
            SpeedLimitRegion spr = (SpeedLimitRegion) enm.nextElement();
            // Two requests per speed region, for the normal and the highlighted sign, each with
            // its own version.
            DataItem key = DataItem.create((byte) 5, spr.getDatasetId(), spr.getSignId());
            this.requestData(key, spr.getVersion());

            key = DataItem.create((byte) 5, spr.getDatasetId(), spr.getSignIdHighlighted());
            this.requestData(key, spr.getVersionHighlighted());
        }
    }

    /*
     * Prefetches regions with lane data.
     */
    private void prefetchLaneDatasets() {
        if (!this.renderContext.getRouteRequest().getPreferences().contains(PreferenceStoreImpl.WANT_LANE_GUIDANCE)) {
            return;
        }

        if (this.laneDataPrefetched) {
            return;
        }

        // Same once-per-route guard as the speed regions; one request is made per warning region
        // below.
        this.laneDataPrefetched = true;

        Vector regions = ((NavRoute) this.renderContext.getRoute()).getWarnings();

        if (regions == null || regions.size() == 0) {
            return;
        }

        Enumeration enm = regions.elements();

        while (enm.hasMoreElements()) {
            RegionDescriptor rd = (RegionDescriptor) enm.nextElement();
            DataItem key = DataItem.create((byte) 6, rd.getDatasetId(), rd.getSignId());
            this.requestData(key, rd.getVersion());
        }
    }

    /*
     * Prefetches SAR images into Data Manager.
     */
    private void prefetchSarImages() {
        if (!this.renderContext.getRouteRequest().getPreferences().contains(PreferenceStoreImpl.WANT_REALISTIC_ROAD_SIGNS)) {
            return;
        }

        // Unlike the two helpers above there is no once flag, so this runs every pass while on
        // route.
        if (!this.vehicleState.isOnRoute()) {
            return;
        }

        String datasetId = this.dataManager.getSarDatasetId();
        // A negative current maneuver index is clamped to the first step.
        int index = Math.max(0, this.vehicleState.getCurrentManeuverIndex());
        DebugLog.logInfo("[ECP] Start prefetching SAR images: " + index);

        RouteInfo2 routeInfo = this.renderContext.getRoute();

        while (index < routeInfo.getSegmentCount()) {
            Maneuver step = routeInfo.getStep(index);

            // The loop stops at the first maneuver that fails the window test; steps after it are
            // not examined.
            if (!this.isWithinPrefetchRange(step.getDistanceRemaining())) {
                DebugLog.logInfo("[ECP] Maneuver " + index + " is out of prefetch window. Stop SAR prefetching");
                break;
            }

            OverheadSign maneuver = step.getManeuver();

            if (maneuver != null) {
                // Both the landscape and the portrait image ids are requested with the maneuver's
                // single version; empty ids are skipped.
                String sarImage = maneuver.getId();
                if (!StringUtils2.stringEmpty(sarImage)) {
                    this.requestData(DataItem.create((byte) 4, datasetId, sarImage),
                            maneuver.getVersion());
                }
                sarImage = maneuver.getPortraitId();
                if (!StringUtils2.stringEmpty(sarImage)) {
                    this.requestData(DataItem.create((byte) 4, datasetId, sarImage),
                            maneuver.getVersion());
                }
            }
            ++index;
        }

        DebugLog.logInfo("[ECP] All SARs for route window are prefetched");
    }

    private void updateScaleFactors() {
        // Reads the current transform, so it has to run after updateProjectionTransform in the
        // same pass, as render's order ensures.
        this.scaleX = this.prefetchSettings.getCellHeight() / this.transform.metersPerLongitudeDegree;
        this.scaleY = this.prefetchSettings.getCellDepth() / this.transform.metersPerLongitudeDegree;
    }

    private void prefetchEcmRegions(Vector ecmRegions) {
        if (ecmRegions == null || ecmRegions.size() == 0) {
            DebugLog.logInfo("[ECP] There is no ECM regions to prefetch");
            return;
        }

        DebugLog.logInfo("[ECP] Prefetching " + ecmRegions.size() + " ECM regions... ");

        CityParameters cityData = null;

        // ask Data Manager to prepare ECM model
        this.requestData(DataItem.create((byte) 2, this.dataManager.getEcmDatasetId()), null);
        this.updateScaleFactors();

        double latA[] = new double[] { 0 };
        double lonA[] = new double[] { 0 };
        double extraA[] = new double[] { 0 };
        double length0[] = new double[] { 0 };
        double length1[] = new double[] { 0 };
        double latB[] = new double[] { 0 };
        double lonB[] = new double[] { 0 };
        double extraB[] = new double[] { 0 };
        int count = ecmRegions.size();

        for (int index = 0; index < count; ++index) {
            RouteSegment region = (RouteSegment) ecmRegions.elementAt(index);
            String datasetId = region.getDatasetId();
            // store city boundaries & bounding box
            cityData = this.getCityParameters(datasetId, region.getVersion(), this.dataManager);

            if (cityData == null) {
                DebugLog.logError("[ECP] There is no information about city: " + datasetId);
                continue;
            }

            // prefetch the config file for this dataset id
            this.requestData(DataItem.create((byte) 3, datasetId), null);

            DebugLog.logInfo("[ECP] Start prefetching ECM tiles for: " + region);
            int idx;
            int first = region.getStartManeuverIndex();
            int last = region.getEndManeuverIndex();

            // Every step from the first to the last maneuver is walked whole except the first and
            // last, which are trimmed by the region offsets; when first equals last both trims
            // apply.
            for (idx = first; idx <= last; ++idx) {
                Maneuver step = this.renderContext.getRoute().getStep(idx);
                // -1 means no limit on that side.
                double stopPos = -1;

                if (idx == last) {
                    stopPos = region.getEndManeuverOffset();
                }

                double startPos = -1;

                if (idx == first) {
                    startPos = region.getStartManeuverOffset();
                }

                double maneuverPos = 0;
                int pointIdx = 0;
                int pointMax = step.getRoad().getShapePointCount();

                while (pointIdx < pointMax) {
                    // The test uses the distance reached before this point: with lengths 10, 20,
                    // 30 and stopPos 25, segments 0–1 and 1–2 are prefetched and the walk stops at
                    // point 2, whose reached distance is 30.
                    if (stopPos >= 0 && maneuverPos > stopPos) {
                        // stop processing when stopPos is achieved and
                        // stopPos is positive
                        break;
                    }

                    step.getRoad().getShapePoint(pointIdx, latA, lonA, length0, extraA);
                    maneuverPos += length0[0];

                    // With lengths 10, 20, 30 and startPos 25, point 0 reaches 10 and is skipped,
                    // while point 1 reaches 30, so the walk begins with segment 1–2.
                    if (startPos >= 0 && maneuverPos < startPos) {
                        // skip all shape points until we reach required
                        // startPos (if it's positive) on the way
                        ++pointIdx;
                        continue;
                    }

                    // When there is no next point, inner points are skipped and only the step's
                    // last point gets a segment, closed at the step's start location.
                    if (!step.getRoad().getShapePoint(pointIdx + 1, latB, lonB, length1, extraB)) {
                        if (pointIdx != pointMax - 1) {
                            ++pointIdx;
                            continue;
                        }

                        // the last segment ends at the step's location
                        latB[0] = step.getStartLocation().lat;
                        lonB[0] = step.getStartLocation().lon;
                    }

                    // Each segment is widened into a quad, and every city tile that quad touches
                    // is requested.
                    this.prefetchTilesInQuad(latA[0], lonA[0], latB[0], lonB[0], cityData);
                    ++pointIdx;
                }
            }

            DebugLog.logInfo("[ECP] Tiles were prefetched for: " + region);
            // Marked finished once all steps are walked, even if some segments requested nothing,
            // so prefetchContentRegions skips it afterwards.
            region.setFinished(true);
        }
    }

    /*
     * Prefetches MJO regions in vector to
     * the Data Manager.
     */
    private void prefetchMjoRegions(Vector mjoRegions) {
        if (mjoRegions == null || mjoRegions.size() == 0) {
            DebugLog.logInfo("[ECP] There is no MJO regions to prefetch");
            return;
        }

        DebugLog.logInfo("[ECP] Prefetching " + mjoRegions.size() + " MJO regions");

        String datasetId = this.dataManager.getMjoDatasetId();
        // The junction dataset's configuration is requested once, then one junction model per
        // region, keyed by the region id and carrying its version.
        this.requestData(DataItem.create((byte) 3, datasetId), null);
        int count = mjoRegions.size();

        for (int idx = 0; idx < count; ++idx) {
            RouteSegment curRegion = (RouteSegment) mjoRegions.elementAt(idx);
            DebugLog.logInfo("[ECP] Start prefetching MJO tile for: " + curRegion);
            this.requestData(DataItem.create((byte) 1, datasetId,
                    curRegion.getId()), curRegion.getVersion());
        }
    }

    /**
     * Latitude is passed as 0 because only the x output is read; the result comes from the shared
     * static scratch buffer.
     */
    private static final double getColumnX(int columnInd, CityParameters params) {
    	GeoUtils.toMercator(0, params.columnLongitudes[columnInd], scratchX, scratchY);
        return scratchX[0];
    }

    /*
     * Finds city parameters in cache by dataset id or create them if
     * they don't exist in cache.
     */
    private CityParameters getCityParameters(String datasetId, String version, LocationDataStore dataStore) {
        // A failed parse is not cached, so it is attempted again, with another warning, on each
        // call.
        if (!this.cityCache.containsKey(datasetId)) {
            CityParameters cityData = null;

            try {
                cityData = new CityParameters(datasetId, version, dataStore);
                this.cityCache.put(datasetId, cityData);
            } catch (IllegalArgumentException ex) {
                DebugLog.logWarning("CityParameters can't be created: " + ex);
            }

            return cityData;
        }

        return (CityParameters) this.cityCache.get(datasetId);
    }

    /*
     * Generates MapFrame for given content region and data items
     */
    private ResourceSource2 createMapFrameData(String[] dataIds, TileBox[] tileBoxes, RouteSegment region) {
        // data type 0 and frame type 1 for city models
        int key = 0;
        byte type = 1;

        if (region.getModelType() == 0) {
            // data type 1 and frame type 2 for junctions
            key = 1;
            type = 2;
        }

        // Each id becomes a key of the chosen data type under the region's dataset and is read
        // straight from the store; processRegion calls this only after it has confirmed the data
        // is present, and junction frames pass null tile boxes.
        DataSource[] dataItems = new DataSource[dataIds.length];
        int idx = 0;

        for (; idx < dataIds.length; ++idx) {
            DataItem tileKey = DataItem.create((byte) key, region.getDatasetId(), dataIds[idx]);
            dataItems[idx] = this.dataManager.getDataItem(tileKey);
        }

        return new MapFrame(tileBoxes, region.getContentPaths(), region.getProjection(),
                type, dataItems);
    }

    /*
     * Get tile index by x and y position.
     */
    private static final void locateTile(double xMeters, double yMeters, int[] columnIndA, int[] rowIndA, int idx,
            CityParameters params) {
    	// Converts Mercator back to latitude and longitude and then to grid indices; since
    	// findTileIndices clamps, a point outside the city maps to an edge cell.
    	double latDeg[] = projectedX;
    	double lonDeg[] = projectedY;
    	GeoUtils.toLatLon(xMeters, yMeters, latDeg, lonDeg);
        findTileIndices(latDeg[0], lonDeg[0], columnIndA, rowIndA, idx, params);
    }

    /**
     * Builds a quad around segment A–B in Mercator coordinates, extended past B and widened on
     * both sides, then clips it column by column against the city grid and requests every tile
     * between the lowest and highest row the clipped polygon touches. It returns false only for a
     * zero-length segment.
     */
    private final boolean prefetchTilesInQuad(double sourceLatA, double sourceLonA, double sourceLatB,
            double sourceLonB, CityParameters params) {
        double[] x0 = new double[] { 0 };
        double[] y0 = new double[] { 0 };
        double[] x1 = new double[] { 0 };
        double[] y1 = new double[] { 0 };
        // The clip input count starts empty so no earlier polygon is carried in.
        pointCount = 0;

        // transform coordinates to Mercator

        GeoUtils.toMercator(sourceLatA, sourceLonA, x0, y0);
        GeoUtils.toMercator(sourceLatB, sourceLonB, x1, y1);

        // These differences serve only the zero-length test below; the direction vector is built
        // separately.
        double dy = y0[0] - y1[0];
        double dx = x1[0] - x0[0];

        if (dy == 0 && dx == 0) {
            return false;
        }

        // define view direction vector
        SegmentProjector viewDir = new SegmentProjector(x1[0] - x0[0], y1[0] - y0[0], 0);
        // define source segment vertices
        SegmentProjector segBegin = new SegmentProjector(x0[0], y0[0], 0);
        SegmentProjector segEnd = new SegmentProjector(x1[0], y1[0], 0);

        SegmentProjector popup0 = new SegmentProjector();
        SegmentProjector viewOffset = new SegmentProjector();
        SegmentProjector popup1 = new SegmentProjector();

        // extend the segment end along the view direction
        SegmentProjector.scale(viewOffset, viewDir, this.scaleX);
        SegmentProjector.add(popup0, segEnd, viewOffset);
        //define vertical direction
        SegmentProjector up = new SegmentProjector(0, 0, 1.);
        //finally, define popup direction
        SegmentProjector popupDir = new SegmentProjector();
        // Crossing the segment direction with the vertical gives a sideways vector in the map
        // plane; after scaling it becomes the offset added and subtracted at both ends.
        SegmentProjector.cross(popupDir, viewDir, up);
        SegmentProjector.scale(popupDir, popupDir, this.scaleY);

        // build the quad around the segment

        double xClip[] = new double[4];
        double yClip[] = new double[4];

        // Corners go A+p, B'+p, B'−p, A−p, where B' is the extended end and p the sideways offset,
        // so they trace the quad's outline in order.
        SegmentProjector.add(popup1, segBegin, popupDir);
        xClip[0] = popup1.x;
        yClip[0] = popup1.y;

        SegmentProjector.add(popup1, popup0, popupDir);
        xClip[1] = popup1.x;
        yClip[1] = popup1.y;

        SegmentProjector.subtract(popup1, popup0, popupDir);
        xClip[2] = popup1.x;
        yClip[2] = popup1.y;

        SegmentProjector.subtract(popup1, segBegin, popupDir);
        xClip[3] = popup1.x;
        yClip[3] = popup1.y;

        int[] colIndexA = new int[] { 0 };
        int[] rowIndexA = new int[] { 0 };

        // column range of the quad (in city model cell indexes)

        int tBBMinIndX = -1;
        int tBBMaxIndX = -1;

        // Each corner's column, clamped into the grid, bounds the range of columns to clip
        // against.
        for (int idx = 0; idx < 4; ++idx) {
        	 locateTile(xClip[idx], yClip[idx], colIndexA, rowIndexA, 0, params);

            if (tBBMinIndX == -1) {
                tBBMinIndX = colIndexA[0];
            } else {
                tBBMinIndX = Math.min(colIndexA[0], tBBMinIndX);
            }
            if (tBBMaxIndX == -1) {
                tBBMaxIndX = colIndexA[0];
            } else {
                tBBMaxIndX = Math.max(colIndexA[0], tBBMaxIndX);
            }
        }

        int column = tBBMinIndX;

        // walk column by column and clip the quad by the column borders

        for (; column <= tBBMaxIndX; ++column) {
            // initialize input values for clipping quad with plane.

            for (int index = 0; index < 4; ++index) {
                viewportX[index] = xClip[index];
                viewportY[index] = yClip[index];
            }

            pointCount = 4;

            // clip by the left border of the column

            if (!clipPolygon(9, getColumnX(column, params))) {
                continue;
            }

            // The first clip's output becomes the input of the second clip.
            this.pointCount = this.clippedCount;

            for (int i = 0; i < this.clippedCount; i++) {
                this.pointsX[i] = this.outX[i];
                this.pointsY[i] = this.outY[i];
                this.pointsZ[i] = this.outZ[i];
            }

            // clip by the right border of the column

            clipPolygon(17, getColumnX(column + 1, params));

            // at least two points are needed to find the row range

            if (clippedCount < 2) {
                continue;
            }

            int tBBMinIndY = -1;
            int tBBMaxIndY = -1;

            // Row range of the clipped polygon, found the same way as the column range.
            for (int idx = 0; idx < clippedCount; ++idx) {
                locateTile(outX[idx], outY[idx], colIndexA, rowIndexA, 0, params);

                if (tBBMinIndY == -1) {
                    tBBMinIndY = rowIndexA[0];
                } else {
                    tBBMinIndY = Math.min(rowIndexA[0], tBBMinIndY);
                }
                if (tBBMaxIndY == -1) {
                    tBBMaxIndY = rowIndexA[0];
                } else {
                    tBBMaxIndY = Math.max(rowIndexA[0], tBBMaxIndY);
                }
            }

            // request all tiles of the column between tBBMinIndY & tBBMaxIndY

            colIndexA[0] = column;
            rowIndexA[0] = tBBMinIndY;

            // Rows 2 to 4 produce three requests; requestData drops tiles already requested by
            // neighbouring segments in this pass.
            while (rowIndexA[0] <= tBBMaxIndY) {
                int indexA = params.tileIndex(colIndexA[0], rowIndexA[0]);
                TileBox tile = params.tiles[indexA];
                this.requestData(DataItem.create((byte) 0,
                        params.datasetId, tile.getName()), null);
                ++rowIndexA[0];
            }
        }

        return true;
    }

    /*
     * Determines if region is visible for clipping frustum.
     */
    private final boolean isTileVisible(TileBox cellTile, CityParameters params) {
        // Starts from the camera footprint and clips it against the tile's four edges in turn; the
        // tile counts as visible only if no clip reports failure.
        pointCount = 4;
        System.arraycopy(viewportX, 0, pointsX, 0, pointCount);
        System.arraycopy(viewportY, 0, pointsY, 0, pointCount);

        // clip by the tile's minimum x

        if (!clipPolygon(9, getTileMinX(cellTile, params))) {
            return false;
        }

        pointCount = clippedCount;
        System.arraycopy(outX, 0, pointsX, 0, pointCount);
        System.arraycopy(outY, 0, pointsY, 0, pointCount);

        // clip by the tile's maximum x

        if (!clipPolygon(17, getTileMaxX(cellTile, params))) {
            return false;
        }

        pointCount = clippedCount;
        System.arraycopy(outX, 0, pointsX, 0, pointCount);
        System.arraycopy(outY, 0, pointsY, 0, pointCount);

        // clip by the tile's minimum y

        if (!clipPolygon(10, getTileMinY(cellTile, params))) {
            return false;
        }

        pointCount = clippedCount;
        System.arraycopy(outX, 0, pointsX, 0, pointCount);
        System.arraycopy(outY, 0, pointsY, 0, pointCount);

        // clip by the tile's maximum y

        if (!clipPolygon(18, getTileMaxY(cellTile, params))) {
            return false;
        }

        return true;
    }

    /*
     * Gets all tile names for given array of TileBox's
     */
    private String[] getTileNames(TileBox[] tileBoxes) {
        // Names keep the order of the tile boxes and are used as the map frame's data ids.
        int count = tileBoxes.length;
        String[] result = new String[count];

        for (int i = 0; i < count; i++) {
            result[i] = tileBoxes[i].getName();
        }
        return result;
    }

    /*
     * Checks if region start is in the range for the prefetch
     * window. Prefetches all regions before start as well.
     */
    private boolean isWithinPrefetchRange(double regionStartRange) {
        // With progress 1000 and a window of 500, a start at 1400 gives 400 and passes while 1600
        // fails; a start behind the vehicle gives a negative difference and passes, and a window
        // of 0 or less disables the limit.
        double windowWidth = this.prefetchSettings.getFocalLength();

        if (windowWidth <= 0) {
            return true;
        }

        return regionStartRange - this.vehicleState.getProgress() < windowWidth;
    }

    private static final double getTileMinX(TileBox tile, CityParameters params) {
        // Longitude alone decides the x output, so latitude is passed as 0; getTileMaxX and the y
        // helpers follow the same pattern.
        GeoUtils.toMercator(0, tile.getMinPoint().getLongitude(), scratchX, scratchY);
        return scratchX[0];
    }

    private static final void findTileIndices(double latDeg, double lonDeg, int[] columnInd, int[] rowInd, int idx,
            CityParameters params) {
        // Counts the edges at or west of the point: with edges 10, 11, 12, 13 and 3 columns,
        // longitude 11.5 gives column 1, 9 gives 0, and 13.2 counts to 3, which the clamp below
        // turns into 2.
        columnInd[idx] = 0;
        for (int columnCounter = 1; columnCounter <= params.columnCount; ++columnCounter) {
            if (lonDeg < params.columnLongitudes[columnCounter]) {
                break;
            }
            ++columnInd[idx];
        }

        columnInd[idx] = Math.min(columnInd[idx], params.columnCount - 1);
        rowInd[idx] = 0;

        for (int rowCounter = 1; rowCounter <= params.rowCount; ++rowCounter) {
            if (latDeg < params.rowLatitudes[rowCounter]) {
                break;
            }
            ++rowInd[idx];
        }

        rowInd[idx] = Math.min(rowInd[idx], params.rowCount - 1);
    }

    private void checkCityModelAvailability(RouteSegment region) {
        // Applies only to city regions and never clears the flag; selectContentRegion resets it
        // each pass.
        if (region.getModelType() == 1 &&
                (!this.dataManager.isCitySelected(region.getDatasetId()) ||
                !this.dataManager.isCityDataPresent(region.getDatasetId()))) {
            this.cityModelUnavailable = true;
        }
    }

    private void requestData(DataItem key, String version) {
        // Vector.contains compares with DataItem.equals, so duplicates are detected only as far as
        // that method treats separately created keys as equal.
        if (this.requestedData.contains(key)) {
            DebugLog.logInfo("[ECP] Data already requested: " + key);
            return;
        }

        // A version is recorded on the store before the availability check and the fetch.
        if (version != null) {
            this.dataManager.setDataVersion(key, version);
        }

        // Keys that are already available are not added to the list, so they are checked again
        // each time they are requested.
        if (this.dataManager.isDataAvailable(key)) {
            DebugLog.logInfo("[ECP] Data is available: " + key);
        } else {
            this.dataManager.fetchData(new DataItem[] { key });
            this.requestedData.addElement(key);
            DebugLog.logInfo("[ECP] Prefetching data: " + key);
        }
    }

    private static final double getTileMaxX(TileBox tile, CityParameters params) {
    	GeoUtils.toMercator(0, tile.getMaxPoint().getLongitude(), scratchX, scratchY);
        return scratchX[0];
    }

    /*
     * Processes one content region.
     */
    private boolean processRegion(RouteSegment region) {
        // Returns true only when a map frame was stored on the status or a junction frame was
        // already there; off route or for a null region it returns false without doing anything.
        boolean isEnhancedContentReady = false;

        if (region != null && this.vehicleState.isOnRoute()) {
            String desc = null;

            if (DebugLog.debugEnabled) {
                desc = region.toString();
            }

            // desc stays null when debug logging is off, so these messages then print null.
            DebugLog.logInfo("[ECP] PROCESS REGION: " + desc);
            String[] itemIds = null;
            TileBox[] tileBoxes = null;

            // process ECM
            if (region.getModelType() == 1) {
                // findTiles returns null unless every tile visible to the camera is already
                // cached.
                tileBoxes = this.findTiles(region);

                if (tileBoxes != null) {
                    isEnhancedContentReady = true;
                }

                if (isEnhancedContentReady) {
                    // This load time is what selectContentRegion later waits from after a failure.
                    region.setLoadTime(System.currentTimeMillis());
                    itemIds = this.getTileNames(tileBoxes);
                    EventReporter.recordStrings("city models", region.getDatasetId(),
                            region.getVersion(), itemIds, "USA");
                }

                // Projection parameters are set whether or not tiles were found.
                region.setProjectionParameters(this.dataManager.getProjectionParameters(region.getDatasetId()));
            } else if (region.getModelType() == 0) {
                // An existing frame is kept without rebuilding; resetCurrentRegion clears the flag
                // whenever a pass shows nothing, so the next junction builds anew.
                if (this.vehicleState.isMapFrameAvailable()) {
                    DebugLog.logInfo("[ECP] PROCESS REGION: We are in MJO region and Map frame data has been generated");
                    return true;
                }

                DataItem key = DataItem.create((byte) 1,
                        region.getDatasetId(), region.getId());
                // A junction is ready exactly when the store holds its model.
                isEnhancedContentReady = this.dataManager.hasData(key);
                itemIds = new String[] { region.getId() };

                if (isEnhancedContentReady) {
                    EventReporter.recordStrings("junction", region.getDatasetId(),
                            region.getVersion(), itemIds, "USA");

                    if (LogFlags.networkEnabled) {
                        Maneuver tmpStep = this.renderContext.getRoute().getStep(
                                region.getStartManeuverIndex());
                        Maneuver tmpStep1 = this.renderContext.getRoute().getStep(
                                region.getEndManeuverIndex());

                        ConfigLog.writeNavUpdatePos(region.getId(),
                                region.getStartManeuverIndex(), region.getStartManeuverOffset(),
                                tmpStep.getCommand(), tmpStep.getStartLocation().lat, tmpStep.getStartLocation().lon,
                                region.getEndManeuverIndex(), region.getEndManeuverOffset(),
                                tmpStep1.getCommand(), tmpStep1.getStartLocation().lat, tmpStep1.getStartLocation().lon);
                    }
                }
            }

            if (isEnhancedContentReady) {
                try {
                    ResourceSource2 mapFrameData = this.createMapFrameData(itemIds, tileBoxes, region);

                    if (mapFrameData != null) {
                        this.vehicleState.setMapFrameData(mapFrameData);
                        this.vehicleState.setMapFrameAvailable(true);
                        DebugLog.logInfo("[ECP] PROCESS REGION: All tiles are available for: " + desc);
                    } else {
                        this.resetCurrentRegion();
                        DebugLog.logError("[ECP] PROCESS REGION: Can't create MapFrameData for: " + desc);
                        isEnhancedContentReady = false;
                    }
                } catch (Exception ex) {
                    DebugLog.logException(ex);
                    isEnhancedContentReady = false;
                }
            } else {
                DebugLog.logError("[ECP] PROCESS REGION: Tile(s) does not exist in Data manager cache: " + desc);
            }
        }

        return isEnhancedContentReady;
    }

    private static final double getTileMinY(TileBox tile, CityParameters params) {
    	GeoUtils.toMercator(tile.getMinPoint().getLatitude(), 0.0, scratchX, scratchY);
        return scratchY[0];
    }

    /*
     * Determines if the content region is active by looking at the range
     * values.
     */
    private boolean isRegionActive(RouteSegment curRegion) {
        // A region is active when the camera span from getCameraStartPoint to getCameraEndPoint
        // sits inside its range, with rules that differ for city and junction types; any other
        // type is never active.
        if (curRegion == null) {
            return false;
        }
        // With no content regions on the route, no region is active, whatever the camera position.
        if (this.renderContext.getRoute().getWaypoints().size() == 0) {
            return false;
        }

        double rangeStart = this.getCameraStartPoint(curRegion.getModelType());
        double rangeEnd = this.getCameraEndPoint(curRegion.getModelType());

        // With a range of 1000 to 2000 and progress 1500, an image height of 400 gives a span
        // ending at 1900, inside the range; a height of 600 ends at 2100 and falls through to the
        // command check.
        if (curRegion.getModelType() == 1) {
            if (rangeStart >= curRegion.getRangeStart() && rangeStart < curRegion.getRangeEnd()) {
                if (rangeEnd < curRegion.getRangeEnd()) {
                    // inside the range
                    return true;
                }

                // Past the region end, a city region still counts as active when its end maneuver
                // has command type 3 and the end offset lies within the projection-mode tolerance
                // of that step's distance: tolerance 20, offset 480 and distance 500 qualify.
                Maneuver step = this.renderContext.getRoute().getStep(
                        curRegion.getEndManeuverIndex());

                // command kind 3 at the region end
                if (CommandKinds.getCommandType(step.getCommand()) == 3 &&
                        Math.abs(curRegion.getEndManeuverOffset() - step.getDistance()) <= this.prefetchSettings.getProjectionMode()) {
                    return true;
                }
            }
        } else if (curRegion.getModelType() == 0) {
            // junction camera boundaries must in the junction region to show
            // image
            if (rangeStart > curRegion.getRangeStart() && rangeEnd < curRegion.getRangeEnd()) {
                // Junction regions need both camera ends strictly inside: range 100 to 600 with
                // progress 150 and width 300 gives 150 to 450, active, while progress 350 ends at
                // 650, not active.
                return true;
            }
        }

        return false;
    }

    private static final double getTileMaxY(TileBox tile, CityParameters params) {
    	GeoUtils.toMercator(tile.getMaxPoint().getLatitude(), 0.0, scratchX, scratchY);
        return scratchY[0];
    }

    /*
     * Finds tiles for current location
     */
    private TileBox[] findTiles(RouteSegment region) {
        // Returns the cached tiles around the vehicle that the camera footprint covers, or null
        // when the city is unknown, the vehicle is outside it, a covered tile is missing, or
        // nothing is covered.
        CityParameters cityData = this.getCityParameters(region.getDatasetId(),
                region.getVersion(), this.dataManager);

        if (cityData == null) {
            String errMsg = "[ECP] FIND TILES: There is no information about city: " + region.getDatasetId();
            DebugLog.logInfo(errMsg);
            return null;
        }

        NavigationStatus locationFix = this.renderContext.getStatus();
        // The raw status position is used here, not the matched one used for the camera.
        double latitude = locationFix.getLatitude();
        double longitude = locationFix.getLongitude();

        // check if we are in the city model bounding box
        if (!cityData.containsPoint(latitude, longitude)) {
            String errMsg = "[ECP] FIND TILES: We are not in the City bounding box";
            DebugLog.logInfo(errMsg);
            return null;
        }

        // lets find the city model cell indexes
        int[] tmpColumnIndex = new int[1];
        int[] tmpRowIndex = new int[1];
        findTileIndices(latitude, longitude, tmpColumnIndex, tmpRowIndex, 0, cityData);

        if (LogFlags.DEBUG) {
            int curTileIndex = cityData.tileIndex(tmpColumnIndex[0], tmpRowIndex[0]);
            DebugLog.logInfo("[ECP] FIND TILES: We are in tile: "
                    + cityData.tiles[curTileIndex].getName());
        }

        Vector rbTiles = new Vector();
        // Search window of up to 7 by 7 cells, clipped at the grid border; with current column 1
        // and 10 columns it spans columns 0 to 4, the end bound being exclusive.
        int colBegin = Math.max(0, tmpColumnIndex[0] - tileSearchRadius);
        int colEnd = Math.min(cityData.columnCount, tmpColumnIndex[0] + tileSearchRadius + 1);
        int rowBegin = Math.max(0, tmpRowIndex[0] - tileSearchRadius);
        int rowEnd = Math.min(cityData.rowCount, tmpRowIndex[0] + tileSearchRadius + 1);

        while (colBegin < colEnd) {
            int tmpRowInd = rowBegin;
            while (tmpRowInd < rowEnd) {
                int squareIndex = cityData.tileIndex(colBegin, tmpRowInd);
                TileBox cellTile = cityData.tiles[squareIndex];

                // One missing visible tile aborts the whole set, so a partial city frame is never
                // built.
                if (this.isTileVisible(cellTile, cityData)) {
                    // check if the tile is in the data manager cache
                    if (!this.dataManager.hasData(DataItem.create((byte) 0,
                            cityData.datasetId, cellTile.getName()))) {
                        // we don't have some tile that we need to draw this
                        // city model
                        String errMsg = "[ECP] FIND TILES: We don't have all needed tiles: "
                                + cellTile.getName();
                        DebugLog.logWarning(errMsg);
                        return null;
                    }

                    rbTiles.addElement(cellTile);
                }
                ++tmpRowInd;
            }
            ++colBegin;
        }

        // A window in which the footprint covers no tile yields no frame.
        if (rbTiles.size() == 0) {
            return null;
        }

        TileBox[] rbTilesAr = new TileBox[rbTiles.size()];
        rbTiles.copyInto(rbTilesAr);

        if (DebugLog.debugEnabled) {
            StringBuffer buffer = new StringBuffer();
            int idx = 0;
            while (idx < rbTilesAr.length) {
                buffer.append(rbTilesAr[idx].getName());
                buffer.append(" | ");
                ++idx;
            }
            DebugLog.logInfo("[ECP] FIND TILES: Tiles around the current location: " + buffer.toString());
        }

        return rbTilesAr;
    }

    /*
     * Updates the prefetch camera footprint, a quad in Mercator coordinates stored in
     * viewportX and viewportY. In debug mode the footprint is also passed on as an
     * array of latitude and longitude points.
     * 
     * @param lat
     *            the latitude for the center of the camera viewport
     * @param lon
     *            the longitude for the center of the camera viewport
     */
    private void updateCameraFootprint(double lat, double lon) {
        // convert the camera center to Mercator
    	double[] x = new double[1];
    	double[] y = new double[1];
        // Builds the footprint from the matched camera centre: it steps back along the heading,
        // places near and far points along it, and then widens each side by its half-width. Every
        // metre value is divided by metersPerLongitudeDegree, the same divisor updateScaleFactors
        // uses.
        GeoUtils.toMercator(lat, lon, x, y);
        SegmentProjector origin = new SegmentProjector(x[0], y[0], 0);

        // move back along the camera direction
        SegmentProjector deltaInc = new SegmentProjector(this.transform.dirX / this.transform.metersPerLongitudeDegree,
                this.transform.dirY / this.transform.metersPerLongitudeDegree, 0);
        SegmentProjector delta0 = new SegmentProjector();
        // delta0 is the centre pulled back by the direction vector.
        SegmentProjector.subtract(delta0, origin, deltaInc);

        // add the offsets to the camera coordinates to get the two corners
        SegmentProjector leftEdgeOffset = new SegmentProjector(this.transform.offsetX0 / this.transform.metersPerLongitudeDegree,
                this.transform.offsetY0 / this.transform.metersPerLongitudeDegree, 0);
        SegmentProjector rightEdgeOffset = new SegmentProjector(this.transform.offsetX1 / this.transform.metersPerLongitudeDegree,
                this.transform.offsetY1 / this.transform.metersPerLongitudeDegree, 0);
        SegmentProjector extreme0 = new SegmentProjector();
        SegmentProjector extreme1 = new SegmentProjector();
        // extreme0 sits at the near edge and extreme1 at the far edge, both along the heading from
        // delta0.
        SegmentProjector.add(extreme0, delta0, leftEdgeOffset);
        SegmentProjector.add(extreme1, delta0, rightEdgeOffset);

        // the footprint sides are perpendicular to the line between the corners
        SegmentProjector north = new SegmentProjector(0, 0, 1);
        SegmentProjector lbs = new SegmentProjector();
        SegmentProjector rbs = new SegmentProjector();
        SegmentProjector orthogonal = new SegmentProjector();

        // The near-to-far vector is not normalized, so the side offsets scale with both the
        // half-widths and the distance between the two edges.
        SegmentProjector.subtract(orthogonal, extreme0, extreme1);
        SegmentProjector.cross(lbs, orthogonal, north);
        double mulX = this.transform.sizeX / this.transform.metersPerLongitudeDegree;
        SegmentProjector.scale(lbs, lbs, mulX);

        SegmentProjector.cross(rbs, orthogonal, north);
        double mulY = this.transform.sizeY / this.transform.metersPerLongitudeDegree;
        SegmentProjector.scale(rbs, rbs, mulY);

        SegmentProjector corner = new SegmentProjector();
        // Corners go near+rbs, far+lbs, far−lbs, near−rbs, tracing the outline in order with the
        // far half-width from sizeX and the near one from sizeY.
        SegmentProjector.add(corner, extreme0, rbs);
        this.viewportX[0] = corner.x;
        this.viewportY[0] = corner.y;

        SegmentProjector.add(corner, extreme1, lbs);
        this.viewportX[1] = corner.x;
        this.viewportY[1] = corner.y;

        SegmentProjector.subtract(corner, extreme1, lbs);
        this.viewportX[2] = corner.x;
        this.viewportY[2] = corner.y;

        SegmentProjector.subtract(corner, extreme0, rbs);
        this.viewportX[3] = corner.x;
        this.viewportY[3] = corner.y;

        // A debug category flag gates the conversion of the corners back to geographic points for
        // the status.
        if (LogFlags.DEBUG && DebugLog2.isCategoryEnabled(137438953472L)) {
            GeoPoint[] geoPoints = new GeoPoint[this.viewportX.length];
        	double[] latDeg = new double[] { 0 };
        	double[] lonDeg = new double[] { 0 };

            for (int i = 0; i < this.viewportX.length; i++) {
            	GeoUtils.toLatLon(this.viewportX[i], this.viewportY[i], latDeg, lonDeg);
                geoPoints[i] = new GeoPoint(latDeg[0], lonDeg[0]);
            }

            this.vehicleState.setCameraFootprint(geoPoints);
        }
    }

    /*
     * Determines if a location coordinate is anywhere within the current viewport.
     * 
     * @param lat
     *            the latitude of the map coordinate
     * @param lon
     *            the longitude of the map coordinate
     * 
     * @return <code>true</code> if the map coordinate is visible in the viewport <code>false</code> otherwise
     */
    private boolean isPointInViewport(double lat, double lon) {
        // convert point to meters
        GeoUtils.toMercator(lat, lon, scratchX, scratchY);

        // clip the viewport by the point's x, then by its y
        this.pointCount = 4;
        // The footprint is clipped at the point's x from one side and then at its y, and
        // afterwards again from the other x side and its y; the point counts as inside only if no
        // clip reports failure.
        System.arraycopy(this.viewportX, 0, this.pointsX, 0, pointCount);
        System.arraycopy(this.viewportY, 0, this.pointsY, 0, pointCount);

        if (!this.clipPolygon(9, scratchX[0])) {
            return false;
        }

        this.pointCount = this.clippedCount;
        System.arraycopy(this.outX, 0, this.pointsX, 0, pointCount);
        System.arraycopy(this.outY, 0, this.pointsY, 0, pointCount);

        // No copy takes place before the 18 clip, so both y clips start from the same x-clipped
        // points.
        if (!this.clipPolygon(10, scratchY[0])) {
            return false;
        }

        if (!this.clipPolygon(18, scratchY[0])) {
            return false;
        }

        // clip the viewport by the point's x from the other side, then by its y
        this.pointCount = 4;
        System.arraycopy(this.viewportX, 0, this.pointsX, 0, pointCount);
        System.arraycopy(this.viewportY, 0, this.pointsY, 0, pointCount);

        if (!this.clipPolygon(17, scratchX[0])) {
            return false;
        }

        this.pointCount = this.clippedCount;
        System.arraycopy(this.outX, 0, this.pointsX, 0, pointCount);
        System.arraycopy(this.outY, 0, this.pointsY, 0, pointCount);

        if (!this.clipPolygon(10, scratchY[0])) {
            return false;
        }

        if (!this.clipPolygon(18, scratchY[0])) {
            return false;
        }

        return true;
    }

    /*
     * Updates projection for the camera.
     */
    private void updateProjectionTransform(double centerLat, double cameraHeading) {
        // the camera sits this far behind the centre (as FrustumTileSelector.setupCamera)
        this.transform.pixelScale = this.viewport.getViewX();

        // get the cosine of the camera latitude
        this.transform.cosLatitude = Math.cos(Math.toRadians(centerLat));

        // calculate the meters per degree of longitude
        this.transform.metersPerLongitudeDegree = this.transform.cosLatitude * metersPerDegLatitude;

        // get the sine and cosine of the camera heading
        this.transform.sinHeading = Math.sin(Math.toRadians(cameraHeading));
        this.transform.cosHeading = Math.cos(Math.toRadians(cameraHeading));

        // project the direction vector into the XY plane
        this.transform.dirX = this.transform.sinHeading * this.transform.pixelScale;
        // Heading 0 gives direction (0, pixelScale) and heading 90 gives (pixelScale, 0), so the
        // heading turns from +y toward +x.
        this.transform.dirY = this.transform.cosHeading * this.transform.pixelScale;

        // far edge offset
        this.transform.offsetX1 = this.transform.sinHeading * this.viewport.getVisibleLength();
        // Far and near offsets lie along the heading; updateCameraFootprint adds them to the
        // pulled-back centre.
        this.transform.offsetY1 = this.transform.cosHeading * this.viewport.getVisibleLength();

        // near edge offset
        this.transform.offsetX0 = this.transform.sinHeading * this.viewport.getNearX();
        this.transform.offsetY0 = this.transform.cosHeading * this.viewport.getNearX();

        // half-widths at the far and near edges
        this.transform.sizeX = this.viewport.getMaxViewDistance() * this.viewport.getScaleFar();
        // sizeX widens the far edge and sizeY the near edge of the footprint.
        this.transform.sizeY = this.viewport.getNearDistance() * this.viewport.getScaleNear();
    }

    /**
     * Each pass refreshes the data store and status, issues the route-wide requests, and, when the
     * route has content regions, selects the projection, updates the camera, picks and shows a
     * region, and prefetches region data; the dedupe list is emptied at the end.
     */
    @Override
    public void render(NavContext navContext, DrawCommand drawCommand) {
        DebugLog.logInfo("[ECP] PROCESS: Processing enhanced content regions");

        this.renderContext = navContext;
        this.dataManager = drawCommand.getNavListener();

        if (this.dataManager == null) {
            this.resetCurrentRegion();
            DebugLog.logWarning("[ECP] PROCESS: Data Manager was not set");
            return;
        }

        // Must be set before the prefetch helpers, which all read it.
        this.vehicleState = this.renderContext.getStatus();
        this.prefetchOverviewDatasets();
        this.prefetchLaneDatasets();
        this.prefetchSarImages();
        Vector regions = this.renderContext.getRoute().getWaypoints();

        if (regions == null || regions.size() == 0) {
            DebugLog.logWarning("[ECP] PROCESS: This route doesn't contain enhanced content regions");
        } else {
            // select projection
            this.prefetchSettings.selectProjection(this.config.isScreenLandscape());
            // The projection is selected before the camera update so the viewport matches the
            // screen orientation.
            this.setViewport(this.prefetchSettings.getActiveProjection());

            // update the camera
            this.updateMapCamera();

            // select content region and process this region if region is
            // available
            this.selectContentRegion();

            // prefetch tiles for all visible content regions
            this.prefetchContentRegions();
        }

        // Emptied so the next pass fetches again anything that is still not available.
        this.requestedData.removeAllElements();
        DebugLog.logInfo("[ECP] PROCESS: Finish enhanced content regions processing");
    }

    @Override
    public void destroy() {
        // After this, prefetchSettings and requestedData are null, and render would fail on them,
        // so the instance must not be rendered again.
        super.destroy();
        this.prefetchSettings = null;
        this.requestedData = null;
    }

    /**
     * Reset the dataset prefetch flags.
     */
    @Override
    public void reset() {
        // Only the two once-per-route flags are cleared; the city cache, the region wait time and
        // the finished flags on regions are left untouched.
        this.overviewPrefetched = false;
        this.laneDataPrefetched = false;
    }

    /**
     * Camera values recomputed in every pass by updateProjectionTransform;
     * metersPerLongitudeDegree is the divisor that the scale factors and the footprint both use.
     */
    private static class ProjectionTransform {
        double pixelScale;
        double sinHeading;
        double cosHeading;
        double cosLatitude;
        double metersPerLongitudeDegree;
        double dirX;
        double dirY;
        double offsetX0;
        double offsetY0;
        double offsetX1;
        double offsetY1;
        double sizeY;
        double sizeX;
    }
}
