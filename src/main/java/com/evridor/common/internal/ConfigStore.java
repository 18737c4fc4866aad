package com.evridor.common.internal;

import evridor.sdk.ResourceSource;

/**
 * This is the basic data model interface that can store a set of
 * configurations.
 */
public interface ConfigStore extends ResourceSource {
    /**
     * Key of the debug configuration setting.
     */
    public static final String DEBUG_KEY = "config.debug";

    /**
     * Store a key/value pair in the configuration data store.
     * 
     * @param key
     *            The key of the data need to be stored.
     * @param value
     *            The value of the data need to be stored.
     */
    public void put(String key, Object value);

    /**
     * Retrieve a value given its key.
     * 
     * @param key
     *            The key of the data need to be retrieved.
     */
    public Object get(String key);
}
