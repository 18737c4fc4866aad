/*
 * Wraps a RecordStore so that calls through the wrapper are serialized on the wrapper's monitor,
 * with each method forwarding straight to the delegate.
 */
package evridor.sdk;

public class SynchronizedStore implements RecordStore {

    /**
     * Only calls made through this wrapper take its lock, so code that holds the wrapped store
     * directly is not serialized with them.
     */
    private final RecordStore delegate;

    public SynchronizedStore(RecordStore store) {
        this.delegate = store;
    }

    @Override
    public synchronized void put(CacheEntry roadMap) {
        delegate.put(roadMap);
    }

    @Override
    public synchronized CacheEntry get(String key) {
        return delegate.get(key);
    }

    @Override
    public synchronized void clear() {
        delegate.clear();
    }

    @Override
    public synchronized void close() {
        delegate.close();
    }

    @Override
    public synchronized void flush() {
        delegate.flush();
    }
}
