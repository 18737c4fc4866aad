/*
 * Asks the server for the status of a set of filesets and passes each reported name and timestamp
 * to a LocalFilesetRequest. On success it walks the reply's fileset children and then signals that
 * loading finished. On cancel, error or timeout it forwards the outcome to the listener and resets
 * that same LocalFilesetRequest.
 */
package evridor.sdk;

import com.jalnetec.ab.fileset.FilesetArrayListener;
import com.jalnetec.ab.fileset.FilesetFile;
import com.jalnetec.nb.NBException;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.LongAttrs;

import java.util.Enumeration;

public class FileSetStatusRequest extends FileSetRequest
{
	LocalFilesetRequest callback;
	public FileSetStatusRequest(FilesetArrayListener callbackListener, FilesetFile[] filesets, LocalFilesetRequest callback)
	{
		super(callbackListener, filesets, null);
		this.callback = callback;
	}
	
	private FilesetFile findFileSet(String name, FilesetFile[] files)
	{
	    for (int i = 0; i < files.length; i++)
	    {
	    	if (files[i].getName().equalsIgnoreCase(name))
	    	{
	    		return files[i];
	    	}
	    }
	    
	    return null;
	}
	
	@Override
	protected String getType() {
		return "fileset-status";
	}

	/**
	 * The listener is told about the stored callback, not the lcb argument, so it sees the
	 * LocalFilesetRequest it registered.
	 */
	@Override
	public void onRequestCancelled(LocationRequestCallback lcb) 
	{
		listener.onRequestCancelled(callback);
		callback.reset();
	}

	@Override
	public void onRequestError(LocationRequestCallback lcb, NBException x) 
	{
		listener.onRequestError(x, callback);
		callback.reset();
	}

	@Override
	public void onRequestCompleted(LocationRequestCallback lcb, TpsNode response) 
	{
        Enumeration kids = response.findChild("fileset");

        if(kids != null)
        {
            while(kids.hasMoreElements())
            {
            	TpsNode kid = (TpsNode) kids.nextElement();
            	
                String name = AttrStrings.getString(kid,  "name");
                long timestamp = LongAttrs.getLong(kid,  "ts");
                
                // The name match ignores case. A name the server reports that is not in fileSets
                // gives null here, and updateStatus still receives it.
                FilesetFile file = findFileSet(name, fileSets);
                
                callback.updateStatus(file, name, timestamp);
            }
        }
        
        // Runs even when the reply has no fileset children, so callers are always told that
        // loading ended.
        callback.onFilesetsLoaded(fileSets);
	}

	@Override
	public void onRequestTimedOut(LocationRequestCallback lcb) 
	{
		listener.onRequestTimedOut(callback);
		callback.reset();
	}
}
