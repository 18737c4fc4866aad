/*
 * Holds one key/value pair plus optional section and type, a data-type code with its data, an
 * enabled flag and a cookie. copy makes a new pair with the same field values. serialize and read
 * move key, value, section, type, data type and data through a data stream, while the enabled flag
 * and the cookie stay in memory only.
 */
package com.jalnetec.nb.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import evridor.sdk.PoiAttributeCookie;

/**
 * A key/value pair ("pair" element) with optional section and type. A search-filter pair may carry
 * a data type (0 plain, 1 category, 2 brand) and the data that goes with it.
 */
public class Pair implements evridor.sdk.NameValuePair {
    private String key;
    private String value;
    private String section;
    private String type;
    private int dataType;
    private String data;
    /**
     * New and read pairs start enabled, since serialize never writes this flag.
     */
    private boolean enabled = true;
    private PoiAttributeCookie poiAttributeCookie;

    public Pair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() { return key; }

    public void setKey(String key) { this.key = key; }

    public String getValue() { return value; }

    public void setValue(String value) { this.value = value; }

    public String getSection() { return section; }

    public void setSection(String section) { this.section = section; }

    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

    public int getDataType() { return dataType; }

    public String getData() { return data; }

    /**
     * Sets the code and its data together; the one-argument setAttribute changes data only and
     * keeps the code.
     */
    public void setAttribute(int dataType, String data) {
        this.dataType = dataType;
        this.data = data;
    }

    /**
     * Same value as getData.
     */
    public String getAttribute() { return data; }

    public void setAttribute(String data) { this.data = data; }

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public PoiAttributeCookie getPoiAttributeCookie() { return poiAttributeCookie; }

    public void setPoiAttributeCookie(PoiAttributeCookie cookie) { this.poiAttributeCookie = cookie; }

    public Pair copy() {
        Pair pair = new Pair(key, value);
        pair.section = section; pair.type = type; pair.dataType = dataType; pair.data = data;
        // The cookie object is shared by both pairs.
        pair.enabled = enabled; pair.poiAttributeCookie = poiAttributeCookie;
        return pair;
    }

    public String toString() { return key + "=" + value; }

    /** Counterpart of serialize: key, value, then section and type each behind a presence flag. */
    public static Pair read(DataInputStream in) throws IOException {
        // Key and value come first with no flag, matching serialize; a null key or value was
        // written as an empty string, so it comes back as "" rather than null.
        Pair pair = new Pair(in.readUTF(), in.readUTF());
        pair.section = in.readBoolean() ? in.readUTF() : null;
        pair.type = in.readBoolean() ? in.readUTF() : null;
        // The data type is always present as an int; data follows behind its own flag.
        pair.dataType = in.readInt();
        pair.data = in.readBoolean() ? in.readUTF() : null;
        return pair;
    }

    public void serialize(DataOutputStream out) throws IOException {
        // Key and value have no presence flag, so null is written as an empty string.
        out.writeUTF(key == null ? "" : key);
        out.writeUTF(value == null ? "" : value);
        String[] optional = {section, type};
        for (int i = 0; i < optional.length; i++) {
            out.writeBoolean(optional[i] != null);
            if (optional[i] != null) out.writeUTF(optional[i]);
        }
        out.writeInt(dataType);
        out.writeBoolean(data != null);
        if (data != null) out.writeUTF(data);
    }
}
