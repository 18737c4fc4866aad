/*
 * Puts a memory cache in front of a persistent cache and stores CacheEntry objects under string
 * keys. put writes to one level, both levels or neither, depending on the closed flag and the
 * timeout. get looks in memory first, then in the persistent level, and copies entries it finds
 * there back into memory. Each method that needs both levels locks the persistent cache first and
 * the memory cache second, and put and clear log cache statistics when network debugging is on.
 */
package evridor.sdk;

import com.jalnetec.pal.store.KeyValueStore;
import com.jalnetec.pal.store.TileStore;

public class TwoLevelCache {
	private static final int DEFAULT_CAPACITY = 121;

	private final RecordStore memCache;
	private final RecordStore persistentCache;

	private DebugLogger debug = DebugLoggerFactory.createCategory(0x04000000L);

	public TwoLevelCache() {
		// -1 means the property is not set, so the default size is used
		int memoryCacheSize = NavContext.getInstance().getIntProperty(17);
		if (memoryCacheSize == -1) {
			memoryCacheSize = DEFAULT_CAPACITY;
		}
		int persistentCacheSize = NavContext.getInstance().getIntProperty(24);
		if (persistentCacheSize == -1) {
			// An unset persistent size defaults to twice the memory size; for example 121 gives
			// 242, and a memory size of 0 gives 0.
			persistentCacheSize = memoryCacheSize * 2;
		}
		// A size of 0 turns the memory level off by using a NoOpCache.
		memCache = (memoryCacheSize == 0) ? new NoOpCache()
				: new MemoryCache(new RecordComparator(), memoryCacheSize);
		persistentCache = createPersistentCache(persistentCacheSize);
	}

	private RecordStore createPersistentCache(int size) {
		RecordStore rs = null;
		TileStore ps = NavContext.getInstance().getPlatformStore();
		if (ps != null) {
			rs = new PersistentTileCache(ps, size);
		} 
		// Without a platform store, a PersistentStore-backed cache is used, and its type depends on the
		// store's backing.
		if(rs == null){
			String dbName = "comnimtm";
			PersistentStore ns = PersistentStore.openStore(dbName, true);
			if (ns.getBackingStore() instanceof KeyValueStore) {
				rs = new PersistentCache(size, ns);
			}else{
				rs = new DbCache(size, ns);
			}
		}
		return rs;
	}

	public void put(String key, Object value, long timeout,	boolean closed) {
		CacheEntry entry = new CacheEntry(key, value);
		entry.timeout = timeout;
		entry.closed = closed;
		// Locks nest persistent first, then memory, the same order used by clear, close, flush and
		// get.
		synchronized (persistentCache) {
			// Closed entries skip the memory level, and only entries with a zero timeout reach the
			// persistent level, so a closed entry with a nonzero timeout is stored in neither.
			if (!closed) {
				synchronized (memCache) {
					memCache.put(entry);
				}
			}

			if (timeout == 0) {
				persistentCache.put(entry);
			}
		}

		if (DebugConfig.networkEnabled) {
			CacheStats stats = CacheStats.snapshot();
			NavLogger.logRasterCacheState(stats.hitCount + stats.missCount,
					stats.hitCount, stats.missCount, stats.entryCount,
					stats.memCount + stats.diskCount);
		}
	}

	public Object getFromMemCache(String key) {
		synchronized (memCache) {
			CacheEntry entry = memCache.get(key);
			if (entry != null) {
				if (DebugConfig.traceEnabled)
					debug.info("From MemCache: " + key);
				return entry.value;
			}
		}
		return null;
	}

	public void clear(boolean releaseStorage) {
		synchronized (persistentCache) {
			synchronized (memCache) {
				memCache.clear();
			}

			// When releaseStorage is false, persistent entries survive and are only flushed, so
			// later get calls can still load them back into memory.
			if (releaseStorage) {
				persistentCache.clear();
			} else {
				persistentCache.flush();
			}
		}

		if (DebugConfig.networkEnabled) {
			CacheStats stats = CacheStats.snapshot();
			NavLogger.logRasterCacheState(stats.hitCount + stats.missCount,
					stats.hitCount, stats.missCount, stats.entryCount,
					stats.memCount + stats.diskCount);
		}
	}

	public void close() {
		synchronized (persistentCache) {
			synchronized (memCache) {
				memCache.clear();
			}
			persistentCache.close();
		}
	}

	public void flush() {
		synchronized (persistentCache) {
			synchronized (memCache) {
				memCache.flush();
			}

			persistentCache.flush();
		}
	}

	public Object get(String key) {
		Object value = getFromMemCache(key);
		if (value != null) {
			return value;
		}

		synchronized (persistentCache) {
			// Checked again under the persistent lock because another thread may have promoted the
			// entry after the first unlocked check.
			value = getFromMemCache(key);
			if (value != null) {
				return value;
			}
			if (DebugConfig.traceEnabled) {
				debug.info("Cache get trying db");
			}
			CacheEntry entry = persistentCache.get(key);
			if (DebugConfig.traceEnabled && entry != null) {
				debug.info("From PersistentCache: " + key);
			}
			// Entries found in the persistent level are copied into memory unless they are closed;
			// closed entries are still returned.
			if (entry != null && !entry.closed) {
				synchronized (memCache) {
					memCache.put(entry);
				}
			}
			return (entry != null) ? entry.value : null;
		}
	}
}
