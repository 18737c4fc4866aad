package evridor.sdk;

/**
 * Hears whether a base map tile could be fetched.
 */
public interface MapTestListener {
	void onTileAvailable();
	void onTileUnavailable();
}
