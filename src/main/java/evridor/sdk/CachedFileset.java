/*
 * Serves the files of one named fileset through FilesetHandle. Construction first loads a per-name
 * raw listing. The inner manifest then parses the store's last record and, if the raw listing's
 * timestamp disagrees, deletes the store and rebuilds the manifest from that listing. Reads run
 * readFileBytes, then findEntry, readEntry and readEntryFromStore. They take bytes from loose
 * files or from the store record numbered by the header's version, behind a preload map, a
 * one-entry byte cache and a cache of parsed TPS trees. saveTps wipes everything and rebuilds it
 * from a parsed TPS tree.
 */
package evridor.sdk;

import com.jalnetec.ab.fileset.Fileset;
import com.jalnetec.ab.fileset.FilesetException;
import com.jalnetec.ab.fileset.FilesetFile;
import com.jalnetec.ab.fileset.FilesetHandle;
import com.jalnetec.pal.store.NimStoreException;
import com.jalnetec.tps.TemplateSource;
import com.jalnetec.tps.TemplateSources;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.TpsUnpacker;
import com.jalnetec.tps.UnpackError;
import com.jalnetec.tps.attrio.TypedAttrReader;
import com.jalnetec.util.stream.StreamException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Exposes a fileset whose manifest lives as the last record of a PersistentStore keyed by the descriptor
 * path. When localUri is usable, file bytes come from loose files under localUri/name/ instead.
 */
public class CachedFileset implements FilesetHandle {
    private static final String MANIFEST_FILE = "fileset.manifest";
    private static final String PATH_SEPARATOR = "/";
    /**
     * After class initialization an empty string means loose files are not used, because the
     * static block blanks unusable values.
     */
    private static String localUri = NavContext.getInstance().getSettings()
            .getString(40);
    /**
     * Shared by every instance and keyed by fileset name, so a listing is parsed once per process
     * unless parsing fails. Access is guarded by synchronizing on the table itself.
     */
    private static Hashtable infoCache = new Hashtable();
    /**
     * Null when localUri is unusable or the listing failed to parse. When valid, reads come from
     * loose files instead of store records.
     */
    private FileSetInfo rawInfo;
    /**
     * One-entry cache of the last record read, matched by header version. Version 0 with null
     * bytes means nothing is cached.
     */
    private byte[] cachedBytes;
    private int cachedVersion;
    private PersistentStore store;
    /**
     * Filled by reload with every readable entry and checked first by readFileBytes.
     */
    private Hashtable preloaded;
    /**
     * Set by the manifest while loading to ask for the store to be deleted and rebuilt from the
     * raw listing.
     */
    private boolean reloadNeeded;
    private String fullPath;
    private String name;
    private String storeKey;
    private FilesetFile descriptor;
    private TemplateSource tpsSource;
    private FilesetManifest manifest;
    /**
     * Parsed TPS trees keyed by resource or child name.
     */
    private Hashtable tpsCache;

    public CachedFileset(FilesetFile descriptor, TemplateSource tpsSource) {
        this.name = descriptor.getName();
        this.storeKey = descriptor.getPath();
        this.descriptor = descriptor;
        this.tpsSource = tpsSource;
        // Order matters here. storeKey must be set before the manifest opens the store, and
        // rawInfo must exist before the manifest, whose loading reads the raw timestamp and may
        // import the raw listing.
        initRawInfo();
        this.manifest = new FilesetManifest();
        this.tpsCache = new Hashtable();
        // The dirty flag is false only when a stored record or a raw import marked the manifest
        // clean.
        descriptor.setLoaded(this.manifest.dirty);
    }

    private PersistentStore openStore(boolean forWrite) throws NimStoreException {
        return PersistentStore.openStore(this.storeKey, forWrite);
    }

    /**
     * Unpacks with a template source built from the given dependency bytes instead of the
     * instance's tpsSource. Both failure kinds become a FilesetException carrying the original
     * text.
     */
    private TpsNode unpackTps(byte[] tpsData, byte[] dependency)
            throws FilesetException {
        try {
            return TpsUnpacker.unpack(TemplateSources.fromStream(
                    new ByteArrayInputStream(dependency)), tpsData);
        } catch (StreamException e) {
            throw new FilesetException(new StringBuffer().append(
                    "TPS stream error: ").append(e).toString());
        } catch (UnpackError e1) {
            throw new FilesetException(new StringBuffer().append(
                    "TPS unpack error: ").append(e1).toString());
        }
    }

    /**
     * Returns the whole record behind a header and reuses the last result when the version
     * matches. The store is opened lazily and kept open across reads unless performance mode
     * closes it after each one.
     */
    private byte[] readEntry(FileHeader header) throws FilesetException {
        if (header == null)
            throw new IllegalArgumentException("invalid fileHeader : null");
        if (header.version == this.cachedVersion) {
            if (this.cachedBytes != null)
                return this.cachedBytes;
        } else {
            this.cachedVersion = 0;
            this.cachedBytes = null;
        }
        byte[] bytes;
        try {
            if (this.store == null) {
                this.store = openReadStore();
            }
            try {
                bytes = readEntryFromStore(header);
            } finally {
                if (DebugConfig.performanceEnabled) {
                    this.store.closeStore();
                    this.store = null;
                }
            }
        } catch (NimStoreException e) {
            if (DebugConfig.DEBUG) {
                DebugLoggerFactory.logExceptionLevel(e, 16384L,
                        (byte) 1);
            }
            throw new FilesetException(e.getMessage());
        }
        // Only enabled descriptors keep the result for the next call with the same version.
        if (this.descriptor.isEnabled()) {
            this.cachedVersion = header.version;
            this.cachedBytes = bytes;
        }
        return bytes;
    }

    /**
     * With a valid raw listing, the header name is mapped to a loose file. Otherwise the header
     * version is used as the store record number, so the caller must have opened the store first.
     */
    private byte[] readEntryFromStore(FileHeader header) {
        if (header == null)
            throw new IllegalArgumentException("invalid file header : null");
        byte[] recordData = null;
        if ((this.rawInfo != null) && (this.rawInfo.isValid())) {
            Integer idx = (Integer) this.rawInfo.indexByName.get(header.name);
            if (idx == null)
                throw new IllegalArgumentException(
                        "invalid file header : name not found");
            int index = idx.intValue();
            // An out-of-range index, or no usable localUri, leaves the result null. readFileBytes
            // then ends in its catch and returns null.
            if ((index >= 0) && (index < this.rawInfo.count)) {
                String filePath = buildFilePath(this.rawInfo.fileNames[index]);
                if (filePath != null)
                    recordData = PersistentStore.readFile(filePath);
            }
        } else {
            if (this.store == null)
                throw new IllegalArgumentException(
                        "invalid nim store : null");
            recordData = this.store.getRecord(header.version);
        }
        return recordData;
    }

    /**
     * Names match case-insensitively in manifest order, so among duplicate names the first wins.
     * An unknown name throws with the name as the message.
     */
    private synchronized FileHeader findEntry(String uriPath)
            throws FilesetException {
        checkReady();
        for (int i = 0; i < this.manifest.entries.size(); i++) {
            FileHeader entry = (FileHeader) this.manifest.entries.elementAt(i);
            if (uriPath.equalsIgnoreCase(entry.name))
                return entry;
        }
        throw new FilesetException(uriPath);
    }

    /**
     * For example, localUri L, name maps and file a.tps give L/maps/a.tps. Returns null without a
     * localUri.
     */
    private String buildFilePath(String fileName) {
        if ((fileName != null) && (this.localUri != null)
                && (!this.localUri.equals("")))
            return new StringBuffer().append(this.localUri).append("/")
                    .append(this.name).append("/").append(fileName).toString();
        return null;
    }

    /**
     * Same error mapping as unpackTps, but uses the instance's template source.
     */
    private TpsNode unpackTpsStream(byte[] tpsData) throws FilesetException {
        try {
            return TpsUnpacker.unpack(this.tpsSource, tpsData);
        } catch (StreamException e) {
            throw new FilesetException(new StringBuffer().append(
                    "TPS stream error: ").append(e).toString());
        } catch (UnpackError e1) {
            throw new FilesetException(new StringBuffer().append(
                    "TPS unpack error: ").append(e1).toString());
        }
    }

    /**
     * Replaces the whole fileset. resetAll deletes the store and clears caches, then the new
     * timestamp comes from the tree's ts attribute and the raw listing is marked unchecked.
     */
    private synchronized void loadFromTps(TpsNode tpsRoot)
            throws FilesetException {
        resetAll();
        this.manifest.timestamp = TypedAttrReader.getLong(tpsRoot, "ts");
        this.manifest.dirty = false;
        if (this.rawInfo != null) {
            this.rawInfo.setChecked(false);
        }
        try {
            PersistentStore newStore = openStore(true);
            try {
                // The writer runs first so the manifest, appended afterwards, ends up as the last
                // record, which is the one readRecords parses.
                new FileSetWriter(newStore, tpsRoot, this);
                this.manifest.write(newStore);
            } finally {
                newStore.closeStore();
            }
        } catch (NimStoreException e) {
            throw new FilesetException(e.getMessage());
        }
    }

    /**
     * Leaves localUri non-empty only when it contains a colon. Any failure while checking blanks
     * it too.
     */
    private static void initLocalUri() {
        try {
            if ((localUri == null) || (localUri.equals(""))
                    || (localUri.indexOf(":") == -1)) {
                DebugLoggerFactory.logMessage(new StringBuffer().append(
                        "invalid localFilesetURI : ").append(localUri)
                        .toString(), 16384L, (byte) 4);
                localUri = "";
                return;
            }
        } catch (Exception e) {
            localUri = "";
            if (DebugConfig.DEBUG)
                DebugLoggerFactory.logMessage(e.getMessage(), 16384L,
                        (byte) 4);
        }
    }

    /**
     * Looks up, or else parses, the shared listing at localUri/name/fileset.manifest. A parse
     * failure is only logged and not cached, so rawInfo stays null and a later instance tries
     * again.
     */
    private void initRawInfo() {
        if ((this.localUri != null) && (!this.localUri.equals(""))) {
            FileSetInfo cachedInfo;
            synchronized (infoCache) {
                cachedInfo = (FileSetInfo) infoCache.get(this.name);
                if (cachedInfo != null) {
                    this.rawInfo = cachedInfo;
                    return;
                }
                try {
                    if (DebugConfig.DEBUG)
                        DebugLoggerFactory.logMessage(new StringBuffer().append(
                                "initRawFilesetInfo : ").append(this.name)
                                .toString(), 16384L, (byte) 8);
                    cachedInfo = FileSetInfo.parse(PersistentStore
                            .listFiles(new StringBuffer().append(this.localUri)
                                    .append("/").append(this.name).append("/")
                                    .append("fileset.manifest").toString()));
                    this.rawInfo = cachedInfo;
                    infoCache.put(this.name, cachedInfo);
                } catch (Exception e) {
                    if (DebugConfig.DEBUG)
                        DebugLoggerFactory.logMessage(e.getMessage(),
                                16384L, (byte) 1);
                }
            }
        }
    }

    private synchronized boolean isReady() {
        return true;
    }

    private PersistentStore openReadStore() throws NimStoreException {
        return openStore(false);
    }

    private void checkReady() {
        if (!isReady())
            throw new IllegalStateException("ready fileset required");
    }

    /**
     * Closes and forgets the store, deletes it, and empties the manifest and every cache, leaving
     * the fileset empty for loadFromTps to refill. Close errors are ignored so the delete still
     * happens.
     */
    private synchronized void resetAll() throws FilesetException {
        try {
            if (this.store != null) {
                this.store.closeStore();
            }
            this.store = null;
        } catch (NimStoreException ignored) {
        }
        delete();
        this.manifest.reset();
        this.tpsCache.clear();
        if (this.preloaded != null) {
            this.preloaded.clear();
        }
        this.cachedVersion = 0;
        this.cachedBytes = null;
    }

    private String getFullPath() {
        if (this.fullPath == null) {
            this.fullPath = new StringBuffer().append(this.localUri).append("/")
                    .append(this.name).toString();
        }
        return this.fullPath;
    }

    /**
     * 0 without a raw listing. The manifest treats that as no raw data, since it requires a
     * positive stored timestamp.
     */
    private long getRawTimestamp() {
        return this.rawInfo != null ? this.rawInfo.timestamp : 0L;
    }

    /**
     * Records the flag in the manifest and rewrites the store's last record in place. Save errors
     * are only logged.
     */
    @Override
    public void setWritable(boolean writable) {
        this.manifest.dirty = writable;
        try {
            this.manifest.update();
        } catch (FilesetException e) {
            DebugLoggerFactory.logMessage(new StringBuffer().append(
                    "Fileset Save Exception ").append(e.getMessage())
                    .toString(), 16384L, (byte) 4);
        }
    }

    /**
     * Builds a config view over a parsed TPS tree for childName, reusing a cached tree when there
     * is one. Any failure, including a missing file, is reported as Not a config fileset.
     */
    @Override
    public Fileset getChildByName(String childName) throws FilesetException {
        TpsNode tpsRoot = null;
        ConfigNodeAdapter configFileset = null;
        try {
            if (this.tpsCache.containsKey(childName)) {
                tpsRoot = (TpsNode) this.tpsCache.get(childName);
            } else {
                byte[] tpsBytes = null;
                // Data held by the descriptor takes priority over the stored file and is then used
                // for every child name.
                if (this.descriptor.getData() != null) {
                    tpsBytes = this.descriptor.getData();
                } else {
                    tpsBytes = readFileBytes(childName);
                }
                // For a descriptor named a/b/roads this looks for roads.tpslib. When that file is
                // found, its bytes serve as the template source for unpacking.
                String[] stringarray = StringUtils2.splitTrimmed(
                        this.descriptor.getName(),
                        "/".charAt(0), true);
                byte[] tpslibBytes = readFileBytes(new StringBuffer()
                        .append(stringarray[(stringarray.length - 1)])
                        .append(".tpslib").toString());
                if (tpslibBytes != null) {
                    tpsRoot = unpackTps(tpsBytes, tpslibBytes);
                } else {
                    tpsRoot = unpackTpsStream(tpsBytes);
                }
            }
            String encoding = null;
            // Trees are cached only outside performance mode and only for enabled descriptors.
            if (!DebugConfig.performanceEnabled) {
                if (this.descriptor.isEnabled()) {
                    this.tpsCache.put(childName, tpsRoot);
                }
            }
            // A descriptor encoding overrides the global one.
            if (this.descriptor.getEncoding() != null) {
                encoding = this.descriptor.getEncoding();
            } else {
                encoding = NavContext.getInstance().getEncoding();
            }
            configFileset = new ConfigNodeAdapter(tpsRoot, encoding, childName);
        } catch (Exception e) {
            throw new FilesetException("Not a config fileset");
        }
        return configFileset;
    }

    @Override
    public byte[] loadResource(String fileName) {
        return readFileBytes(fileName);
    }

    /**
     * Preloaded bytes win. Otherwise the entry's record is read and, if the header covers only
     * part of it, that slice is copied: offset 10 and length 4 in a 20-byte record yield a new
     * 4-byte array. A full-record header returns the record array itself, which may also be the
     * cached one. Any failure yields null.
     */
    public synchronized byte[] readFileBytes(String fileName) {
        byte[] result = null;
        try {
            if (this.preloaded != null) {
                result = (byte[]) this.preloaded.get(fileName);
                if (result != null) {
                    return result;
                }
            }
            FileHeader header = findEntry(fileName);
            byte[] rawBytes = readEntry(header);
            if ((header.offset == 0) && (header.length == rawBytes.length)) {
                result = rawBytes;
            } else {
                result = new byte[header.length];
                System.arraycopy(rawBytes, header.offset, result, 0,
                        header.length);
            }
            return result;
        } catch (Exception e) {
            if (DebugConfig.DEBUG)
                DebugLoggerFactory.logMessage(e.getMessage(), 16384L,
                        (byte) 1);
        }
        return null;
    }

    /**
     * Positions follow manifest order. A bad position raises ArrayIndexOutOfBoundsException from
     * Vector, a subclass of the declared type.
     */
    @Override
    public String getNameAt(int position) throws IndexOutOfBoundsException {
        FileHeader entry = (FileHeader) this.manifest.entries.elementAt(position);
        return entry.name;
    }

    /**
     * A cached tree is returned as is. A freshly parsed tree is cached only when intern is set and
     * performance mode is off, and its child cache is cleared before it is returned.
     */
    public TpsNode loadTpsCached(String resource, boolean intern)
            throws FilesetException {
        if (this.tpsCache.containsKey(resource)) {
            return (TpsNode) this.tpsCache.get(resource);
        }
        byte[] data = readFileBytes(resource);
        TpsNode tpsRoot = unpackTpsStream(data);
        if (!DebugConfig.performanceEnabled) {
            if (intern) {
                this.tpsCache.put(resource, tpsRoot);
            }
        }
        tpsRoot.clearChildCache();
        return tpsRoot;
    }

    /**
     * Appends to the in-memory manifest only. Nothing is stored until the manifest is written.
     */
    void addEntry(FileHeader entry) {
        this.manifest.entries.addElement(entry);
    }

    /**
     * Drops every in-memory cache and closes the store. The next readEntry reopens it.
     */
    @Override
    public void clearCache() {
        if (this.tpsCache != null) {
            this.tpsCache.clear();
        }
        if (this.preloaded != null) {
            this.preloaded.clear();
        }
        if (this.store != null) {
            this.store.closeStore();
            this.store = null;
        }
        this.cachedBytes = null;
        this.cachedVersion = 0;
    }

    /**
     * Closes the store and removes it from persistence, ignoring failures, then marks the manifest
     * dirty and not loaded and passes that to the descriptor.
     */
    @Override
    public void delete() {
        try {
            if (this.store != null) {
                this.store.closeStore();
            }
        } catch (Exception ignored) {
        }
        try {
            PersistentStore.deleteStore(this.storeKey);
        } catch (Exception ignored) {
        }
        this.manifest.dirty = true;
        this.manifest.loaded = false;

        if (this.descriptor != null)
            this.descriptor.setLoaded(this.manifest.dirty);
    }

    /**
     * Errors from the rebuild are only logged, so callers cannot tell whether it succeeded.
     */
    public void saveTps(TpsNode tpsRoot) {
        try {
            loadFromTps(tpsRoot);
        } catch (Exception e) {
            if (DebugConfig.DEBUG)
                DebugLoggerFactory.logExceptionLevel(e, 16384L,
                        (byte) 1);
        }
    }

    /**
     * True after the manifest was read or written successfully, false after delete.
     */
    public boolean exists() {
        return this.manifest.loaded;
    }

    public String getName() {
        return this.name;
    }

    /**
     * -1 after a reset, otherwise the ts value or the stored timestamp.
     */
    public long getTimeStamp() {
        return this.manifest.timestamp;
    }

    @Override
    public FilesetFile getFileData() {
        return this.descriptor;
    }

    @Override
    public int getCount() {
        return this.manifest.entries.size();
    }

    /**
     * Reads every entry into a fresh map and swaps it in only at the end, so during the loop
     * readFileBytes still serves entries from the previous preload map. Entries that fail to read
     * are left out and go back to the store later.
     */
    @Override
    public synchronized void reload() {
        checkReady();
        Hashtable newCache = new Hashtable();
        Enumeration entryEnum = this.manifest.entries.elements();
        while (entryEnum.hasMoreElements()) {
            FileHeader entry = (FileHeader) entryEnum.nextElement();
            byte[] bytes = readFileBytes(entry.name);
            if (bytes != null) {
                newCache.put(entry.name, bytes);
            }
        }
        this.preloaded = newCache;
        this.cachedBytes = null;
        this.cachedVersion = 0;
    }

    /**
     * Must stay below the localUri initializer, because Java runs static initializers in textual
     * order.
     */
    static
    {
        initLocalUri();
    }

    /**
     * Holds a dirty flag, a timestamp and the FileHeader entries, all serialized as one store
     * record. storedTimestamp holds the raw listing's timestamp for the reload decision.
     */
    class FilesetManifest {
        boolean dirty;
        boolean loaded;
        long timestamp;
        long storedTimestamp;
        Vector entries;

        /**
         * reset runs first so entries exists before readFields appends to it.
         */
        FilesetManifest() {
            reset();
            loadOnCreate();
        }

        private void writeRecords(PersistentStore targetStore, boolean replaceFirst)
                throws NimStoreException,
                FilesetException {
            byte[] data = null;
            try {
                data = serialize();
            } catch (IOException e) {
                throw new FilesetException(e.getMessage());
            }
            // Overwrites record number getRecordCount(), the last record, which readRecords parses.
            // An empty store gets an append instead.
            if ((replaceFirst) && (targetStore.getRecordCount() > 0)) {
                targetStore
                        .writeRecord(targetStore.getRecordCount(), data, 0, data.length);
            } else {
                targetStore.appendRecord(data, 0, data.length);
            }
            // Set only after the record write succeeds.
            this.loaded = true;
        }

        /**
         * Rebuilds entries from the raw listing: each takes the alias when it is non-empty and the
         * file name otherwise, offset 0 and the listed size. Versions are numbered from 1, so two
         * files get versions 1 and 2. The timestamp is set to the raw one, so on the next load the
         * appended record, the store's only one, shows count 1 with equal timestamps and no
         * re-import happens.
         */
        private void importRawEntries(PersistentStore targetStore)
                throws NimStoreException {
            try {
                if ((CachedFileset.this.rawInfo != null)
                        && (this.storedTimestamp > 0L)) {
                    this.entries.removeAllElements();
                    int id = 1;
                    for (int i = 0; i < CachedFileset.this.rawInfo.count; i++) {
                        String uriName = !CachedFileset.this.rawInfo.aliases[i]
                                .equals("") ? CachedFileset.this.rawInfo.aliases[i]
                                : CachedFileset.this.rawInfo.fileNames[i];
                        this.entries.addElement(new FileHeader(uriName, id++,
                                0, CachedFileset.this.rawInfo.sizes[i]));
                    }

                    this.dirty = false;
                    this.timestamp = this.storedTimestamp;
                    writeRecords(targetStore, false);
                    CachedFileset.this.descriptor.setCompressed(true);
                }
            } catch (FilesetException e) {
                if (DebugConfig.DEBUG) {
                    DebugLoggerFactory.logMessage(e.getMessage(),
                            16384L, (byte) 1);
                }
                reset();
            }
        }

        private void readRecords(PersistentStore sourceStore)
                throws NimStoreException, IOException {
            int count = sourceStore.getRecordCount();
            if (count < 0) {
                throw new NimStoreException("error while reading record");
            }
            if (count > 0) {
                // Record number count is the last record.
                parseRecord(sourceStore.getRecord(count));
            }
            // Decide from the stored record count and timestamps whether the raw fileset must be re-imported
            if ((hasRawInfo()) && (this.storedTimestamp > 0L)) {
                // With one record whose timestamp is 500, a raw timestamp of 500 keeps the store
                // and 600 forces a re-import. With several records, re-import happens unless the
                // raw timestamp is older than the manifest's.
                if (count == 0) {
                    setReloadFlags(true, true);
                } else if (count == 1) {
                    if (this.storedTimestamp != this.timestamp)
                        setReloadFlags(true, true);
                    else
                        setReloadFlags(true, false);
                } else if (count > 1) {
                    if (this.storedTimestamp >= this.timestamp)
                        setReloadFlags(true, true);
                    else
                        setReloadFlags(false, false);
                }
                return;
            }

            // Without raw data, an empty or single-record store is treated as having no manifest,
            // and what was parsed is discarded.
            if (count <= 1) {
                reset();
            }
            setReloadFlags(false, false);
        }

        private void parseRecord(byte[] recordData) throws IOException {
            if ((recordData == null) || (recordData.length <= 0)) {
                throw new NimStoreException("error while reading record");
            }
            DataInputStream dataIn = new DataInputStream(
                    new ByteArrayInputStream(recordData));
            try {
                readFields(dataIn);
            } finally {
                dataIn.close();
            }
        }

        /**
         * Reads fields in the order serialize writes them: dirty, timestamp, entry count, then
         * each FileHeader. Entries are appended, so the list must be empty beforehand.
         */
        private void readFields(DataInputStream dataIn) throws IOException {
            this.dirty = dataIn.readBoolean();
            this.timestamp = dataIn.readLong();
            int count = dataIn.readInt();
            for (int i = 0; i < count; i++)
                this.entries.addElement(new FileHeader(dataIn));
        }

        /**
         * The raw timestamp is captured and reloadNeeded cleared before reading, so only
         * readRecords decides on re-import. On re-import the store is deleted and reopened for
         * writing, so the imported manifest becomes its sole record. Any store or stream failure
         * empties the manifest.
         */
        private void loadOnCreate() {
            try {
                PersistentStore rawStore = openReadStore();
                try {
                    this.storedTimestamp = getRawTimestamp();
                    CachedFileset.this.reloadNeeded = false;
                    readRecords(rawStore);
                    this.entries.trimToSize();
                    this.loaded = true;
                } finally {
                    rawStore.closeStore();
                }
                if (CachedFileset.this.reloadNeeded) {
                    if (CachedFileset.this.store != null) {
                        CachedFileset.this.store.closeStore();
                    }
                    PersistentStore.deleteStore(CachedFileset.this.storeKey);
                    PersistentStore newStore = CachedFileset.this.openStore(true);
                    try {
                        importRawEntries(newStore);
                    } finally {
                        newStore.closeStore();
                    }
                }
            } catch (NimStoreException e) {
                reset();
            } catch (IOException e1) {
                reset();
            }
        }

        private boolean hasRawInfo() {
            return CachedFileset.this.rawInfo != null;
        }

        /**
         * Produces the layout readFields expects.
         */
        private byte[] serialize() throws IOException {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(outStream);
            try {
                dataOut.writeBoolean(this.dirty);
                dataOut.writeLong(this.timestamp);
                dataOut.writeInt(this.entries.size());
                Enumeration itemEnum = this.entries.elements();
                while (itemEnum.hasMoreElements()) {
                    FileHeader item = (FileHeader) itemEnum.nextElement();
                    item.writeTo(dataOut);
                }
                return outStream.toByteArray();
            } finally {
                try {
                    dataOut.close();
                } catch (IOException ignored) {
                }
                try {
                    outStream.close();
                } catch (IOException ignored) {
                }
            }
        }

        private void setReloadFlags(boolean rawChecked, boolean needsReload) {
            CachedFileset.this.reloadNeeded = needsReload;
            if (CachedFileset.this.rawInfo != null)
                CachedFileset.this.rawInfo.setChecked(rawChecked);
        }

        /**
         * Timestamps of -1 mark a missing manifest. A new Vector replaces the old one instead of
         * clearing it, and loaded is left unchanged.
         */
        private void reset() {
            this.dirty = true;
            this.timestamp = -1L;
            this.entries = new Vector();
            this.storedTimestamp = -1L;
        }

        /**
         * Appends, which loadFromTps needs so the manifest lands after the writer's records.
         */
        void write(PersistentStore targetStore) throws NimStoreException,
                FilesetException {
            writeRecords(targetStore, false);
        }

        /**
         * Opens the store for writing and replaces the last record in place, or appends when the
         * store is empty.
         */
        void update() throws FilesetException {
            try {
                PersistentStore rawStore = CachedFileset.this.openStore(true);
                try {
                    writeRecords(rawStore, true);
                } finally {
                    rawStore.closeStore();
                }
            } catch (NimStoreException e) {
                throw new FilesetException(e.getMessage());
            }
        }
    }
}
