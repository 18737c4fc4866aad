/*
 * A mutable request description with a fixed type (basic, detailed or search) chosen at
 * construction. The host name, language, product name, MDN, session id, result limit, sequence
 * number and secure flag are set afterwards. The constructor rejects any type outside 0 to 2. The
 * static validate check requires a host name, product name and language for every type, plus an
 * MDN for the detailed type. Session id, result limit, sequence number and secure flag are never
 * checked; the sequence number starts at -1 and the result limit at 0.
 */
package evridor.sdk;

public class ServiceRequest2
{
    public static final byte TYPE_BASIC = 0;
    public static final byte TYPE_DETAILED = 1;
    public static final byte TYPE_SEARCH = 2;
    /**
     * Fixed at construction and always one of TYPE_BASIC, TYPE_DETAILED or TYPE_SEARCH, because
     * the constructor rejects other values.
     */
    private final byte requestType;
    private String hostName;
    private String language;
    private String productName;
    private String mdn;
    private String sessionId;
    private int maxResults;
    private int sequenceNumber;
    private boolean secure;
    
    public ServiceRequest2(final byte requestType) {
        // For example, a type of 3 or -1 throws here, so no instance ever holds an unsupported
        // type.
        if (requestType < 0 || requestType > 2) {
            throw new IllegalArgumentException("unsupported request type");
        }
        this.requestType = requestType;
        // -1 is the starting sequence number until setSequenceNumber is called.
        this.sequenceNumber = -1;
    }
    
    public void setSecure(final boolean secure) {
        this.secure = secure;
    }
    
    /**
     * Checks run in a fixed order and the first failure throws. For example, a request with both
     * an empty host name and an empty product name reports only the host name.
     */
    public static void validate(final ServiceRequest2 serviceRequest2) {
        if (serviceRequest2 == null) {
            throw new IllegalArgumentException("Malformed request: request is null");
        }
        if (StringUtils2.stringEmpty(serviceRequest2.hostName)) {
            throw new IllegalArgumentException("Malformed request: host port is empty");
        }
        if (StringUtils2.stringEmpty(serviceRequest2.productName)) {
            throw new IllegalArgumentException("Malformed request: product name is not specified");
        }
        if (StringUtils2.stringEmpty(serviceRequest2.language)) {
            throw new IllegalArgumentException("Malformed request: language is not specified");
        }
        // only the detailed request type needs an MDN
        switch (serviceRequest2.requestType) {
            // Basic requests need nothing more. A search request (type 2) matches no case and
            // passes with only the common checks above.
            case 0: {
                return;
            }
            case 1: {
                if (StringUtils2.stringEmpty(serviceRequest2.mdn)) {
                    throw new IllegalArgumentException("Malformed request: MDN is not specified");
                }
                return;
            }
        }
    }
    
    public void setHostName(final String hostName) {
        this.hostName = hostName;
    }
    
    public void setLanguage(final String language) {
        this.language = language;
    }
    
    public void setMdn(final String mdn) {
        this.mdn = mdn;
    }
    
    public void setProductName(final String productName) {
        this.productName = productName;
    }
    
    public void setSessionId(final String sessionId) {
        this.sessionId = sessionId;
    }
    
    public void setMaxResults(final int maxResults) {
        this.maxResults = maxResults;
    }
    
    public void setSequenceNumber(final int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }
    
    public String getHostName() {
        return this.hostName;
    }
    
    public String getLanguage() {
        return this.language;
    }
    
    public String getProductName() {
        return this.productName;
    }
    
    public byte getRequestType() {
        return this.requestType;
    }
    
    public int getMaxResults() {
        return this.maxResults;
    }
    
    public String getMdn() {
        return this.mdn;
    }
    
    public String getSessionId() {
        return this.sessionId;
    }
    
    public int getSequenceNumber() {
        return this.sequenceNumber;
    }
    
    public boolean isSecure() {
        return this.secure;
    }
}
