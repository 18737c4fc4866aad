/*
 * Carries one error report: a numeric error code, a category derived from it, and optional string
 * details about GPS, network and file state, plus a session id. The constructors derive the
 * category through categoryForError. getDetailPairs, hasExtraDetails and getCategoryName then
 * decide by that category what to show and how to label it. write and read move every field except
 * the stored hash through a Data stream in one fixed order, so the two methods must change
 * together.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.Pair;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Objects;
import java.util.Vector;

public class ErrorInfo2 {
    public static final String GPS_FIX_TYPE_ACCURATE = "accurate";

    public static final String GPS_FIX_TYPE_FAST = "fast";

    public static final String GPS_FIX_TYPE_NORMAL = "normal";

    public static final int CATEGORY_GPS_DATA = 1;

    public static final int CATEGORY_GPS_PRIVACY = 2;

    public static final int CATEGORY_GPS_DEVICE = 3;

    public static final int CATEGORY_NETWORK = 4;

    public static final int CATEGORY_CLIENT = 5;

    public static final int CATEGORY_FILE_SYSTEM = 6;

    public static final int CATEGORY_MAP = 7;

    public static final int CATEGORY_ROUTE = 8;

    public static final int CATEGORY_SEARCH = 9;

    public static final int CATEGORY_OTHER = 0;

    public static final String GPS_DATA_NAME = "gps-data";

    public static final String GPS_PRIVACY_NAME = "gps-privacy";

    public static final String GPS_DEVICE_NAME = "gps-device";

    public static final String NETWORK_NAME = "network";

    public static final String CLIENT_NAME = "client";

    public static final String FILE_SYSTEM_NAME = "file-system";

    public static final String MAP_NAME = "map";

    public static final String ROUTE_NAME = "route";

    public static final String SEARCH_NAME = "search";

    public static final String OTHER_NAME = "other";

    public static final String GPS_MODE_SINGLE = "single";

    public static final String GPS_MODE_TRACKING = "tracking";

    /**
     * Shown by getDetailPairs only for the file-system category, where it is always included.
     */
    private long navSessionId;

    /**
     * When built from an NBException, this holds the exception's toString text.
     */
    private String detailedCode;

    private String detailedDescription;

    private String gpsMode;

    private String gpsFixType;

    private String ipAddress;

    private String hostPort;

    private String networkType;

    private String networkEvent;

    private String requestLevel;

    /**
     * Wait time and retry count are kept as strings, not numbers, and are written and shown as
     * given.
     */
    private String waitTime;

    private String retryCount;

    private String filename;

    private String host;

    private String hostName;

    /**
     * Set once at construction and never recomputed. equals compares it together with every other
     * field.
     */
    private int hash = 0;

    /**
     * Kept as a long, but categoryForError looks only at its low 32 bits.
     */
    private long errorCode;
    
    /**
     * Set from categoryForError by the constructors, so it is 0 to 9 there; read stores whatever
     * int the stream holds.
     */
    private int category;

    /**
     * Used only by read, which fills every field except hash, so rebuilt objects keep hash 0.
     */
    private ErrorInfo2() {
    }

    public ErrorInfo2(long errorCode) {
        this.errorCode = errorCode;
        category = categoryForError(errorCode);
        // hashCode runs while hash is still 0 and every string field and navSessionId is unset, so
        // the stored value depends only on category and errorCode. For errorCode 2001 the category
        // is 4, giving 25 + 4 + 0 + 2001 = 2030.
        hash = hashCode();
    }

    public ErrorInfo2(NBException nbe) {
        errorCode = nbe.getErrorCode();
        category = categoryForError(errorCode);
        // The stored hash comes from the exception, not from this object's fields, so equality
        // between such reports also depends on that exception's hash value.
        hash = nbe.hashCode();
        setDetailedCode(nbe.toString());
    }

    /**
     * Writes the category int, the errorCode long, fourteen strings and navSessionId, in this
     * order; read must consume them in the same order. writeUTF throws on null, which is why each
     * string passes through NavEvent.nullToEmpty first. A string whose modified UTF-8 form exceeds
     * 65535 bytes makes writeUTF throw UTFDataFormatException. The stored hash is not written.
     */
    static void write(DataOutputStream os, ErrorInfo2 ei) throws IOException {
        os.writeInt(ei.getCategory());
        os.writeLong(ei.getErrorCode());
        os.writeUTF(NavEvent.nullToEmpty(ei.getDetailedCode()));
        os.writeUTF(NavEvent.nullToEmpty(ei.getDetailedDescription()));
        os.writeUTF(NavEvent.nullToEmpty(ei.getGpsMode()));
        os.writeUTF(NavEvent.nullToEmpty(ei.getGpsFixType()));
        os.writeUTF(NavEvent.nullToEmpty(ei.getHost()));
        os.writeUTF(NavEvent.nullToEmpty(ei.getIpAddress()));
        os.writeUTF(NavEvent.nullToEmpty(ei.getHostName()));
        os.writeUTF(NavEvent.nullToEmpty(ei.getHostPort()));
        os.writeUTF(NavEvent.nullToEmpty(ei.getNetworkType()));
        os.writeUTF(NavEvent.nullToEmpty(ei.getNetworkEvent()));
        os.writeUTF(NavEvent.nullToEmpty(ei.getRequestLevel()));
        os.writeUTF(NavEvent.nullToEmpty(ei.getWaitTime()));
        os.writeUTF(NavEvent.nullToEmpty(ei.getRetryCount()));
        os.writeUTF(NavEvent.nullToEmpty(ei.getFilename()));
        os.writeLong(ei.getNavSessionId());
    }

    private void setCategory(int c) {
        category = c;
    }

    /**
     * Rebuilds an instance field by field in write's order. The category is taken from the stream
     * rather than recomputed from errorCode. readUTF never yields null, so a field written from
     * null comes back non-null. A stream that ends early makes a read call throw EOFException
     * before anything is returned. Because hash stays 0, equals treats a read copy as different
     * from an original whose stored hash is nonzero.
     */
    static ErrorInfo2 read(DataInputStream dis) throws IOException {
        ErrorInfo2 ei = new ErrorInfo2();

        ei.setCategory(dis.readInt());
        ei.setErrorCode(dis.readLong());
        ei.setDetailedCode(dis.readUTF());
        ei.setDetailedDescription(dis.readUTF());
        ei.setGpsMode(dis.readUTF());
        ei.setGpsFixType(dis.readUTF());
        ei.setHost(dis.readUTF());
        ei.setIpAddress(dis.readUTF());
        ei.setHostName(dis.readUTF());
        ei.setHostPort(dis.readUTF());
        ei.setNetworkType(dis.readUTF());
        ei.setNetworkEvent(dis.readUTF());
        ei.setRequestLevel(dis.readUTF());
        ei.setWaitTime(dis.readUTF());
        ei.setRetryCount(dis.readUTF());
        ei.setFilename(dis.readUTF());
        ei.setNavSessionId(dis.readLong());
        
        return ei;
    }

    private void setErrorCode(long ec) {
        errorCode = ec;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setHostPort(String hostPort) {
        this.hostPort = hostPort;
    }

    public void setNetworkType(String nt) {
        networkType = nt;
    }

    public void setNetworkEvent(String ne) {
        networkEvent = ne;
    }

    public void setRequestLevel(String rl) {
        requestLevel = rl;
    }

    public void setWaitTime(String wt) {
        waitTime = wt;
    }

    public void setRetryCount(String rc) {
        retryCount = rc;
    }

    public void setFilename(String f) {
        filename = f;
    }

    /**
     * Equality compares the hash captured at construction and every field that hashCode reads,
     * so equal objects give equal hashCode results.
     */
    public boolean equals(Object obj) {
        // A null argument fails instanceof and falls to the false branch.
        if (obj instanceof ErrorInfo2) {
            ErrorInfo2 ei = (ErrorInfo2) obj;
            // The primitive comparisons run before the string ones, so a differing hash, category
            // or code ends the check early. Objects.equals counts two nulls as equal and null
            // against a value as unequal.
            return getHash() == ei.getHash()
                    && category == ei.category
                    && errorCode == ei.errorCode
                    && navSessionId == ei.navSessionId
                    && Objects.equals(detailedCode, ei.detailedCode)
                    && Objects.equals(detailedDescription, ei.detailedDescription)
                    && Objects.equals(gpsFixType, ei.gpsFixType)
                    && Objects.equals(gpsMode, ei.gpsMode)
                    && Objects.equals(host, ei.host)
                    && Objects.equals(ipAddress, ei.ipAddress)
                    && Objects.equals(hostName, ei.hostName)
                    && Objects.equals(hostPort, ei.hostPort)
                    && Objects.equals(networkType, ei.networkType)
                    && Objects.equals(networkEvent, ei.networkEvent)
                    && Objects.equals(requestLevel, ei.requestLevel)
                    && Objects.equals(waitTime, ei.waitTime)
                    && Objects.equals(retryCount, ei.retryCount)
                    && Objects.equals(filename, ei.filename);
        } else {
            return false;
        }
    }

    public String getHost() {
        return host;
    }

    public String getHostName() {
        return hostName;
    }

    /**
     * Sums the stored hash, the category, errorCode plus navSessionId, and the hash of each
     * non-null string, adding 0 for each null; int addition wraps on overflow. Since hash is
     * itself computed by this method in the long constructor, an object built with errorCode 2001
     * and nothing else set returns 25 + 4 + 2030 + 2001 = 4060.
     */
    public int hashCode() {
        // The two longs are added first and then narrowed to int, so only the low 32 bits of their
        // sum count.
        int result = 25 + category + hash + (int) (errorCode + navSessionId);
        result += ((detailedCode == null) ? 0 : detailedCode.hashCode());
        result += ((detailedDescription == null) ? 0 : detailedDescription
                .hashCode());
        result += ((gpsFixType == null) ? 0 : gpsFixType.hashCode());
        result += ((gpsMode == null) ? 0 : gpsMode.hashCode());
        result += ((host == null) ? 0 : host.hashCode());
        result += ((ipAddress == null) ? 0 : ipAddress.hashCode());
        result += ((hostName == null) ? 0 : hostName.hashCode());
        result += ((hostPort == null) ? 0 : hostPort.hashCode());
        result += ((networkType == null) ? 0 : networkType.hashCode());
        result += ((networkEvent == null) ? 0 : networkEvent.hashCode());
        result += ((requestLevel == null) ? 0 : requestLevel.hashCode());
        result += ((waitTime == null) ? 0 : waitTime.hashCode());
        result += ((retryCount == null) ? 0 : retryCount.hashCode());
        result += ((filename == null) ? 0 : filename.hashCode());
        return result;
    }

    public long getNavSessionId() {
        return navSessionId;
    }

    public String getNetworkEvent() {
        return networkEvent;
    }

    public String getRequestLevel() {
        return requestLevel;
    }

    public String getWaitTime() {
        return waitTime;
    }

    public String getRetryCount() {
        return retryCount;
    }

    public String getFilename() {
        return filename;
    }

    /**
     * Builds a new Vector of Pair label and value entries for the fields that matter to the
     * category, skipping any field that StringUtils2.stringEmpty reports as empty. Client, map,
     * route, search, other and unknown categories get null rather than an empty Vector. The GPS
     * and network branches can return an empty Vector when every checked field is empty.
     */
    public Vector getDetailPairs() {
        Vector pairs;
        
        switch (category) {
        case CATEGORY_GPS_DATA:
        case CATEGORY_GPS_PRIVACY:
        case CATEGORY_GPS_DEVICE: {
            pairs = new Vector();
            
            if (!StringUtils2.stringEmpty(gpsMode)) {
                pairs.addElement(new Pair("mode", gpsMode));
            }
                        
            if (!StringUtils2.stringEmpty(gpsFixType)) {
                pairs.addElement(new Pair("fix-type", gpsFixType));
            }
            
            break;
        }
        // Pairs are added in the order of these checks, so callers see host first and retry count
        // last.
        case CATEGORY_NETWORK: {
            pairs = new Vector();
            
            if (!StringUtils2.stringEmpty(host)) {
                pairs.addElement(new Pair("host", host));
            }
                        
            if (!StringUtils2.stringEmpty(ipAddress)) {
                pairs.addElement(new Pair("ip-address", ipAddress));
            }
                        
            if (!StringUtils2.stringEmpty(hostName)) {
                pairs.addElement(new Pair("host-name", hostName));
            }
                        
            if (!StringUtils2.stringEmpty(hostPort)) {
                pairs.addElement(new Pair("host-port", hostPort));
            }
                        
            if (!StringUtils2.stringEmpty(networkType)) {
                pairs.addElement(new Pair("network-type", networkType));
            }
                        
            if (!StringUtils2.stringEmpty(networkEvent)) {
                pairs.addElement(new Pair("network-event", networkEvent));
            }
                        
            if (!StringUtils2.stringEmpty(requestLevel)) {
                pairs.addElement(new Pair("request-level", requestLevel));
            }
                        
            if (!StringUtils2.stringEmpty(waitTime)) {
                pairs.addElement(new Pair("wait-time", waitTime));
            }
            
            if (!StringUtils2.stringEmpty(retryCount)) {
                pairs.addElement(new Pair("retry-count", retryCount));
            }
            
            break;
        }
        case CATEGORY_FILE_SYSTEM: {
            pairs = new Vector();
            
            if (!StringUtils2.stringEmpty(filename)) {
                pairs.addElement(new Pair("filename", filename));
            }
            
            // Added without a check, so the file-system Vector always holds at least this pair; a
            // session id of 0 shows as "0".
            pairs.addElement(new Pair("nav-session-id", Long.toString(navSessionId)));
            
            break;
        }
        default:
            pairs = null;
        }
        
        return pairs;
    }

    public int getHash() {
        return hash;
    }

    /**
     * Answers from the category alone, except for the three GPS categories, where it looks at
     * gpsMode and gpsFixType. It neither calls nor mirrors getDetailPairs.
     */
    public boolean hasExtraDetails() {
        switch (category) {
        case CATEGORY_OTHER:
            return false;
        case CATEGORY_GPS_DATA:
        case CATEGORY_GPS_PRIVACY:
        case CATEGORY_GPS_DEVICE: {
            if (StringUtils2.stringEmpty(gpsMode))
                return false;
            // With a non-empty mode, any value other than "single" is enough, while "single" also
            // needs a fix type. So "tracking" gives true, "single" with an empty fix type gives
            // false, and "single" with "fast" gives true.
            return !GPS_MODE_SINGLE.equals(gpsMode) || !StringUtils2.stringEmpty(gpsFixType);
        }
        case CATEGORY_NETWORK:
        case CATEGORY_CLIENT:
        case CATEGORY_FILE_SYSTEM:
        case CATEGORY_MAP:
        case CATEGORY_ROUTE:
        case CATEGORY_SEARCH:
            return true;
        // Reached only by a category outside 0 to 9, which only read can store.
        default:
            return false;
        }
    }

    public int getCategory() {
        return category;
    }

    public String getCategoryName() {
        switch (category) {
        case CATEGORY_GPS_DATA:
            return GPS_DATA_NAME;
        case CATEGORY_GPS_PRIVACY:
            return GPS_PRIVACY_NAME;
        case CATEGORY_GPS_DEVICE:
            return GPS_DEVICE_NAME;
        case CATEGORY_NETWORK:
            return NETWORK_NAME;
        case CATEGORY_CLIENT:
            return CLIENT_NAME;
        case CATEGORY_FILE_SYSTEM:
            return FILE_SYSTEM_NAME;
        case CATEGORY_MAP:
            return MAP_NAME;
        case CATEGORY_ROUTE:
            return ROUTE_NAME;
        case CATEGORY_SEARCH:
            return SEARCH_NAME;
        case CATEGORY_OTHER:
            return OTHER_NAME;
        // null only for a category outside the constants, which can come only from read.
        default:
            return null;
        }
    }

    public long getErrorCode() {
        return errorCode;
    }

    public String getDetailedCode() {
        return detailedCode;
    }

    public String getDetailedDescription() {
        return detailedDescription;
    }

    public String getGpsMode() {
        return gpsMode;
    }

    public String getGpsFixType() {
        return gpsFixType;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getHostPort() {
        return hostPort;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setDetailedCode(String detailedCode) {
        this.detailedCode = detailedCode;
    }

    public void setDetailedDescription(String detailedDescription) {
        this.detailedDescription = detailedDescription;
    }

    public void setGpsFixType(String gpsFixType) {
        this.gpsFixType = gpsFixType;
    }

    public void setGpsMode(String gpsMode) {
        this.gpsMode = gpsMode;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setNavSessionId(long navSessionId) {
        this.navSessionId = navSessionId;
    }

    /**
     * Maps a numeric error code to one of the CATEGORY_* values.
     */
    public int categoryForError(long errorCode) {
        // The local shadows the field. The method reads no instance state, which lets the
        // constructors call it before other fields are set.
        int category;
        // The cast keeps only the low 32 bits, so 4294969297 (2^32 + 2001) is treated as 2001 and
        // maps to CATEGORY_NETWORK.
        int ec = (int)errorCode;
        
        switch (ec) {
        case 26:
        case 27:
        case 1002:
        case 1003:
        case 1004:
        case 1010:
        case 1013:
        case 1014:
        case 1015:
        case 1016:
        case 1021:
        case 1024: {
            category = CATEGORY_GPS_DATA;
            break;
        }
        case 22:
        case 1005:
        case 1025:
        case 1027: {
            category = CATEGORY_GPS_PRIVACY;
            break;
        }
        case 15:
        case 28:
        case 29:
        case 1001:
        case 1006:
        case 1007:
        case 1008:
        case 1009:
        case 1012:
        case 1017:
        case 1018:
        case 1019:
        case 1022:
        case 1023:
        case 1026:
        case 1030:
        case 1099: {
            category = CATEGORY_GPS_DEVICE;
            break;
        }
        case 2000:
        case 2001:
        case 2002:
        case 2003:
        case 2004:
        case 2005:
        case 2006: {
            category = CATEGORY_NETWORK;
            break;
        }
        case 16:
        case 23:
        case 50:
        case 99: {
            category = CATEGORY_CLIENT;
            break;
        }
        case 12:
        case 6500:
        case 6501:
        case 6502:
        case 6503:
        case 6504:
        case 6505:
        case 6506:
        case 6507: {
            category = CATEGORY_FILE_SYSTEM;
            break;
        }
        // 4033 is the only code that maps to CATEGORY_MAP.
        case 4033: {
            category = CATEGORY_MAP;
            break;
        }
        case 3000:
        case 3001:
        case 3002:
        case 3003:
        case 3004:
        case 3005:
        case 3006:
        case 3007:
        case 3008:
        case 3009:
        case 3010:
        case 3011: {
            category = CATEGORY_ROUTE;
            break;
        }
        case 8000:
        case 8001:
        case 8002: {
            category = CATEGORY_SEARCH;
            break;
        }
        // Any code not listed, including negative values after the cast, becomes CATEGORY_OTHER.
        default:
            category = CATEGORY_OTHER;
        }
        
        return category;
    }
}
