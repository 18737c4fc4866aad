/*
 * Opens and downloads filesets that all read one template store, loaded lazily from a stream
 * provider. It keeps them in a static cache keyed by name and shared by every instance. Both open
 * and submit go through getOrCreateFileset. submit refuses to start while requestInProgress is
 * set, so one batch runs at a time, and it gives the download task this manager.
 */
package evridor.sdk;

import com.jalnetec.ab.fileset.FileBatch;
import com.jalnetec.ab.fileset.FilesetException;
import com.jalnetec.ab.fileset.FilesetFile;
import com.jalnetec.ab.fileset.FilesetHandle;
import com.jalnetec.ab.fileset.FilesetListener;
import com.jalnetec.ab.fileset.StreamProvider;
import com.jalnetec.nb.LifecycleListener;
import com.jalnetec.tps.TemplateSource;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.TpsReader;
import com.jalnetec.tps.attrio.AttrStrings;

import java.util.Hashtable;

public class FilesetManagerImpl extends com.jalnetec.ab.fileset.FilesetManager implements LifecycleListener {

    /**
     * Static, so every instance reuses the first store read.
     */
    private static TemplateSource sharedStore;
    private FileSetRequest activeTask;
    private boolean requestInProgress = false;
    private FilesetListener listener;
    private StreamProvider dataProvider;
    private static Hashtable filesetCache = new Hashtable();
    static FilesetManagerImpl INSTANCE = new FilesetManagerImpl();

    /**
     * Used for INSTANCE: registers with InternalManager for lifecycle events and leaves listener
     * and dataProvider null.
     */
    private FilesetManagerImpl() {
        InternalManager.getInstance().addListener(this);
    }

    public FilesetManagerImpl(FilesetListener listener, StreamProvider dp) {
        this.listener = listener;
        this.dataProvider = dp;
    }

    private static void setSharedStore(TemplateSource multi) {
        FilesetManagerImpl.sharedStore = multi;
    }

    private void addFilesets(FilesetFile[] files) {
        for (int i = 0; i < files.length; i++) {
            getOrCreateFileset(files[i], true);
        }
    }

    /**
     * Reads the stream on the first call only, then drops dataProvider, so that first call needs a
     * provider to be set.
     */
    private TemplateSource getSharedStore() {
        if (sharedStore == null) {
            setSharedStore(TpsReader.read(dataProvider.getInputStream()));
            dataProvider = null;
        }
        return sharedStore;
    }

    @Override
    public FilesetHandle open(FilesetFile fileRef) throws FilesetException {
        // Caches only when the reference carries no data of its own.
        CachedFileset fileset = getOrCreateFileset(fileRef, fileRef.getData() == null);
        // Throws only when there is neither an existing fileset nor data to build one.
        if (!fileset.exists() && fileRef.getData() == null) {
            throw new FilesetException("Fileset " + fileRef.getName() + " doesnot exist. ");
        }
        return fileset;
    }

    CachedFileset getOrCreateFileset(FilesetFile fileRef, boolean cache) {
        CachedFileset fileset = (CachedFileset) filesetCache.get(fileRef.getName());
        // A cached entry is reused while it still exists(). A stale entry is always replaced in
        // the cache, while a missing one is stored only when cache is true.
        if (fileset == null || !fileset.exists()) {
            boolean oldEntry = fileset != null;
            fileset = new CachedFileset(fileRef, getSharedStore());
            if (cache || oldEntry) {
                filesetCache.put(fileRef.getName(), fileset);
            }
        }
        return fileset;
    }

    @Override
    public void submit(FileBatch fileset){
        FilesetFile[] files;

        // The flag is set before the task starts, so a task that finishes at once clears it.
        if (requestInProgress) {
            throw new IllegalStateException("Another request is in progress");
        }
        files = fileset.getFiles();

        addFilesets(files);
        activeTask = new FilesetDownloadRequest(listener, files, this);
        listener.onRequestStart(this);
        requestInProgress = true;
        activeTask.start();
    }

    public void setDataProvider(StreamProvider dp) {
        this.dataProvider = dp;
    }

    // Only event codes 1 and 2 are accepted; code 2 clears the fileset cache.
    @Override
    public void onLifecycleEvent(short code) {
        if (code == 2) {
            if (filesetCache != null) {
                filesetCache.clear();
            }
        } else if (code != 1) {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public void cancelRequest() {
        // The flag is cleared even when no task was running.
        if (requestInProgress && activeTask != null) {
            activeTask.cancel();
        }
        requestInProgress = false;
    }

    void handleResponse(TpsNode response) {
        // The name attribute selects the cached fileset. The listener's answer to onFileRequest
        // decides whether the response is saved, announced and then made read-only.
        String filesetName = AttrStrings.readString(response, "name");
        CachedFileset fileset;
        fileset = (CachedFileset) filesetCache.get(filesetName);
        if (listener.onFileRequest(fileset.getFileData(), this)) {
            fileset.saveTps(response);
            listener.onFilesetOpened(fileset, this);
            fileset.setWritable(false);
        }
    }

    @Override
    public boolean isRequestInProgress() {
        return requestInProgress;
    }

    /**
     * Both methods only clear the flag, so submit accepts another batch; activeTask is kept.
     */
    void markRequestFinished() {
        requestInProgress = false;
    }

    void markRequestAborted() {
        requestInProgress = false;
    }
}
