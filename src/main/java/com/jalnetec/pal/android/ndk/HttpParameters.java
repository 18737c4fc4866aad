/*
 * Holds one HTTP request built by sent and read by HttpConnection: endpoint, method, path, body,
 * the caller's context value, and three header values that initHeaders extracts from a raw header
 * block.
 */
package com.jalnetec.pal.android.ndk;

public class HttpParameters {

    private String headers;
    private String host;
    private int port;
    private String parameters;
    private byte[] postMessages;
    /**
     * Caller context, returned unchanged with each data callback for this request.
     */
    private long cPointer;
    private String method;
    private String scheme;
    private String guid;
    private String eTag;
    private String activeSessionID;

    public String getActiveSessionID() {
        return activeSessionID;
    }

    public String getGuid() {
        return guid;
    }

    public String getHost() {
        return host;
    }

    public String getMethod() {
        return method;
    }

    public String getParemeters() {
        return parameters;
    }

    public int getPort() {
        return port;
    }

    public byte[] getPostMessages() {
        return postMessages;
    }

    public String getScheme() {
        return scheme;
    }

    public long getcPointer() {
        return cPointer;
    }

    public String geteTag() {
        return eTag;
    }

    /**
     * Splits the block on "\r\n" and each line on ':'; lines without a colon are skipped, and
     * names match case-insensitively. The value is only the trimmed text between the first and
     * second colon, so "active-session: a:b" yields "a". Any other header survives only in the raw
     * headers field.
     */
    public void initHeaders(String headers) {
        this.headers= headers;
        String[] hs = headers.split("\r\n");
        for (String line : hs) {
            String[] header = line.split(":");

            if(header.length < 2) {
                continue;
            }
            String key = header[0].trim();
            String value = header[1].trim();
            if(key.equalsIgnoreCase("X-NAVBUILDER-CLIENTID")) {
                this.setGuid(value);
            } else if(key.equalsIgnoreCase("If-None-Match")) {
                this.seteTag(value);
            } else if(key.equalsIgnoreCase("active-session")) {
                this.setActiveSessionID(value);
            }
        }
    }

    public void setActiveSessionID(String activeSessionID) {
        this.activeSessionID = activeSessionID;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setParemeters(String paremeters) {
        this.parameters = paremeters;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setPostMessages(byte[] postMessages) {
        this.postMessages = postMessages;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void setcPointer(long context) {
        this.cPointer = context;
    }

    public void seteTag(String eTag) {
        this.eTag = eTag;
    }
}
