/*
 * Collects analytics events (searches, POI actions, routes, GPS traces, Wi-Fi scans, errors,
 * traffic and sensor data) in a persistent record store and uploads them in batches. Each add
 * method checks a settings flag and a priority from the server configuration, builds a NavEvent
 * through the EventLog, and hands it to enqueue, which posts persist onto the context's event
 * queue. persist writes the event bytes, trims the store when a limit is set, and updates a header
 * record that holds the total size and the oldest record time. Refresh ticks drive checkUpload and
 * pending Wi-Fi scans, upload sends the whole log, and onResult stores the new configuration,
 * deletes the listed records and clears the uploading flag.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.Pair;
import com.jalnetec.pal.store.NimStoreException;

import java.util.Vector;

/**
 * A singleton obtained through getInstance. It registers itself with NavContext when constructed
 * and drops the instance on lifecycle event 1, so the next getInstance call reopens the store.
 */
public class AnalyticsManager implements com.jalnetec.nb.NbComponent, com.jalnetec.nb.LifecycleListener, com.jalnetec.nb.RequestListener,
        GeocodeListener, RefreshListener, LocationOptions {
    public static final int NO_ID = 0;
    private static final String STORE_NAME = "com_nim_analytics";
    /**
     * Subtracted from the configured upload interval so records qualify slightly early; with an
     * interval of 300 s, records 280 s old already trigger an upload, and a failure blocks retries
     * for 280 s.
     */
    private static final int UPLOAD_SLACK_SECONDS = 20;
    /**
     * Window used by sendWifiScan: scan results are recorded only if they arrive within 6000 ms of
     * the last scan request or reuse.
     */
    private static final long GPS_FRESHNESS_MS = 6000L;
    private static final float MIN_SPEED = 4.47F;
    /**
     * In processWifiScan this is compared against the millisecond gap between fix and scan when
     * the fix has no speed, so a cached scan up to 15000 ms away from the fix is reused.
     */
    private static final float STATIONARY_DISTANCE_M = 15000.0F;
    /**
     * resetStore appends the header and then the configuration, in the order these two ids expect;
     * loadRecords skips both ids when rebuilding the log.
     */
    private static final int HEADER_RECORD_ID = 1;
    private static final int CONFIG_RECORD_ID = 2;
    private static AnalyticsManager instance;
    /**
     * True while an upload is in flight. It is read without the lock by checkUpload and the add
     * methods, set under the lock in upload, and cleared by onResult and the request callbacks.
     */
    private volatile boolean uploading;
    /**
     * Stays false until the first onResult; until then upload sends even when the log is empty.
     */
    private boolean configReceived = false;
    /**
     * Set by setSessionId and attached to route, trace, image, GPS, error and snapshot events.
     */
    private long sessionId;
    private EventLog recordManager = new EventLog();
    /**
     * Sum of the byte lengths of stored event records, excluding the header and configuration
     * records. It is persisted in header bytes 0-3 and compared with the max data size and
     * storeLimit.
     */
    private int totalRecordSize;
    /**
     * Converted time of the oldest stored event, or 0 when the store holds none; drives the
     * interval trigger in checkUpload and is persisted in header bytes 4-11.
     */
    private long oldestRecordTime;
    /**
     * Time of the first event persisted since the last upload whose type is enabled in
     * EventReporter.eventEnabled; 0 when there is none. Drives the priority trigger and is reset
     * by upload.
     */
    private long oldestTypedRecordTime;
    /**
     * Set whenever the size or the oldest time changes; writeHeader rewrites the header only while
     * this is set.
     */
    private boolean dirty = false;
    private PersistentStore store;
    private AnalyticsInfo config;
    /**
     * Throttles addLocationRecord to one point per GPS sample interval.
     */
    private long lastLocationAddTime;
    /**
     * Wall-clock time of the last valid fix; compared with the scanner's timestamp to get the
     * scan's time delta.
     */
    private long lastFixTime = 0L;
    /**
     * Time of the last recorded Wi-Fi sample, used by the interval gate in shouldSample.
     */
    private long lastWifiTime;
    /**
     * Time of the last scan request or cache reuse. sendWifiScan accepts results only within
     * GPS_FRESHNESS_MS of it and then resets it to 0.
     */
    private long lastWifiRequestTime = 0L;
    /**
     * Fix of the last recorded Wi-Fi sample, used for the minimum-distance gate.
     */
    private LocationFix lastLocation;
    private LocationFix currentLocation;
    /**
     * Id of the last route-range event. Later image, GPS, summary and snapshot events carry it as
     * a link.
     */
    private int lastRecordId;
    /**
     * Id of the last GPS bytes event, passed on to addRouteSummary.
     */
    private int lastRouteRecordId;
    /**
     * Time of the last failed or timed-out upload, or 0 after a successful result; checkUpload
     * waits an upload interval after it.
     */
    private long lastFailureTime;
    /**
     * Receives forwarded request callbacks and each new configuration.
     */
    private GeocodeListener listener;
    /**
     * Limits the checkUpload call from onRefresh to once every 20 s.
     */
    private long lastTickTime;
    private DebugLogger debug;
    /**
     * Byte cap read from int property 22; 0 or less turns off trimming and the storeLimit size
     * trigger.
     */
    private long storeLimit;
    private WifiScanner wifiScanner;
    /**
     * Set by onLocationUpdate when a sample is due and consumed by the next onRefresh.
     */
    private boolean wifiScanPending;
    /**
     * Distinct EventKeys from addEventKeys, drained into the next route summary of type new-route,
     * app-exit or stop.
     */
    private Vector pendingEvents;

    /**
     * openStore loads the configuration and the record list before the listener registrations
     * below, so later callbacks find config set.
     */
    private AnalyticsManager() {
        debug = DebugLog2.createCategory(16777216L);
        storeLimit = 0L;
        wifiScanner = null;
        wifiScanPending = false;
        openStore();
        NavContext.getInstance().addListener(this);
        NavContext.getInstance().getContext().addListener(this);
        storeLimit = NavContext.getInstance().getIntProperty(22);
        pendingEvents = new Vector();
    }

    /**
     * Removes the event from the log and, only if it was present, deletes its store record and
     * subtracts that record's length from totalRecordSize. Returns the bytes freed: 0 if the event
     * was not in the log, its record was missing, or the store failed. The reason code goes only
     * to the network log. Callers must run refreshOldestTime and writeHeader afterwards.
     */
    private int deleteRecord(NavEvent event, byte why) {
        int deletedData = 0;
        if (recordManager.removeEvent(event)) {
            if (LogFlags.networkEnabled) {
                NavLogger.logAnalytics(event.getId(), (int) event.getTimestamp(), (int) event.getCreatedAt(),
                        event.getEventType(), why);
            }

            try {
                int record = event.getCount();
                // The store record id is kept in the event's count field, set by persist or
                // loadRecords.
                byte[] data = store.getRecord(record);
                if (data != null) {
                    deletedData = data.length;
                    totalRecordSize -= data.length;
                    dirty = true;
                    store.removeRecord(record);
                } else {
                    DebugLog2.logMessage(
                            " Record id " + record + " is expected but missing from Analytics store",
                            2251799813685248L, (byte) 1);
                }
            } catch (NimStoreException e) {
                DebugLog2.logExceptionLevel(e, 2251799813685248L, (byte) 1);
                if (LogFlags.networkEnabled) {
                    NavLogger.logMessage("Del.Fail." + event.getId());
                }
            }
        }

        return deletedData;
    }

    /**
     * A null list means the whole log. The loop runs from the end so removals, when the list is
     * the log's own vector, do not shift entries not yet visited. Matching events are deleted with
     * reason 11.
     */
    private synchronized void deleteRecordsOfType(byte eventType, Vector events) {
        if (events == null) {
            events = recordManager.getEvents();
        }

        try {
            for (int i = events.size() - 1; i >= 0; --i) {
                NavEvent event = (NavEvent) events.elementAt(i);
                if (event.getEventType() == eventType) {
                    deleteRecord(event, (byte) 11);
                }
            }

            // The header is rewritten only if the deletions or a new oldest time marked it dirty.
            refreshOldestTime();
            writeHeader();
        } catch (NimStoreException e) {
            DebugLog2.logExceptionLevel(e, 2251799813685248L, (byte) 1);
        }
    }

    /**
     * The gates run in order: feature flag 25, location permission, a nonzero Wi-Fi priority, the
     * sample interval since the last sample, the maximum speed, the combined uncertainty, and the
     * minimum distance from the last sampled fix (passed when there is none). Uncertainty is the
     * root-sum-square of distance and horizontal accuracy; 30 and 40 give 50, which fails if the
     * maximum is 45.
     */
    private boolean shouldSample(LocationFix fix, LocationFix lastFix, long lastSampleTime) {
        long now = System.currentTimeMillis();
        if (!NavContext.getInstance().isEnabled(25)) {
            return false;
        } else if (!NavContext.getInstance().getSession().getSensorProvider().isLocationAllowed()) {
            return false;
        } else if (config.getWifiProbesPriority() == 0) {
            return false;
        } else if (lastSampleTime != 0L && (now - lastSampleTime) / 1000L < (long) config.getWifiSampleInterval()) {
            return false;
        } else if (fix.getSpeed() > config.getWifiMaxSpeed()) {
            return false;
        } else {
            double accuracy = Math.sqrt(fix.getDistance() * fix.getDistance() +
                    fix.getHorizontalAccuracy() * fix.getHorizontalAccuracy());
            if (accuracy > (double) config.getWifiMaxUncertainty()) {
                return false;
            } else {
                return lastFix == null ||
                        !(GeoUtils.losDistance(lastFix.getLatitude(), lastFix.getLongitude(), fix.getLatitude(),
                                fix.getLongitude(), null) < (double) config.getWifiMinDistance());
            }
        }
    }

    /**
     * With final_chance false (from logMessage), it uploads unless an upload is running or the
     * roaming skip applies. With true (from onRefresh), it uploads only if the oldest record is at
     * least the interval minus the slack old, the size limits are reached, or the priority trigger
     * fires, and then not while the last failure is that recent. For example, with an interval of
     * 300, a record 290 s old gives 290 >= 280, so it uploads.
     */
    private void checkUpload(boolean final_chance) {
        if (uploading) {
            return;
        }

        if (LogFlags.DEBUG) {
            debug.info("ENTER checkUpload");
        }

        NetworkStatusMonitor m = NavContext.getInstance().getStore();
        boolean upload = true;
        // The roaming skip uses connection 1 and applies only while LogFlags.timestampEnabled is
        // set.
        boolean isRoaming = m.getConnection((byte) 1).isRoaming();
        if (LogFlags.timestampEnabled && isRoaming) {
            if (LogFlags.DEBUG) {
                debug.info("Client is in roaming, skip upload, time=" + System.currentTimeMillis());
            }
            return;
        }

        if (final_chance) {
            long now = System.currentTimeMillis();
            upload = config.getUploadInterval() != 0 && oldestRecordTime != 0L &&
                    (now - oldestRecordTime) / 1000L >= (long) (config.getUploadInterval() - UPLOAD_SLACK_SECONDS);
            if (!upload) {
                // A max data size of 0 turns off the size trigger, including the storeLimit check.
                if (config.getMaxDataSize() == 0) {
                    upload = false;
                } else if (totalRecordSize < config.getMaxDataSize()) {
                    // Below the configured maximum, the upload still goes ahead when the store
                    // exceeds storeLimit.
                    upload = storeLimit > 0L && (long) totalRecordSize > storeLimit;
                } else {
                    upload = true;
                }
            }

            // The priority trigger applies only when the retry count is above 5 and a typed record
            // is pending.
            if (!upload && NavContext.getInstance().getRetryCount() > 5 && oldestTypedRecordTime != 0L) {
                upload = config.getPriorityUploadInterval() != 0 &&
                        (now - oldestTypedRecordTime) / 1000L >= (long) config.getPriorityUploadInterval();
            }

            // Hold back while the last failed upload is still too recent.
            if (upload && lastFailureTime != 0L &&
                    (now - lastFailureTime) / 1000L < (long) (config.getUploadInterval() - UPLOAD_SLACK_SECONDS)) {
                upload = false;
            }
        }

        if (upload) {
            upload();
        }

        if (LogFlags.DEBUG) {
            debug.info("upload=" + upload + ", oldestRecordTime=" + oldestRecordTime +
                    ", totalRecordSize=" + totalRecordSize);
            debug.info("LEAVE checkUpload");
        }
    }

    /**
     * With a null result, returns an empty record with no visibility or origin set. The filter
     * supplies rank and index, and its max value as a string is the id until the POI's own id
     * overwrites it, when POI data is present.
     */
    private PoiResult2 buildPoiRecord(com.jalnetec.nb.data.SearchResult result, boolean inView, String type) {
        PoiResult2 rec = new PoiResult2();
        if (result == null) {
            return rec;
        } else {
            ByteFilter filter = (ByteFilter) result.getSearchInfo();
            if (filter != null) {
                rec.setRank(filter.getMinValue());
                rec.setId(String.valueOf(filter.getMaxValue()));
                rec.setIndex(filter.getMaxValue());
            }

            rec.setVisible(inView);
            com.jalnetec.nb.search.PoiData pd = result.getLocation();
            if (pd != null) {
                rec.setEnhancedPOI(pd.isEnhancedPOI());
                rec.setAddress(pd.getExtras());
                rec.setOpen(pd.isPremiumPOI());
                rec.setId(pd.getID());
                rec.setName(pd.getExtrasPayload());
            }

            rec.setOrigin(type);
            return rec;
        }
    }

    /**
     * Uses the enhanced-POI priority when the location has extras and the plain POI priority
     * otherwise; addPoiRecordFull treats 0 as disabled.
     */
    private int poiRecordLimit(com.jalnetec.nb.data.SearchResult result) {
        int recordLimit;
        if (result.getLocation() != null && result.getLocation().getExtras() != null) {
            recordLimit = config.getEnhancedPoiPriority();
        } else {
            recordLimit = config.getPoiPriority();
        }

        return recordLimit;
    }

    /**
     * needSpace is the projected total after the pending write. Over storeLimit, stored events are
     * deleted from the front of the log, with reason 5, until the projection fits. Events whose
     * count is 0 have no record, so the index steps past them; after a deletion the same index is
     * read again. For example, limit 1000 and need 1200, with first records of 150 and 100 bytes,
     * give 1050 and then 950, and it returns true. It returns false when the store cannot be
     * trimmed enough.
     */
    private boolean trimStore(int needSpace) {
        int totalSize = needSpace;
        if (storeLimit > 0L && needSpace > storeLimit) {
            Vector events = recordManager.getEvents();
            int size = 0;

            while (size < events.size()) {
                NavEvent event = (NavEvent) events.elementAt(size);
                int documentSize;
                if (event.getCount() != 0) {
                    documentSize = deleteRecord(event, (byte) 5);
                } else {
                    documentSize = 0;
                    ++size;
                }

                totalSize -= documentSize;
                if ((long) totalSize <= storeLimit) {
                    break;
                }
            }

            return (long) totalSize <= storeLimit;
        } else {
            return true;
        }
    }

    /**
     * Defers the store write to the context's event queue, so add methods return without store
     * I/O.
     */
    private void enqueue(final NavEvent event) {
        NavContext.postEventSimple(new TimedTask() {
            @Override
            public void execute() {
                persist(event);
            }
        });
    }

    /**
     * Serializes the event. An event that already has a record (count nonzero) is rewritten in
     * place; otherwise its bytes are appended and the new record id is saved in count. If trimming
     * cannot make room, the event is not stored. For example, old 200 bytes, new 260 and total
     * 1000 project to 1060, and after the write the total is 1000 - 200 + 260 = 1060.
     */
    private void persist(NavEvent event) {
        if (LogFlags.DEBUG) {
            debug.info("ENTER persist");
        }

        byte[] data = event.toBytes();
        if (data != null) {
            int oldLength = 0;
            if (event.getCount() != 0) {
                try {
                    byte[] oldData = store.getRecord(event.getCount());
                    if (oldData != null) {
                        oldLength = oldData.length;
                    }
                } catch (NimStoreException e) {
                    // treated as having no old record
                }
            }

            // The projection counts the new bytes and drops the old length of a record that is
            // being replaced.
            if (!trimStore(data.length + totalRecordSize - oldLength)) {
                return;
            }

            boolean needNewRecord = true;
            if (event.getCount() != 0) {
                try {
                    store.writeRecord(event.getCount(), data, 0, data.length);
                    totalRecordSize -= oldLength;
                    needNewRecord = false;
                } catch (NimStoreException e) {
                    // fall back to appending a new record
                    try {
                        // When the in-place write fails, the old record is removed and its length
                        // subtracted, and the data is then appended as a new record with a new id.
                        store.removeRecord(event.getCount());
                        totalRecordSize -= oldLength;
                    } catch (NimStoreException e2) {
                        // the old record is already gone
                    }
                }
            }

            if (needNewRecord) {
                event.setCount(store.appendRecord(data, 0, data.length));
            }

            if (LogFlags.networkEnabled) {
                NavLogger.logAnalytics(event.getId(), (int) event.getTimestamp(), (int) event.getCreatedAt(),
                        event.getEventType(), (byte) 8);
            }

            totalRecordSize += data.length;
            // Only the first event persisted into an empty store sets the oldest time;
            // refreshOldestTime recomputes it after deletions.
            if (oldestRecordTime == 0L) {
                oldestRecordTime = GpsTime.toGpsMillisUtc(event.getTimestamp());
            }

            // eventEnabled is indexed by the event type byte.
            if (oldestTypedRecordTime == 0L && EventReporter.eventEnabled[event.getEventType()]) {
                oldestTypedRecordTime = GpsTime.toGpsMillisUtc(event.getTimestamp());
            }

            dirty = true;
            if (LogFlags.DEBUG) {
                debug.info("totalRecordSize=" + totalRecordSize + ", oldestRecordTime=" + oldestRecordTime + ", length=" +
                        data.length);
            }

            writeHeader();
            if (LogFlags.DEBUG) {
                debug.info("LEAVE persist");
            }

        }
    }

    /**
     * Any exception while opening, reading the header or parsing the configuration, including a
     * missing header record, deletes the store and rebuilds it with default values. The callback
     * registration and the Wi-Fi request are created on both paths.
     */
    private void openStore() {
        try {
            store = PersistentStore.openStore("com_nim_analytics", true);
            readHeader();
            byte[] configData = store.getRecord(CONFIG_RECORD_ID);
            config = AnalyticsInfo.fromBytes(configData);
            loadRecords();
        } catch (Exception e) {
            DebugLog2.logMessage(e.getMessage(), 16777216L, (byte) 2);
            recreateStore();
        }

        NavContext.getInstance().addCallback(this);
        wifiScanner = NavContext.getInstance().getSession().createRequest(this);
    }

    private boolean hasSpeed(LocationFix fix) {
        return fix.getSpeed() > 0.0D;
    }

    /**
     * Rejects null, the exact point (0, 0) and coordinates outside the latitude and longitude
     * ranges; (0, 10) is accepted.
     */
    private boolean isValidLocation(LocationFix fix) {
        if (fix == null) {
            return false;
        } else {
            double lat = fix.getLatitude();
            double lon = fix.getLongitude();
            return (lat != 0.0D || lon != 0.0D) && !(lat > 90.0D) && !(lat < -90.0D) && !(lon > 180.0D)
                    && !(lon < -180.0D);
        }
    }

    /**
     * Created lazily under the class lock.
     */
    static synchronized AnalyticsManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsManager();
        }

        return instance;
    }

    /**
     * A failure to delete is ignored, since the store may not exist yet; failures while reopening
     * or resetting are only logged.
     */
    private void recreateStore() {
        try {
            try {
                PersistentStore.deleteStore("com_nim_analytics");
            } catch (NimStoreException e) {
                // the store may not exist yet
            }

            store = PersistentStore.openStore("com_nim_analytics", true);
            resetStore();
        } catch (Exception e) {
            DebugLog2.logExceptionLevel(e, 16777216L, (byte) 2);
        }
    }

    /**
     * A zeroed 12-byte header decodes as size 0 and no oldest time. The counters are cleared to
     * match, and a default configuration is written as the second record.
     */
    private void resetStore() {
        try {
            byte[] header = new byte[12];
            store.appendRecord(header, 0, header.length);
            totalRecordSize = 0;
            oldestRecordTime = 0L;
            oldestTypedRecordTime = 0L;
            config = new AnalyticsInfo();
            byte[] configData = config.toBytes();
            store.appendRecord(configData, 0, configData.length);
        } catch (Exception e) {
            debug.logError(e);
        }
    }

    /**
     * Runs on refresh ticks after onLocationUpdate flagged a sample. The cached scan is reused
     * through onItems when it is close to the latest fix: within 15000 ms for a fix without speed,
     * or under 100 m of travel at the fix's speed. Otherwise a new scan starts. At 10 m/s, a 5 s
     * gap gives 50 m and the scan is reused; a 12 s gap gives 120 m and a new scan starts. An
     * empty cache leaves lastWifiRequestTime unchanged, so nothing is recorded.
     */
    private void processWifiScan() {
        if (wifiScanPending) {
            wifiScanPending = false;
            if (wifiScanner != null && currentLocation != null) {
                long scanWifiTime = wifiScanner.getScanTimestamp();
                long diff = Math.abs(lastFixTime - scanWifiTime);
                double distance = (double) diff / 1000.0D * currentLocation.getSpeed();
                if (!hasSpeed(currentLocation) && (double) diff < (double) STATIONARY_DISTANCE_M ||
                        hasSpeed(currentLocation) && distance < 100.0D) {
                    Vector scanObjs = wifiScanner.getScanResults();
                    if (scanObjs != null && !scanObjs.isEmpty()) {
                        lastWifiRequestTime = System.currentTimeMillis();
                        onItems(scanObjs);
                    }
                } else {
                    lastWifiRequestTime = System.currentTimeMillis();
                    wifiScanner.startScan();
                }

            }
        }
    }

    /**
     * Runs when the max record age is nonzero or there is no config; with no config the loop
     * deletes nothing. Scanning back from the newest event, at the first event older than max age
     * times 60 it deletes that event and every one before it by removing element 0 i+1 times, with
     * reason 4. With index 3 as the first match, four events go.
     */
    private synchronized void purgeOldRecords() {
        if (config == null || config.getMaxRecordAge() != 0) {
            long now = EventLog.getTimestamp();
            Vector events = recordManager.getEvents();

            for (int i = events.size() - 1; i >= 0; --i) {
                NavEvent event = (NavEvent) events.elementAt(i);
                if (config != null && now - event.getTimestamp() > (long) (config.getMaxRecordAge() * 60)) {
                    for (int j = 0; j <= i; ++j) {
                        deleteRecord((NavEvent) events.elementAt(0), (byte) 4);
                    }
                    break;
                }
            }

            refreshOldestTime();
            writeHeader();
        }
    }

    // Header record: bytes 0-3 total size, bytes 4-11 oldest record time, little-endian.
    private void readHeader() {
        // Each loop reads from the most significant byte down and shifts after every byte but the
        // last, so bytes 0-3 of 10 01 00 00 give 0x110 = 272. Values are ORed into the current
        // fields, which are zero when the constructor opens the store.
        if (store != null) {
            byte[] header = store.getRecord(HEADER_RECORD_ID);

            for (int totalSize = 3; totalSize >= 0; --totalSize) {
                totalRecordSize |= header[totalSize] & 255;
                if (totalSize != 0) {
                    totalRecordSize <<= 8;
                }
            }

            for (int oldestTime = 11; oldestTime >= 4; --oldestTime) {
                oldestRecordTime |= (long) (header[oldestTime] & 255);
                if (oldestTime != 4) {
                    oldestRecordTime <<= 8;
                }
            }

        }
    }

    /**
     * Rebuilds the log and totalRecordSize from every record except 1 and 2, skipping null and
     * 1-byte records and removing records that do not parse. Each event gets its record id as its
     * count, so persist and deleteRecord reach the right record. The sequence continues after the
     * highest event id (at least 1). The timestamp sort puts the oldest first, which trimStore,
     * purgeOldRecords and refreshOldestTime rely on.
     */
    private void loadRecords() {
        if (store != null) {
            com.jalnetec.pal.store.RecordEnumeration records = store.enumerate(null);
            if (records != null) {
                totalRecordSize = 0;
                int maxSeqNo = 1;

                while (records.hasNextElement()) {
                    int recordId = records.nextRecordId();
                    // records 1 and 2 hold the header and the configuration
                    if (recordId != HEADER_RECORD_ID && recordId != CONFIG_RECORD_ID) {
                        byte[] data = store.getRecord(recordId);
                        if (data != null && data.length != 1) {
                            totalRecordSize += data.length;
                            NavEvent event = NavEvent.parse(data);
                            if (event == null) {
                                store.removeRecord(recordId);
                                continue;
                            }

                            event.setCount(recordId);
                            recordManager.addSessionRecord(event);
                            if (event.getId() > maxSeqNo) {
                                maxSeqNo = event.getId();
                            }
                        }
                    }
                }

                recordManager.setSequence(maxSeqNo);
                HeapSorter.sort2(recordManager.getEvents(), new StoreListener() {
                    @Override
                    public int compare(Object first, Object second) {
                        return ((NavEvent) first).getTimestamp() <= ((NavEvent) second).getTimestamp() ?
                                -1 :
                                1;
                    }
                });
            }
        }
    }

    /**
     * Encodes least significant byte first, so a size of 272 becomes 10 01 00 00 in bytes 0-3 and
     * the time fills bytes 4-11. Nothing is written unless dirty is set, and the flag is cleared
     * before the write.
     */
    private void writeHeader() {
        if (store != null) {
            if (dirty) {
                dirty = false;
                int size = totalRecordSize;
                byte[] header = new byte[12];

                for (int i = 0; i <= 3; ++i) {
                    header[i] = (byte) (size & 255);
                    if (i != 3) {
                        size >>= 8;
                    }
                }

                long time = oldestRecordTime;

                for (int i = 4; i <= 11; ++i) {
                    header[i] = (byte) ((int) (255L & time));
                    if (i != 11) {
                        time >>= 8;
                    }
                }

                store.writeRecord(HEADER_RECORD_ID, header, 0, header.length);
            }

        }
    }

    /**
     * Takes the first log entry's time, the oldest after the load sort, or 0 for an empty log, and
     * marks the header dirty only when the value changes.
     */
    private void refreshOldestTime() {
        Vector events = recordManager.getEvents();
        long prevOldestRecordTime = oldestRecordTime;
        oldestRecordTime =
                events.size() > 0 ? GpsTime.toGpsMillisUtc(((NavEvent) events.elementAt(0)).getTimestamp()) : 0L;
        if (oldestRecordTime != prevOldestRecordTime) {
            dirty = true;
        }

    }

    /**
     * Deletes every event in the log with reason 10; called on lifecycle event 2.
     */
    private void clearUploaded() {
        deleteRecords(true, recordManager.getEvents());
    }

    /**
     * The check and the set of uploading happen under the lock, so at most one request is in
     * flight. The flag is cleared by onResult and by the complete, cancelled, error and
     * timed-out callbacks. Before the first configuration arrives, an upload is sent even with an
     * empty log.
     */
    void upload() {
        synchronized (this) {
            if (uploading) {
                return;
            }

            if (configReceived && recordManager.getEvents().size() == 0) {
                return;
            }

            uploading = true;
        }

        // Built outside the lock; the uploading flag set above already keeps a second call from
        // getting here.
        DataListener request = RequestFactory5.createRequest(this, NavContext.getInstance().getContext());
        if (LogFlags.networkEnabled) {
            NavLogger.logMessage("Analytics (uploading)");
        }

        // Expired records are purged before the log is handed to the request, so they are never
        // sent.
        purgeOldRecords();
        recordManager.setEventSink(config);
        request.onDataReceived(recordManager);
        // The priority trigger then waits for a new typed record to be persisted.
        oldestTypedRecordTime = 0L;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    /**
     * Returns the new event's id, or 0 when setting 14 is off, the POI priority is 0 or any step
     * throws. Position, extras, sort key and result key are attached only when the retry count is
     * above 5.
     */
    public synchronized int addSearchRecord(com.jalnetec.nb.search.SearchRequest2 request,
            InvocationContext2 context) {
        try {
            if (!NavContext.getInstance().getSettings().isEnabled(14)) {
                return 0;
            } else if (config.getPoiPriority() == 0) {
                return 0;
            } else {
                NavEvent event = recordManager.addSearchEvent(request.getSearchFilter(), request.getScheme(),
                        request.getResultKey());
                if (NavContext.getInstance().getRetryCount() > 5) {
                    event.setLocation(new com.jalnetec.nb.internal.data.GeoPoint(
                            request.getPosition().getLatitude(), request.getPosition().getLongitude()));
                    event.setAddress(request.getExtras());
                    event.setLabel(request.getSortKey());
                    event.setOrigin(request.getResultKey());
                }

                enqueue(event);
                return event.getId();
            }
        } catch (Exception e) {
            debug.logError(e);
            return 0;
        }
    }

    /**
     * The location is checked only for null. The record holds just visibility and origin, and no
     * priority gate applies.
     */
    public synchronized void addEventRecord(byte event, com.jalnetec.nb.data.Place2 location, boolean inView,
            String type, String subState, InvocationContext2 context) {
        if (location != null) {
            try {
                if (!NavContext.getInstance().getSettings().isEnabled(14)) {
                    return;
                }

                PoiResult2 rec = new PoiResult2();
                rec.setVisible(inView);
                rec.setOrigin(type);
                NavEvent navEvent = recordManager.addRouteEvent(event, rec);
                navEvent.setSubState(subState);
                enqueue(navEvent);
            } catch (Exception e) {
                debug.logError(e);
            }

        }
    }

    public synchronized void addPoiRecord(byte eventId, com.jalnetec.nb.data.SearchResult result, boolean inView,
            String type, InvocationContext2 context) {
        addPoiRecordFull(eventId, result, inView, type, null, context);
    }

    public synchronized void addPoiRecordNoText(byte eventId, com.jalnetec.nb.data.SearchResult result, boolean inView,
            InvocationContext2 context) {
        addPoiRecordFull(eventId, result, inView, null, null, context);
    }

    /**
     * Gated by the route priority; the image event is linked to sessionId and lastRecordId.
     */
    public synchronized void addPoiImage(com.jalnetec.nb.data.SearchResult result, byte[] imageData,
            InvocationContext2 context) {
        try {
            if (!NavContext.getInstance().getSettings().isEnabled(14)) {
                return;
            }

            if (config.getRoutePriority() == 0) {
                return;
            }

            PoiResult2 rec = buildPoiRecord(result, true, null);
            NavEvent event = recordManager.addRouteDataEvent(rec, sessionId, lastRecordId, imageData);
            enqueue(event);
        } catch (Exception e) {
            debug.logError(e);
        }

    }

    @Override
    public void onNotification(com.jalnetec.nb.NavEvent sessionEvent) {
    }

    /**
     * Adds one key per subtype. Duplicates are judged by EventKey.equals, which compares only type
     * and country code, so subtypes sharing both keep only the first. A null array adds nothing.
     */
    public synchronized void addEventKeys(String type, String category, String version, String[] subTypes,
            String countryCode) {
        if (subTypes != null) {
            for (int i = 0; i < subTypes.length; ++i) {
                EventKey event = new EventKey(type, category, version, subTypes[i], countryCode);
                if (!pendingEvents.contains(event)) {
                    pendingEvents.addElement(event);
                }
            }

        }
    }

    /**
     * Gated by setting 36 and the traffic priority.
     */
    public void addTrafficRecord(NavInvocationEvent req, InvocationContext2 context) {
        try {
            if (!NavContext.getInstance().getSettings().isEnabled(36)) {
                return;
            }

            if (config.getTrafficPriority() == 0) {
                return;
            }

            enqueue(recordManager.addNavInvocationEvent(req));
        } catch (Exception e) {
            debug.logError(e);
        }

    }

    /**
     * Gated by setting 37 and the general priority.
     */
    public void addIncidentRecord(CouponActionEvent action, InvocationContext2 context) {
        try {
            if (!NavContext.getInstance().getSettings().isEnabled(37)) {
                return;
            }

            if (config.getGeneralPriority() == 0) {
                return;
            }

            enqueue(recordManager.addCouponActionEvent(action));
        } catch (Exception e) {
            debug.logError(e);
        }

    }

    /**
     * Skipped during an upload and throttled to one point per GPS sample interval. If the current
     * trace accepts the point, the same event is enqueued again and persist rewrites its record in
     * place. Otherwise a new trace event tagged with sessionId is started. lastLocationAddTime is
     * updated before the point is added.
     */
    public synchronized void addLocationRecord(LocationFix location, InvocationContext2 context) {
        try {
            if (!NavContext.getInstance().getSettings().isEnabled(15)) {
                return;
            }

            if (uploading) {
                return;
            }

            if (config.getGpsProbesPriority() == 0) {
                return;
            }

            if (!NavContext.getInstance().getSession().getSensorProvider().isLocationAllowed()) {
                return;
            }

            long now = System.currentTimeMillis();
            if (lastLocationAddTime != 0L && (now - lastLocationAddTime) / 1000L < (long) config.getGpsSampleInterval()) {
                return;
            }

            NavEvent event = recordManager.getCurrentSession();
            lastLocationAddTime = now;
            if (event == null) {
                event = recordManager.addSessionEvent(new PositionTrace(location));
                event.getTrip().setTraceId(sessionId);
            } else {
                if (event.getTrip().addPoint(location)) {
                    enqueue(event);
                    return;
                }

                event = recordManager.addSessionEvent(new PositionTrace(location));
                event.getTrip().setTraceId(sessionId);
            }

            enqueue(event);
        } catch (Exception e) {
            debug.logError(e);
        }

    }

    /**
     * Each access point's time delta is the absolute gap in milliseconds between the last fix and
     * the scan, cast to int: fix at 10500 and scan at 9000 give 1500.
     */
    public synchronized void addWifiRecord(LocationFix location, WifiAccessPoint2[] accessPts,
            InvocationContext2 context) {
        if (location != null && accessPts != null && accessPts.length != 0) {
            try {
                if (uploading) {
                    return;
                }

                if (!shouldSample(location, lastLocation, lastWifiTime)) {
                    return;
                }

                long scanTime = wifiScanner.getScanTimestamp();
                int timeDelta = (int) (lastFixTime - scanTime);
                if (timeDelta < 0) {
                    timeDelta = -timeDelta;
                }

                for (int i = 0; i < accessPts.length; ++i) {
                    if (accessPts[i] != null) {
                        accessPts[i].setTimeDelta(timeDelta);
                    }
                }

                lastWifiTime = System.currentTimeMillis();
                lastLocation = location;
                enqueue(recordManager.addWifiScanEvent(location, accessPts));
            } catch (Exception e) {
                debug.logError(e);
            }

        }
    }

    /**
     * Handles the upload response. The configuration is stored only when it differs, and the
     * listener receives it before it replaces the current one. Records listed in its extras are
     * deleted with reason 12; null extras make deleteRecords clear the whole log. The extras are
     * then nulled and the uploading flag cleared.
     */
    @Override
    public synchronized void onResult(AnalyticsInfo config, com.jalnetec.nb.NBRequest request) {
        lastFailureTime = 0L;
        if (LogFlags.DEBUG) {
            debug.info("ENTER onAnalyticsInformation");
        }

        if (!this.config.equals(config)) {
            try {
                byte[] configData = config.toBytes();
                store.writeRecord(CONFIG_RECORD_ID, configData, 0, configData.length);
            } catch (NimStoreException e) {
                if (LogFlags.networkEnabled) {
                    ConfigLog.logMessage("Configsave failed");
                }
            }
        }

        if (listener != null) {
            listener.onResult(config, null);
        }

        this.config = config;
        configReceived = true;
        if (LogFlags.networkEnabled) {
            ConfigLog.logConfig(this.config);
        }

        deleteRecords(false, config.getExtras());
        config.setExtras(null);
        uploading = false;
        if (LogFlags.DEBUG) {
            debug.info("LEAVE onAnalyticsInformation");
            debug.info(config.toString());
        }

    }

    void setListener(GeocodeListener listener) {
        this.listener = listener;
    }

    /**
     * Gated by setting 14 and the general priority.
     */
    public void addSensorRecord(StoredRecord data, InvocationContext2 context) {
        try {
            if (!NavContext.getInstance().getSettings().isEnabled(14)) {
                return;
            }

            if (config.getGeneralPriority() == 0) {
                return;
            }

            enqueue(recordManager.addStoredRecordEvent(data));
        } catch (Exception e) {
            debug.logError(e);
        }

    }

    public synchronized void onRouteEvent(Position position, TrafficAnnouncementInfo announcement, String type,
            int value, float amount, InvocationContext2 context) {
    }

    /**
     * The new event's id becomes lastRecordId, which later image, GPS, summary and snapshot events
     * reference.
     */
    public synchronized void addRouteRecord(PoiResult2 origin, PoiResult2 destination, String vehicle,
            InvocationContext2 context) {
        try {
            if (!NavContext.getInstance().getSettings().isEnabled(14)) {
                return;
            }

            if (config.getRoutePriority() == 0) {
                return;
            }

            NavEvent event = recordManager.addRouteRangeEvent(origin, destination, sessionId, vehicle);
            lastRecordId = event.getId();
            enqueue(event);
        } catch (Exception e) {
            debug.logError(e);
        }

    }

    /**
     * Gates, in order: setting 14, the general priority, the category name being in the
     * configuration's events list, and extra details being present. Category 6 errors get the
     * session id.
     */
    public synchronized void addTypedRecord(ErrorInfo2 error, InvocationContext2 context) {
        try {
            if (!NavContext.getInstance().getSettings().isEnabled(14)) {
                return;
            }

            if (config.getGeneralPriority() == 0) {
                return;
            }

            if (!config.getEvents().contains(error.getCategoryName())) {
                return;
            }

            if (!error.hasExtraDetails()) {
                return;
            }

            if (error.getCategory() == 6) {
                error.setNavSessionId(sessionId);
            }

            enqueue(recordManager.addAppErrorEvent(error));
        } catch (Exception e) {
            debug.logError(e);
        }

    }

    /**
     * No settings check applies, only the extended priority and the presence of tags. Visible
     * snapshots take sessionId as their timestamp, and pending ones take lastRecordId as their
     * source type.
     */
    public synchronized void addExtendedRecord(SearchSnapshot search, InvocationContext2 context) {
        try {
            if (config.getExtendedEventPriority() == 0) {
                return;
            }

            if (!search.hasTags()) {
                return;
            }

            if (search.isVisible()) {
                search.setTimestamp(sessionId);
            }

            if (search.isPending()) {
                search.setSourceType(lastRecordId);
            }

            enqueue(recordManager.addSearchSnapshotEvent(search));
        } catch (Exception e) {
            debug.logError(e);
        }

    }

    /**
     * Gated by setting 14 and the general priority.
     */
    public void addTrafficEvent(UserActionEvent event, InvocationContext2 context) {
        try {
            if (!NavContext.getInstance().getSettings().isEnabled(14)) {
                return;
            }

            if (config.getGeneralPriority() == 0) {
                return;
            }

            enqueue(recordManager.addStatusEvent(event));
        } catch (Exception e) {
            debug.logError(e);
        }

    }

    /**
     * A null list means the whole log. The reason is 10 when uploadOk is true and 12 otherwise.
     * The loop runs backwards for the same reason as in deleteRecordsOfType, then the oldest time
     * and header are refreshed.
     */
    public synchronized void deleteRecords(boolean uploadOk, Vector events) {
        if (events == null) {
            events = recordManager.getEvents();
        }

        try {
            int count = events.size();
            if (LogFlags.networkEnabled) {
                NavLogger.logMessage("Deleting " + count);
            }

            for (int i = count - 1; i >= 0; --i) {
                NavEvent event = (NavEvent) events.elementAt(i);
                byte reason = (byte) (uploadOk ? 10 : 12);
                deleteRecord(event, reason);
            }

            if (LogFlags.networkEnabled) {
                NavLogger.logMessage("Rem.Size " + recordManager.getEvents().size());
            }

            refreshOldestTime();
            writeHeader();
        } catch (NimStoreException e) {
            DebugLog2.logExceptionLevel(e, 2251799813685248L, (byte) 1);
        }

    }

    /**
     * The new event's id becomes lastRouteRecordId, which the next route summary carries.
     */
    public synchronized void addGpsRecord(byte[] data, int size, float duration, InvocationContext2 context) {
        try {
            if (!NavContext.getInstance().getSettings().isEnabled(14)) {
                return;
            }

            if (config.getRoutePriority() == 0) {
                return;
            }

            NavEvent event = recordManager.addBytesEvent(sessionId, lastRecordId, data, size, duration);
            lastRouteRecordId = event.getId();
            enqueue(event);
        } catch (Exception e) {
            debug.logError(e);
        }

    }

    /**
     * For types new-route, app-exit and stop, the pending keys are turned into (type, country
     * code) pairs and cleared; keys stays null when there were none. Other types leave the keys
     * for a later summary. Two keys and type stop give two pairs and an empty pendingEvents.
     */
    public synchronized void addRouteSummary(byte[] data, String type, int size, float duration, float distance,
            InvocationContext2 context, Position startCoords) {
        try {
            if (!NavContext.getInstance().getSettings().isEnabled(14)) {
                return;
            }

            if (config.getRoutePriority() == 0) {
                return;
            }

            Vector keys = null;
            if (("new-route".equals(type) || "app-exit".equals(type) || "stop".equals(type)) && pendingEvents != null) {
                if (pendingEvents.size() > 0) {
                    keys = new Vector();

                    for (int i = 0; i < pendingEvents.size(); ++i) {
                        EventKey eventkey = (EventKey) pendingEvents.elementAt(i);
                        keys.addElement(new Pair(eventkey.type, eventkey.countryCode));
                    }
                }

                pendingEvents.removeAllElements();
            }

            NavEvent event = recordManager.addDetailedEvent(sessionId, lastRecordId, lastRouteRecordId, data, type,
                    size, duration, distance, keys, startCoords);
            enqueue(event);
        } catch (Exception e) {
            debug.logError(e);
        }

    }

    /**
     * Results count only when a fix exists and a scan was requested or reused within 6 s.
     * Resetting the request time makes a second delivery be ignored. With null or empty results,
     * lastWifiTime moves one interval ahead; with a 60 s interval the next sample waits about 120
     * s.
     */
    void sendWifiScan(WifiAccessPoint2[] accessPoints) {
        if (currentLocation != null && System.currentTimeMillis() - lastWifiRequestTime < GPS_FRESHNESS_MS) {
            lastWifiRequestTime = 0L;
            addWifiRecord(currentLocation, accessPoints, null);
            lastWifiTime = System.currentTimeMillis();
            if (accessPoints == null || accessPoints != null && accessPoints.length == 0) {
                lastWifiTime += (long) (config.getWifiSampleInterval() * 1000);
            }

        }
    }

    /**
     * Passes the flag to the log and, when uploads are turned off, deletes events of type 10 with
     * reason 11.
     */
    void setUploadEnabled(boolean uploadOk) {
        recordManager.setAllowUsage(uploadOk);
        if (!uploadOk) {
            deleteRecordsOfType((byte) 10, recordManager.getEvents());
        }

    }

    /**
     * Event 2 clears the whole log. Event 1 detaches the scanner's listener and drops the
     * singleton.
     */
    @Override
    public void onLifecycleEvent(short event) {
        if (event == 2) {
            clearUploaded();
        }

        if (event == 1) {
            if (wifiScanner != null) {
                wifiScanner.setListener((LocationOptions) null);
            }
            instance = null;
        }

    }

    /**
     * Nothing is recorded when the priority limit is 0, there is no filter, or the filter already
     * holds the event id. Ids 11 and 2 are added to the filter, so each is recorded at most once
     * per result; other ids can repeat.
     */
    public synchronized void addPoiRecordFull(byte eventId, com.jalnetec.nb.data.SearchResult result, boolean inView,
            String type, String subType, InvocationContext2 context) {
        if (result != null) {
            try {
                if (!NavContext.getInstance().getSettings().isEnabled(14)) {
                    return;
                }

                ByteFilter filter = (ByteFilter) result.getSearchInfo();
                if (poiRecordLimit(result) == 0 || filter == null || filter.contains(eventId)) {
                    return;
                }

                if (eventId == 11 || eventId == 2) {
                    filter.add(eventId);
                }

                PoiResult2 rec = buildPoiRecord(result, inView, type);
                NavEvent event = recordManager.addRouteEvent(eventId, rec);
                event.setSubState(subType);
                enqueue(event);
            } catch (Exception e) {
                debug.logError(e);
            }

        }
    }

    /**
     * Invalid fixes are ignored. A packed copy is kept, falling back to the original fix on
     * NBException. A sample is only flagged here; processWifiScan acts on it at the next refresh.
     */
    public void onLocationUpdate(LocationFix fix) {
        if (fix != null) {
            if (!isValidLocation(fix)) {
                return;
            }

            try {
                currentLocation = new com.jalnetec.nb.data.GpsFix(ByteConverter.packGpsFix(fix));
            } catch (NBException e) {
                currentLocation = fix;
            }

            lastFixTime = System.currentTimeMillis();
            if (wifiScanner == null) {
                return;
            }

            if (!wifiScanner.isWifiEnabled()) {
                return;
            }

            if (shouldSample(currentLocation, lastLocation, lastWifiTime)) {
                wifiScanPending = true;
            }
        }

    }

    @Override
    public void onError(Throwable cause) {
    }

    @Override
    public void onRequestCancelled(com.jalnetec.nb.NBRequest request) {
        // Clears the flag without a failure time, so checkUpload may retry at once.
        uploading = false;
        if (listener != null) {
            listener.onRequestCancelled(request);
        }

    }

    @Override
    public void onRequestComplete(com.jalnetec.nb.NBRequest request) {
        uploading = false;
        if (listener != null) {
            listener.onRequestComplete(request);
        }

    }

    /**
     * The failure time makes checkUpload wait an upload interval, less the slack, before the next
     * final-chance upload.
     */
    @Override
    public void onRequestError(NBException err, com.jalnetec.nb.NBRequest request) {
        uploading = false;
        lastFailureTime = System.currentTimeMillis();
        if (LogFlags.networkEnabled) {
            NavLogger.logMessage("Analytics (uploading failed)");
        }

        if (listener != null) {
            listener.onRequestError(err, request);
        }

    }

    @Override
    public void onRequestProgress(int progress, com.jalnetec.nb.NBRequest request) {
        if (listener != null) {
            listener.onRequestProgress(progress, request);
        }

    }

    @Override
    public void onRequestStart(com.jalnetec.nb.NBRequest request) {
        if (listener != null) {
            listener.onRequestStart(request);
        }

    }

    @Override
    public void onRequestTimedOut(com.jalnetec.nb.NBRequest request) {
        // Treated like an error: the failure time delays the next final-chance upload.
        uploading = false;
        lastFailureTime = System.currentTimeMillis();
        if (listener != null) {
            listener.onRequestTimedOut(request);
        }

        if (LogFlags.networkEnabled) {
            NavLogger.logMessage("Analytics (uploading failed)");
        }

    }

    /**
     * Runs upload later on the context's event queue.
     */
    public void scheduleUpload() {
        NavContext.postEventSimple(new TimedTask() {
            @Override
            public void execute() {
                upload();
            }
        });
    }

    @Override
    public void onRefresh() {
        // lastTickTime starts at 0, so the first tick checks at once; after that checks run at
        // most every 20 s, while the Wi-Fi check runs on every tick.
        if (System.currentTimeMillis() - lastTickTime > 20000L) {
            checkUpload(true);
            lastTickTime = System.currentTimeMillis();
        }

        processWifiScan();
    }

    /**
     * Each result becomes a WifiAccessPoint2 with the absolute signal strength and a zero
     * timestamp, and gets its non-null capability pairs when the source list exists. sendWifiScan
     * is posted to the event queue, not called directly.
     */
    @Override
    public void onItems(Vector scanResults) {
        if (scanResults != null && scanResults.size() > 0) {
            final WifiAccessPoint2[] accessPoints = new WifiAccessPoint2[scanResults.size()];
            int count = 0;

            for (int i = 0; i < scanResults.size(); ++i) {
                WifiAccessPoint3 result = (WifiAccessPoint3) scanResults.elementAt(i);
                WifiAccessPoint2 scan = new WifiAccessPoint2(result.getMACAddress(),
                        Math.abs(result.getSignalStrength()), 0L, result.getSSID(), result.getFrequency());
                Vector scanNvPairs = new Vector();
                Vector nvPairs = result.getCapabilities();
                if (nvPairs != null) {
                    for (int j = 0; j < nvPairs.size(); ++j) {
                        NameValuePair nvp = (NameValuePair) nvPairs.elementAt(j);
                        if (nvp != null) {
                            scanNvPairs.addElement(new Pair(nvp.getKey(), nvp.getValue()));
                        }
                    }

                    scan.setCapabilities(scanNvPairs);
                }

                accessPoints[count++] = scan;
            }

            NavContext.postEventSimple(new TimedTask() {
                @Override
                public void execute() {
                    sendWifiScan(accessPoints);
                }
            });
        }

    }

    @Override
    public void logMessage(String type) {
        // Any type other than analytics-events triggers checkUpload(false), which skips the
        // interval and size tests.
        if (!type.equals("analytics-events")) {
            checkUpload(false);
        }

    }

    /**
     * Records are uploaded at the latest this many msec after they were recorded (the hold time),
     * until the server's next configuration sets it again.
     */
    public synchronized void setTimestamp(long timeout) {
        // Milliseconds are truncated to seconds: 90500 becomes 90.
        config.setMaxHoldTime((int) (timeout / 1000));
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Null fields become empty strings, so equals can compare them directly. Equality uses only
     * type and country code.
     */
    private static class EventKey {
        public final String type;
        public final String category;
        public final String version;
        public final String subtype;
        public final String countryCode;

        public EventKey(String type, String category, String version, String subtype, String countryCode) {
            this.type = StringUtils2.nullToEmpty(type);
            this.category = StringUtils2.nullToEmpty(category);
            this.version = StringUtils2.nullToEmpty(version);
            this.subtype = StringUtils2.nullToEmpty(subtype);
            this.countryCode = StringUtils2.nullToEmpty(countryCode);
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof EventKey)) {
                return false;
            } else {
                EventKey other = (EventKey) obj;
                return !other.type.equals(this.type) ? false : other.countryCode.equals(this.countryCode);
            }
        }
    }
}
