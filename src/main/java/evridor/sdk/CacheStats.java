/*
 * getInstance creates the shared object on first call; createDefault returns that same object,
 * while snapshot returns a separate copy.
 */
package evridor.sdk;

/**
 * Tile cache counters, shared through getInstance; snapshot copies them.
 */
public class CacheStats {
	private static CacheStats instance;

	public int hitCount, missCount, entryCount, memCount, diskCount;
	public int cachedTileCount, downloadedTileCount, errorCount;
	public int queueSize, capacity, size, evictions;

	public static synchronized CacheStats getInstance() {
		// The method is synchronized on the class, so concurrent first calls create only one
		// instance.
		if (instance == null) instance = new CacheStats();
		return instance;
	}

	// The live counters, as the state DebugLog2.dumpState reports.
	public static CacheStats createDefault() {
		return getInstance();
	}

	public static CacheStats snapshot() {
		CacheStats s = getInstance(), c = new CacheStats();
		// Same class lock as getInstance; the copy sees consistent values only against writers
		// that hold this lock too.
		synchronized (CacheStats.class) {
			c.hitCount = s.hitCount; c.missCount = s.missCount; c.entryCount = s.entryCount;
			c.memCount = s.memCount; c.diskCount = s.diskCount; c.cachedTileCount = s.cachedTileCount;
			c.downloadedTileCount = s.downloadedTileCount; c.errorCount = s.errorCount;
			c.queueSize = s.queueSize; c.capacity = s.capacity; c.size = s.size; c.evictions = s.evictions;
		}
		return c;
	}
}
