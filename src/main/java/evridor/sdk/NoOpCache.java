/*
 * A RecordStore that keeps nothing: put, clear, close and flush do nothing, and get always returns
 * null, so every lookup misses.
 */
package evridor.sdk;

public class NoOpCache implements RecordStore {

    @Override
    public void put(CacheEntry entry) {

    }

    @Override
    public CacheEntry get(String requestId) {
        return null;
    }

    @Override
    public void clear() {

    }

    @Override
    public void close() {

    }

    @Override
    public void flush() {

    }

}
