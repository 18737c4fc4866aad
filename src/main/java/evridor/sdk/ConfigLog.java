/*
 * Turns navigation, location, tile, traffic, search and content events into fixed-layout binary
 * records written through the inherited sink. Every record writer takes the NavLogger class lock,
 * opens a record with beginRecord(id, length), writes its fields in a set order, then calls flush.
 * Any exception is caught and reported only as a debug message, so logging never interrupts the
 * caller. Count writeByte as 1, writeShort as 2, writeInt as 4, writeDouble as 8 and each putEntry
 * at its width argument: the length given to beginRecord then equals the bytes that follow in
 * every writer here. A few helpers turn strings or kind numbers into the byte codes declared at
 * the top.
 */
package evridor.sdk;

import java.util.Vector;

/**
 * Static-only logger holding byte codes for record fields and one writer per record kind. It is
 * built on the beginRecord, sink, flush, logDebugMessage and logMessage members it inherits from
 * NavLogger. Record ids 95, 112 and 140 are each shared by two writers, so those pairs keep
 * identical layouts and differ only in a type or leading field.
 */
public class ConfigLog extends NavLogger {
    /**
     * Guidance point kinds; writeGuidancePoint writes one of these four values as the type byte of
     * record 210.
     */
    public static final byte GUIDANCE_POINT_NONE = 0;
    public static final byte GUIDANCE_POINT_ARRIVAL = 1;
    public static final byte GUIDANCE_POINT_DEPARTURE = 2;
    public static final byte GUIDANCE_POINT_ARRIVAL_DEPARTURE = 3;
    /**
     * Geocode request kinds, written as the first byte of record 163.
     */
    public static final byte GEOCODE_TYPE_AIRPORT = 0;
    public static final byte GEOCODE_TYPE_ADDRESS = 1;
    public static final byte GEOCODE_TYPE_INTERSECTION = 2;
    public static final byte GEOCODE_TYPE_FREEFORM = 3;
    public static final byte TRAFFIC_INFO_CONGESTION_ENTER = 0;
    public static final byte TRAFFIC_INFO_CONGESTION_EXIT = 1;
    public static final byte TRAFFIC_INFO_INCIDENT_ENTER = 2;
    public static final byte TRAFFIC_INFO_INCIDENT_EXIT = 3;
    public static final int ROUTE_ID_LENGTH = 64;
    public static final byte SEARCH_CACHE_STATUS_MISS = 0;
    public static final byte SEARCH_CACHE_STATUS_HIT = 1;
    public static final byte SEARCH_CACHE_STATUS_EXPIRED = 2;
    public static final byte EXTRAPOLATION_LIMIT_NONE = 0;
    public static final byte EXTRAPOLATION_LIMIT_DISTANCE = 1;
    public static final byte EXTRAPOLATION_LIMIT_TIME = 2;
    public static final byte EXTRAPOLATION_LIMIT_SPEED = 3;
    public static final byte SPEED_LIMIT_STATE_NORMAL = 0;
    public static final byte SPEED_LIMIT_STATE_WARNING = 1;
    public static final byte SPEED_LIMIT_STATE_ALERT = 2;
    /**
     * Content type codes returned by toTileKindCode and tileLayerCode, with -1 for init and 0 as
     * the fallback; neither method ever returns 4 or 5.
     */
    public static final byte CONTENT_TYPE_INIT = -1;
    public static final byte CONTENT_TYPE_NONE = 0;
    public static final byte CONTENT_TYPE_JUNCTIONS = 1;
    public static final byte CONTENT_TYPE_REALISTIC_SIGNS = 2;
    public static final byte CONTENT_TYPE_CITY_MODELS = 3;
    public static final byte CONTENT_TYPE_LANDMARKS = 4;
    public static final byte CONTENT_TYPE_BUILDINGS = 5;
    public static final byte CONTENT_TYPE_TEXTURES_CITY_MODELS_COMMON = 6;
    public static final byte CONTENT_TYPE_TEXTURES = 7;
    public static final byte CONTENT_TYPE_SPEED_SIGNS = 8;
    public static final byte CONTENT_TYPE_SPECIAL_REGIONS = 9;
    public static final byte NAME_FIELD_LENGTH = 50;
    /**
     * Values for the first byte of the raster tile records 84, 85, 99 and 215, as produced by
     * tileTypeCode for the base_map, traffic and route names.
     */
    public static final byte TILE_TYPE_BASE_MAP = 0;
    public static final byte TILE_TYPE_TRAFFIC = 1;
    public static final byte TILE_TYPE_ROUTE = 2;
    /**
     * Event type values for the second int of record 140: writeTrafficIncidentEvent writes 1 and
     * writeTrafficCongestion writes 2 into the same slot.
     */
    public static final int TRAFFIC_EVENT_NONE = 0;
    public static final int TRAFFIC_EVENT_INCIDENT = 1;
    public static final int TRAFFIC_EVENT_CONGESTION = 2;
    /**
     * Projection codes returned by projectionCode; an unrecognised or null name yields 0.
     */
    public static final byte PROJECTION_OTHER = 0;
    public static final byte PROJECTION_MERCATOR = 1;
    public static final byte PROJECTION_TRANSVERSE_MERCATOR = 2;
    public static final byte PROJECTION_UNIVERSAL_TRANSVERSE_MERCATOR = 3;
    public static final byte PROJECTION_WEB_MERCATOR = 4;
    /**
     * Datum codes returned by datumCode, with 0 for anything other than the two recognised names,
     * null included.
     */
    public static final byte DATUM_OTHER = 0;
    public static final byte DATUM_WGS84 = 1;
    public static final byte DATUM_NAD83 = 2;
    public static final byte NBI_LOCATION_EVENT_REQUEST = 0;
    public static final byte NBI_LOCATION_EVENT_START = 1;
    public static final byte NBI_LOCATION_EVENT_STOP = 2;
    public static final byte NBI_LOCATION_EVENT_CANCEL = 3;
    public static final byte NBI_LOCATION_EVENT_TIMEOUT = 4;
    public static final byte NBI_LOCATION_EVENT_ERROR = 5;
    /**
     * Raster tile request outcomes; the values jump from 1 to 4, so 2 and 3 have no name here.
     */
    public static final byte RASTER_TILE_REQUEST_OK = 0;
    public static final byte RASTER_TILE_REQUEST_FAILED = 1;
    public static final byte RASTER_TILE_REQUEST_CANCELLED = 4;
    public static final byte RASTER_TILE_REQUEST_TIMEOUT = 5;
    public static final byte DTS_REPLY_SUCCESS = 0;
    public static final byte DTS_REPLY_FAILURE = 1;
    public static final byte DTS_REPLY_TIMEOUT = 2;
    public static final byte NAV_RECALC_REASON_OFF_ROUTE = 0;
    public static final byte NAV_RECALC_REASON_WRONG_WAY = 1;
    public static final byte NAV_RECALC_REASON_USER_REQUEST = 2;
    public static final byte NAV_RECALC_REASON_TRAFFIC = 3;
    public static final byte NAV_RECALC_REASON_DETOUR = 4;
    public static final byte NAV_RECALC_REASON_ROUTE_OPTIONS = 5;
    public static final byte NAV_RECALC_REASON_NEW_DESTINATION = 6;
    public static final byte NAV_RECALC_REASON_TIMEOUT = 7;
    public static final byte NBI_API_CALL_GEOCODE = 0;
    public static final byte NBI_API_CALL_REVERSE_GEOCODE = 1;
    public static final byte NBI_API_CALL_ROUTE = 2;
    public static final byte NBI_API_CALL_SEARCH = 3;
    public static final byte NBI_API_CALL_TRAFFIC = 4;
    public static final byte NBI_API_CALL_LOCATION = 5;
    public static final byte NBI_API_CALL_MAP = 6;
    public static final byte ROUTE_QUERY_NEW = 0;
    public static final byte ROUTE_QUERY_RECALC = 1;
    public static final byte ROUTE_QUERY_DETOUR = 2;
    public static final byte WIFI_PROBE_NOT_CANDIDATE = 0;
    public static final byte WIFI_PROBE_CANDIDATE = 1;
    /**
     * Leading byte of record 112: writeGsmCellIdRequest writes 1 and writeCdmaCellIdRequest writes
     * 2. writeMacCellIdRequest writes 3 into record 113, and that value has no constant here.
     */
    public static final byte CELL_ID_TYPE_GSM = 1;
    public static final byte CELL_ID_TYPE_CDMA = 2;
    public static final byte METADATA_SOURCE_INVALID = 0;
    public static final byte METADATA_SOURCE_VALID = 1;
    public static final byte ENHANCED_CONTENT_STATE_NONE = 0;
    public static final byte ENHANCED_CONTENT_STATE_REQUESTED = 1;
    public static final byte ENHANCED_CONTENT_STATE_DOWNLOADED = 2;
    public static final byte ENHANCED_CONTENT_STATE_FAILED = 3;
    public static final byte WANTED_CONTENT_REMOVE = 0;
    public static final byte WANTED_CONTENT_ADD = 1;

    /**
     * The class has no instance state; the protected constructor permits subclasses while every
     * member is reached statically.
     */
    protected ConfigLog() {
    }

    /**
     * Maps the number from getKind to a content type code through a fixed table: -1 stays -1, 0 to
     * 3, 1 to 1, 2 to 6, 3 to 7, 4 to 2, 5 to 8, 6 to 9, and any other kind to 0. A null argument
     * raises NullPointerException, because nothing here catches it.
     */
    public static byte toTileKindCode(TileKind tts_tile_kind) {
        switch (tts_tile_kind.getKind()) {
            case -1:
                return (byte) -1;
            case 0:
                return (byte) 3;
            case 1:
                return (byte) 1;
            case 2:
                return (byte) 6;
            case 3:
                return (byte) 7;
            case 4:
                return (byte) 2;
            case 5:
                return (byte) 8;
            case 6:
                return (byte) 9;
            default:
                return (byte) 0;
        }
    }

    /**
     * Writes record 121 holding one event byte. The lock on NavLogger.class is held across
     * beginRecord, the writes and flush, so the writers in this class cannot interleave their
     * fields.
     */
    public static void writeNbiLocationEvent(byte event) {
        synchronized (NavLogger.class) {
            try {
                // beginRecord takes the record id and the payload length in bytes. Keep the length
                // equal to the bytes written below, here a single byte, whenever a field is added
                // or removed.
                beginRecord((short) 121, 1);
                sink.writeByte(event);
                flush();
            } catch (Exception e) {
                // A failed write lands here and flush is skipped for this record. The caller gets
                // no exception, only this debug message.
                logDebugMessage("logNbiLocationEvent : " + e.getMessage());
            }
        }
    }

    /**
     * Record 171, 1 + 1 + 4 = 6 bytes: type byte, status byte, then itemCount as an int.
     */
    public static void writeSearchCacheStatus(byte type, byte status, int itemCount) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 171, 6);
                sink.writeByte(type);
                sink.writeByte(status);
                sink.writeInt(itemCount);
                flush();
            } catch (Exception e) {
                logDebugMessage("logSearchCacheStatus : " + e.getMessage());
            }
        }
    }

    /**
     * Record 115, 17 bytes: a request-type byte, then latitude and longitude as full doubles, not
     * the scaled ints used by the geocode and location-info records.
     */
    public static void writeRevGeocodeRequest(byte requestType, double latitude, double longitude) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 115, 17);
                sink.writeByte(requestType);
                sink.writeDouble(latitude);
                sink.writeDouble(longitude);
                flush();
            } catch (Exception e) {
                logDebugMessage("logRevGeocodeRequest > " + e.getMessage());
            }
        }
    }

    /**
     * Record 92, 39 bytes: one byte, four doubles (32), two bytes and an int. Route type and
     * vehicle type are narrowed to a byte, so 128 would be written as -128. The avoid-features
     * mask keeps all 32 bits. A null routeOptions throws after the coordinates are written and is
     * only reported as a debug message.
     */
    public static void writeRouteQuery(byte requestType, double origLat, double origLon, double destLat, double destLon, RouteOptions2 routeOptions) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 92, 39);
                sink.writeByte(requestType);
                sink.writeDouble(origLat);
                sink.writeDouble(origLon);
                sink.writeDouble(destLat);
                sink.writeDouble(destLon);
                sink.writeByte((byte) routeOptions.getRouteType());
                sink.writeByte((byte) routeOptions.getVehicleType());
                sink.writeInt(routeOptions.getAvoidFeatures());
                flush();
            } catch (Exception e) {
                logDebugMessage("logRouteQuery : " + e.getMessage());
            }
        }
    }

    /**
     * Record 177, 1 + 4 + 4 = 9 bytes; cacheHit is written after searchCount.
     */
    public static void writeSearchCacheCounts(byte cacheType, int searchCount, int cacheHit) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 177, 9);
                sink.writeByte(cacheType);
                sink.writeInt(searchCount);
                sink.writeInt(cacheHit);
                flush();
            } catch (Exception e) {
                logDebugMessage("logSearchCacheStatus : " + e.getMessage());
            }
        }
    }

    /**
     * Record 188, 54 bytes. The id gets a 16-wide entry between the state byte and the
     * coordinates. Distance is an int while speed and speed limit are doubles, and logType comes
     * last.
     */
    public static void writeSpeedLimitState(byte limitState, String id, double lat, double lon, int distance, double speed, double speedLimit, byte logType) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 188, 54);
                sink.writeByte(limitState);
                sink.putEntry(id, 16);
                sink.writeDouble(lat);
                sink.writeDouble(lon);
                sink.writeInt(distance);
                sink.writeDouble(speed);
                sink.writeDouble(speedLimit);
                sink.writeByte(logType);
                flush();
            } catch (Exception e) {
                logDebugMessage("logSpeedLimitState : " + e.getMessage());
            }
        }
    }

    /**
     * Record 147, 230 bytes. The text fields have fixed widths: url 80, format 20, version 10,
     * projection 30. The projection is written as text while datum arrives as a byte. The ten
     * doubles are split around the datum byte, four before it and six after.
     */
    public static void writeMetadataSourceTemplate(byte templateType, String url, int cacheId, String format, String version, int zoomLevel, String projection, double originLatitude, double originLongitude, double scaleX, double scaleY, byte datum, double falseEasting, double falseNorthing, double centralMeridian, double scaleFactor, double standardParallel, double zOffset) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 147, 230);
                sink.writeByte(templateType);
                sink.putEntry(url, 80);
                sink.writeInt(cacheId);
                sink.putEntry(format, 20);
                sink.putEntry(version, 10);
                sink.writeInt(zoomLevel);
                sink.putEntry(projection, 30);
                sink.writeDouble(originLatitude);
                sink.writeDouble(originLongitude);
                sink.writeDouble(scaleX);
                sink.writeDouble(scaleY);
                sink.writeByte(datum);
                sink.writeDouble(falseEasting);
                sink.writeDouble(falseNorthing);
                sink.writeDouble(centralMeridian);
                sink.writeDouble(scaleFactor);
                sink.writeDouble(standardParallel);
                sink.writeDouble(zOffset);
                flush();
            } catch (Exception e) {
                logDebugMessage("logMetadataSourceTemplate : " + e.getMessage());
            }
        }
    }

    /**
     * Record 163, 238 bytes, reached only through the public overload below. Nine text fields come
     * first with widths 50, 50, 20, 20, 4, 10, 11, 5 and 50 (220 bytes). Then come four bytes, the
     * packed latitude and longitude ints, the accuracy byte and the timestamp int.
     */
    private static void writeGeoCodeRequest(byte requestType, String address, String crossStreet, String street, String city, String county, String state, String postalCode, String airportCode, String freeformString, byte directoryLevelSelectedStart, byte directoryLevelSelectedEnd, byte directoryLevelAvailable, byte locationSourceType, int latitude, int longitude, byte accuracy, int timeStamp) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 163, 238);
                sink.writeByte(requestType);
                sink.putEntry(address, 50);
                sink.putEntry(crossStreet, 50);
                sink.putEntry(street, 20);
                sink.putEntry(city, 20);
                sink.putEntry(county, 4);
                sink.putEntry(state, 10);
                sink.putEntry(postalCode, 11);
                sink.putEntry(airportCode, 5);
                sink.putEntry(freeformString, 50);
                sink.writeByte(directoryLevelSelectedStart);
                sink.writeByte(directoryLevelSelectedEnd);
                sink.writeByte(directoryLevelAvailable);
                sink.writeByte(locationSourceType);
                sink.writeInt(latitude);
                sink.writeInt(longitude);
                sink.writeByte(accuracy);
                sink.writeInt(timeStamp);
                flush();
            } catch (Exception e) {
                logDebugMessage("loglogGeoCodeRequest : " + e.getMessage());
            }
        }
    }

    /**
     * Record 65: twelve doubles, 96 bytes, written in argument order with no conversion.
     */
    public static void writePrefetchArea1(double fromLat, double fromLon, double toLat, double toLon, double width, double height, double currentSpeed, double currentTime, double drivingDirection, double prefetchWidth, double prefetchHeight, double tileZoom) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 65, 96);
                sink.writeDouble(fromLat);
                sink.writeDouble(fromLon);
                sink.writeDouble(toLat);
                sink.writeDouble(toLon);
                sink.writeDouble(width);
                sink.writeDouble(height);
                sink.writeDouble(currentSpeed);
                sink.writeDouble(currentTime);
                sink.writeDouble(drivingDirection);
                sink.writeDouble(prefetchWidth);
                sink.writeDouble(prefetchHeight);
                sink.writeDouble(tileZoom);
                flush();
            } catch (Exception e) {
                logDebugMessage("logPrefetchArea_1 : " + e.getMessage());
            }
        }
    }

    /**
     * Record 93, 97 bytes: four coordinate doubles, the ETA text in a 64-wide entry and a trailing
     * byte that is always 1.
     */
    public static void writeRouteReply(double originalLaitude, double originalLongitude, double secondLatitude, double secondLongitude, String ETA) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 93, 97);
                sink.writeDouble(originalLaitude);
                sink.writeDouble(originalLongitude);
                sink.writeDouble(secondLatitude);
                sink.writeDouble(secondLongitude);
                sink.putEntry(ETA, 64);
                sink.writeByte((byte) 1);
                flush();
            } catch (Exception e) {
                logDebugMessage("logRouteReply : " + e.getMessage());
            }
        }
    }

    /**
     * Record 105, 452 bytes. The stop list always fills 32 slots of width 11. Slot i holds element
     * i when it exists and an empty string otherwise, so 3 items give 3 filled slots and 29 empty
     * ones, and items past index 31 are not written. Each element is cast to String; any other
     * element type throws ClassCastException, which skips the flush and is only logged.
     */
    public static void writePoiSearchAlongRoute(double latitude, double longitude, double resultSet, double keypad, String category, String addressline, int ResultCount, Vector stopListItems) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 105, 452);
                sink.writeDouble(latitude);
                sink.writeDouble(longitude);
                sink.writeDouble(resultSet);
                sink.writeDouble(keypad);
                sink.putEntry(category, 32);
                sink.putEntry(addressline, 32);
                sink.writeInt(ResultCount);
                // The loop bound is fixed at 32, not the list size, so the record stays at 452
                // bytes whatever the vector holds.
                for (int i = 0; i < 32; i++) {
                    sink.putEntry(i < stopListItems.size() ? (String) stopListItems.elementAt(i) : "", 11);
                }
                flush();
            } catch (Exception e) {
                logDebugMessage("logPOISearchAlongRoute > " + e.getMessage());
            }
        }
    }

    /**
     * Record 124, 91 bytes: coordinates as doubles, accuracy int, candidate byte, MAC text (32)
     * and index text (30), then two ints.
     */
    public static void writeNbiWiFiProbesEvent(double LBSLatitude, double LBSLongitude, int LBSAccuracy, byte isCandidate, String wifiMAC, String wifiIndexs, int networkMode, int origionalWeight) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 124, 91);
                sink.writeDouble(LBSLatitude);
                sink.writeDouble(LBSLongitude);
                sink.writeInt(LBSAccuracy);
                sink.writeByte(isCandidate);
                sink.putEntry(wifiMAC, 32);
                sink.putEntry(wifiIndexs, 30);
                sink.writeInt(networkMode);
                sink.writeInt(origionalWeight);
                flush();
            } catch (Exception e) {
                logDebugMessage("logNbiWiFiProbesEvent : " + e.getMessage());
            }
        }
    }

    /**
     * Record 114, 24 bytes. Its two callers are writeLocationAccuracy, which passes real
     * coordinates with 0 in the last int, and writeCellIdReplyDefault, which passes zeros with a
     * reason in the last int.
     */
    private static void writeCellIdReply(double latitude, double longitude, int accuracy, int location) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 114, 24);
                sink.writeDouble(latitude);
                sink.writeDouble(longitude);
                sink.writeInt(accuracy);
                sink.writeInt(location);
                flush();
            } catch (Exception e) {
                logDebugMessage("logCellIDReply > " + e.getMessage());
            }
        }
    }

    /**
     * Record 87, 71 bytes: two coordinate doubles, an int height, a 50-wide text entry and a final
     * byte.
     */
    public static void writeRasterTileEvent(double latitude, double longitude, int height, String for_road, byte da) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 87, 71);
                sink.writeDouble(latitude);
                sink.writeDouble(longitude);
                sink.writeInt(height);
                sink.putEntry(for_road, 50);
                sink.writeByte(da);
                flush();
            } catch (Exception e) {
                logDebugMessage("logRasterTileEvent > " + e.getMessage());
            }
        }
    }

    /**
     * Record 181, 96 bytes. The old access point contributes its position, MAC (20) and three
     * doubles. The new one contributes only its MAC (20) and two doubles, with no position or age.
     */
    public static void writeNbiMovedWifi(double oldLat, double oldLon, String oldMac, double oldRssi, double oldOrder, double oldAge, String newMac, double newRssi, double newOrder) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 181, 96);
                sink.writeDouble(oldLat);
                sink.writeDouble(oldLon);
                sink.putEntry(oldMac, 20);
                sink.writeDouble(oldRssi);
                sink.writeDouble(oldOrder);
                sink.writeDouble(oldAge);
                sink.putEntry(newMac, 20);
                sink.writeDouble(newRssi);
                sink.writeDouble(newOrder);
                flush();
            } catch (Exception e) {
                logDebugMessage("logNbiMovedWifi : " + e.getMessage());
            }
        }
    }

    /**
     * Record 26, 72 bytes. Longitude is written before latitude, the reverse of the other
     * coordinate records here, so readers must not assume lat-first order. Route options are
     * encoded as in writeRouteQuery: two narrowed bytes and the avoid mask int.
     */
    public static void writeNavStartUp(double longitude, double latitude, String string, RouteOptions2 routeOption) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 26, 72);
                sink.writeDouble(longitude);
                sink.writeDouble(latitude);
                sink.putEntry(string, 50);
                sink.writeByte((byte) routeOption.getRouteType());
                sink.writeByte((byte) routeOption.getVehicleType());
                sink.writeInt(routeOption.getAvoidFeatures());
                flush();
            } catch (Exception e) {
                logDebugMessage("logNavStartUp : " + e.getMessage());
            }
        }
    }

    /**
     * Record 123, 8 + 8 + 2 + 1 = 19 bytes; accuracy is kept as a short.
     */
    public static void writeNbiLocationReply(double latitude, double longitude, short accuracy, byte type) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 123, 19);
                sink.writeDouble(latitude);
                sink.writeDouble(longitude);
                sink.writeShort(accuracy);
                sink.writeByte(type);
                flush();
            } catch (Exception e) {
                logDebugMessage("logNbiLocationReply : " + e.getMessage());
            }
        }
    }

    /**
     * Record 200, 85 bytes: version int, datum byte and four 20-wide text fields. The projection
     * stays text here instead of a projectionCode byte.
     */
    public static void writeDataRoadInfo(int version, byte datum, String projection, String min_lat_lon, String tile_res, String tile_layer) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 200, 85);
                sink.writeInt(version);
                sink.writeByte(datum);
                sink.putEntry(projection, 20);
                sink.putEntry(min_lat_lon, 20);
                sink.putEntry(tile_res, 20);
                sink.putEntry(tile_layer, 20);
                flush();
            } catch (Exception e) {
                logDebugMessage("logDataRoadInfo : " + e.getMessage());
            }
        }
    }

    /**
     * Record 107, 12 bytes: an int size followed by an 8-byte double time.
     */
    public static void writeRasterTilePerformance(int route_size, double time) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 107, 12);
                sink.writeInt(route_size);
                sink.writeDouble(time);
                flush();
            } catch (Exception e) {
                logDebugMessage("logRasterTilePerformanceEvent > " + e.getMessage());
            }
        }
    }

    /**
     * Record 122, 31 bytes: four status ints, a byte, the connection text in a 6-wide entry, then
     * two more ints.
     */
    public static void writeNbiLocationRequest(int gpsStatus, int CIQstate, int wifiStatus, int cellStatus, byte gpsAlive, String connection, int gpsMinimumAccuracy, int locMinimumLocation) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 122, 31);
                sink.writeInt(gpsStatus);
                sink.writeInt(CIQstate);
                sink.writeInt(wifiStatus);
                sink.writeInt(cellStatus);
                sink.writeByte(gpsAlive);
                sink.putEntry(connection, 6);
                sink.writeInt(gpsMinimumAccuracy);
                sink.writeInt(locMinimumLocation);
                flush();
            } catch (Exception e) {
                logDebugMessage("logNbiLocationRequest : " + e.getMessage());
            }
        }
    }

    /**
     * Record 180, 26 bytes: tile x, y and z ints, the type text (10) and the failure code.
     */
    public static void writeTileDownloadFailure(int tileX, int tileY, int tileZ, String type, int code) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 180, 26);
                sink.writeInt(tileX);
                sink.writeInt(tileY);
                sink.writeInt(tileZ);
                sink.putEntry(type, 10);
                sink.writeInt(code);
                flush();
            } catch (Exception e) {
                logDebugMessage("logTileDownloadFailure : " + e.getMessage());
            }
        }
    }

    /**
     * Record 179, 34 bytes. It has the same prefix as the failure record 180, with the code
     * replaced by a size int and a download-time double.
     */
    public static void writeTileDownloadSuccess(int tileX, int tileY, int tileZ, String type, int size, double downloadTime) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 179, 34);
                sink.writeInt(tileX);
                sink.writeInt(tileY);
                sink.writeInt(tileZ);
                sink.putEntry(type, 10);
                sink.writeInt(size);
                sink.writeDouble(downloadTime);
                flush();
            } catch (Exception e) {
                logDebugMessage("logTileDownloadSuccess : " + e.getMessage());
            }
        }
    }

    /**
     * Record 140, 524 bytes, the incident variant. The second int is 1; writeTrafficCongestion
     * writes 2 into the same slot of an identical layout, and that field tells the two apart.
     * Slots with no incident value get -1.0. A null road becomes "NO ROAD NAME". A null
     * getLocation() result throws and is only logged.
     */
    public static void writeTrafficIncidentEvent(int routeID, com.jalnetec.nb.data.TrafficIncident2 ti) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 140, 524);
                sink.writeInt(routeID);
                sink.writeInt(1);
                sink.writeInt(ti.getSeverity());
                sink.putEntry(ti.getRoad() == null ? "NO ROAD NAME" : ti.getRoad(), 51);
                sink.writeInt(ti.getDelay());
                sink.writeDouble(ti.getLatitude());
                // The -1.0 placeholder fills this double slot; the congestion writer puts the same
                // placeholder in the same position.
                sink.writeDouble(-1.0d);
                // The exit time is narrowed to int to fit its 4-byte slot.
                sink.writeInt((int) ti.getExitTime());
                sink.writeDouble(-1.0d);
                sink.writeDouble(-1.0d);
                sink.writeInt(ti.getImpact());
                sink.writeDouble(ti.getLocation().getLatitude());
                sink.writeDouble(ti.getLocation().getLongitude());
                sink.putEntry(ti.getDescription(), 401);
                flush();
            } catch (Exception e) {
                logDebugMessage("logTrafficEvent-Incident > " + e.getMessage());
            }
        }
    }

    /**
     * Record 140, congestion variant: the same 524-byte layout as the incident writer, filled from
     * the region. The maneuver number takes the slot that holds delay for incidents. The impact
     * slot gets -1, both coordinate doubles get -999.0 and the 401-wide description is empty. Only
     * the byte layout is shared, not the meaning of every slot.
     */
    public static void writeTrafficCongestion(int routeID, com.jalnetec.nb.internal.data.TrafficRegion tr, String roadName) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 140, 524);
                sink.writeInt(routeID);
                sink.writeInt(2);
                sink.writeInt(tr.getCongestionSeverity());
                sink.putEntry(roadName == null ? "NO ROAD NAME" : roadName, 51);
                sink.writeInt(tr.getManeuverNumber());
                sink.writeDouble(tr.getCongestionOffset());
                sink.writeDouble(-1.0d);
                sink.writeInt((int) tr.getCongestionTime());
                sink.writeDouble(tr.getLength());
                sink.writeDouble(tr.getSpeed());
                sink.writeInt(-1);
                sink.writeDouble(-999.0d);
                sink.writeDouble(-999.0d);
                sink.putEntry("", 401);
                flush();
            } catch (Exception e) {
                logDebugMessage("logTrafficEvent-Congestion > " + e.getMessage());
            }
        }
    }

    /**
     * Record 209, 60 bytes: lane number, selection text (8), two focus ints and two 20-wide street
     * names.
     */
    public static void writeLaneInfo(int currentLaneNumber, String selectLaneString, int lastFocusedNumberLeft, int lastFocusedNumberRight, String previousStreet, String nextStreet) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 209, 60);
                sink.writeInt(currentLaneNumber);
                sink.putEntry(selectLaneString, 8);
                sink.writeInt(lastFocusedNumberLeft);
                sink.writeInt(lastFocusedNumberRight);
                sink.putEntry(previousStreet, 20);
                sink.putEntry(nextStreet, 20);
                flush();
            } catch (Exception e) {
                logDebugMessage("logLaneInfo : " + e.getMessage());
            }
        }
    }

    /**
     * Record 210, 97 bytes. The guidance point byte comes from the two flags: arrival only gives
     * 1, departure only gives 2, both give 3, and neither leaves 0.
     */
    public static void writeGuidancePoint(int maneuverNumber, String maneuverName, boolean arrivalTime, boolean departureTime, String stay_focus_distance, String nextStreetName, String nextStreetExitNumber, double latitude, double longitude, double length) {
        // Starting at 0 covers the case where neither flag is set without another branch.
        byte guidancePointType = (byte) 0;
        synchronized (NavLogger.class) {
            if (arrivalTime && !departureTime) {
                guidancePointType = (byte) 1;
            } else if (!arrivalTime && departureTime) {
                guidancePointType = (byte) 2;
            } else if (arrivalTime && departureTime) {
                guidancePointType = (byte) 3;
            }
            try {
                beginRecord((short) 210, 97);
                sink.writeInt(maneuverNumber);
                sink.putEntry(maneuverName, 8);
                sink.writeByte(guidancePointType);
                sink.putEntry(stay_focus_distance, 20);
                sink.putEntry(nextStreetName, 20);
                sink.putEntry(nextStreetExitNumber, 20);
                sink.writeDouble(latitude);
                sink.writeDouble(longitude);
                sink.writeDouble(length);
                flush();
            } catch (Exception e) {
                logDebugMessage("logGuidancePoint : " + e.getMessage());
            }
        }
    }

    /**
     * Record 95, 68 bytes: the route id and the CryptoUtil.toHex result of the serialized route in
     * a 64-wide entry. writeNavSessionRouteText writes the same id and layout from a ready string.
     */
    public static void writeNavSessionRoute(int routeID, byte[] serilizedRoute) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 95, 68);
                sink.writeInt(routeID);
                sink.putEntry(CryptoUtil.toHex(serilizedRoute), 64);
                flush();
            } catch (Exception e) {
                logDebugMessage("logNavSessionRoute : " + e.getMessage());
            }
        }
    }

    /**
     * Record 170, 130 bytes. Raw and matched position values are followed by on-route and
     * match-type bytes. Two double slots are always 0.0, and the provider shorts are narrowed to
     * bytes, so 300 would become 44.
     */
    public static void writeNavPos(com.jalnetec.nb.data.NavPosition pos, short locationProvider, short providerId, String deviceId) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 170, 130);
                sink.writeInt(pos.getPositionTime());
                sink.writeInt(pos.getPositionStatus());
                sink.writeDouble(pos.getRawLatitude());
                sink.writeDouble(pos.getRawLongitude());
                sink.writeDouble(pos.getRawHeading());
                sink.writeDouble(pos.getMatchedLatitude());
                sink.writeDouble(pos.getMatchedLongitude());
                sink.writeDouble(pos.getMatchedHeading());
                sink.writeByte((byte) (pos.isOnRoute() ? 1 : 0));
                sink.writeDouble(pos.getRawSpeed());
                sink.writeDouble(pos.getMatchedSpeed());
                sink.writeDouble(pos.getDistanceFromRoute());
                sink.writeDouble(pos.getDistanceAlongRoute());
                sink.writeInt((int) pos.getSegmentId());
                sink.writeByte((byte) pos.getMatchType());
                sink.writeDouble(0.0d);
                sink.writeByte((byte) locationProvider);
                sink.writeByte((byte) providerId);
                sink.putEntry(deviceId, 10);
                sink.writeDouble(0.0d);
                // milliseconds since the GPS epoch (1980-01-06), kept within 10^9
                sink.writeInt((int) ((System.currentTimeMillis() - 315964800000L) % 1000000000L));
                // The position's own time, narrowed to int, follows the wall-clock stamp. The
                // stamp wraps back to 0 every 10^9 ms, about 11.6 days, and the modulo keeps it
                // within int range.
                sink.writeInt((int) pos.getTime());
                flush();
            } catch (Exception e) {
                logDebugMessage("logNavPos : " + e.getMessage());
            }
        }
    }

    /**
     * Collects geocode fields from the location, range and optional source, then hands them to the
     * private 18-argument writer. There is no try block here, so a null location or range throws
     * NullPointerException to the caller before anything is written. A null source is allowed and
     * yields sourceType 4, accuracy -1, both coordinates -999 and timestamp 0.
     */
    public static void writeGeoCodeRequest(com.jalnetec.nb.data.GeoPoint location, com.jalnetec.nb.data.SliceResult range, PositionInfo source) {
        String address = location.getAddress();
        String crossStreet = location.getCrossStreet();
        String street = location.getStreet();
        String city = location.getCity();
        String county = location.getCounty();
        String state = location.getState();
        String postalCode = location.getPostalCode();
        String freeform = location.getFreeform();
        // Range values are narrowed to bytes, so a total of 200 would be logged as -56.
        byte selectedStart = (byte) range.getStart();
        byte selectedEnd = (byte) range.getEnd();
        byte available = (byte) range.getTotal();
        byte sourceType;
        int latitude;
        int longitude;
        byte accuracy;
        int timeStamp;
        // With a source, coordinates are divided by the packing unit. For example, 45.0 degrees
        // becomes about 8,388,607, because the int cast truncates the quotient toward zero.
        if (source != null) {
            short type = source.getType();
            // source types 1..4 are logged as 0..3, anything else as 4
            if (type == 1) {
                sourceType = 0;
            } else if (type == 2) {
                sourceType = 1;
            } else if (type == 3) {
                sourceType = 2;
            } else if (type == 4) {
                sourceType = 3;
            } else {
                sourceType = 4;
            }
            // degrees packed as units of 180 / 2^25
            latitude = (int) (source.getLatitude() / 5.36441803e-06);
            // Same packing as latitude; -90.0 degrees becomes about -16,777,215, again truncated
            // toward zero.
            longitude = (int) (source.getLongitude() / 5.36441803e-06);
            // Only type 4 sources are cast to GpsPosition. For them accuracy becomes a level index
            // from ByteConverter.findLevelIndex and the timestamp their time; other sources get -1
            // and 0.
            if (source.getType() == 4) {
                com.jalnetec.nb.data.GpsPosition gpsPosition = (com.jalnetec.nb.data.GpsPosition) source;
                accuracy = (byte) ByteConverter.findLevelIndex(gpsPosition.getAccuracy());
                timeStamp = (int) gpsPosition.getTime();
            } else {
                accuracy = -1;
                timeStamp = 0;
            }
        } else {
            sourceType = 4;
            accuracy = -1;
            // Without a source, -999 is written as is, not divided by the packing unit.
            latitude = -999;
            longitude = -999;
            timeStamp = 0;
        }
        String airport = location.getAirport();
        byte requestType;
        // Location type 3 gives request type 0 and type 9 gives 3. Any other type gives 2 when a
        // non-empty cross street exists and 1 otherwise, matching the GEOCODE_TYPE_* constants.
        if (location.getType() == 3) {
            // For type 3, a null or empty airport code falls back to the area name before it goes
            // into the 5-wide airport entry.
            if (airport == null || airport.length() == 0) {
                airport = location.getAreaName();
            }
            requestType = 0;
        } else if (location.getType() == 9) {
            requestType = 3;
        } else {
            String intersection = location.getCrossStreet();
            // Null and empty cross streets both count as no intersection.
            if (intersection != null && !intersection.equals("")) {
                requestType = 2;
            } else {
                requestType = 1;
            }
        }
        writeGeoCodeRequest(requestType, address, crossStreet, street, city, county, state, postalCode, airport, freeform, selectedStart, selectedEnd, available, sourceType, latitude, longitude, accuracy, timeStamp);
    }

    /**
     * Record 190, 224 bytes built from a navigation state. A null state name, null route
     * information or null route id each becomes an empty string. A null getLastPosition() result
     * is not guarded: it throws NullPointerException, which skips flush and is only reported as a
     * debug message.
     */
    public static void writeNavState(com.jalnetec.nb.navigation.internal.NavigationState gps) {
        synchronized (NavLogger.class) {
            try {
                String km;
                String sks = gps.getStateName();
                if (sks == null) {
                    sks = "";
                }
                if (gps.getRouteInformation() != null) {
                    km = gps.getRouteInformation().getRouteId();
                } else {
                    km = null;
                }
                if (km == null) {
                    km = "";
                }
                beginRecord((short) 190, 224);
                sink.putEntry(sks, 50);
                sink.putEntry(km, 50);
                sink.writeByte((byte) gps.getNavigationMode());
                sink.putEntry(gps.getCurrentManeuverCode(), 8);
                sink.putEntry(gps.getNextManeuverCode(), 8);
                // A third 8-wide maneuver slot is always written empty; removing it would break
                // the 224-byte length.
                sink.putEntry("", 8);
                sink.writeDouble(gps.getTripDistance());
                sink.writeDouble(gps.getTripTime());
                sink.writeDouble(gps.getLastPosition().getMatchedSpeed());
                sink.writeInt((int) gps.getElapsedTime());
                // The constant 0.0 fills this double slot.
                sink.writeDouble(0.0d);
                sink.writeDouble(gps.getRemainingRouteDistance());
                sink.writeInt((int) gps.getRemainingTime());
                sink.writeDouble(gps.getHeading());
                sink.writeDouble(gps.getSpeed());
                sink.writeDouble(gps.getDistanceToTurn());
                sink.writeDouble(gps.getTimeToTurn());
                sink.writeByte((byte) gps.getStatusCode());
                sink.writeByte((byte) gps.getError());
                sink.writeByte((byte) gps.getRecalcCount());
                // sks is reused: it now holds the current content name, or an empty string when
                // there is no current content.
                sks = "";
                ContentBlob ms = gps.getCurrentContent();
                if (ms != null) {
                    sks = ms.getName();
                }
                sink.putEntry(sks, 16);
                flush();
            } catch (Exception e) {
                logDebugMessage("logNavState : " + e.getMessage());
            }
        }
    }

    /**
     * Record 25, 57 bytes (next to the segment match, record 24): the route match PositionProcessor
     * accepted, its off-route counters (as bytes) and the recalculation state ("RECALC", "NEW", "NONE").
     */
    public static void logRouteMatch(com.jalnetec.nb.data.RouteMatch match, short recalcCount, short wrongWayCount, String state) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 25, 57);
                sink.writeInt((int) match.getTime());
                sink.writeInt(match.getManeuverIndex());
                sink.writeInt(match.getSegmentIndex());
                sink.writeDouble(match.getManeuverDistance());
                sink.writeDouble(match.getProjectedLatitude());
                sink.writeDouble(match.getProjectedLongitude());
                sink.writeDouble(match.getHeading());
                sink.writeByte((byte) match.getMatchType());
                // A recalcCount of 130 would be written as -126 after the byte cast; the same
                // applies to wrongWayCount.
                sink.writeByte((byte) recalcCount);
                sink.writeByte((byte) wrongWayCount);
                sink.putEntry(state, 10);
                flush();
            } catch (Exception e) {
                logDebugMessage("logRouteMatch : " + e.getMessage());
            }
        }
    }

    /**
     * Record 24, 63 bytes. The first byte is 1 when the match came from extrapolation and 0
     * otherwise. Direction match is likewise a 0/1 byte near the end, just before the match type.
     */
    public static void writeSegMatch(com.jalnetec.nb.navigation.internal.SegMatchInfo seg, boolean fromExtrapolation) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 24, 63);
                sink.writeByte((byte) (fromExtrapolation ? 1 : 0));
                sink.writeInt((int) seg.getTime());
                sink.writeDouble(seg.getRemain());
                sink.writeInt(seg.getSegment());
                sink.writeInt(seg.getManeuver());
                sink.writeDouble(seg.getHeading());
                sink.writeDouble(seg.getDistance());
                sink.writeDouble(seg.getProjLat());
                sink.writeDouble(seg.getProjLon());
                sink.writeDouble(seg.getTravelSpeed());
                sink.writeByte((byte) (seg.isDirMatch() ? 1 : 0));
                sink.writeByte((byte) seg.getMatchType());
                flush();
            } catch (Exception e) {
                logDebugMessage("logSegMatch : " + e.getMessage());
            }
        }
    }

    /**
     * Record 165, 38 bytes: file name (20), two type bytes, then coordinates as doubles.
     */
    public static void writeEnhancedContentState(String file_name, byte di_type, byte he_product_id, double lat, double lon) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 165, 38);
                sink.putEntry(file_name, 20);
                sink.writeByte(di_type);
                sink.writeByte(he_product_id);
                sink.writeDouble(lat);
                sink.writeDouble(lon);
                flush();
            } catch (Exception e) {
                logDebugMessage("logEnhancedContentState : " + e.getMessage());
            }
        }
    }

    /**
     * Record 159, 37 bytes: code (20), file and content type bytes, comment (10), version int and
     * completed byte.
     */
    public static void writeEnhancedContentDownloadResult(String code, byte file_type, byte contentType, String comment, int he_version, byte completed) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 159, 37);
                sink.putEntry(code, 20);
                sink.writeByte(file_type);
                sink.writeByte(contentType);
                sink.putEntry(comment, 10);
                sink.writeInt(he_version);
                sink.writeByte(completed);
                flush();
            } catch (Exception e) {
                logDebugMessage("logEnhancedContentDownloadResult : " + e.getMessage());
            }
        }
    }

    /**
     * Record 158, 236 bytes; the URL takes a 200-wide entry, the largest field in the record.
     */
    public static void writeEnhancedContentDownload(String file_name, byte di_type, byte product_id, String dev_id, int version, String he_url) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 158, 236);
                sink.putEntry(file_name, 20);
                sink.writeByte(di_type);
                sink.writeByte(product_id);
                sink.putEntry(dev_id, 10);
                sink.writeInt(version);
                sink.putEntry(he_url, 200);
                flush();
            } catch (Exception e) {
                logDebugMessage("logEnhancedContentDownload : " + e.getMessage());
            }
        }
    }

    /**
     * Record 152, 37 bytes: sign id (20), color byte and two coordinate doubles.
     */
    public static void writeRealisticSignState(String sign_id, byte sign_color, double x1, double y1) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 152, 37);
                sink.putEntry(sign_id, 20);
                sink.writeByte(sign_color);
                sink.writeDouble(x1);
                sink.writeDouble(y1);
                flush();
            } catch (Exception e) {
                logDebugMessage("logRealisticSignState : " + e.getMessage());
            }
        }
    }

    /**
     * Record 155, 32 bytes: code (20), content type byte, version text (10) and downloaded byte.
     * Unlike record 159, the version here is text, not an int.
     */
    public static void writeEnhancedContentStatus(String code, byte contentType, String version, byte downloaded) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 155, 32);
                sink.putEntry(code, 20);
                sink.writeByte(contentType);
                sink.putEntry(version, 10);
                sink.writeByte(downloaded);
                flush();
            } catch (Exception e) {
                logDebugMessage("logEnhancedContentDownloadResult : " + e.getMessage());
            }
        }
    }

    /**
     * Record 154, 231 bytes; the payload gets the same 200-wide entry size used for the URL in
     * record 158.
     */
    public static void writeEnhancedContentRequest(String code, byte di_type, String he_version, String he_payload) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 154, 231);
                sink.putEntry(code, 20);
                sink.writeByte(di_type);
                sink.putEntry(he_version, 10);
                sink.putEntry(he_payload, 200);
                flush();
            } catch (Exception e) {
                logDebugMessage("logEnhancedContentDownload : " + e.getMessage());
            }
        }
    }

    /**
     * Record 153, 115 bytes. Three text fields (20, 10, 10) and a type byte come first. Then ints,
     * doubles and two bytes follow in argument order, ending with six doubles.
     */
    public static void writeEnhancedContentInfo(String code, byte di_type, String version, String max_he_version_supported, int maximum_zoom_level, double con_anchor_size, int max_requests, double average_downloadSpeed, byte he_flag, byte he_req_count, double he_applied_zoom_level_min, double he_applied_zoom_level_max, double con_zoom_level_min, double conCoverageArea_NW_lon, double conCoverageArea_NE_lon, double con_anchor_size_zoom_level) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 153, 115);
                sink.putEntry(code, 20);
                sink.writeByte(di_type);
                sink.putEntry(version, 10);
                sink.putEntry(max_he_version_supported, 10);
                sink.writeInt(maximum_zoom_level);
                sink.writeDouble(con_anchor_size);
                sink.writeInt(max_requests);
                sink.writeDouble(average_downloadSpeed);
                sink.writeByte(he_flag);
                sink.writeByte(he_req_count);
                sink.writeDouble(he_applied_zoom_level_min);
                sink.writeDouble(he_applied_zoom_level_max);
                sink.writeDouble(con_zoom_level_min);
                sink.writeDouble(conCoverageArea_NW_lon);
                sink.writeDouble(conCoverageArea_NE_lon);
                sink.writeDouble(con_anchor_size_zoom_level);
                flush();
            } catch (Exception e) {
                logDebugMessage("logEnhancedContentInfo : " + e.getMessage());
            }
        }
    }

    /**
     * Record 204, 96 bytes. Three text fields of width 20, 10 and 10 are interleaved with ints and
     * doubles, exactly in parameter order.
     */
    public static void writeNavUpdatePos(String locationState, int deviation, double northSouthOffset, String locationSource, double dynamicSpeedLimit, double speedLimitTransition, int distanceToEvent, double timeToEvent, String event, double northSouthEventOffset, double eastWestEventOffset) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 204, 96);
                sink.putEntry(locationState, 20);
                sink.writeInt(deviation);
                sink.writeDouble(northSouthOffset);
                sink.putEntry(locationSource, 10);
                sink.writeDouble(dynamicSpeedLimit);
                sink.writeDouble(speedLimitTransition);
                sink.writeInt(distanceToEvent);
                sink.writeDouble(timeToEvent);
                sink.putEntry(event, 10);
                sink.writeDouble(northSouthEventOffset);
                sink.writeDouble(eastWestEventOffset);
                flush();
            } catch (Exception e) {
                logDebugMessage("logNavUpdatePos : " + e.getMessage());
            }
        }
    }

    /**
     * Record 173, 24 bytes: device id (8) and four ints. writeMetadataSourceRequestFlagged writes
     * record 144 with one extra geofence byte after event_location, hence 25 bytes.
     */
    public static void writeMetadataSourceRequest(String dev_id, int event_location, int event_time, int lastQueryTime, int lastSuccess) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 173, 24);
                sink.putEntry(dev_id, 8);
                sink.writeInt(event_location);
                sink.writeInt(event_time);
                sink.writeInt(lastQueryTime);
                sink.writeInt(lastSuccess);
                flush();
            } catch (Exception e) {
                logDebugMessage("logMetadataSourceRequest : " + e.getMessage());
            }
        }
    }

    /**
     * Record 149, 128 bytes: id and wkid text (20 each), version, map bounds as four doubles,
     * resolution text (20), then image bounds as four more doubles.
     */
    public static void writeManifestResponse(String id, int version, String wkid, double left, double top, double right, double bottom, String res, double left_image, double top_image, double right_image, double bottom_image) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 149, 128);
                sink.putEntry(id, 20);
                sink.writeInt(version);
                sink.putEntry(wkid, 20);
                sink.writeDouble(left);
                sink.writeDouble(top);
                sink.writeDouble(right);
                sink.writeDouble(bottom);
                sink.putEntry(res, 20);
                sink.writeDouble(left_image);
                sink.writeDouble(top_image);
                sink.writeDouble(right_image);
                sink.writeDouble(bottom_image);
                flush();
            } catch (Exception e) {
                logDebugMessage("logManifestResponse : " + e.getMessage());
            }
        }
    }

    /**
     * Record 144, 25 bytes; the geofence flag is written as 1 or 0.
     */
    public static void writeMetadataSourceRequestFlagged(String dev_id, int event_location, boolean geoFenceCall, int event_time, int lastQueryTime, int lastSuccess) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 144, 25);
                sink.putEntry(dev_id, 8);
                sink.writeInt(event_location);
                sink.writeByte(geoFenceCall ? (byte) 1 : (byte) 0);
                sink.writeInt(event_time);
                sink.writeInt(lastQueryTime);
                sink.writeInt(lastSuccess);
                flush();
            } catch (Exception e) {
                logDebugMessage("logMetadataSourceRequest : " + e.getMessage());
            }
        }
    }

    /**
     * Record 28, 893 bytes describing a place. A null place writes nothing at all. A null location
     * inside a non-null place throws at its first use, skipping flush, and is only logged. Phone
     * and category data always fill four fixed slots each, which keeps the length constant.
     */
    public static void writePlace(String label, com.jalnetec.nb.data.Place2 place) {
        synchronized (NavLogger.class) {
            if (place != null) {
                try {
                    int i;
                    beginRecord((short) 28, 893);
                    sink.putEntry(label, 16);
                    sink.putEntry(place.getName(), 101);
                    sink.putEntry(place.getLocation().getAreaName(), 101);
                    sink.putEntry(place.getLocation().getAddress(), 21);
                    sink.putEntry(place.getLocation().getStreet(), 51);
                    sink.putEntry(place.getLocation().getCrossStreet(), 51);
                    sink.putEntry(place.getLocation().getCity(), 51);
                    sink.putEntry(place.getLocation().getCounty(), 51);
                    sink.putEntry(place.getLocation().getState(), 51);
                    sink.putEntry(place.getLocation().getPostalCode(), 11);
                    sink.putEntry(place.getLocation().getCountry(), 4);
                    sink.putEntry(place.getLocation().getAirport(), 5);
                    sink.writeDouble(place.getLocation().getLatitude());
                    sink.writeDouble(place.getLocation().getLongitude());
                    // This byte is always written as zero, ahead of the phone slots.
                    sink.writeByte((byte) 0);
                    // Each phone slot is 28 bytes: a zero byte, two empty 7-wide entries and the
                    // number text (13). Slots past getPhoneNumberCount() get an empty number.
                    for (i = 0; i < 4; i++) {
                        sink.writeByte((byte) 0);
                        sink.putEntry("", 7);
                        sink.putEntry("", 7);
                        sink.putEntry(i < place.getPhoneNumberCount() ? place.getPhoneNumber(i).toString() : "", 13);
                    }
                    // The count byte carries the real count, so a place with 6 phones logs 6 here
                    // although only the first 4 numbers fit in the slots; counts above 127 wrap
                    // when cast.
                    sink.writeByte((byte) place.getPhoneNumberCount());
                    for (i = 0; i < 4; i++) {
                        // Each category slot is 62 bytes, code (11) plus name (51), with empty
                        // strings past getCategoriesCount().
                        if (i < place.getCategoriesCount()) {
                            sink.putEntry(place.getCategory(i).getCode(), 11);
                            sink.putEntry(place.getCategory(i).getName(), 51);
                        } else {
                            sink.putEntry("", 11);
                            sink.putEntry("", 51);
                        }
                    }
                    sink.writeByte((byte) place.getCategoriesCount());
                    flush();
                } catch (Exception e) {
                    logDebugMessage("logPlace : " + e.getMessage());
                }
            }
        }
    }

    /**
     * Record 146, 245 bytes: id (40), data file name (200), the validity byte and the version int.
     */
    public static void writeMetadataSourceResponse(String id, String data_file_name, byte valid, int data_file_version) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 146, 245);
                sink.putEntry(id, 40);
                sink.putEntry(data_file_name, 200);
                sink.writeByte(valid);
                sink.writeInt(data_file_version);
                flush();
            } catch (Exception e) {
                logDebugMessage("logMetadataSourceResponse : " + e.getMessage());
            }
        }
    }

    /**
     * Record 164, 276 bytes. Fields are not in parameter order: contentType is written right after
     * di_type, before he_version, and errorCode goes last in a 200-wide entry.
     */
    public static void writeEnhancedContentDownloadDetail(String file_name, String url_name, byte di_type, int he_version, String errorCode, byte contentType) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 164, 276);
                sink.putEntry(file_name, 40);
                sink.putEntry(url_name, 30);
                sink.writeByte(di_type);
                sink.writeByte(contentType);
                sink.writeInt(he_version);
                sink.putEntry(errorCode, 200);
                flush();
            } catch (Exception e) {
                logDebugMessage("logEnhancedContentDownloadResult : " + e.getMessage());
            }
        }
    }

    /**
     * Record 150, 62 bytes: like the tail of record 149, but the resolution gets a 10-wide entry
     * instead of 20.
     */
    public static void writeManifestResponseContent(String id, String res, double left_image, double top_image, double right_image, double bottom_image) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 150, 62);
                sink.putEntry(id, 20);
                sink.putEntry(res, 10);
                sink.writeDouble(left_image);
                sink.writeDouble(top_image);
                sink.writeDouble(right_image);
                sink.writeDouble(bottom_image);
                flush();
            } catch (Exception e) {
                logDebugMessage("logManifestResponseContent : " + e.getMessage());
            }
        }
    }

    /**
     * Record 172, 162 bytes: type (10), url and format (60 each), then eight ints in parameter
     * order.
     */
    public static void writeUmMetadataSourceTemplate(String type, String url, String format, int tileSize, int minZoom, int maxZoom, int refTileGridLevel, int cacheId, int layerId, int version, int downloadPriority) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 172, 162);
                sink.putEntry(type, 10);
                sink.putEntry(url, 60);
                sink.putEntry(format, 60);
                sink.writeInt(tileSize);
                sink.writeInt(minZoom);
                sink.writeInt(maxZoom);
                sink.writeInt(refTileGridLevel);
                sink.writeInt(cacheId);
                sink.writeInt(layerId);
                sink.writeInt(version);
                sink.writeInt(downloadPriority);
                flush();
            } catch (Exception e) {
                logDebugMessage("logUmMetadataSourceTempalte : " + e.getMessage());
            }
        }
    }

    /**
     * Record 151, 64 bytes; the old lane text is 20 wide while the new lane text is 10.
     */
    public static void writeRealisticSignInfo(String id, String newLane, String oldLane, String color, int steps_into_sign) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 151, 64);
                sink.putEntry(id, 20);
                sink.putEntry(newLane, 10);
                sink.putEntry(oldLane, 20);
                sink.putEntry(color, 10);
                sink.writeInt(steps_into_sign);
                flush();
            } catch (Exception e) {
                logDebugMessage("logRealisticSignInfo : " + e.getMessage());
            }
        }
    }

    /**
     * Record 156, 89 bytes from a location fix. Speed is stored in quarter units as a short, so
     * 10.0 becomes 40. Accuracy and distance become level indexes from
     * ByteConverter.findLevelIndex. Their combined value sqrt(accuracy^2 + distance^2) is written
     * as a short, so accuracy 3 and distance 4 give 5.
     */
    public static void writeWiFiProbesFix(LocationFix fix, byte networkIndex, String wifiChannel, String wifiMAC, int wifiChannelQuality, int wifiSSID) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 156, 89);
                // degrees packed as units of 180 / 2^25
                sink.writeInt((int) (fix.getLatitude() / 5.36441803e-06));
                sink.writeInt((int) (fix.getLongitude() / 5.36441803e-06));
                sink.writeInt((int) fix.getTime());
                sink.writeShort((short) ((int) (fix.getSpeed() / 0.25d)));
                sink.writeByte((byte) ByteConverter.findLevelIndex(fix.getHorizontalAccuracy()));
                sink.writeByte((byte) ByteConverter.findLevelIndex(fix.getDistance()));
                sink.writeShort((short) ((int) Math.sqrt((fix.getHorizontalAccuracy() * fix.getHorizontalAccuracy()) + (fix.getDistance() * fix.getDistance()))));
                sink.writeByte(networkIndex);
                sink.putEntry(wifiChannel, 32);
                sink.putEntry(wifiMAC, 30);
                sink.writeInt(wifiChannelQuality);
                sink.writeInt(wifiSSID);
                flush();
            } catch (Exception e) {
                logDebugMessage("logNbiWiFiProbesEvent : " + e.getMessage());
            }
        }
    }

    /**
     * Walks every reading in the result and writes one cell request record per element, choosing
     * the writer by runtime type. TileCoordinate gets the CDMA form, CellId the GSM form and
     * WifiAccessPoint2 the MAC form; other types are skipped. No lock is taken here and each
     * delegated writer locks per record, so other threads' records may fall between them.
     */
    public static void writeCellSignals(RouteResult report) {
        int size = report.getSize();
        for (int i = 0; i < size; i++) {
            SignalReading cr = report.getRoute(i);
            if (cr instanceof TileCoordinate) {
                writeCdmaCellIdRequest((TileCoordinate) cr);
            } else if (cr instanceof CellId) {
                writeGsmCellIdRequest((CellId) cr);
            } else if (cr instanceof WifiAccessPoint2) {
                writeMacCellIdRequest((WifiAccessPoint2) cr);
            }
        }
    }

    /**
     * Record 112, 21 bytes, leading byte 1: signal strength, MCC, MNC, LAC and cell id as five
     * ints.
     */
    public static void writeGsmCellIdRequest(CellId cellId) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 112, 21);
                sink.writeByte((byte) 1);
                sink.writeInt(cellId.getSignalStrength());
                sink.writeInt(cellId.getMcc());
                sink.writeInt(cellId.getMnc());
                sink.writeInt(cellId.getLac());
                sink.writeInt(cellId.getCid());
                flush();
            } catch (Exception e) {
                logDebugMessage("logGSMCellIDRequest > " + e.getMessage());
            }
        }
    }

    /**
     * Logs the position and its accuracy as record 114, with 0 in the last int, the slot
     * writeCellIdReplyDefault fills with a reason.
     */
    public static void writeLocationAccuracy(PositionFix2 pos) {
        writeCellIdReply(pos.getLocation().getLatitude(), pos.getLocation().getLongitude(), pos.getAccuracy(), 0);
    }

    /**
     * Record 85, 26 bytes, starting with the tileTypeCode byte. The resolution string is parsed as
     * an int, so a non-numeric or null resolution throws NumberFormatException and skips flush.
     */
    public static void writeReceiveRasterTile(MarkerItem tile, int code, byte numTiles) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 85, 26);
                sink.writeByte(tileTypeCode(tile));
                sink.writeInt(tile.getX());
                sink.writeInt(tile.getY());
                sink.writeInt(tile.getZ());
                sink.writeInt(Integer.parseInt(tile.getResolution()));
                sink.writeInt(tile.getSize());
                sink.writeInt(code);
                sink.writeByte(numTiles);
                flush();
            } catch (Exception e) {
                logDebugMessage("logReceiveRasterTile > " + e.getMessage());
            }
        }
    }

    /**
     * Record 215, 129 bytes. It starts with the same tile header as record 85: type, x, y, z,
     * resolution and size. Then come the error code, the tile count and a 100-wide error text.
     */
    public static void writeRasterTileReplyError(MarkerItem tile, int errorCode, int numTile, String errorStr) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 215, 129);
                sink.writeByte(tileTypeCode(tile));
                sink.writeInt(tile.getX());
                sink.writeInt(tile.getY());
                sink.writeInt(tile.getZ());
                sink.writeInt(Integer.parseInt(tile.getResolution()));
                sink.writeInt(tile.getSize());
                sink.writeInt(errorCode);
                sink.writeInt(numTile);
                sink.putEntry(errorStr, 100);
                flush();
            } catch (Exception e) {
                logDebugMessage("logRasterTileReplyError > " + e.getMessage());
            }
        }
    }

    /**
     * Record 84, 221 bytes: the tile header, then the layer text in a 200-wide entry.
     */
    public static void writeRequestRasterTile(MarkerItem tile, String layer) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 84, 221);
                sink.writeByte(tileTypeCode(tile));
                sink.writeInt(tile.getX());
                sink.writeInt(tile.getY());
                sink.writeInt(tile.getZ());
                sink.writeInt(Integer.parseInt(tile.getResolution()));
                sink.writeInt(tile.getSize());
                sink.putEntry(layer, 200);
                flush();
            } catch (Exception e) {
                logDebugMessage("logRequestRasterTile > " + e.getMessage());
            }
        }
    }

    /**
     * Record 112 in CDMA form, leading byte 2. Tile x, y and z fill the slots the GSM form uses
     * for MCC, MNC and cell id, with 0 in the LAC slot, so both forms share the 21-byte layout.
     */
    public static void writeCdmaCellIdRequest(TileCoordinate cellId) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 112, 21);
                sink.writeByte((byte) 2);
                sink.writeInt(cellId.getSignalStrength());
                sink.writeInt(cellId.getTileX());
                sink.writeInt(cellId.getTileY());
                sink.writeInt(0);
                sink.writeInt(cellId.getTileZ());
                flush();
            } catch (Exception e) {
                logDebugMessage("logCDMACellIDRequest > " + e.getMessage());
            }
        }
    }

    /**
     * Record 113, 37 bytes, leading byte 3: signal strength, then the MAC text in a 32-wide entry.
     */
    public static void writeMacCellIdRequest(WifiAccessPoint3 cellId) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 113, 37);
                sink.writeByte((byte) 3);
                sink.writeInt(cellId.getSignalStrength());
                sink.putEntry(cellId.getMACAddress(), 32);
                flush();
            } catch (Exception e) {
                logDebugMessage("logGSMCellIDRequest > " + e.getMessage());
            }
        }
    }

    /**
     * The caller chooses the record id, so this one 12-byte layout of x, y and scale serves any
     * tile event id passed in.
     */
    public static void writeRequestTile(short event, int tile_x, int tile_y, int tile_scale) {
        synchronized (NavLogger.class) {
            try {
                beginRecord(event, 12);
                sink.writeInt(tile_x);
                sink.writeInt(tile_y);
                sink.writeInt(tile_scale);
                flush();
            } catch (Exception e) {
                logDebugMessage("logRequestTile : " + e.getMessage());
            }
        }
    }

    /**
     * As in writeRequestTile, the record id comes from the caller; the 28-byte body is seven ints
     * in parameter order.
     */
    public static void writeVectorTileState(short event, int tile_state, int tile_complete, int tile_missing, int memory_total, int memory_free, int tile_total, int tile_requested) {
        synchronized (NavLogger.class) {
            try {
                beginRecord(event, 28);
                sink.writeInt(tile_state);
                sink.writeInt(tile_complete);
                sink.writeInt(tile_missing);
                sink.writeInt(memory_total);
                sink.writeInt(memory_free);
                sink.writeInt(tile_total);
                sink.writeInt(tile_requested);
                flush();
            } catch (Exception e) {
                logDebugMessage("logVectorTileState : " + e.getMessage());
            }
        }
    }

    /**
     * Record 167, 2 bytes. The first byte is 0 when extrapolating is true and 1 when it is false;
     * the limit type byte follows unchanged.
     */
    public static void writeExtrapolationStatus(boolean extrapolating, byte extrapolationLimitType) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 167, 2);
                sink.writeByte((byte) (extrapolating ? 0 : 1));
                sink.writeByte(extrapolationLimitType);
                flush();
            } catch (Exception e) {
                logDebugMessage("logExtrapolationStatus : " + e.getMessage());
            }
        }
    }

    /**
     * Record 189, 19 bytes. Five booleans become 1/0 bytes. They are mixed with the display byte,
     * the speed limit double, the unit byte and the alert type int.
     */
    public static void writeSpeedLimitInfo(boolean on, boolean enabled, boolean openSession, byte canDisplay, double speedLimit, boolean favorable, byte speedUnit, boolean warning, int alertType) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 189, 19);
                sink.writeByte(on ? (byte) 1 : (byte) 0);
                sink.writeByte(enabled ? (byte) 1 : (byte) 0);
                sink.writeByte(openSession ? (byte) 1 : (byte) 0);
                sink.writeByte(canDisplay);
                sink.writeDouble(speedLimit);
                sink.writeByte(favorable ? (byte) 1 : (byte) 0);
                sink.writeByte(speedUnit);
                sink.writeByte(warning ? (byte) 1 : (byte) 0);
                sink.writeInt(alertType);
                flush();
            } catch (Exception e) {
                logDebugMessage("logSpeedLimitInfo : " + e.getMessage());
            }
        }
    }

    /**
     * Record 145, 5 bytes; he_id gets only a 3-wide entry.
     */
    public static void writeWantedContent(byte requestID, byte enhancedContentType, String he_id) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 145, 5);
                sink.writeByte(requestID);
                sink.writeByte(enhancedContentType);
                sink.putEntry(he_id, 3);
                flush();
            } catch (Exception e) {
                logDebugMessage("logWantedContent : " + e.getMessage());
            }
        }
    }

    /**
     * Record 178, 48 bytes: six doubles in parameter order.
     */
    public static void writePrefetchWindow(double tile_x, double tile_y, double x1, double y1, double x2, double y2) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 178, 48);
                sink.writeDouble(tile_x);
                sink.writeDouble(tile_y);
                sink.writeDouble(x1);
                sink.writeDouble(y1);
                sink.writeDouble(x2);
                sink.writeDouble(y2);
                flush();
            } catch (Exception e) {
                logDebugMessage("logPrefetchWindow : " + e.getMessage());
            }
        }
    }

    /**
     * Record 202, 20 bytes: five lane ints in parameter order.
     */
    public static void writeLaneItem(int laneIndex, int laneCount, int arrowType, int highlighted, int laneType) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 202, 20);
                sink.writeInt(laneIndex);
                sink.writeInt(laneCount);
                sink.writeInt(arrowType);
                sink.writeInt(highlighted);
                sink.writeInt(laneType);
                flush();
            } catch (Exception e) {
                logDebugMessage("logLaneItem : " + e.getMessage());
            }
        }
    }

    /**
     * Record 51, 1369 bytes. The first 893 bytes follow writePlace's record 28 layout, with a
     * label taken from isActive(): true gives old incidents, false gives new incidents. Then come
     * impact, severity and three narrowed times as ints, the road (null becomes NO ROAD NAME), the
     * 401-wide description and the category int.
     */
    public static void writeTrafficIncidentFull(com.jalnetec.nb.data.TrafficIncident2 inc) {
        synchronized (NavLogger.class) {
            try {
                int i;
                beginRecord((short) 51, 1369);
                sink.putEntry(inc.isActive() ? "old incidents" : "new incidents", 16);
                sink.putEntry(inc.getName(), 101);
                sink.putEntry(inc.getLocation().getAreaName(), 101);
                sink.putEntry(inc.getLocation().getAddress(), 21);
                sink.putEntry(inc.getLocation().getStreet(), 51);
                sink.putEntry(inc.getLocation().getCrossStreet(), 51);
                sink.putEntry(inc.getLocation().getCity(), 51);
                sink.putEntry(inc.getLocation().getCounty(), 51);
                sink.putEntry(inc.getLocation().getState(), 51);
                sink.putEntry(inc.getLocation().getPostalCode(), 11);
                sink.putEntry(inc.getLocation().getCountry(), 4);
                sink.putEntry(inc.getLocation().getAirport(), 5);
                sink.writeDouble(inc.getLocation().getLatitude());
                sink.writeDouble(inc.getLocation().getLongitude());
                sink.writeByte((byte) 0);
                for (i = 0; i < 4; i++) {
                    sink.writeByte((byte) 0);
                    sink.putEntry("", 7);
                    sink.putEntry("", 7);
                    sink.putEntry(i < inc.getPhoneNumberCount() ? inc.getPhoneNumber(i).toString() : "", 13);
                }
                // As in writePlace, this count byte can exceed the four filled phone slots.
                sink.writeByte((byte) inc.getPhoneNumberCount());
                for (i = 0; i < 4; i++) {
                    if (i < inc.getCategoriesCount()) {
                        sink.putEntry(inc.getCategory(i).getCode(), 11);
                        sink.putEntry(inc.getCategory(i).getName(), 51);
                    } else {
                        sink.putEntry("", 11);
                        sink.putEntry("", 51);
                    }
                }
                sink.writeByte((byte) inc.getCategoriesCount());
                sink.writeInt(inc.getImpact());
                sink.writeInt(inc.getSeverity());
                sink.writeInt((int) inc.getExitTime());
                sink.writeInt((int) inc.getEntryTime());
                sink.writeInt((int) inc.getEndTime());
                sink.putEntry(inc.getRoad() == null ? "NO ROAD NAME" : inc.getRoad(), 51);
                sink.putEntry(inc.getDescription(), 401);
                sink.writeInt(inc.getCategory());
                flush();
            } catch (Exception e) {
                logDebugMessage("logTrafficIncident > " + e.getMessage());
            }
        }
    }

    /**
     * Logs a text message, not a binary record: the upload interval followed by s, the max record
     * age and the max data size. It takes no lock and has no try block.
     */
    public static void logConfig(AnalyticsInfo config) {
        logMessage("Analytics config " + config.getUploadInterval() + "s, " + config.getMaxRecordAge() + ", " + config.getMaxDataSize());
    }

    /**
     * Record 79, 20 bytes from a GPS location: time and the two coordinate units as ints, four
     * values narrowed to bytes, then altitude. After the lock is released it calls
     * writeGpsFixInternalExt, which takes the lock again for record 143. Another thread's record
     * can therefore land between the two.
     */
    public static void writeGpsFixInternal(com.jalnetec.nb.data.GpsLocation analyticsInfo) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 79, 20);
                sink.writeInt(analyticsInfo.getGpsTime());
                sink.writeInt(analyticsInfo.getLatitudeUnits());
                sink.writeInt(analyticsInfo.getLongitudeUnits());
                // Heading, speed and both uncertainty values are narrowed to one byte each;
                // anything above 127 wraps negative, so 200 becomes -56.
                sink.writeByte((byte) analyticsInfo.getHeadingUnits());
                sink.writeByte((byte) analyticsInfo.getSpeedUnits());
                sink.writeByte((byte) analyticsInfo.getUncertaintyAngle());
                sink.writeByte((byte) analyticsInfo.getUncertaintyAlong());
                sink.writeInt(analyticsInfo.getAltitude());
                flush();
            } catch (Exception e) {
                logDebugMessage("logGpsFixInternal : " + e.getMessage());
            }
        }
        writeGpsFixInternalExt(analyticsInfo);
    }

    /**
     * Record 214, 34 bytes; a null fix writes nothing. Coordinates use the same packing as the
     * geocode record. Altitude is offset by 500, so -20.0 becomes 480. Heading is divided by
     * 0.3515625, so 90.0 becomes 256. Horizontal velocity is stored in quarter units, so 12.5
     * becomes 50. Each of these three lands in a short.
     */
    public static void writeNbLocationInfo(PositionFix lsr) {
        if (lsr != null) {
            synchronized (NavLogger.class) {
                try {
                    beginRecord((short) 214, 34);
                    sink.writeInt((int) lsr.getGpsTime());
                    sink.writeInt(lsr.getStatus());
                    // degrees packed as units of 180 / 2^25
                    sink.writeInt((int) (lsr.getLatitude() / 5.36441803e-06));
                    sink.writeInt((int) (lsr.getLongitude() / 5.36441803e-06));
                    sink.writeShort((short) ((int) (lsr.getAltitude() + 500.0d)));
                    sink.writeShort((short) ((int) (lsr.getHeading() / 0.3515625d)));
                    sink.writeShort((short) ((int) (lsr.getHorizontalVelocity() / 0.25d)));
                    sink.writeInt(lsr.getNumberOfSatellites());
                    sink.writeInt(lsr.getAccuracy());
                    sink.writeShort((short) lsr.getValid());
                    sink.writeByte((byte) lsr.getLocationType());
                    // The provider string is matched exactly and case-sensitively against ten
                    // names, which map to 1 through 10; a null or unmatched provider leaves 0.
                    byte provider = (byte) 0;
                    if ("TCS/cdma-bid".equals(lsr.getProvider())) {
                        provider = (byte) 1;
                    } else if ("TCS/gsm".equals(lsr.getProvider())) {
                        provider = (byte) 2;
                    } else if ("TCS/wifi".equals(lsr.getProvider())) {
                        provider = (byte) 3;
                    } else if ("NAVIZON/gsm".equals(lsr.getProvider())) {
                        provider = (byte) 4;
                    } else if ("NAVIZON/cdma-bid".equals(lsr.getProvider())) {
                        provider = (byte) 5;
                    } else if ("NAVIZON/wifi".equals(lsr.getProvider())) {
                        provider = (byte) 6;
                    } else if ("TCS/cell/local".equals(lsr.getProvider())) {
                        provider = (byte) 7;
                    } else if ("TCS/wifi/local".equals(lsr.getProvider())) {
                        provider = (byte) 8;
                    } else if ("RIM/cell".equals(lsr.getProvider())) {
                        provider = (byte) 9;
                    } else if ("RIM/wifi".equals(lsr.getProvider())) {
                        provider = (byte) 10;
                    }
                    sink.writeByte(provider);
                    flush();
                } catch (Exception e) {
                    logDebugMessage("logNbLocationInfo : " + e.getMessage());
                }
            }
        }
    }

    /**
     * Record 99, 18 bytes: tile type byte, x, y, z, the percentage int and a screen byte. Unlike
     * records 84 and 85, it carries no resolution or size.
     */
    public static void writeRasterTileScreenPercentage(MarkerItem tile, int percentage, byte screen) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 99, 18);
                sink.writeByte(tileTypeCode(tile));
                sink.writeInt(tile.getX());
                sink.writeInt(tile.getY());
                sink.writeInt(tile.getZ());
                sink.writeInt(percentage);
                sink.writeByte(screen);
                flush();
            } catch (Exception e) {
                logDebugMessage("logRasterTileScreenPercentage > " + e.getMessage());
            }
        }
    }

    /**
     * Record 106, 32 bytes: the region bounds as doubles in north, east, south, west order.
     */
    public static void writeNavStartUpRegion(double north, double east, double south, double west) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 106, 32);
                sink.writeDouble(north);
                sink.writeDouble(east);
                sink.writeDouble(south);
                sink.writeDouble(west);
                flush();
            } catch (Exception e) {
                logDebugMessage("logNavStartUpRegion : " + e.getMessage());
            }
        }
    }

    /**
     * Record 97, 5 bytes: route id and reason byte. writeNavSessionRecalcStatus writes the same
     * layout as record 157.
     */
    public static void writeNavSessionRecalc(int routeID, byte reason) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 97, 5);
                sink.writeInt(routeID);
                sink.writeByte(reason);
                flush();
            } catch (Exception e) {
                logDebugMessage("logNavSessionRecalc : " + e.getMessage());
            }
        }
    }

    /**
     * Record 143, 17 bytes: fix mode narrowed to a byte, then vertical and horizontal uncertainty,
     * satellite count and time to fix as ints. writeGpsFixInternal calls it after writing its own
     * record.
     */
    public static void writeGpsFixInternalExt(com.jalnetec.nb.data.GpsLocation analyticsInfo) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 143, 17);
                sink.writeByte((byte) analyticsInfo.getFixMode());
                sink.writeInt(analyticsInfo.getVerticalUncertainty());
                sink.writeInt(analyticsInfo.getHorizontalUncertainty());
                sink.writeInt(analyticsInfo.getSatelliteCount());
                sink.writeInt(analyticsInfo.getTimeToFix());
                flush();
            } catch (Exception e) {
                logDebugMessage("logGpsFixInternal : " + e.getMessage());
            }
        }
    }

    /**
     * Maps the tile type name, ignoring case. base_map gives 0, traffic 1 and route 2, and any of
     * the three routeselector names gives 8. Everything else gives 100. A null type throws
     * NullPointerException, which the calling writer catches.
     */
    private static byte tileTypeCode(MarkerItem tile) {
        if (tile.getType().equalsIgnoreCase("base_map")) {
            return (byte) 0;
        }
        if (tile.getType().equalsIgnoreCase("route")) {
            return (byte) 2;
        }
        if (tile.getType().equalsIgnoreCase("traffic")) {
            return (byte) 1;
        }
        if (tile.getType().equalsIgnoreCase("routeselector1") || tile.getType().equalsIgnoreCase("routeselector2") || tile.getType().equalsIgnoreCase("routeselector3")) {
            return (byte) 8;
        }
        return (byte) 100;
    }

    /**
     * Record 82, 32 bytes: four bound doubles in the same north, east, south, west order as record
     * 106.
     */
    public static void writeRasterTileCenterChange(double north, double east, double south, double west) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 82, 32);
                sink.writeDouble(north);
                sink.writeDouble(east);
                sink.writeDouble(south);
                sink.writeDouble(west);
                flush();
            } catch (Exception e) {
                logDebugMessage("logRasterTileCenterChange > " + e.getMessage());
            }
        }
    }

    /**
     * Record 157, 5 bytes, with the same route id and reason layout as record 97.
     */
    public static void writeNavSessionRecalcStatus(int routeID, byte reason) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 157, 5);
                sink.writeInt(routeID);
                sink.writeByte(reason);
                flush();
            } catch (Exception e) {
                logDebugMessage("logNavSessionRecalc : " + e.getMessage());
            }
        }
    }

    /**
     * Record 166, 50 bytes. The int literal 1000000000 is widened to long in the modulo, so the
     * stamp is computed the same way as in writeNavPos. Both booleans become 0/1 bytes.
     */
    public static void writeNavUpdatePosFull(com.jalnetec.nb.data.NavUpdatePosition uPos) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 166, 50);
                // milliseconds since the GPS epoch (1980-01-06), kept within 10^9
                sink.writeInt((int) ((System.currentTimeMillis() - 315964800000L) % 1000000000));
                sink.writeInt((int) uPos.getUpdateTime());
                sink.writeDouble(uPos.getProjectedLatitude());
                sink.writeDouble(uPos.getProjectedLongitude());
                sink.writeDouble(uPos.getSpeed());
                sink.writeDouble(uPos.getHeading());
                sink.writeByte((byte) (uPos.isExtrapolated() ? 1 : 0));
                sink.writeByte((byte) (uPos.isOnRoute() ? 1 : 0));
                sink.writeInt(uPos.getSegmentIndex());
                sink.writeInt(uPos.getManeuverIndex());
                flush();
            } catch (Exception e) {
                logDebugMessage("logNavUpdatePos : " + e.getMessage());
            }
        }
    }

    /**
     * Writes record 114 with zero coordinates and accuracy, and the given reason in the last int.
     */
    public static void writeCellIdReplyDefault(int reason) {
        writeCellIdReply(0.0d, 0.0d, 0, reason);
    }

    /**
     * Record 94, 4 bytes holding only the session id; writeNavSessionEnd writes record 96 the same
     * way.
     */
    public static void writeNavSessionStart(int sessionID) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 94, 4);
                sink.writeInt(sessionID);
                flush();
            } catch (Exception e) {
                logDebugMessage("logNavSessionStart : " + e.getMessage());
            }
        }
    }

    public static void writeNavSessionEnd(int sessionID) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 96, 4);
                sink.writeInt(sessionID);
                flush();
            } catch (Exception e) {
                logDebugMessage("logNavSessionEnd : " + e.getMessage());
            }
        }
    }

    /**
     * Record 148, 4 bytes: only the tile count.
     */
    public static void writeManifestRequest(int tile_count) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 148, 4);
                sink.writeInt(tile_count);
                flush();
            } catch (Exception e) {
                logDebugMessage("logManifestRequest : " + e.getMessage());
            }
        }
    }

    /**
     * Record 67, 16 bytes: speed then maximum speed as doubles.
     */
    public static void writePrefetchArea2(double speed, double maxSpeed) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 67, 16);
                sink.writeDouble(speed);
                sink.writeDouble(maxSpeed);
                flush();
            } catch (Exception e) {
                logDebugMessage("logPrefetchArea_2 : " + e.getMessage());
            }
        }
    }

    /**
     * Record 95 with the same 68-byte layout as writeNavSessionRoute. The 64-wide entry takes the
     * string as given rather than a CryptoUtil.toHex result.
     */
    public static void writeNavSessionRouteText(int sessionID, String routeString) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 95, 68);
                sink.writeInt(sessionID);
                sink.putEntry(routeString, 64);
                flush();
            } catch (Exception e) {
                logDebugMessage("logNavSessionRoute : " + e.getMessage());
            }
        }
    }

    /**
     * Maps a layer name, ignoring case, to a content type code. init gives -1,
     * textures-city-models-common 6, textures 7, city models 3, realistic signs 2, junctions 1,
     * speed signs 8 and special regions 9. Null or any other name gives 0, because
     * equalsIgnoreCase on a literal returns false for null.
     */
    public static byte tileLayerCode(String tts_tile_layer) {
        if ("init".equalsIgnoreCase(tts_tile_layer)) {
            return (byte) -1;
        } else if ("textures-city-models-common".equalsIgnoreCase(tts_tile_layer)) {
            return (byte) 6;
        } else if ("textures".equalsIgnoreCase(tts_tile_layer)) {
            return (byte) 7;
        } else if ("city models".equalsIgnoreCase(tts_tile_layer)) {
            return (byte) 3;
        } else if ("realistic signs".equalsIgnoreCase(tts_tile_layer)) {
            return (byte) 2;
        } else if ("junctions".equalsIgnoreCase(tts_tile_layer)) {
            return (byte) 1;
        } else if ("speed signs".equalsIgnoreCase(tts_tile_layer)) {
            return (byte) 8;
        } else {
            if ("special regions".equalsIgnoreCase(tts_tile_layer)) {
                return (byte) 9;
            }
            return (byte) 0;
        }
    }

    /**
     * Case-insensitive lookup: mercator 1, transverse-mercator 2, universal-transverse-mercator 3,
     * web-mercator 4; null and unknown names give 0. Each test compares the whole string, so
     * mercator never matches inside the longer names.
     */
    public static byte projectionCode(String proj) {
        if ("mercator".equalsIgnoreCase(proj)) {
            return (byte) 1;
        } else if ("transverse-mercator".equalsIgnoreCase(proj)) {
            return (byte) 2;
        } else if ("universal-transverse-mercator".equalsIgnoreCase(proj)) {
            return (byte) 3;
        } else if ("web-mercator".equalsIgnoreCase(proj)) {
            return (byte) 4;
        } else {
            return (byte) 0;
        }
    }

    /**
     * Matches WGS84 to 1 and D_North_American_1983 to 2, ignoring case; anything else, null
     * included, gives 0.
     */
    public static byte datumCode(String datum) {
        if ("WGS84".equalsIgnoreCase(datum)) {
            return (byte) 1;
        } else if ("D_North_American_1983".equalsIgnoreCase(datum)) {
            return (byte) 2;
        } else {
            return (byte) 0;
        }
    }

    /**
     * Record 81, 201 bytes: the reply byte and a 200-wide options text.
     */
    public static void writeDtsReply(byte ttsReply, String options) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 81, 201);
                sink.writeByte(ttsReply);
                sink.putEntry(options, 200);
                flush();
            } catch (Exception e) {
                logDebugMessage("logDTSReplyEvent > " + e.getMessage());
            }
        }
    }

    /**
     * Record 168, 16 bytes: two doubles in parameter order.
     */
    public static void writeExtrapolationSpeed(double extrapolationDistanelimit, double probability) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 168, 16);
                sink.writeDouble(extrapolationDistanelimit);
                sink.writeDouble(probability);
                flush();
            } catch (Exception e) {
                logDebugMessage("logExtrapolationSpeed : " + e.getMessage());
            }
        }
    }

    /**
     * Record 169, 16 bytes: the distance traveled backwards, then the threshold.
     */
    public static void writeTriggerBackward(double traveledBackDistance, double backwardsThreshold) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 169, 16);
                sink.writeDouble(traveledBackDistance);
                sink.writeDouble(backwardsThreshold);
                flush();
            } catch (Exception e) {
                logDebugMessage("logTrigerBackward : " + e.getMessage());
            }
        }
    }

    /**
     * Record 48, 16 bytes: a leading int that is always 0, then x, y and scale.
     */
    public static void writeReceiveTile(int tile_x, int tile_y, int tile_scale) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 48, 16);
                sink.writeInt(0);
                sink.writeInt(tile_x);
                sink.writeInt(tile_y);
                sink.writeInt(tile_scale);
                flush();
            } catch (Exception e) {
                logDebugMessage("logRecieveTile : " + e.getMessage());
            }
        }
    }

    /**
     * Record 66, 12 bytes: x, y and z as ints.
     */
    public static void writeDiscardedTile(int x, int y, int z) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 66, 12);
                sink.writeInt(x);
                sink.writeInt(y);
                sink.writeInt(z);
                flush();
            } catch (Exception e) {
                logDebugMessage("logDiscardedTile : " + e.getMessage());
            }
        }
    }

    /**
     * Record 98, 12 bytes: three counts in parameter order.
     */
    public static void writeRasterTileScreenCount(int main_screen, int minimap_root1, int minimap_root2) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 98, 12);
                sink.writeInt(main_screen);
                sink.writeInt(minimap_root1);
                sink.writeInt(minimap_root2);
                flush();
            } catch (Exception e) {
                logDebugMessage("logRasterTileScreenPercentage > " + e.getMessage());
            }
        }
    }

    /**
     * Record 83, 8 bytes: the current scale, then the new scale.
     */
    public static void writeRasterTileZoomChange(int current_scale, int new_scale) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 83, 8);
                sink.writeInt(current_scale);
                sink.writeInt(new_scale);
                flush();
            } catch (Exception e) {
                logDebugMessage("logRasterTileZoomChange > " + e.getMessage());
            }
        }
    }

    /**
     * Record 80 with length 0: beginRecord and flush alone mark the event, with no payload.
     */
    public static void writeDtsRequest() {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 80, 0);
                flush();
            } catch (Exception e) {
                logDebugMessage("logDTSRequestEvent > " + e.getMessage());
            }
        }
    }
}
