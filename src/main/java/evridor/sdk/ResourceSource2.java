/*
 * Describes a set of resources through names, blobs, a header, per-index entries and streams, with
 * byte constants declared for what getFormat reports.
 */
package evridor.sdk;

import com.jalnetec.nb.data.DataSource;

import java.io.InputStream;

/**
 * Information necessary for accessing resources
 */
public interface ResourceSource2 {

    public static final byte FORMAT_TEXT = 0;
    public static final byte FORMAT_BINARY = 1;
    public static final byte FORMAT_PACKED = 2;

    public String[] getNames();
    public byte[][] getBlobs();
    public Projection getHeader();
    public DataSource getEntry(int index);
    public byte getFormat();
    public int getSize();
    public InputStream openStream(int index);
}
