package com.jalnetec.ab.fileset;

import com.jalnetec.nb.LogBase;

import evridor.sdk.LocalFilesetRequest;

/**
 * Base for batch file requests built only through create. The checks in create run in a fixed
 * order: first the context, then the listener. A null StreamProvider passes through unchecked to
 * the implementation.
 */
abstract public class FilesetRequest implements com.jalnetec.nb.NBRequest {

    protected FilesetRequest() {
    }

    /**
     * Create an instance of FilesetRequest
     * 
     * @param fsListener
     *            A FilesetArrayListener object
     * @param sPro
     *            A StreamProvider object
     * @param context
     *            A LogBase object
     * 
     * @return A FilesetRequest object
     * 
     * @exception IllegalArgumentException
     *                If context is null or not valid, or the listener is null
     */
    public static FilesetRequest create(FilesetArrayListener fsListener,
	    StreamProvider sPro, LogBase context) throws IllegalArgumentException {
	if (!(context != null && context.isValid()))
	    throw new IllegalArgumentException("Context either null or invalid");
	if (fsListener == null)
	    throw new IllegalArgumentException("Listener cannot be null");
	// The listener receives the resulting files through onFilesReady.
	return new LocalFilesetRequest(fsListener, sPro);
    }

    /**
     * Process a FileBatch object.
     * 
     * @param files
     *            A FileBatch object
     */
    public abstract void process(FileBatch files);

}
