/*
 * Holds a code and name pair as a small value object. Equality and hashing compare both fields,
 * with null counting as equal to null. copy makes a new pair, and read and serialize move the pair
 * through a data stream as two UTF strings.
 */
package com.jalnetec.nb.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A category: its code and name (a "category" element's attributes).
 */
public class RequestInfo {
    private String code;
    private String name;

    public RequestInfo(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() { return code; }

    public void setCode(String code) { this.code = code; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public RequestInfo copy() { return new RequestInfo(code, name); }

    public boolean equals(Object obj) {
        if (!(obj instanceof RequestInfo)) return false;
        RequestInfo that = (RequestInfo) obj;
        return (code == null ? that.code == null : code.equals(that.code))
                && (name == null ? that.name == null : name.equals(that.name));
    }

    public int hashCode() { return (code == null ? 0 : code.hashCode()) * 31 + (name == null ? 0 : name.hashCode()); }

    public String toString() { return "code=" + code + " name=" + name; }

    public static RequestInfo read(DataInputStream in) throws IOException {
        return new RequestInfo(in.readUTF(), in.readUTF());
    }

    /**
     * A null field is written as an empty string, so read gives back "" for it, and the restored
     * object is not equal to one that held null.
     */
    public void serialize(DataOutputStream out) throws IOException {
        out.writeUTF(code == null ? "" : code);
        out.writeUTF(name == null ? "" : name);
    }
}
