package evridor.sdk;

import java.io.IOException;
import java.io.InputStream;

/**
 * VersionedDataSource represents a source of data in the form of an InputStream.
 */
public interface VersionedDataSource {
    /**
     * Get the version of the data as a string
     * @return the version
     */
    public String getVersion();

    /**
     * Get the name of the data as a string
     * @return the name
     */
    public String getSourceName();

    /**
     * Get the url of the data as a string
     * @return the url
     */
    public String getSourceUrl();

    /**
     * Open an InputStream to read the data
     * @return the InputStream
     */
    public InputStream openStream() throws IOException;
}
