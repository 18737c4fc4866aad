/*
 * Holds one navigation or search event as a tagged record and converts it to and from a compact
 * binary form built on DataOutputStream and DataInputStream. Every record starts with a fixed
 * header of type byte, id, timestamp and creation time. The type byte then picks which fields
 * follow, so toBytes and parse must branch the same way for a writer and a reader to agree on the
 * layout. Result, address, filter, trip and wifi records go through shared helpers. Several
 * layouts gain extra fields when the shared NavContext retry count exceeds 5, so the reader must
 * see the same count as the writer. Failures in either direction are logged and turned into a null
 * return.
 */
package evridor.sdk;

import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.internal.data.GeoPoint;
import com.jalnetec.nb.internal.data.SimpleSearchFilter;
import com.jalnetec.nb.search.SearchExtras;
import com.jalnetec.nb.search.SearchFilter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * One class serves every event type: parse fills, and toBytes writes, only the fields the type
 * byte selects, and the rest keep their defaults.
 */
public class NavEvent {
  private byte eventType;
  private int id;
  private long timestamp;
  private long createdAt;
  private long routeId;
  private String scheme;
  private SearchFilter searchFilter;
  /**
   * Vector of Pair key/value entries, used only by type 9. A null list and an empty list both
   * encode as count 0, so an empty list comes back from parse as null.
   */
  private Vector pairs;
  private String state;
  private int duration;
  private float distance;
  private PoiResult2 primaryResult;
  private PoiResult2 secondaryResult;
  private PoiResult2 fallbackResult;
  private String reason;
  private float score;
  /**
   * Raw bytes with an int length prefix for types 8, 9 and 23; parse allocates exactly that many
   * bytes and fills them with readFully.
   */
  private byte[] payload;
  private int rangeStart;
  private int rangeEnd;
  private PositionTrace trip;
  /**
   * count, networkInfo and extra have setters and getters but are neither written by toBytes nor
   * restored by parse.
   */
  private int count;
  private GeoPoint location;
  private String label;
  private String origin;
  private SearchExtras address;
  private String subState;
  /**
   * Bytes packed from a location fix by setWifiScan; type 13 writes them with an int length
   * prefix, ahead of the access point list.
   */
  private byte[] wifiData;
  private WifiAccessPoint2[] accessPoints;
  private SearchSnapshot cellInfo;
  private NavInvocationEvent sensorData;
  private CouponActionEvent extras;
  private StoredRecord deviceState;
  private ErrorInfo2 appError;
  private Position networkInfo;
  private UserActionEvent extra;

  /**
   * Only stores the header fields. When DebugConfig.networkEnabled is set it also reports the
   * event, narrowing timestamp and createdAt to int, so values beyond the int range are truncated
   * in that report only.
   */
  public NavEvent(byte eventType, int id, long timestamp, long createdAt) {
    this.eventType = eventType;
    this.id = id;
    this.timestamp = timestamp;
    this.createdAt = createdAt;
    if(DebugConfig.networkEnabled) {
      NavLogger.logAnalytics(id, (int)timestamp, (int)createdAt, eventType, (byte)1);
    }

  }

  /**
   * Mirrors writePairs: an int count followed by that many key/value UTF pairs. A count of zero or
   * below yields null rather than an empty Vector, so callers of getPairs must handle null.
   */
  private static void readPairs(DataInputStream in, NavEvent event) throws IOException {
    int pairCount = in.readInt();
    Vector readPairs;
    if(pairCount > 0) {
      readPairs = new Vector();

      for(int i = 0; i < pairCount; ++i) {
        readPairs.addElement(new Pair(in.readUTF(), in.readUTF()));
      }
    } else {
      readPairs = null;
    }

    event.setPairs(readPairs);
  }

  /**
   * A null list writes count 0, the same encoding as an empty list.
   */
  private void writePairs(DataOutputStream out, Vector pairList) throws IOException {
    int size;
    int i;
    if(pairList != null) {
      size = pairList.size();
      out.writeInt(size);

      for(i = 0; i < size; ++i) {
        Pair pair = (Pair)pairList.elementAt(i);
        out.writeUTF(pair.getKey());
        out.writeUTF(pair.getValue());
      }
    } else {
      out.writeInt(0);
    }

  }

  /**
   * Layout mirrors readResult: three flags, the id (null written as an empty string), the rank,
   * then an address presence flag and, when present, its key plus a length-prefixed payload. The
   * origin, index and name block follows only when the retry count is above 5, so both ends must
   * see the same count or every later field in the stream shifts.
   */
  private void writeResult(DataOutputStream out, PoiResult2 result) throws IOException {
    out.writeBoolean(result.isVisible());
    out.writeBoolean(result.isOpen());
    out.writeBoolean(result.isEnhancedPOI());
    out.writeUTF(nullToEmpty(result.getId()));
    out.writeInt(result.getRank());
    SearchExtras resultExtras = result.getAddress();
    // hasName starts true and is cleared only when the name is missing, so the flag always matches
    // whether the name block follows.
    boolean hasName = true;
    boolean hasAddress;
    if(resultExtras != null) {
      hasAddress = true;
    } else {
      hasAddress = false;
    }

    out.writeBoolean(hasAddress);
    if(resultExtras != null) {
      out.writeUTF(nullToEmpty(resultExtras.getPayloadKey()));
      out.writeInt(resultExtras.getPayload().length);
      out.write(resultExtras.getPayload());
    }

    if(NavContext.getInstance().getRetryCount() > 5) {
      out.writeUTF(nullToEmpty(result.getOrigin()));
      out.writeInt(result.getIndex());
      // resultExtras is reused here to hold the name, after the address block has already been
      // written.
      resultExtras = result.getName();
      if(resultExtras == null) {
        hasName = false;
      }

      out.writeBoolean(hasName);
      if(resultExtras != null) {
        out.writeUTF(nullToEmpty(resultExtras.getPayloadKey()));
        out.writeInt(resultExtras.getPayload().length);
        out.write(resultExtras.getPayload());
      }
    }

  }

  /**
   * Reads the fix bytes, then an access point count. Each point is rebuilt from MAC, signal
   * strength, time delta, SSID and frequency, in the order writeWifiScan emits them, followed by
   * its capability pairs.
   */
  private static void readWifiScan(NavEvent event, DataInputStream in) throws IOException {
    event.wifiData = new byte[in.readInt()];
    in.readFully(event.wifiData);
    WifiAccessPoint2[] points = new WifiAccessPoint2[in.readInt()];

    for(int i = 0; i < points.length; ++i) {
      points[i] = new WifiAccessPoint2(in.readUTF(), in.readInt(), in.readLong(), in.readUTF(), in.readInt());
      Vector capabilities = new Vector();
      int capabilityCount = in.readInt();

      int j;
      String key;
      String value;
      for(j = 0; j < capabilityCount; ++j) {
        key = in.readUTF();
        value = in.readUTF();
        capabilities.addElement(new Pair(key, value));
      }

      // A point with zero capabilities gets no setCapabilities call, so it keeps whatever
      // WifiAccessPoint2 holds by default; writeWifiScan turns a null list into count 0.
      if(capabilities.size() > 0) {
        points[i].setCapabilities(capabilities);
      }
    }

    event.accessPoints = points;
  }

  /**
   * Relies on wifiData and accessPoints being set, as setWifiScan does; a null array throws here,
   * and toBytes then returns null.
   */
  private void writeWifiScan(DataOutputStream out) throws IOException {
    out.writeInt(this.wifiData.length);
    out.write(this.wifiData);
    out.writeInt(this.accessPoints.length);

    int size;
    for(int i = 0; i < this.accessPoints.length; ++i) {
      out.writeUTF(this.accessPoints[i].getMACAddress());
      out.writeInt(this.accessPoints[i].getSignalStrength());
      out.writeLong(this.accessPoints[i].getTimeDelta());
      out.writeUTF(this.accessPoints[i].getSSID());
      out.writeInt(this.accessPoints[i].getFrequency());
      Vector capabilities = this.accessPoints[i].getCapabilities();
      if(capabilities != null) {
        size = capabilities.size();
      } else {
        size = 0;
      }

      out.writeInt(size);

      for(int j = 0; j < size; ++j) {
        Pair pair = (Pair)capabilities.elementAt(j);
        out.writeUTF(pair.getKey());
        out.writeUTF(pair.getValue());
      }
    }

  }

  /**
   * Each filter entry takes five values: key, value, attribute and type as UTF strings (nulls
   * become empty strings), then an enabled flag. readSearchFilter reads them back in that order.
   */
  private void writeSearchFilter(DataOutputStream out, SearchFilter filter) throws IOException {
    out.writeUTF(nullToEmpty(filter.getResultStyle()));
    int filterCount = filter.getFilterCount();
    out.writeInt(filterCount);

    for(int i = 0; i < filterCount; ++i) {
      Pair pair = filter.getFilter(i);
      out.writeUTF(nullToEmpty(pair.getKey()));
      out.writeUTF(nullToEmpty(pair.getValue()));
      out.writeUTF(nullToEmpty(pair.getAttribute()));
      out.writeUTF(nullToEmpty(pair.getType()));
      out.writeBoolean(pair.isEnabled());
    }

  }

  /**
   * writeUTF rejects null, so optional strings pass through here; the reader cannot tell an
   * original null from an empty string and gets the empty string back.
   */
  static String nullToEmpty(String value) {
    if(value == null) {
      value = "";
    }

    return value;
  }

  /**
   * Reads the 21-byte header (a 1-byte type, a 4-byte id and two 8-byte longs), builds the event,
   * then reads the type-specific body. Types named in no branch, such as 24, get only the header.
   * Any exception, including EOFException from a short array, is logged and null is returned; the
   * finally block still closes both streams.
   */
  public static NavEvent parse(byte[] bytes) {
    ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
    DataInputStream in = new DataInputStream(byteStream);

    NavEvent event;
    try {
      byte type = in.readByte();
      int eventId = in.readInt();
      long eventTime = in.readLong();
      long eventCreatedAt = in.readLong();
      event = new NavEvent(type, eventId, eventTime, eventCreatedAt);
      // These event types carry only a single result record.
      if(type != 2 && type != 6 && type != 5 && type != 3 && type != 4 && type != 11 && type != 19 && type != 18 && type != 12 && type != 21) {
        if(type == 8) {
          event.setRouteId(in.readLong());
          event.setRangeStart(in.readInt());
          event.payload = new byte[in.readInt()];
          in.readFully(event.payload);
          event.setDuration(in.readInt());
          event.setDistance(in.readFloat());
        } else if(type == 7) {
          event.setRouteId(in.readLong());
          event.setReason(in.readUTF());
          event.setSecondaryResult(readResult(in));
          event.setFallbackResult(readResult(in));
        } else if(type == 23) {
          event.setRouteId(in.readLong());
          event.setRangeStart(in.readInt());
          event.payload = new byte[in.readInt()];
          in.readFully(event.payload);
          PoiResult2 result = readResult(in);
          event.setPrimaryResult(result);
        } else if(type == 9) {
          // Type 9 carries the most fields: both range ends, payload, state, duration, distance,
          // score and trailing pairs.
          event.setRouteId(in.readLong());
          event.setRangeStart(in.readInt());
          event.setRangeEnd(in.readInt());
          event.payload = new byte[in.readInt()];
          in.readFully(event.payload);
          event.setState(in.readUTF());
          event.setDuration(in.readInt());
          event.setDistance(in.readFloat());
          event.setScore(in.readFloat());
          readPairs(in, event);
        } else if(type == 1) {
          event.setScheme(in.readUTF());
          SearchFilter filter = readSearchFilter(in);
          event.setSearchFilter(filter);
          // This block exists only when the retry count exceeds 5, matching the same test in
          // toBytes.
          if(NavContext.getInstance().getRetryCount() > 5) {
            event.setLabel(in.readUTF());
            boolean hasValue = in.readBoolean();
            if(hasValue) {
              double latitude = in.readDouble();
              double longitude = in.readDouble();
              event.setLocation(new GeoPoint(latitude, longitude));
            }

            // The address presence flag comes before the origin string, and the address itself
            // comes after it, because toBytes writes them in that order.
            hasValue = in.readBoolean();
            event.setOrigin(in.readUTF());
            if(hasValue) {
              String payloadKey = in.readUTF();
              byte[] addressPayload = new byte[in.readInt()];
              in.readFully(addressPayload);
              event.setAddress(new SearchRequestData(payloadKey, addressPayload));
            }
          }
        } else if(type == 10) {
          PositionTrace trace = readTrip(in);
          event.setRoute(trace);
        } else if(type == 13) {
          readWifiScan(event, in);
        } else if(type == 14) {
          // Types 14 through 17 and type 20 hand the stream to the record class's own reader,
          // which must consume exactly what the matching writer produced.
          SearchSnapshot snapshot = SearchSnapshot.read(in);
          event.setCellInfo(snapshot);
        } else if(type == 15) {
          ErrorInfo2 error = ErrorInfo2.read(in);
          event.setAppError(error);
        } else if(type == 16) {
          NavInvocationEvent invocation = NavInvocationEvent.read(in);
          event.setSensorData(invocation);
        } else if(type == 17) {
          CouponActionEvent couponAction = CouponActionEvent.readEvent(in);
          event.setExtras(couponAction);
        } else if(type == 20) {
          StoredRecord record = StoredRecord.readRecord(in);
          event.setDeviceState(record);
        } else if(type == 22) {
          String readSubState = in.readUTF();
          event.setSubState(readSubState);
          PoiResult2 result = readResult(in);
          event.setPrimaryResult(result);
        }
      } else {
        PoiResult2 result = readResult(in);
        event.setPrimaryResult(result);
      }

      // When enabled, a successful parse reports twice: once from the constructor and once here,
      // with a different final argument.
      if(DebugConfig.networkEnabled) {
        NavLogger.logAnalytics(eventId, (int)eventTime, (int)eventCreatedAt, type, (byte)9);
      }
    } catch (Exception e) {
      DebugLog2.logException(e);
      return null;
    } finally {
      // Closing has no effect on in-memory streams, so the exception is swallowed.
      try {
        in.close();
        byteStream.close();
      } catch (IOException ignored) {
        ;
      }

    }

    return event;
  }

  /**
   * Reads the layout writeResult emits. The address is rebuilt as a SearchQuery and the name as a
   * SearchRequestData, each from a key and a length-prefixed byte array.
   */
  private static PoiResult2 readResult(DataInputStream in) throws IOException {
    PoiResult2 result = new PoiResult2();
    result.setVisible(in.readBoolean());
    result.setOpen(in.readBoolean());
    result.setEnhancedPOI(in.readBoolean());
    result.setId(in.readUTF());
    result.setRank(in.readInt());
    boolean hasValue = in.readBoolean();
    String payloadKey;
    byte[] data;
    if(hasValue) {
      payloadKey = in.readUTF();
      data = new byte[in.readInt()];
      in.readFully(data);
      result.setAddress(new SearchQuery(payloadKey, data));
    }

    if(NavContext.getInstance().getRetryCount() > 5) {
      result.setOrigin(in.readUTF());
      result.setIndex(in.readInt());
      hasValue = in.readBoolean();
      if(hasValue) {
        payloadKey = in.readUTF();
        data = new byte[in.readInt()];
        in.readFully(data);
        result.setName(new SearchRequestData(payloadKey, data));
      }
    }

    return result;
  }

  /**
   * Mirrors writeTrip: trace id, format version, last time, last latitude and longitude, a
   * length-prefixed encoded position, then a count of length-prefixed encoded points. For example,
   * two points of 3 and 5 bytes take 4 + (4+3) + (4+5) = 20 bytes after the position.
   */
  private static PositionTrace readTrip(DataInputStream in) throws IOException {
    PositionTrace trace = new PositionTrace();
    trace.setTraceId(in.readLong());
    trace.setFormatVersion(in.readUTF());
    trace.setLastTime(in.readLong());
    double latitude = in.readDouble();
    trace.setLastLatitude(latitude);
    double longitude = in.readDouble();
    trace.setLastLongitude(longitude);
    byte[] encodedPosition = new byte[in.readInt()];
    in.readFully(encodedPosition);
    trace.setEncodedPosition(encodedPosition);
    int pointCount = in.readInt();
    Vector points = new Vector();

    int i;
    for(i = 0; i < pointCount; ++i) {
      byte[] point = new byte[in.readInt()];
      in.readFully(point);
      points.addElement(point);
    }

    trace.setEncodedPoints(points);
    return trace;
  }

  private static SearchFilter readSearchFilter(DataInputStream in) throws IOException {
    // The result style string goes to the SimpleSearchFilter constructor before any entries are
    // added.
    SearchFilter filter = new SimpleSearchFilter(in.readUTF());
    int filterCount = in.readInt();

    for(int i = 0; i < filterCount; ++i) {
      Pair pair = new Pair(in.readUTF(), in.readUTF());
      String text = in.readUTF();
      pair.setAttribute(text);
      text = in.readUTF();
      pair.setType(text);
      boolean enabled = in.readBoolean();
      pair.setEnabled(enabled);
      filter.addFilter(pair);
    }

    return filter;
  }

  public void setLocation(GeoPoint location) {
    this.location = location;
  }

  public void setSearchFilter(SearchFilter searchFilter) {
    this.searchFilter = searchFilter;
  }

  public void setAddress(SearchExtras address) {
    this.address = address;
  }

  public void setSensorData(NavInvocationEvent sensorData) {
    this.sensorData = sensorData;
  }

  public void setRoute(PositionTrace trip) {
    this.trip = trip;
  }

  public void setExtras(CouponActionEvent extras) {
    this.extras = extras;
  }

  /**
   * Keeps only the packed bytes of the fix, not the LocationFix itself; the access point array is
   * stored as given.
   */
  public void setWifiScan(LocationFix fix, WifiAccessPoint2[] accessPoints) {
    this.wifiData = ByteConverter.packGpsFix(fix);
    this.accessPoints = accessPoints;
  }

  public void setDeviceState(StoredRecord deviceState) {
    this.deviceState = deviceState;
  }

  public void setNetworkInfo(Position networkInfo) {
    this.networkInfo = networkInfo;
  }

  public void setPrimaryResult(PoiResult2 primaryResult) {
    this.primaryResult = primaryResult;
  }

  public void setAppError(ErrorInfo2 appError) {
    this.appError = appError;
  }

  public void setCellInfo(SearchSnapshot cellInfo) {
    this.cellInfo = cellInfo;
  }

  public void setExtra(UserActionEvent extra) {
    this.extra = extra;
  }

  public void setSecondaryResult(PoiResult2 secondaryResult) {
    this.secondaryResult = secondaryResult;
  }

  public void setRangeStart(int rangeStart) {
    this.rangeStart = rangeStart;
  }

  public void setRangeEnd(int rangeEnd) {
    this.rangeEnd = rangeEnd;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public void setFallbackResult(PoiResult2 fallbackResult) {
    this.fallbackResult = fallbackResult;
  }

  public void setReason(String reason) {
    this.reason = reason;
  }

  public void setOrigin(String origin) {
    this.origin = origin;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setSubState(String subState) {
    this.subState = subState;
  }

  public void setDistance(float distance) {
    this.distance = distance;
  }

  /**
   * Two events compare by their error records only when both carry one. Otherwise it falls back to
   * Object identity, so two separately parsed copies of the same non-error event are unequal.
   */
  @Override
  public boolean equals(Object o) {
    boolean result;
    if(o instanceof NavEvent) {
      NavEvent other = (NavEvent)o;
      if(this.getAppErrorEvent() != null && other.getAppErrorEvent() != null) {
        result = this.getAppErrorEvent().equals(other.getAppErrorEvent());
      } else {
        result = super.equals(o);
      }
    } else {
      result = false;
    }

    return result;
  }

  public void setScore(float score) {
    this.score = score;
  }

  public ErrorInfo2 getAppErrorEvent() {
    return this.appError;
  }

  public float getDistance() {
    return this.distance;
  }

  public int getDuration() {
    return this.duration;
  }

  public int getId() {
    return this.id;
  }

  public String getReason() {
    return this.reason;
  }

  public String getScheme() {
    return this.scheme;
  }

  public String getState() {
    return this.state;
  }

  public long getTimestamp() {
    return this.timestamp;
  }

  public void setPayload(byte[] payload) {
    this.payload = payload;
  }

  public long getRouteId() {
    return this.routeId;
  }

  public byte getEventType() {
    return this.eventType;
  }

  public PoiResult2 getPrimaryResult() {
    return this.primaryResult;
  }

  public SearchFilter getSearchFilter() {
    return this.searchFilter;
  }

  public PoiResult2 getSecondaryResult() {
    return this.secondaryResult;
  }

  public PoiResult2 getFallbackResult() {
    return this.fallbackResult;
  }

  public byte[] getPayload() {
    return this.payload;
  }

  public int getRangeStart() {
    return this.rangeStart;
  }

  public int getRangeEnd() {
    return this.rangeEnd;
  }

  public float getScore() {
    return this.score;
  }

  public long getCreatedAt() {
    return this.createdAt;
  }

  public PositionTrace getTrip() {
    return this.trip;
  }

  /**
   * Writes the layout parse reads; a change to either branch chain needs the same change in the
   * other. Fields a type does not use are skipped. Any exception, such as a null result or payload
   * for a type that needs one, is logged and yields null.
   */
  public byte[] toBytes() {
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(byteStream);
    byte[] noResult = null;

    byte[] result;
    try {
      out.writeByte(this.eventType);
      out.writeInt(this.id);
      out.writeLong(this.timestamp);
      out.writeLong(this.createdAt);
      if(this.eventType != 2 && this.eventType != 6 && this.eventType != 5 && this.eventType != 3 && this.eventType != 4 && this.eventType != 11 && this.eventType != 19 && this.eventType != 18 && this.eventType != 12 && this.eventType != 21) {
        if(this.eventType == 8) {
          out.writeLong(this.routeId);
          out.writeInt(this.rangeStart);
          out.writeInt(this.payload.length);
          out.write(this.payload);
          out.writeInt(this.duration);
          out.writeFloat(this.distance);
        } else if(this.eventType == 7) {
          out.writeLong(this.routeId);
          out.writeUTF(nullToEmpty(this.reason));
          this.writeResult(out, this.secondaryResult);
          this.writeResult(out, this.fallbackResult);
        } else if(this.eventType == 23) {
          out.writeLong(this.routeId);
          out.writeInt(this.rangeStart);
          out.writeInt(this.payload.length);
          out.write(this.payload);
          this.writeResult(out, this.primaryResult);
        } else if(this.eventType == 9) {
          out.writeLong(this.routeId);
          out.writeInt(this.rangeStart);
          out.writeInt(this.rangeEnd);
          out.writeInt(this.payload.length);
          out.write(this.payload);
          out.writeUTF(nullToEmpty(this.state));
          out.writeInt(this.duration);
          out.writeFloat(this.distance);
          out.writeFloat(this.score);
          this.writePairs(out, this.pairs);
        } else if(this.eventType == 1) {
          out.writeUTF(nullToEmpty(this.scheme));
          this.writeSearchFilter(out, this.searchFilter);
          // Same retry-count gate as parse. The location follows its presence flag as a latitude
          // double, then a longitude double.
          if(NavContext.getInstance().getRetryCount() > 5) {
            out.writeUTF(nullToEmpty(this.label));
            out.writeBoolean(this.location != null);
            if(this.location != null) {
              out.writeDouble(this.location.latitude);
              out.writeDouble(this.location.longitude);
            }

            out.writeBoolean(this.address != null);
            out.writeUTF(nullToEmpty(this.origin));
            if(this.address != null) {
              out.writeUTF(nullToEmpty(this.address.getPayloadKey()));
              out.writeInt(this.address.getPayload().length);
              out.write(this.address.getPayload());
            }
          }
        } else if(this.eventType == 10) {
          this.writeTrip(out, this.trip);
        } else if(this.eventType == 13) {
          this.writeWifiScan(out);
        } else if(this.eventType == 14) {
          SearchSnapshot.write(out, this.cellInfo);
        } else if(this.eventType == 15) {
          ErrorInfo2.write(out, this.appError);
        } else if(this.eventType == 16) {
          NavInvocationEvent.writeTo(out, this.sensorData);
        } else if(this.eventType == 17) {
          CouponActionEvent.writeEvent(out, this.extras);
        } else if(this.eventType == 20) {
          StoredRecord.writeRecord(out, this.deviceState);
        } else if(this.eventType == 22) {
          // subState is written as given, without nullToEmpty; a null value makes writeUTF throw,
          // and the whole call returns null.
          out.writeUTF(this.subState);
          this.writeResult(out, this.primaryResult);
        }
      } else {
        this.writeResult(out, this.primaryResult);
      }

      out.flush();
      result = byteStream.toByteArray();
    } catch (Exception e) {
      DebugLog2.logException(e);
      result = noResult;
      return result;
    } finally {
      try {
        out.close();
      } catch (IOException ignored) {
        ;
      }

      try {
        byteStream.close();
      } catch (IOException ignored) {
        ;
      }

    }

    return result;
  }

  /**
   * Needs a non-null trace with a non-null encoded position and point vector. Each point is cast
   * to byte[], so the vector must hold only byte arrays.
   */
  private void writeTrip(DataOutputStream out, PositionTrace trace) throws IOException {
    out.writeLong(trace.getTraceId());
    out.writeUTF(nullToEmpty(trace.getFormatVersion()));
    out.writeLong(trace.getLastTime());
    out.writeDouble(trace.getLastLatitude());
    out.writeDouble(trace.getLastLongitude());
    out.writeInt(trace.getEncodedPosition().length);
    out.write(trace.getEncodedPosition());
    Vector points = trace.getEncodedPoints();
    int size = points.size();
    out.writeInt(size);

    for(int i = 0; i < size; ++i) {
      byte[] point = (byte[])points.elementAt(i);
      out.writeInt(point.length);
      out.write(point);
    }

  }

  public String getOrigin() {
    return this.origin;
  }

  public int getCount() {
    return this.count;
  }

  public GeoPoint getLocation() {
    return this.location;
  }

  public SearchExtras getAddress() {
    return this.address;
  }

  public String getLabel() {
    return this.label;
  }

  public byte[] getWifiData() {
    return this.wifiData;
  }

  public WifiAccessPoint2[] getAccessPoints() {
    return this.accessPoints;
  }

  public SearchSnapshot getCellInfo() {
    return this.cellInfo;
  }

  public NavInvocationEvent getSensorData() {
    return this.sensorData;
  }

  public CouponActionEvent getExtras() {
    return this.extras;
  }

  public StoredRecord getDeviceState() {
    return this.deviceState;
  }

  /**
   * May return null after parse, even for a type 9 event, when the stored count was 0.
   */
  public Vector getPairs() {
    return this.pairs;
  }

  public String getSubState() {
    return this.subState;
  }

  public UserActionEvent getExtra() {
    return this.extra;
  }

  public Position getNetworkInfo() {
    return this.networkInfo;
  }

  public void setPairs(Vector pairs) {
    this.pairs = pairs;
  }

  public void setDuration(int duration) {
    this.duration = duration;
  }

  public void setScheme(String scheme) {
    this.scheme = scheme;
  }

  public void setState(String state) {
    this.state = state;
  }

  public void setRouteId(long routeId) {
    this.routeId = routeId;
  }
}
