package evridor.sdk;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps CacheEntry objects in memory, keyed by their key string. Once it holds maxSize entries,
 * the next put shrinks it first.
 */
public class MemoryCache implements RecordStore{
   
    // <url, CacheEntry>
    private Hashtable entries;
    
    // receives all entries before the cache is shrunk
    private ItemsCallback evictionHandler;
    
    private DebugLogger debug = DebugLoggerFactory.createCategory(67108864L);
    
    private int maxSize;
    
    public MemoryCache(ItemsCallback evictionHandler, int maxSize) {
        this.evictionHandler = evictionHandler;
        this.maxSize = maxSize;
        entries = new Hashtable();
        if (DebugConfig.DEBUG || DebugConfig.networkEnabled) {
            CacheStats.getInstance().capacity = maxSize;
        }
    }
    
    /**
     * Must run only when the table holds exactly maxSize entries, because the loop reads indexes 0
     * to maxSize-1 of the collected vector.
     */
    private void evictExpired() {
        // collect all entries
        Vector sortedEntries = new Vector(maxSize);
        Enumeration e = entries.elements();
        while (e.hasMoreElements()) {
            sortedEntries.addElement(e.nextElement());
        }
        
        // let the handler see the entries before eviction
        evictionHandler.onItems(sortedEntries);
        // shrink by 1/5
        int shrinkTarget = Math.max(1, maxSize / 5);
        int evicted = 0;
        
        // One timestamp serves the whole pass, so every entry is judged against the same instant.
        // A timeout of zero or less never expires. Otherwise an entry is stale once createdAt +
        // timeout is strictly before now.
        long now = System.currentTimeMillis();
        // The first maxSize/5 positions, in the order left after the handler call, are removed
        // whether expired or not. For example, maxSize 50 removes positions 0 to 9 plus any
        // expired later ones. Below 10 the target is 1, so position 0 plus any expired ones go.
        for (int i = 0; i < maxSize; i++) {
            CacheEntry cacheEntry = (CacheEntry) sortedEntries.elementAt(i);
            // evict if expired or required to shrink
            if ((cacheEntry.timeout > 0 && (cacheEntry.createdAt + cacheEntry.timeout < now)) || (i < shrinkTarget)) {
                entries.remove(cacheEntry.key);
                evicted++;
            }
        }
        
        if (DebugConfig.DEBUG || DebugConfig.networkEnabled) {
            CacheStats.getInstance().evictions += evicted;
            CacheStats.getInstance().size = entries.size();
            
            if (DebugConfig.DEBUG) {
                DebugLoggerFactory.dumpState();
            }
        }
        
    }
    
    /**
     * 
     * @see evridor.sdk.RecordStore#put(evridor.sdk.CacheEntry)
     */
    @Override
    public void put(CacheEntry entry) {
        if (DebugConfig.traceEnabled) { debug.info("MemCache.put:" + entry.key); }
        
        // check if shrink needed
        if (entries.size() == maxSize) {
            if (DebugConfig.traceEnabled) { debug.info("MemCache.put shrink"); }
            evictExpired();
        }
        
        // Inserted after any shrink, so the new entry is never evicted by it. A full cache shrinks
        // even when the key is already present and is only replaced.
        entries.put(entry.key, entry);
        
        if (DebugConfig.DEBUG || DebugConfig.networkEnabled) {            
            CacheStats.getInstance().size = entries.size();
            
            if (DebugConfig.DEBUG) {
                DebugLoggerFactory.dumpState();
            }
            
        } 
    }
    
    /**
     * 
     * @see evridor.sdk.RecordStore#get(java.lang.String)
     */
    @Override
    public CacheEntry get(String url) {
        CacheEntry ce = (CacheEntry)entries.get(url);
        if (null == ce) {
            return null;
        }
        
        // check for expiry
        if (ce.timeout > 0 && ce.createdAt + ce.timeout < System.currentTimeMillis()) {
            //entry expired
            entries.remove(url);
            // An expired entry is dropped on read and reported as a miss.
            ce = null;
        }
        
        boolean trace = DebugConfig.traceEnabled;
        
        if (null == ce) {
            if (trace) { debug.info("MemCache.get miss: " + url); }
        } else {
            if (trace) { debug.info("MemCache.get hit: " + url); }
            // Only a live hit is touched.
            ce.touch();
        }
        
        return ce;
    }
    
    /**
     * @see evridor.sdk.RecordStore#clear()
     */
    @Override
    public void clear() {
        entries.clear();
        
        if (DebugConfig.DEBUG || DebugConfig.networkEnabled) {
            CacheStats.getInstance().size = entries.size();
            
            if (DebugConfig.DEBUG) {
                DebugLoggerFactory.dumpState();
            }
        } 
    }
    
    
    /**
     * @see evridor.sdk.RecordStore#close()
     */
    @Override
    public void close() {
        // Closing just empties the table, so the cache stays usable afterwards.
        clear();
    }
    
    /**
     * @see evridor.sdk.RecordStore#flush()
     */
    @Override
    public void flush() {
        // No-op
    }
    
}
