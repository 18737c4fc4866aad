/*
 * Produces a one shot position from cell and WiFi readings and reports it to a listener and to
 * queued one shot observers. start must run first: it sets the listener, client id and WiFi
 * scanner, and without a listener tryLocate refuses to send anything. requestLocationFix first
 * tries locateWithReadings against the local store, then tryLocate, which either answers from the
 * shared ScanResultCache or sends a RequestSender2 through cellTowerSource. Server results come
 * back to cellTowerSource, are written into the store, and fallbackToCache reruns the local
 * computation. The fields request, accessPoints, cache and the static locationDisabled are shared
 * by these paths.
 */
package evridor.sdk;

import com.jalnetec.nb.location.LocationObserver;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Entry point for requesting a one shot location fix computed from the current cell tower
 * and/or WiFi scan. The local store is consulted first; otherwise the readings are sent to
 * the server. The caller initiates the request by calling the
 * CellWifiLocationProvider#requestLocationFix method, and the
 * CellWifiLocationProvider#addListener method registers further observers to inform
 * when a fix is available.
 */
public class CellWifiLocationProvider implements LocationObserver, FixRequest
{
    /**
     * Used by filterOutside: items farther than this from the WiFi centroid are returned, and
     * storeNewReadings may then drop and re-request them.
     */
    private static double filterDistance = 500;
    /**
     * An access point counts as near the stored cell fix when its distance is at most the fix's
     * getType() times this, e.g. 150 * 3.0 = 450.
     */
    private static float distanceFactor = 3.0f;
    /**
     * Seven days in milliseconds (604,800,000, within int range); start deletes store entries
     * older than now minus this.
     */
    private static long maxLocationAge = 1000 * 60 * 60 * 24 * 7;
    /**
     * One day in milliseconds (86,400,000); tryLocate reports an error instead of sending when the
     * cache has no location but was updated within this window.
     */
    private static long maxStaleAge = 1000 * 60 * 60 * 24 * 1;
    /**
     * Two items closer than or equal to this distance land in each other's cluster in
     * clusterByDistance.
     */
    private static double clusterDistance = 200;
    /**
     * Accuracy given to every fix computed from the WiFi centroid.
     */
    private static int defaultAccuracy = 100;

    private static final String CELL_TOWER = "celltower";
    /**
     * Static, so it is shared by all instances; shouldRetry writes it and isReady reads it.
     */
    private static boolean locationDisabled;

    /**
     * The server request in flight; null after cancel or when the cache answered, which makes
     * isInProgress return false.
     */
    private RequestSender2 request;
    /**
     * Latest fetchScanResults result, overwritten by addWifiReadings, logWifiScans and
     * locateWithReadings, and handed to the cache for change detection.
     */
    private Vector accessPoints;
    private WifiScanner wifiScanner;
    /**
     * Set only by start; notifyError and onLocationChanged skip it while null.
     */
    private LocationListener3 listener = null;

    /**
     * One shot observers, removed by onLocationChanged after each gets a fix.
     */
    protected Vector pendingListeners = new Vector();

    /**
     * When true, tryLocate returns true without building a new request.
     */
    private boolean requestActive = false;

    /**
     * lastLocation holds the location taken from the scan result cache.
     */
    private PositionFix lastLocation = null;
    /**
     * Written only by locationCallback and cleared by start; fixes delivered through
     * onLocationChanged do not update it.
     */
    private PositionFix currentLocation = null;
    /**
     * Taken from the version argument of start and passed to every RequestSender2.
     */
    private String clientId = null;
    /**
     * Singleton shared across instances, so a cached location can answer requests from any
     * provider object.
     */
    private ScanResultCache cache = ScanResultCache.getInstance();

    /**
     * Reports lastLocation; since onLocationChanged ignores null, running this before a cached fix
     * exists does nothing.
     */
    final Runnable lastLocationTask = new Runnable()
    {
        @Override
        public void run()
        {
            onLocationChanged(lastLocation);
        }
    };

    /**
     * Attached to the preferred provider on each requestLocationFix; its updates feed getFix,
     * while errors and status changes clear the held fix.
     */
    private LocationListener4 locationCallback = new LocationListener4() {
        @Override
        public void providerStateChanged(int state) {

        }

        @Override
        public void onLocationError(int error) {
            currentLocation = null;
        }

        @Override
        public void onLocationUpdate(PositionFix fix) {
            currentLocation = fix;
        }

        @Override
        public void onStatusUpdate(int status) {
            currentLocation = null;
        }
    };

    /**
     * Network source handed to every RequestSender2; its overrides write server results into the
     * store and fall back to local computation.
     */
    NetworkLocationProvider cellTowerSource = new NetworkLocationProvider(this, CELL_TOWER)
    {
        // Empties the location store when a session supplies one.
        private void clearCache()
        {
            LocationStore store = getStore();
            if (store != null) {
                store.clear();
            }
        }

        // Clears the cached location so a later tryLocate with unchanged readings sends again
        // instead of reusing it, then tries the store and the preferred provider.
        @Override
        public void onRouteError(int errorCode, ListenerRequest serviceRequest)
        {
            if (cache != null) {
                cache.setLocation(null);
            }
            fallbackToCache();
        }

        @Override
        public boolean shouldRetry(boolean networkEnabled)
        {
            // Must be written before isReady runs, since isReady combines it with the sensor's
            // permission.
            locationDisabled = networkEnabled;
            if (!isReady()) {
                // Not ready: report 9035 and empty the store; isReady already clears it too, so
                // clearing twice has the same result.
                notifyError(9035);
                clearCache();
            }
            return isReady();
        }

        @Override
        public void onResults(Vector locationItems, ListenerRequest serviceRequest, boolean isLast)
        {
            // Tiles from every non-null bundle go into the store first, so the fallback below can
            // compute from them.
            storeReadings(locationItems);

            // The local recomputation runs only when isLast is false.
            if (!isLast) {
                fallbackToCache();
            }
        }

    };

    /**
     * Sends the current cell and WiFi readings to the server, unless the scan result cache
     * already answers the request.
     * @return false if no listener or network source is set; otherwise true
     */
    private boolean tryLocate()
    {
        // Nothing is sent while no listener is registered, because there would be no one to report
        // to.
        if (listener == null) {
            return false;
        }

        if (requestActive) {
            return true;
        }

        if (cellTowerSource == null) {
            return false;
        }

        // A request still running is kept rather than replaced.
        if (isInProgress()) {            // keep if transaction in progress
            return true;
        }

        // Built before the readings are added, since addTowerReadings returns false and
        // addWifiReadings dereferences request when it is null.
        request = new RequestSender2(cellTowerSource, clientId);

        boolean towersAdded, wifiAdded;

        // With DebugConfig.networkEnabled this also refreshes accessPoints through logWifiScans
        // before addWifiReadings fetches again.
        towersAdded = addTowerReadings();

        wifiAdded = addWifiReadings();

        // With neither cell nor WiFi data nothing is sent, yet true is still returned.
        if (wifiAdded || towersAdded) {   // there are cell IDs or MAC addresses to submit
            if (getSensorInfo() != null) {
                if (cache != null) {
                    CellInfoSource sensor = getSensorData();

                    if (sensor != null) {
                        SignalReading reading = null;

                        // Type 2 selects the CDMA reading and type 1 the GSM one; other types
                        // leave reading null for the cache comparison.
                        if (sensor.getCellType() == 2) {
                            reading = sensor.getCdmaCellInfo();
                        }
                        else if (sensor.getCellType() == 1) {
                            reading = sensor.getGsmCellInfo();
                        }

                        // readings unchanged since the last request: answer from the cache
                        if (!cache.needsUpdate(reading, accessPoints))
                        {
                            // No cached location but a recent update, e.g. two hours ago against
                            // the one day window: report an error, which runs fallbackToCache; an
                            // older update falls through and sends the request.
                            if (cache.getLocation() == null) {
                                if (cache.getLastUpdateTime() > (System.currentTimeMillis() - maxStaleAge)) {
                                    onLocationError(9030);
                                    return true;
                                }
                            }
                            else {
                                // Cached fix reused; request is dropped so isInProgress reports
                                // false.
                                lastLocation = cache.getLocation();
                                request = null;
                                onLocationChanged(lastLocation);
                                return true;
                            }
                        }
                        else {

                            // Readings changed: remember them so the next call can detect repeats.
                            cache.setCurrentInfo(reading);
                            cache.setAccessPoints(accessPoints);
                        }
                    }
                }
            }
            // Results or errors come back through cellTowerSource.
            request.startRequest();
        }
        return true;
    }

    /**
     * Adds each non-null access point's MAC and signal strength to request; returns true once
     * fetchScanResults gives a non-null list, even if getScanResults holds none.
     */
    private boolean addWifiReadings()
    {
        if (wifiScanner == null) {
            return false;
        }

        boolean wifiScanned = false;

        // Scans are read only in WiFi state 2, the same state start requires before starting a
        // scan.
        if (wifiScanner.getWifiState() == 2) {
            accessPoints = wifiScanner.fetchScanResults();

            if (accessPoints != null) {
                wifiScanned = true;
                Vector scanResults = wifiScanner.getScanResults();
                int scanCount = scanResults != null ? scanResults.size() : 0;

                for (int i = 0; i < scanCount; i++) {
                    WifiAccessPoint3 ap = (WifiAccessPoint3) scanResults.elementAt(i);
                    if (ap != null) {
                        request.addStringItem(ap.getMACAddress(), ap.getSignalStrength());
                    }
                }
            }
        }
        return wifiScanned;
    }

    /**
     * Adds the current cell to request; returns true for CDMA or GSM cells that pass the checks,
     * false for other cell types or missing data.
     */
    private boolean addTowerReadings()
    {
        boolean towerAdded;
        if (request == null) {
            return false;
        }
        CellInfoSource sensor = getSensorData();
        if (sensor == null) {
            return false;
        }

        if (sensor.getCellType() == 2) {

            TileCoordinate reference = sensor.getCdmaCellInfo();
            if (reference == null) {
                return false;
            }

            // skip readings without any coordinate
            if ((reference.getTileZ() == -1) && (reference.getTileY() == -1) && reference.getTileX() == -1) {
                return false;
            }

            // A second read of the CDMA cell is the value actually added to the request.
            TileCoordinate tile = sensor.getCdmaCellInfo();

            if (tile == null) {
                return false;
            }
            request.addItem(tile);

            // Debug logging only: logWifiScans writes one record per scanned access point with the
            // cell values; when none is written, one record with empty MAC and the time since the
            // last scan is written instead, measured from zero when there is no scanner.
            if (DebugConfig.networkEnabled) {

                ConfigLog.writeCdmaCellIdRequest(sensor.getCdmaCellInfo());

                towerAdded = logWifiScans(reference.getTileX(), reference.getTileY(), reference.getTileZ(), reference.getSignalStrength());
                if ( !towerAdded ) {
                    long scanTime = wifiScanner != null ? wifiScanner.getScanTimestamp() : 0;
                    long dwell = System.currentTimeMillis() - scanTime;
                    ConfigLog.writeNbiLocationRequest(reference.getTileX(), reference.getTileY(), reference.getTileZ(), reference.getSignalStrength(), (byte) 0, "", 0, (int) dwell);
                }
            }
            // Set regardless of what the logging returned.
            towerAdded = true;
        }
        else if (sensor.getCellType() == 1) {

            // The GSM cell is added as returned, without a null check.
            CellId cell = sensor.getGsmCellInfo();
            request.addItem(cell);
            if (DebugConfig.networkEnabled) {

                logWifiScans(0, 0, 0, 0);
                ConfigLog.writeGsmCellIdRequest(sensor.getGsmCellInfo());
            }
            towerAdded = true;
        }
        else {
            towerAdded = false;
        }
        return towerAdded;
    }

    /**
     * Sensor provider of the current session, or null when there is no session.
     */
    private CellInfoSource getSensorData()
    {
        CellInfoSource sensor = null;

        PlatformServices session = InternalManager.getInstance().getSession();
        if (session != null) {
            sensor = session.getSensorProvider();
        }
        return sensor;
    }

    /**
     * Tries the store in mode 2, which unlike mode 1 may fall back to the cell fix even when
     * access points were scanned; failing that, reports the preferred provider's view as a fix, or
     * error 9030.
     */
    private void fallbackToCache()
    {
        boolean locationFound = false;

        if (isReady()) {
            locationFound = locateWithReadings((short) 2);
        }

        if (!locationFound) {

            if (listener != null) {
                final MapLayer4 explicit = getPreferredProvider();
                if (explicit != null && explicit.getView() != null) {
                    onLocationChanged(explicit.getView());
                }
                else {
                    notifyError(9030);
                }
            }
        }

    }

    /**
     * False only when the sensor disallows location and locationDisabled is set; the store is
     * cleared in that case. Without a sensor isNetworkEnabled is false, so the flag alone decides.
     */
    private boolean isReady()
    {
        if (!isNetworkEnabled() && locationDisabled) {
            LocationStore store = getStore();
            if (store != null) {
                store.clear();
            }
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Query the local data store for the stored fix of the current cell reading.
     */
    private Vector lookupStoredKeys()
    {
        LocationStore store = getStore();
        if (store == null) {
            return null;
        }

        // Only the current cell reading is looked up; WiFi keys are handled in locateWithReadings.
        SignalReading reading = getFirstReading();
        Vector coarseFix = null;   // stored fixes found for the cell reading
        Vector keyVector = null;   // keys used to pull records out of the store

        if (reading != null) {
            keyVector = new Vector();
            String key = null;

            // CDMA readings map tile X, Y and Z to system, network and base station id; GSM
            // readings copy mcc, mnc, cid and lac, and each yields one store key.
            if (reading instanceof TileCoordinate) {
                CdmaCellId cid = new CdmaCellId();
                TileCoordinate tcoord = (TileCoordinate) reading;
                cid.setSystemId(tcoord.getTileX());
                cid.setNetworkId(tcoord.getTileY());
                cid.setBaseStationId(tcoord.getTileZ());
                key = cid.getKey();
                keyVector.addElement(key);
            }
            else if (reading instanceof CellId) {
                GsmCellLocation2 cellId = new GsmCellLocation2();
                CellId cid = (CellId) reading;
                cellId.setMcc(cid.getMcc());
                cellId.setMnc(cid.getMnc());
                cellId.setCellId(cid.getCid());
                cellId.setLac(cid.getLac());
                key = cellId.getKey();
                keyVector.addElement(key);
            }

            // A reading of neither type still queries the store, with an empty key vector.
            coarseFix = store.getAll(keyVector);
        }
        // An empty result or one whose first element is null becomes null, so callers test a
        // single condition.
        if (coarseFix == null || coarseFix.size() <= 0 || coarseFix.elementAt(0) == null) {
            coarseFix = null;
        }
        return coarseFix;
    }

    /**
     * Same cell type selection as tryLocate; null without a sensor or for other types.
     */
    private SignalReading getFirstReading()
    {
        SignalReading reading = null;
        CellInfoSource sensor = getSensorData();

        if (sensor == null) {
            return null;
        }

        if (sensor.getCellType() == 2) {
            reading = sensor.getCdmaCellInfo();
        }
        else if (sensor.getCellType() == 1) {
            reading = sensor.getGsmCellInfo();
        }
        return reading;
    }

    /**
     * Same lookup as getSensorData, used by tryLocate to test that a sensor exists.
     */
    private CellInfoSource getSensorInfo()
    {
        PlatformServices session = InternalManager.getInstance().getSession();
        if (session == null) {
            return null;
        }
        return session.getSensorProvider();
    }

    /**
     * The session's getLogger object serves as the provider that receives locationCallback and
     * supplies the view used as a last resort.
     */
    private MapLayer4 getPreferredProvider()
    {
        PlatformServices session = InternalManager.getInstance().getSession();
        if (session == null) {
            return null;
        }
        return session.getLogger();
    }

    /**
     * Store of cell and WiFi fixes, taken from the session's getDeviceInfo; null without a
     * session.
     */
    private LocationStore getStore()
    {
        PlatformServices session = InternalManager.getInstance().getSession();
        if (session == null) {
            return null;
        }
        return session.getDeviceInfo();
    }

    /**
     * Cluster the fixes based on their distance from one another.
     * @return Vector of clusters (which are vectors of location items), one per item.
     */
    private Vector clusterByDistance(Vector locationItems)
    {
        if (locationItems == null) {
            return null;
        }
        if (locationItems.size() == 0) {
            return null;
        }
        Vector clusters = new Vector();
        // Builds one cluster per item, so n items give n overlapping clusters and an item may
        // appear in several. Example: A and B 150 apart and C 500 away give {A,B}, {B,A} and {C}.
        for (int i = 0;  i < locationItems.size();  i++) {
            // the cluster of item i holds every other item within clusterDistance
            Vector cluster = new Vector();

            LocationItem locationItem = (LocationItem) locationItems.elementAt(i);
            double lat = locationItem.getLatitude();
            double lng = locationItem.getLongitude();
            cluster.addElement(locationItem);
            for (int j = 0;  j < locationItems.size();  j++) {
                if (j != i) {
                    LocationItem other = (LocationItem) locationItems.elementAt(j);
                    // Null neighbours are skipped, but item i itself is used without a null check.
                    if (other == null) {
                        continue;
                    }
                    if (GeoMath.losDistance(lat, lng, other.getLatitude(), other.getLongitude(), new double[2]) <= clusterDistance) {
                        cluster.addElement(other);
                    }
                }
            }
            clusters.addElement(cluster);
        }
        return clusters;
    }

    private boolean startRequestFor(Vector newReadings)
    {
        // A separate request, not stored in the request field, so isInProgress and cancel do not
        // track it; always returns true.
        RequestSender2 nrequest = new RequestSender2(cellTowerSource, clientId);
        nrequest.setItems(newReadings);
        nrequest.startRequest();

        return true;
    }

    private boolean storeReadings(Vector bundles)
    {
        if (bundles == null || bundles.size() == 0) {
            return false;
        }
        // Returns false only for null or empty input; null bundles are skipped and each bundle's
        // tiles are added to the store.
        for (int i = 0;  i < bundles.size(); i++) {
            TileBundle bundle = (TileBundle) bundles.elementAt(i);
            if (bundle == null) {
                continue;
            }
            Vector tiles = bundle.getTiles();
            LocationStore store = getStore();
            if (store != null) {
                store.putAll(tiles);
            }
        }
        return true;
    }

    /**
     * Keeps the items farther than filterDistance from the given point, e.g. one 650 away is
     * returned and one 300 away is not.
     */
    private Vector filterOutside(Vector locationItems, double lat, double lng)
    {
        Vector filtered = new Vector();
        double[] distance = new double[1];
        for (int i = 0;  i != locationItems.size();  i++) {
            LocationItem locationItem = (LocationItem) locationItems.elementAt(i);
            double lat1 = locationItem.getLatitude();
            double lng1 = locationItem.getLongitude();
            double dst = GeoMath.losDistance(lat1, lng1, lat, lng, distance);
            if (dst > filterDistance) {
                filtered.addElement(locationItem);
            }
        }
        return filtered;
    }

    // builds a fix for the given local provider
    private PositionFix buildLocation(double lat, double lng, int accuracy, String provider)
    {
        // Every local fix gets location type 2 and validity value 387 whatever its source.
        PositionFix fix = new PositionFix();
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(accuracy);
        fix.setLocationType(2);
        fix.setProvider(provider);
        fix.setValid(387);
        if (DebugConfig.networkEnabled) {
            // Debug only: WiFi fixes are logged as 5, cell and any other provider as 4.
            byte type;     // marker based on which data source gave rise to the position

            if (fix.getProvider().equalsIgnoreCase("TCS/cell/local")) {
                type = 4;
            }
            else if (fix.getProvider().equalsIgnoreCase("TCS/wifi/local")) {
                type = 5;
            }
            else {
                type = 4;
            }
            ConfigLog.writeNbiLocationReply(fix.getLongitude(), fix.getLatitude(), (short) 0, type);
        }
        return fix;
    }

    // drops the given readings from the store and requests them again from the server
    private void storeNewReadings(Vector newReadings, LocationStore store)
    {
        // Each non-null point becomes a LabeledCode of its MAC, 0 and the current time in seconds.
        Vector clonedItems = new Vector();

        Vector keys = new Vector();
        for (int i = 0;  i < newReadings.size();  i++) {

            WifiPoint wp = (WifiPoint) newReadings.elementAt(i);
            if (wp == null) {
                continue;
            }

            LabeledCode lc = new LabeledCode(wp.getMacAddress(), 0, (int) (System.currentTimeMillis() / 1000));

            keys.addElement(wp.getKey());
            clonedItems.addElement(lc);
        }
        // Removal and the new request happen only when exactly one reading was collected; two
        // moved access points, for example, change nothing. The store must be non-null, as both
        // callers ensure.
        if (clonedItems.size() == 1) {
            store.removeAll(keys);
            startRequestFor(clonedItems);
        }
    }

    // computes the mean position of the points; -999 if there are none
    private void computeCentroid(Vector seedPoints, double[] base)
    {
        // Plain arithmetic mean of latitudes and longitudes, e.g. (10,20) and (12,24) give
        // (11,22); a null array or list leaves base untouched.
        if (base == null || seedPoints == null) return;
        base[0] = -999.0;
        base[1] = -999.0;
        if (seedPoints.size() <= 0) {
            return;
        }
        double sumLat = 0;
        double sumLng = 0;
        for (int i = 0;  i < seedPoints.size();  i++) {
            LocationItem item = (LocationItem) seedPoints.elementAt(i);
            sumLat += item.getLatitude();
            sumLng += item.getLongitude();
        }
        base[0] = sumLat / seedPoints.size();
        base[1] = sumLng / seedPoints.size();
    }

    /**
     * The four ints are written as the leading fields of each record; addTowerReadings passes CDMA
     * cell coordinates and signal, or zeros for GSM. Returns true once a scan list is fetched,
     * even if no record is written.
     */
    private boolean logWifiScans(int memorySize, int format, int command, int res)
    {
        boolean scanned = false;

        if (wifiScanner != null) {
            if (wifiScanner.getWifiState() == 2) {
                accessPoints = wifiScanner.fetchScanResults();
                if (accessPoints != null) {
                    scanned = true;

                    Vector scanResults = wifiScanner.getScanResults();

                    int scanCount = scanResults != null ? scanResults.size() : 0;

                    for (int i = 0;  i < scanCount;  i++) {
                        // No records are written while the scanner reports a zero timestamp.
                        if (wifiScanner.getScanTimestamp() == 0) {
                            continue;
                        }
                        WifiAccessPoint3 ap = (WifiAccessPoint3) scanResults.elementAt(i);
                        ConfigLog.writeNbiLocationRequest(memorySize, format, command, res, (byte) scanCount, ap.getMACAddress(), ap.getSignalStrength(), (int) (System.currentTimeMillis() - wifiScanner.getScanTimestamp()));
                    }
                }
            }
        }
        return scanned;
    }

    private void notifyError(int error)
    {
        // Read into a local once so the null check and the call use the same listener.
        LocationListener3 delegate = this.listener;
        if (delegate != null) {
            delegate.onLocationError(error);
        }
    }

    /**
     * Computes a fix from the local store: first from the stored WiFi access points,
     * otherwise from the stored cell fix.
     */
    private boolean locateWithReadings(short mode)
    {
        // Without a store there is nothing to compute from.
        LocationStore store = getStore();
        if (store == null) {
            return false;
        }
        Vector coarseFix = lookupStoredKeys();   // stored fix of the current cell
        Vector wifiFixes = null;                 // stored fixes of the scanned access points
        // True when any access point was scanned; in mode 1 this stops the cell-only fallback so
        // tryLocate can send the WiFi readings to the server.
        boolean foundMacs = false;

        if (wifiScanner != null) {
            if (wifiScanner.getWifiState() == 2) {
                accessPoints = wifiScanner.fetchScanResults();
                if (accessPoints != null) {
                    // One WifiPoint is reused for every access point only to derive store keys
                    // from the stripped MAC.
                    WifiPoint newReading = new WifiPoint();
                    Vector keys = new Vector();
                    Hashtable map = new Hashtable();
                    Hashtable ssidToMap = new Hashtable();

                    Vector scanResults = wifiScanner.getScanResults();

                    foundMacs = scanResults.size() > 0;

                    for (int i = 0;  i < scanResults.size();  i++) {
                        WifiAccessPoint3 ap = (WifiAccessPoint3) scanResults.elementAt(i);

                        if (ap != null) {
                            String macAddress = ap.getMACAddress();

                            // strip the separators from the MAC address
                            String stripped = "";
                            // Every ":" is dropped, so a MAC written as AA:BB:CC becomes AABBCC
                            // before the key is built.
                            for (int j = 0;  j < macAddress.length();  j++) {
                                String letter = macAddress.substring(j, j + 1);
                                if (!letter.equalsIgnoreCase(":")) {
                                    stripped += letter;
                                }
                            }
                            newReading.setMacAddress(stripped);

                            String key = newReading.getKey();

                            Integer signalStrengthObj = new Integer(ap.getSignalStrength());
                            map.put(key, signalStrengthObj);
                            ssidToMap.put(key, ap.getSSID());

                            keys.addElement(key);

                            if (DebugConfig.networkEnabled) {
                                ConfigLog.writeMacCellIdRequest(ap);
                            }
                        }
                    }
                    // Stored fixes for the scanned access points, in key order.
                    wifiFixes = store.getAll(keys);
                }
            }
        }

        // The WiFi path runs only when some scanned access point has a stored fix and location is
        // ready.
        if (wifiFixes != null && !wifiFixes.isEmpty() && isReady()) {
            Vector newReadings = new Vector();
            Vector confirmedReadings = new Vector();
            LocationItem closestFix = null;
            if (coarseFix != null && !coarseFix.isEmpty()) {
                // The first stored cell fix is the reference area; its getType() also serves as
                // its radius.
                closestFix = (LocationItem) coarseFix.elementAt(0);
            }

            if (closestFix != null) {
                boolean fixInPreviousArea = false;  // whether any stored access point lies near the cell fix
                // The loop stops at the first access point within getType() * distanceFactor of
                // the cell fix, e.g. within 300 for a type of 100.
                for (int i = 0;  i < wifiFixes.size();  i++) {

                    WifiPoint currentPoint = (WifiPoint) wifiFixes.elementAt(i);
                    if (currentPoint == null) {
                        continue;
                    }

                    double[] localDistance = new double[1];

                    double distance = GeoMath.losDistance(currentPoint.getLatitude(), currentPoint.getLongitude(), closestFix.getLatitude(), closestFix.getLongitude(), localDistance);
                    if (distance <= closestFix.getType() * distanceFactor) {
                        fixInPreviousArea = true;
                        break;
                    }
                }

                // Only when at least one access point agrees with the cell are the distant ones
                // moved out; if none agree, all stay candidates.
                if (fixInPreviousArea) {
                    // move access points far from the cell fix out of the candidates
                    for (int i = 0;  i < wifiFixes.size();  i++) {
                        WifiPoint thisReading = (WifiPoint) wifiFixes.elementAt(i);
                        if (thisReading == null) {
                            continue;
                        }

                        double[] localDistance = new double[1];
                        double distance = GeoMath.losDistance(thisReading.getLatitude(), thisReading.getLongitude(), closestFix.getLatitude(), closestFix.getLongitude(), localDistance);

                        if (distance > closestFix.getType() * distanceFactor) {
                            if (DebugConfig.networkEnabled) {
                                double distanceToAccRatio = closestFix.getType() > 0 ? distance / closestFix.getType() : 0.0;
                                ConfigLog.writeNbiMovedWifi(closestFix.getLongitude(), closestFix.getLatitude(), closestFix.getKey(), closestFix.getType(), thisReading.getLongitude(), thisReading.getLatitude(), thisReading.getKey(), distance, distanceToAccRatio);
                            }
                            newReadings.addElement(thisReading);
                            // Removing while iterating shifts later elements down, so i is stepped
                            // back to avoid skipping the next one.
                            wifiFixes.removeElementAt(i);
                            if (wifiFixes.size() == 0) {
                                break;
                            }
                            else {
                                i--;
                            }
                        }
                        else {
                            confirmedReadings.addElement(thisReading);
                        }
                    }

                    // Distant access points are re-requested only when others confirmed the cell
                    // area.
                    if (!newReadings.isEmpty() && !confirmedReadings.isEmpty()) {
                        storeNewReadings(newReadings, store);
                    }
                }
            }

            // wifiFixes may have been emptied by the moves above.
            if (wifiFixes.size() > 0) {

                Vector clusters = clusterByDistance(wifiFixes);
                int clusterCount = clusters.size();
                Vector biggestCluster = null;

                if (clusters != null) {
                    int biggestSize = 0;
                    // Strict greater-than keeps the first of equally large clusters.
                    int maxClusterIndex = -1;                              // index of the largest cluster
                    for (int i = 0;  i < clusters.size();  i++) {
                        if (((Vector) clusters.elementAt(i)).size() > biggestSize) {
                            biggestCluster = (Vector) clusters.elementAt(i);
                            biggestSize = biggestCluster.size();
                            maxClusterIndex = i;
                        }
                    }

                    // Other clusters of the same size, when larger than one, are merged into the
                    // chosen one without duplicates; in the A, B, C example {B,A} adds nothing to
                    // {A,B}.
                    if (biggestSize > 1) {
                        for (int i = 0;  i < clusters.size();  i++) {
                            if (i != maxClusterIndex) {
                                Vector cluster = (Vector) clusters.elementAt(i);        // check for any ties and combine if necessary
                                if (cluster.size() == biggestSize) {
                                    for (int j = 0;  j < biggestSize;  j++) {
                                        if (!biggestCluster.contains(cluster.elementAt(j))) {
                                            biggestCluster.addElement(cluster.elementAt(j));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                if (biggestCluster != null) {

                    double[] centroid = new double[2];
                    // Centroid of the largest, possibly merged, cluster.
                    computeCentroid(biggestCluster, centroid);

                    if (biggestCluster.size() >= 2) {
                        // The fix is the centroid; access points beyond filterDistance of it are
                        // passed to storeNewReadings, which acts only when there is exactly one.
                        storeNewReadings(filterOutside(wifiFixes, centroid[0], centroid[1]), store);

                        onLocationChanged(buildLocation(centroid[0], centroid[1], defaultAccuracy, "TCS/wifi/local"));
                        return true;
                    }

                    // A lone access point is accepted only when it formed the only cluster and
                    // lies within the cell fix's radius times distanceFactor.
                    if (biggestCluster.size() != 1 || clusterCount != 1 || closestFix == null) {
                        return false;
                    }
                    double[] localDistance = new double[1];
                    double distance = GeoMath.losDistance(centroid[0], centroid[1], closestFix.getLatitude(), closestFix.getLongitude(), localDistance);
                    if (distance <= closestFix.getType() * distanceFactor) {
                        onLocationChanged(buildLocation(centroid[0], centroid[1], defaultAccuracy, "TCS/wifi/local"));
                        return true;
                    }
                }
            }
        }

        // fall back to the stored cell fix
        if (coarseFix == null || coarseFix.size() <= 0) {
            // Reached also when the WiFi checks reject their candidates; without a stored cell fix
            // there is nothing left.
            return false;
        }
        // Mode 1 declines the cell-only fix when access points were scanned, so the caller sends
        // them to the server instead.
        if (mode == 1 && foundMacs) {
            return false;
        }
        LocationItem bestFix = (LocationItem) coarseFix.elementAt(0);

        if (bestFix == null) {
            return false;
        }

        double lat = bestFix.getLatitude();
        double lng = bestFix.getLongitude();
        // The stored cell fix's getType() becomes the fix's accuracy.
        int accuracy = bestFix.getType();

        onLocationChanged(buildLocation(lat, lng, accuracy, "TCS/cell/local"));
        return true;
    }

    /**
     * Sensor's location permission; false when there is no sensor. Protected, so subclasses may
     * override it.
     */
    protected boolean isNetworkEnabled()
    {
        CellInfoSource sensor = getSensorData();

        if (sensor != null) {
            return sensor.isLocationAllowed();
        }
        return false;
    }

    /**
     * Returns the size of the local location store.
     */
    @Override
    public long getElapsedTime()
    {
        // Zero when there is no session or store.
        LocationStore store = getStore();
        return store != null ? store.getSize() : 0L;
    }

    /**
     * Get the location Fix. Returns null if a position has not returned
     * @return the location Fix.
     */
    @Override
    public PositionFix getFix()
    {
        // Null until locationCallback receives an update; start and errors reset it.
        return currentLocation;
    }

    /**
     * This call back indicates a new position fix is available.
     * @param location
     */
    @Override
    public void onLocationChanged(PositionFix location)
    {
        // Null fixes are dropped, so neither listeners nor the cache are touched.
        if ( location == null ) {
            return;
        }
        LocationListener3 delegate = listener;
        if ( delegate != null ) {
            delegate.onLocationUpdate(location);
        }
        // Cached so a later tryLocate with unchanged readings can answer without the server.
        if (cache != null ) {
            cache.setLocation(location);
        }
        // Each queued observer gets this one fix and is removed; a null entry stops the loop and
        // stays queued along with everything after it.
        while (pendingListeners.size() > 0) {
            LocationObserver other = (LocationObserver) pendingListeners.elementAt(0);
            if (other == null) {
                break;
            }
            other.onLocationChanged(location);
            pendingListeners.removeElement(other);
        }
    }

    /**
     * Adds a listener that receives the next location fix.
     * @param other
     */
    public void addListener(LocationListener3 other)
    {
        // Kept until the next non-null fix reaches onLocationChanged.
        pendingListeners.addElement(other);
    }

    /**
     * Prepares location requests. The listener is notified about fixes and errors.
     * @param delegate the location listener which will be notified about
     *        location change events.
     * @param version
     */
    @Override
    public void start(LocationListener3 delegate, String version)
    {
        // Clears the previous fix before the new listener and client id are set.
        currentLocation = null;
        listener = delegate;
        clientId = version;
        PlatformServices session = InternalManager.getInstance().getSession();

        if (session != null) {
            // Scanner created with null options; it may be null, in which case WiFi is skipped
            // everywhere.
            wifiScanner = session.createRequest((LocationOptions) null);
            WifiScanner wifiScanner = this.wifiScanner;
            if (wifiScanner != null) {
                // A scan is started only in WiFi state 2, the state later reads require.
                if (wifiScanner.getWifiState() == 2) {
                    this.wifiScanner.startScan();
                }
            }
            try {
                LocationStore store = getStore();
                if (store != null ) {
                    // Store entries older than seven days before now are deleted.
                    long recentTime = System.currentTimeMillis() - maxLocationAge;
                    store.deleteBefore(recentTime);
                }
                // Success ends here; a missing session or an exception from the store falls
                // through to error 9030.
                return;
            } catch (Exception e) {
            }
        }
        notifyError(9030);
    }

    /**
     * Cancels the current location request.
     */
    @Override
    public void cancel()
    {
        // Only the reference is dropped, so isInProgress reports false and the next tryLocate
        // builds a new request.
        request = null;
    }

    /**
     * Check whether the getLocation is still in progress.
     */
    @Override
    public boolean isInProgress()
    {
        if ( request != null ) {
            return request.isRequestInProgress();
        }
        return false;
    }

    @Override
    public void onLocationError(int errorCode)
    {
        // The code is ignored; this falls back to the store, then the preferred provider's view,
        // then error 9030.
        fallbackToCache();
    }

    @Override
    public void onStatusUpdate(int errNo)
    {
        // not supported
    }

    @Override
    public void providerStateChanged(int state)
    {
        // State changes are passed straight to the listener.
        LocationListener3 delegate = listener;
        if (delegate != null) {
            delegate.providerStateChanged(state);
        }
    }

    /**
     * Requests a one shot location fix, first from the local store and otherwise
     * from the server. You must register an
     * {@link evridor.sdk.LocationListener3 LocationListener3}
     * to act on the fix, or error response. You can cancel a request at any time
     * by calling the {@link CellWifiLocationProvider#cancel() cancel} method.
     * @return false if location is disabled or no request could be made; otherwise true
     */
    @Override
    public boolean requestLocationFix()
    {
        // locationCallback is attached to the preferred provider on every call.
        MapLayer4 provider = getPreferredProvider();
        if (provider != null) {
            provider.attach(locationCallback);
        }
        // Not ready: 9035 is reported and nothing is tried.
        if (!isReady()) {
            notifyError(9035);
            return false;
        }

        boolean found;
        // Mode 1 uses the store first but declines a cell-only fix when access points were
        // scanned, so those go to the server through tryLocate.
        found = locateWithReadings((short) 1);
        if ( !found ) {
            found = tryLocate();
        }

        return found;
    }
}
