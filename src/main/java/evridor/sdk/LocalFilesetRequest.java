/*
 * Runs a fileset request as a background status check and reports the outcome to a
 * FilesetArrayListener. process hands the batch's files and this request to a FileSetStatusRequest
 * worker and starts it. updateStatus compares a file's server timestamp with the cached copy, and
 * onFilesetsLoaded ends the request and notifies the listener. The inProgress flag allows one
 * request at a time and is cleared by completion, cancelRequest or reset. The constructor installs
 * the stream provider on the shared FilesetManagerImpl.INSTANCE, which affects every user of that
 * manager.
 */
package evridor.sdk;

import com.jalnetec.ab.fileset.FileBatch;
import com.jalnetec.ab.fileset.FilesetArrayListener;
import com.jalnetec.ab.fileset.FilesetFile;
import com.jalnetec.ab.fileset.FilesetRequest;
import com.jalnetec.ab.fileset.StreamProvider;

public class LocalFilesetRequest extends FilesetRequest
{

    private FilesetArrayListener listener;
    private FileSetRequest worker;
    private boolean inProgress;

    public LocalFilesetRequest(FilesetArrayListener filesetarraylistener, StreamProvider streamProvider)
    {
        inProgress = false;
        listener = filesetarraylistener;
        FilesetManagerImpl.INSTANCE.setDataProvider(streamProvider);
    }

    /**
     * A lookup exception is treated like a missing cache, so it forces an update. Only a cached
     * copy that exists and is at least as new as timeStamp avoids one: cached 120 against server
     * 100 needs none, while cached 90 does.
     */
    void updateStatus(FilesetFile filesetfile, String name, long timeStamp)
    {
        boolean absent = false;
        CachedFileset cachedfileset;
        boolean updateRequired;
        try
        {
            cachedfileset = FilesetManagerImpl.INSTANCE.getOrCreateFileset(filesetfile, false);
        }
        catch (Exception exception)
        {
            cachedfileset = null;
        }
        // An update is needed unless a current local copy exists
        if (cachedfileset != null && cachedfileset.getTimeStamp() >= timeStamp && cachedfileset.exists())
        {
            updateRequired = false;
        } else
        {
            updateRequired = true;
        }
        filesetfile.setLoaded(updateRequired);
        // The debug block only logs and changes no state.
        if (DebugConfig.DEBUG)
        {
            DebugLoggerFactory.logMessage("updateStatus : --------------------", 16384L, (byte)8);
            DebugLoggerFactory.logMessage((new StringBuilder()).append("updateStatus : fileset name   : ").append(name).toString(), 16384L, (byte)8);
            boolean nullFileset = absent;
            if (cachedfileset == null)
            {
                nullFileset = true;
            }
            DebugLoggerFactory.logMessage((new StringBuilder()).append("updateStatus : null fileset   : ").append(nullFileset).toString(), 16384L, (byte)8);
            DebugLoggerFactory.logMessage((new StringBuilder()).append("updateStatus : server t.s.    : ").append(timeStamp).toString(), 16384L, (byte)8);
            String value;
            if (cachedfileset != null)
            {
                value = String.valueOf(cachedfileset.getTimeStamp());
            } else
            {
                value = "n/a";
            }
            DebugLoggerFactory.logMessage((new StringBuilder()).append("updateStatus : native t.s.    : ").append(value).toString(), 16384L, (byte)8);
            if (cachedfileset != null)
            {
                value = String.valueOf(cachedfileset.exists());
            } else
            {
                value = "n/a";
            }
            DebugLoggerFactory.logMessage((new StringBuilder()).append("updateStatus : exists         : ").append(value).toString(), 16384L, (byte)8);
            DebugLoggerFactory.logMessage((new StringBuilder()).append("updateStatus : updateRequired : ").append(updateRequired).toString(), 16384L, (byte)8);
            DebugLoggerFactory.logMessage((new StringBuilder()).append("updateStatus : raw fs loaded  : ").append(filesetfile.isCompressed()).toString(), 16384L, (byte)8);
        }
        // Only a cached fileset that needs an update is marked writable; no cache, or an
        // up-to-date one, is left as is.
        if (cachedfileset != null && updateRequired)
        {
            cachedfileset.setWritable(updateRequired);
        }
    }

    /**
     * Throws IllegalStateException while a request runs. The listener hears onRequestStart before
     * the flag is set and the worker starts. The worker field is replaced on each call, so
     * cancelRequest targets the latest worker.
     */
    @Override
    public void process(FileBatch filebatch)
    {
        if (inProgress)
        {
            throw new IllegalStateException("Another request is in progress");
        } else
        {
            FilesetFile files[] = filebatch.getFiles();
            worker = new FileSetStatusRequest(listener, files, this);
            listener.onRequestStart(this);
            inProgress = true;
            worker.start();
            return;
        }
    }

    /**
     * Clears the flag before calling the listener, so a listener may start a new request from
     * onFilesReady or onRequestComplete without hitting the in-progress check.
     */
    void onFilesetsLoaded(FilesetFile files[])
    {
        inProgress = false;
        listener.onFilesReady(files, this);
        listener.onRequestComplete(this);
    }

    @Override
    public void cancelRequest()
    {
        // The worker is cancelled only while a request runs; the flag is cleared in every case and
        // no completion callbacks are sent here.
        if (inProgress && worker != null)
        {
            worker.cancel();
        }
        inProgress = false;
    }

    @Override
    public boolean isRequestInProgress()
    {
        return inProgress;
    }

    /**
     * Clears the flag without touching the worker, unlike cancelRequest.
     */
    void reset()
    {
        inProgress = false;
    }
}
