/*
 * Defines an abstract store of values keyed by MarkerItem tiles, with query, commit, clear and
 * bulk removal by a Vector of ids. It also acts as a factory: init forwards to MapTileRequester's
 * static initializer, and create always returns a new MapTileRequester built from the given
 * listener, HTTP client and logger.
 */
package evridor.sdk;

import com.jalnetec.nb.LogBase;
import com.jalnetec.nb.NBException;
import com.jalnetec.pal.network.HttpClient;

import java.util.Vector;

public abstract class KeyValueStore implements com.jalnetec.nb.NBRequest {
	
	/**
	 * The protected constructor limits instantiation to subclasses, so outside code goes through
	 * create.
	 */
	protected KeyValueStore() {};
	
	/**
	 * 
	 * initializes the MapTileRequester.
	 * 
	 */
	public static void init() {
		MapTileRequester.init();
	}
	
	/**
	 * 
	 * creates a MapTileRequester.
	 * 
	 * @param objectType
	 * @param httpClient
	 * @param logger
	 * @return the new store
	 */
	public static KeyValueStore create(ResultListener3 objectType,HttpClient httpClient, LogBase logger) {
		return new MapTileRequester(objectType,httpClient, logger);

	}

	public abstract Object get(MarkerItem tile);

	public abstract Vector query(ItemList2 query) throws NBException;
	
	public abstract void put(MarkerItem tile, Object value);

	public abstract boolean contains(MarkerItem tile);

	public abstract void commit();

	public abstract void clear(boolean commit);

	public abstract boolean remove(Vector oids);
}
