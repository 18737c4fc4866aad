package evridor.sdk;

import com.jalnetec.nb.data.SearchResult;

import java.util.Vector;

public abstract class PoiSearchEngine {

    /**
     * Creates an instance with the given config.
     *
     * @param config
     * The config.
     *
     * @return
     * The newly created instance.
     * @throws IllegalArgumentException
     * if config is null or not valid.
     */
    public static PoiSearchEngine create(RetryPolicy config) {
        // The null check comes first, so valid() is never called on a null config.
        if (config == null) {
            throw new IllegalArgumentException("config is null");
        }

        if (!config.valid()) {
            throw new IllegalArgumentException("config is not valid");
        }


        // create always returns this one concrete class. The config is checked here as well as
        // being passed to the constructor.
        return new com.jalnetec.nb.search.poi.internal.PoiImageCache(config);
    }

    /**
     * Sets a listener.
     *
     * @param listener
     * The listener
     *
     */
    public abstract void setResultListener(ResponseListener5 listener);

    /**
     * @param  resultBufferIDs result buffer IDs
     * @return a count
     */
    public abstract int addResults(Vector resultBufferIDs);

    /**
     * Sets the config.
     *
     * @param config
     * 		The config.
     */
    public abstract void setConfig(RetryPolicy config);

    public abstract void clear();

    /**
     * Disposes the instance.
     */
    public abstract void destroy();

    public abstract int countResults(SearchResult searchResult);

    public abstract byte[] getEntryData(SearchResult searchResult);

    public abstract byte[] getEntryBytes(SearchResult searchResult);

    public abstract void flush();
}
