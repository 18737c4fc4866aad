/*
 * Holds an immutable set of activation reply fields and exposes them through the MessageInfo
 * getters. Instances come only from the nested Builder. Its constructor fixes status and request
 * type, the with methods set the other fields in any order, and build copies the builder's current
 * values into a new object. A second Builder constructor takes any MessageInfo, so an existing
 * response can be re-created with some fields changed.
 */
package evridor.sdk;

import java.util.Vector;

public class ActivationResponse implements MessageInfo {
    private final byte status;
    private final ServiceRequest2 requestType;
    private final String message;
    private final String mdn;
    private final String countryInfo;
    private final String pin;
    private final String phoneCountryCode;
    private final String cpp;
    private final long waitTime;
    private final Vector options;

    /**
     * Reads every field from the builder once, so later builder changes do not affect this
     * instance. The options Vector, however, is the same object the builder held.
     */
    private ActivationResponse(Builder b) {
        status = b.status;
        requestType = b.requestType;
        message = b.message;
        mdn = b.mdn;
        countryInfo = b.countryInfo;
        pin = b.pin;
        phoneCountryCode = b.phoneCountryCode;
        cpp = b.cpp;
        waitTime = b.waitTime;
        options = b.options;
    }

    @Override
    public String getMDN() {
        return mdn;
    }

    @Override
    public String getMessage() {
        return message;
    }

    /**
     * The MessageInfo getters map onto differently named fields: getEventType returns status,
     * getSessionToken returns countryInfo, getUserAgent returns pin, getDeviceId returns
     * phoneCountryCode, getLocale returns cpp, getTimeMillis returns waitTime and getLocation
     * returns requestType.
     */
    @Override
    public byte getEventType() {
        return status;
    }

    @Override
    public String getSessionToken() {
        return countryInfo;
    }

    @Override
    public String getUserAgent() {
        return pin;
    }

    @Override
    public String getDeviceId() {
        return phoneCountryCode;
    }

    @Override
    public String getLocale() {
        return cpp;
    }

    @Override
    public long getTimeMillis() {
        return waitTime;
    }

    @Override
    public ServiceRequest2 getLocation() {
        return requestType;
    }

    @Override
    public Vector getEntries() {
        return options;
    }    

	/**
	 * Produces semicolon-separated key=value text that starts with the Class.toString output, e.g.
	 * "class evridor.sdk.ActivationResponse;requestType=...;status=3;...". requestType must be
	 * non-null because getRequestType is called on it. Options are left out.
	 */
	@Override
	public String toString() {
		StringBuffer buf=new StringBuffer();
		buf.append(ActivationResponse.class);
		buf.append(";");
		buf.append("requestType=" + requestType.getRequestType()).append(";");
		buf.append("status=" + status).append(";");
		buf.append("mdn="  + mdn).append(";");
		buf.append("countryInfo="  + countryInfo).append(";");
		buf.append("pin="  + pin).append(";");
		buf.append("phoneCC="  + phoneCountryCode).append(";");
		buf.append("cpp=" + cpp).append(";");
		buf.append("waitTime=" + waitTime).append(";");
		buf.append("message=" + message).append(";");
		return buf.toString();
	}

    

    public static class Builder {
        private final byte status;
        private final ServiceRequest2 requestType;

        private String message;
        private String mdn;
        private String countryInfo;
        private String pin;
        private String phoneCountryCode;
        private String cpp;
        private long waitTime;
		private Vector options;  

        /**
         * Status and request type are required. The string fields start null and waitTime starts
         * at 0 until they are set.
         */
        public Builder(byte status, ServiceRequest2 requestType) {
            this.status = status;
            this.requestType = requestType;
        }

        /**
         * Copies all ten values from source through its getters, using the same getter-to-field
         * mapping as the response itself.
         */
        public Builder(MessageInfo source) {
            this.status = source.getEventType();
            this.requestType = source.getLocation();
            this.message = source.getMessage();
            this.mdn = source.getMDN();
            this.countryInfo = source.getSessionToken();
            this.pin = source.getUserAgent();
            this.phoneCountryCode = source.getDeviceId();
            this.cpp = source.getLocale();
            this.waitTime = source.getTimeMillis();
            this.options = source.getEntries();
        }

        public Builder withMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder withMdn(String mdn) {
            this.mdn = mdn;
            return this;
        }

        public Builder withCountryInfo(String countryInfo) {
            this.countryInfo = countryInfo;
            return this;
        }

        public Builder withPin(String pin) {
            this.pin = pin;
            return this;
        }

        public Builder withPhoneCountryCode(String phoneCountryCode) {
            this.phoneCountryCode = phoneCountryCode;
            return this;
        }

        public Builder withCpp(String cpp) {
            this.cpp = cpp;
            return this;
        }

        public Builder withWaitTime(long waitTime) {
            this.waitTime = waitTime;
            return this;
        }
        
        public Builder withOptions(Vector options){
        	this.options = options;
        	return this;
        }

        /**
         * Each call creates a new instance, so one builder can produce several responses.
         */
        public MessageInfo build() {
            return new ActivationResponse(this);
        }

    }
}
