/*
 * Wraps another record store so each operation runs while holding one monitor object. Every method
 * synchronizes on the shared lock and forwards its arguments unchanged, returning the delegate's
 * result or letting its exception propagate. Because the lock is passed in, any other code that
 * synchronizes on the same object is serialized with this store.
 */
package evridor.sdk;

import com.jalnetec.pal.store.NimStoreException;

/**
 * A synchronized Storage implementation
 */
public class SynchronizedStorage implements com.jalnetec.pal.store.RecordStore {
    private com.jalnetec.pal.store.RecordStore delegate;

    private Object lock;

    /**
     * Neither argument is checked; a null lock makes the first call throw NullPointerException
     * when it enters the synchronized block.
     */
    public SynchronizedStorage(Object lock, com.jalnetec.pal.store.RecordStore delegate) {
        this.lock = lock;
        this.delegate = delegate;
    }

    @Override
    public int addRecord(byte[] data, int type, int attribute, boolean flush) throws NimStoreException {
        synchronized (lock) {
            return delegate.addRecord(data, type, attribute, flush);
        }
    }

    @Override
    public int getNextRecordId() throws NimStoreException {
        synchronized (lock) {
            return delegate.getNextRecordId();
        }
    }

    @Override
    public com.jalnetec.pal.store.RecordEnumeration enumerateRecords(com.jalnetec.pal.store.RecordComparator ri) throws NimStoreException {
        // Only the creation of the enumeration is guarded; walking it afterwards happens outside
        // the lock.
        synchronized (lock) {
            return delegate.enumerateRecords(ri);
        }
    }

    @Override
    public void setRecord(int record, byte[] data, int type, int attribute, boolean flush) throws NimStoreException {
        synchronized (lock) {
            delegate.setRecord(record, data, type, attribute, flush);
        }
    }

    @Override
    public void clear() {
        synchronized (lock) {
            delegate.clear();
        }
    }

    @Override
    public void close() throws NimStoreException {
        synchronized (lock) {
            delegate.close();
        }
    }

    @Override
    public byte[] getRecord(int record) throws NimStoreException {
        synchronized (lock) {
            return delegate.getRecord(record);
        }
    }

    @Override
    public void deleteRecord(int record, boolean permanent) throws NimStoreException {
        synchronized (lock) {
            delegate.deleteRecord(record, permanent);
        }
    }

    @Override
    public long getSize() {
        synchronized (lock) {
            return delegate.getSize();
        }
    }

    @Override
    public void save() throws NimStoreException {
        synchronized (lock) {
            delegate.save();
        }
    }

    @Override
    public int getRecordCount() {
        synchronized (lock) {
            return delegate.getRecordCount();
        }
    }

}
