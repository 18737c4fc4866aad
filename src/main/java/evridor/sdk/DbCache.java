package evridor.sdk;

import com.jalnetec.pal.store.NimStoreException;
import com.jalnetec.pal.store.RecordEnumeration;

/** Cache backed by a record store, with an in-memory index of keys to record ids. */
public class DbCache implements RecordStore {
	/**
	 * Maps cache keys to record ids in the store, bounded by the capacity given at construction.
	 */
	private KeyedRingCache index;
	/** Persistent storage. */
	private PersistentStore store;
	private StatusCallback2 evictionListener;
	private DebugLogger debug = DebugLoggerFactory.createCategory(67108864L);
	
	/** Builds a persistent disk cache with a fixed capacity.
	 * @param capacity The number of items to be within the index. 
	 */
	public DbCache(int capacity, PersistentStore store) {
		this.store = store;
		this.index = new KeyedRingCache(capacity);
		evictionListener = null;
		// Runs during construction. Store errors are only logged, which can leave the index partly
		// filled.
		loadIndex();
		
		if(DebugConfig.DEBUG || DebugConfig.networkEnabled) {
			CacheStats.getInstance().capacity = capacity;
		}
	}
	
	/** Builds a persistent disk cache with a fixed capacity
	 * @param capacity The number of items to be within the index.
	 * @param listener Notified of eviction events. 
	 */
	public DbCache(int capacity, PersistentStore store, StatusCallback2 listener) {
		this(capacity, store);
		this.evictionListener = listener;
	}

	/** Populates the index if any data is available. */
	private void loadIndex() {
		try {
			RecordEnumeration keyIter = store.enumerate(null);
			
			if(keyIter != null) {
				while(keyIter.hasNextElement()) {
					int storeIndex = keyIter.nextRecordId();
					byte[] data = store.getRecord(storeIndex);
					
					if(data != null && data.length > 0) {
						CacheEntry entry = KeyValueCodec.decode(data);
						index.put(storeIndex, entry.key);
					}
				}				
			} else {
				// Without an enumerator, records are read by id from 1 up to the record count, and
				// empty ones are skipped.
				int count = store.getRecordCount();
				
				for(int i = 1; i <= count; i++) {
					byte[] data = store.getRecord(i);
					
					if(data != null && data.length > 0) {
						CacheEntry entry = KeyValueCodec.decode(data);
						index.put(i, entry.key);
					}
				}
			}
		} catch( Exception e ) {
			debug.logDebug("DBCache cannot be initizled");
			debug.logError(e);
		}
	}
	
	@Override
	public void put(CacheEntry entry) {
		try {
			if(DebugConfig.traceEnabled) {
				debug.info("DBCache.put: " + entry.key);
			}
			byte[] rawEntry = KeyValueCodec.encode(entry);

			// Entries with a null value, or that fail to encode, are silently not stored.
			if(entry.value == null || rawEntry == null) {
				return;
			}
			
			// lookup the entry
			KeyedRingCache.CacheItem item = index.lookup(entry.key);
			
			if(item == null) {
				// check if the index cache is full
				if(index.isFull()) {
					// log an eviction event
					KeyedRingCache.CacheItem pruneItem = index.peek();
					
					if(pruneItem != null) {
						if(evictionListener != null) {
							// report the eviction
							evictionListener.onStatus(this, 0, pruneItem.getKey());
						}

						int newIndex = index.poll();
						
						if(newIndex != -1) {
							// reuse the freed record slot
							store.writeRecordFlagged(newIndex, rawEntry, 0, rawEntry.length, false);
							index.put(newIndex, entry.key);
						}
					}
				} else {
					if(rawEntry != null) {
			    		// The id returned by readBytes becomes the index value for this key.
			    		int storeIndex = store.readBytes(rawEntry, 0, rawEntry.length, false);
			    		// add the new record to the index
			    		index.put(storeIndex, entry.key);
					}
				}
			} else {
				// replace the item contents in the storage cache
				store.writeRecordFlagged(item.getValue(), rawEntry, 0, rawEntry.length, false);
			}
			
			if(DebugConfig.DEBUG || DebugConfig.networkEnabled) {
				CacheStats.getInstance().size = index.size();
				
				if(DebugConfig.DEBUG) {
					DebugLoggerFactory.dumpState();
				}
			}
		} catch(NimStoreException e) {
			debug.logError(e);
		}
	}
	
	@Override
	public CacheEntry get(String key) {
		// get the record index (indexed for faster search)
		KeyedRingCache.CacheItem item = index.lookup(key);
		CacheEntry entry = null;
		
		if(item != null) {
			try {
				byte[] data = store.getRecord(item.getValue());

				if(data != null && data.length > 0) {
					if(DebugConfig.traceEnabled) {
						debug.info("DBCache.get hit: " + key);
					}
					entry = KeyValueCodec.decode(data);
				}
			} catch(NimStoreException e) {
				debug.logError(e);
			}
		} else {
			if(DebugConfig.traceEnabled) {
				debug.info("DBCache.get miss: " + key);
			}
		}
		
		return entry;
	}
	
	/** Clears all entries in the store. */
	@Override
	public void clear() {
		// The store is emptied before the index, and stats are refreshed afterwards.
		store.clearRecords();
		index.clear();
		
		if(DebugConfig.DEBUG || DebugConfig.networkEnabled) {
			CacheStats.getInstance().size = index.size();
			if( DebugConfig.DEBUG ) {
				DebugLoggerFactory.dumpState();
			}
		}
	}

	@Override
	public void close() {
		// commit changes to data
		store.save();
		store.closeStore();
	}
	
	/** Commits changes to disk. */
	@Override
	public void flush() {
		store.save();
	}

}
