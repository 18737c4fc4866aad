/*
 * Mutable record for one file in a fileset: its raw bytes, encoding, name and path, plus loaded,
 * enabled and compressed flags that callers set and query.
 */
package com.jalnetec.ab.fileset;

public class FilesetFile {
    private byte[]  data;
    private String  encoding;
    private String  name;
    private String  path;
    private boolean loaded;
    /**
     * Enabled starts true, while loaded and compressed start false; data and encoding stay null
     * until they are set.
     */
    private boolean enabled     = true;
    private boolean compressed;

    /**
     * Uses the name as the path too, so new FilesetFile("a.cfg") has both name and path equal to
     * "a.cfg".
     */
    public FilesetFile(String name) {
	this(name, name);
    }

    public FilesetFile(String name, String path) {
	this.name = name;
	this.path = path;
    }

    public void setLoaded(boolean state) {
	this.loaded = state;
    }

    public void setEnabled(boolean s) {
	this.enabled = s;
    }

    public void setCompressed(boolean s) {
	this.compressed = s;
    }

    public byte[] getData() {
	return data;
    }

    public String getEncoding() {
	return encoding;
    }

    public String getName() {
	return name;
    }

    public boolean isLoaded() {
	return loaded;
    }

    public String getPath() {
	return path;
    }

    public boolean isEnabled() {
	return this.enabled;
    }

    public boolean isCompressed() {
	return this.compressed;
    }

    public void setData(byte[] data) {
	this.data = data;
    }

    public void setEncoding(String encoding) {
	this.encoding = encoding;
    }

    /**
     * Only the name changes; the path set at construction stays as it was.
     */
    public void setName(String name) {
	this.name = name;
    }

}
