/*
 * A fileset request whose type string is "fileset-download" and which, on completion, passes each
 * "fileset" child of the response to the request callback. Children are handled one at a time, so
 * a failure on one is reported through the listener's error hook with code 66 and the loop goes on
 * to the next. After the children, the listener is told the request completed, and only then is
 * the callback marked finished.
 */
package evridor.sdk;

import com.jalnetec.ab.fileset.FilesetFile;
import com.jalnetec.ab.fileset.FilesetListener;
import com.jalnetec.nb.NBException;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;

import java.util.Enumeration;

public class FilesetDownloadRequest extends FileSetRequest
{
    public FilesetDownloadRequest(final FilesetListener l, final FilesetFile[] filesetFiles, final FilesetManagerImpl filesetManager) {
        super(l, filesetFiles, filesetManager);
    }
    
    @Override
    protected String getType() {
        return "fileset-download";
    }
    
    @Override
    public void onRequestCompleted(final LocationRequestCallback locationRequestCallback, final TpsNode responseElement) {
        DebugLog3.logObjectBit14Level8("FilesetDownloadRequest.requestComplete() start");
        // A null enumeration skips all child handling, but completion is still reported below.
        final Enumeration children = responseElement.findChild("fileset");
        if (children != null) {
            while (children.hasMoreElements()) {
                try {
                    this.requestCallback.handleResponse((TpsNode)children.nextElement());
                }
                catch (Exception ex2) {
                    this.listener.onRequestError(new NBException(66, ex2), this.requestCallback);
                }
            }
        }
        // Completion is reported even when some children failed. The callback is marked finished
        // only after the listener has been told.
        this.listener.onRequestComplete(this.requestCallback);
        this.requestCallback.markRequestFinished();
        DebugLog3.logObjectBit14Level8("FilesetDownloadRequest.requestComplete() end");
    }
}
