package evridor.sdk;

import java.io.InputStream;

/**
 * Interface for something that provides resources
 */
public interface ResourceSource
{
	/**
	 * Configuration object behind this source.
	 */
	SdkConfig getCache();
	
    /**
     * Open input stream for reading this resource
     */
    InputStream openStream();

    /**
     * Get the network address for this resource
     * @param expr resource id
     * @return url as String
     */
    String getUrl(Object expr);

    /**
     * Get the path for this resource
     * @param expr resource id
     */
    String getPath(Object expr);

    /**
     * String resource looked up by id, the same way getUrl and getPath take an id.
     */
    String getString(Object expr);
    long getNativeContext();
    
    /** Return true if the given type flag is enabled */
    boolean isEnabled(int typeFlag);

    /**
     * Name for a type value. isEnabled takes a type flag, not this value.
     */
    String getName(int type);
}
