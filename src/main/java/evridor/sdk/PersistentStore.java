/*
 * Static registry over a StoreProvider record-store backend and a FileStore, plus per-instance
 * wrappers around one RecordStore. init must run first: it builds the open-store table, sets both
 * backends and loads a persisted index (itself a record store) of the names of stores opened
 * through openStore, so that clear can later drop them all. Store names are prefixed with
 * LogFlags.logTag before reaching the backend; instances keep the unprefixed name and prefix it
 * again in closeStore. File operations return false or null when no FileStore was given.
 */
package evridor.sdk;

import com.jalnetec.pal.store.NimStoreException;

import java.util.Enumeration;
import java.util.Hashtable;

public class PersistentStore {
    /**
     * Maps prefixed store names to open RecordStore objects; null before init and after close.
     */
    private static Hashtable openStores;

    protected static com.jalnetec.pal.store.StoreProvider storeBackend;

    /**
     * True when init received a non-null provider; loadIndex reads it to decide whether the index
     * is used.
     */
    public static boolean storeAvailable;

    private static StoreIndex keyIndex;

    private static com.jalnetec.pal.store.FileStore fileStore;

    /**
     * Computed when the class is initialized, so the prefix is taken from LogFlags.logTag at that
     * moment.
     */
    private static final String indexStoreName = prefixName("nim-master-store");

    private com.jalnetec.pal.store.RecordStore store;

    /** String database name */
    private String name;

    private static DebugLogger debug = DebugLog2.createCategory(2305843009213693952L);

    /**
     * Mirrors the persisted index in memory as store name to index record id. When the index is
     * disabled (no backend, index store not openable, or load failure) addKey and removeKey return
     * at once.
     */
    private static class StoreIndex {
        private Hashtable keyIndexMap = null;
        private boolean indexEnabled = false;
        public StoreIndex() {
        }

        private com.jalnetec.pal.store.RecordStore openIndexStore() {
            return storeBackend.openStore(indexStoreName, true);
        }

        public synchronized void addKey(com.jalnetec.pal.store.RecordStore store, String name) {
            if (indexEnabled == false)
                return;
            // A name already indexed is skipped, so reopening a store adds no duplicate record.
            if (keyIndexMap.get(name) != null)
                return;

            com.jalnetec.pal.store.RecordStore indexStore = openIndexStore();
            // prevent store from growing if index storage fails
            if (indexStore == null) {
                if (store != null)
                    store.close();
                storeBackend.dropStore(name);
                return;
            }
            // Uses the default charset, matching new String(keyByte) in loadIndex.
            byte[] key = name.getBytes();
            int key_id = indexStore.addRecord(key, 0, key.length, true);
            indexStore.close();

            // A negative id means nothing was recorded, so the map is left unchanged.
            if (key_id >= 0) {
                keyIndexMap.put(name, new Integer(key_id));
            }
        }

        public synchronized void clear() {
            if (keyIndexMap != null && keyIndexMap.size() > 0) {
                // Each indexed store is dropped; a failure on one is logged and the rest are still
                // dropped.
                for (Enumeration keys = keyIndexMap.keys(); keys.hasMoreElements();) {
                    String storeName = (String) keys.nextElement();
                    try {
                        storeBackend.dropStore(storeName);
                    } catch (NimStoreException ex) {
                        debug.logWarning(ex);
                    }
                }
                keyIndexMap.clear();
            }
            // Opening with create true lets the index store be dropped even while the index is
            // disabled; it is closed in the finally block.
            com.jalnetec.pal.store.RecordStore index = openIndexStore();
            if (index != null) {
                try {
                    storeBackend.dropStore(indexStoreName);
                } catch (NimStoreException ex) {
                    debug.logWarning(ex);
                } finally {
                    index.close();
                }
            }
        }

        public synchronized void removeKey(String name) {
            if (indexEnabled == false)
                return;

            com.jalnetec.pal.store.RecordStore indexStore = openIndexStore();
            // The name leaves the map even when the index store cannot be opened, in which case
            // the persisted record stays.
            Integer keyId = (Integer) keyIndexMap.remove(name);
            if (indexStore != null) {
                if (keyId != null) {
                    int key_id = keyId.intValue();
                    if (key_id >= 0)
                        indexStore.deleteRecord(key_id, true);
                }
                indexStore.close();
            }
        }

        public void loadIndex() {
            // The map is always created, even when the index ends up disabled.
            keyIndexMap = new Hashtable();
            indexEnabled = storeAvailable;

            if (indexEnabled == false)
                return;
            com.jalnetec.pal.store.RecordStore indexStore = openIndexStore();

            if (indexStore == null) {
                indexEnabled = false;
                return;
            }

            try {
                com.jalnetec.pal.store.RecordEnumeration en = indexStore.enumerateRecords(null);
                if (en != null) {
                    while (en.hasNextElement()) {
                        int id = en.nextRecordId();
                        byte[] keyByte = indexStore.getRecord(id);
                        // Null or empty records are skipped; each name maps to the id of the
                        // record holding it.
                        if (keyByte != null && keyByte.length > 0) {
                            String name = new String(keyByte);
                            keyIndexMap.put(name, new Integer(id));
                        }
                    }
                }
            } catch (Exception ex) {
                debug.logWarning(ex);
                // Any read failure discards the partial map and disables the index until init runs
                // again.
                keyIndexMap.clear();
                indexEnabled = false;
            } finally {
                if (indexStore != null)
                    indexStore.close();
            }
        }
    }

    /**
     * Construct PersistentStore with the backing store and the name
     * 
     * @param store backing store
     * @param name database name
     */
    protected PersistentStore(com.jalnetec.pal.store.RecordStore store, java.lang.String name) {
        this.store = store;
        this.name = name;
    }

    protected static void registerStore(com.jalnetec.pal.store.RecordStore store, String name) {
        // A duplicate name replaces the earlier entry without closing it.
        openStores.put(name, store);
        keyIndex.addKey(store, name);
    }

    static void init(com.jalnetec.pal.store.StoreProvider store,
            com.jalnetec.pal.store.FileStore dataStore) {
        // Calling init again replaces the table and index, dropping references to stores already
        // open without closing them.
        openStores = new Hashtable();
        storeBackend = store;
        storeAvailable = (storeBackend != null);
        fileStore = dataStore;
        keyIndex = new StoreIndex();
        keyIndex.loadIndex();
    }

    public static boolean saveFile(String uri, byte[] data, int offset, int length) {
        // Arguments are checked before the file store, so bad input throws even when no file store
        // exists, for example offset -1 or length 0.
        if (uri == null || data == null || offset < 0 || length <= 0) {
            throw new IllegalArgumentException("invalid parameters for saveFile");
        }
        if (fileStore == null) {
            return false;
        }
        return fileStore.writeBytes(uri, data, offset, length);
    }

    public static void clear() {
        // Forgets open stores without closing them, then drops every indexed store and the index
        // store itself.
        if (openStores != null && openStores.size() > 0) {
            openStores.clear();
        }
        keyIndex.clear();
    }

    public static void close() {
        if (openStores != null && openStores.size() > 0) {
            // Closes every open store and sets the table to null, so table-based methods need init
            // again afterwards.
            for (Enumeration e = openStores.elements(); e.hasMoreElements();) {
                ((com.jalnetec.pal.store.RecordStore) e.nextElement()).close();
            }
            openStores.clear();
            openStores = null;
        }
    }

    protected static final String prefixName(String src) {
        return LogFlags.logTag + src;
    }

    public static void deleteStore(java.lang.String name) throws NimStoreException {
        // The caller passes the unprefixed name. If dropStore throws, the index keeps the name.
        name = prefixName(name);
        if (openStores.get(name) != null) {
            openStores.remove(name);
        }
        storeBackend.dropStore(name);
        keyIndex.removeKey(name);
    }

    public static void deleteFile(String uri) {
        if (uri == null) {
            throw new IllegalArgumentException("invalid uri : null");
        }
        if (fileStore != null) {
            fileStore.deleteFile(uri);
        }
    }

    public static String[] listFiles(String mimeType) {
        if (mimeType == null) {
            throw new IllegalArgumentException("invalid filename : null");
        }
        if (fileStore == null) {
            return null;
        }
        return fileStore.list(mimeType);
    }

    public static byte[] readFile(String uri) {
        if (uri == null) {
            throw new IllegalArgumentException("invalid filename : null");
        }
        if (fileStore == null) {
            return null;
        }
        return fileStore.readBytes(uri);
    }

    public static PersistentStore openStore(String name, boolean create) throws NimStoreException {
        // The backend and registry use the prefixed name, while the instance gets the unprefixed
        // one, which closeStore prefixes again.
        String prefixedName = prefixName(name);
        com.jalnetec.pal.store.RecordStore store = storeBackend
                .openStore(prefixedName, create);
        registerStore(store, prefixedName);

        return new PersistentStore(store, name);
    }

    /**
     * Get a list of open stores keyed by name
     * 
     * @return a mapping of store names to backing store objects
     */
    public static final Hashtable getOpenStores() {
        return openStores;
    }
    
    public int readBytes(byte[] dst, int offset, int size, boolean acyclic) throws NimStoreException {
        // Appends size bytes of dst from offset as a new record and returns addRecord's result;
        // nothing is read.
        return store.addRecord(dst, offset, size, acyclic);
    }
    
    /**
     * Enumerate the records of the backing store
     */
    public com.jalnetec.pal.store.RecordEnumeration enumerate(
            com.jalnetec.pal.store.RecordComparator comparator) throws NimStoreException {
        return store.enumerateRecords(comparator);
    }

    public void writeRecord(int offset, byte[] dst, int recoffset, int length)
            throws NimStoreException {
        // Always passes true as the final flag; writeRecordFlagged lets the caller choose it.
        store.setRecord(offset, dst, recoffset, length, true);
    }

    public void writeRecordFlagged(int offset, byte[] dst, int recoffset, int length, boolean acyclic)
            throws NimStoreException {
        store.setRecord(offset, dst, recoffset, length, acyclic);
    }

    /**
     * Delete a record
     */
    public void deleteRecord(int id, boolean acyclic) throws NimStoreException {
        store.deleteRecord(id, acyclic);
    }

    /**
     * append a record
     */
    public int appendRecord(byte[] data, int offset, int length) throws NimStoreException {
        return store.addRecord(data, offset, length, true);
    }

    public byte[] getRecord(int recordId) throws NimStoreException {
        return store.getRecord(recordId);
    }

    public void removeRecord(int recordId) throws NimStoreException {
        store.deleteRecord(recordId, true);
    }

    public String getName() {
        return name;
    }

    public void save() throws NimStoreException {
        store.save();
    }

    public void closeStore() throws NimStoreException {
        // Rebuilds the registry key from the unprefixed name and removes the entry before closing
        // the backing store.
        String key = prefixName(name);
        openStores.remove(key);
        store.close();
    }

    public void clearRecords() throws NimStoreException {
        store.clear();
    }

    public int getRecordCount() throws NimStoreException {
        return store.getRecordCount();
    }

    public int getSize() {
        // The cast narrows the backend size to int.
        return (int) store.getSize();
    }

    public com.jalnetec.pal.store.RecordStore getBackingStore() {
        return store;
    }
}
