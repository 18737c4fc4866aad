/*
 * Loads a fileset synchronously from a Source. It reads the whole input stream into memory, wraps
 * the bytes in a FilesetFile named after the source, opens that file through a FilesetManager
 * created with this object as listener, and returns the child whose name matches the source. Every
 * listener callback is empty and onFileRequest always returns false, so only the data in the
 * stream itself is used. The debug logger is created only when DebugConfig.DEBUG is set, and each
 * use of it is guarded by the same flag.
 */
package com.jalnetec.ab.fileset;

import com.jalnetec.nb.NBException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import evridor.sdk.DebugConfig;
import evridor.sdk.DebugLog2;
import evridor.sdk.DebugLogger;

public class FilesetLoader implements FilesetListener {
    private DebugLogger            debug   = null;
    private com.jalnetec.nb.LogBase context = null;
    
    public FilesetLoader(com.jalnetec.nb.LogBase context) {
	this.context = context;
	if(DebugConfig.DEBUG) {
	    debug = DebugLog2.createCategory(16384L);
	}
    }

    /**
     * Copies the stream one byte at a time until read returns -1, then returns the collected
     * bytes. On an IOException it returns null, so the file is opened with null data. Closing the
     * input stream is left to the caller.
     */
    private byte[] readStream(InputStream is) {
	byte[] buf = null;
	int lastByte = -1; //temporary storage for bytes being read

	ByteArrayOutputStream baos = null;

	try {
	    baos = new ByteArrayOutputStream();

	    while((lastByte=is.read()) > -1) {
		baos.write(lastByte);
	    }

	    baos.flush();

	    buf = baos.toByteArray();
	}
	catch(IOException ioe) {
	    if(DebugConfig.DEBUG) {
		debug.logFatal(ioe);
	    }
	}
	finally {
	    if(baos != null) {
		try {
		    baos.close();
		}
		catch(IOException ex) {
		}
	    }
	}

	return buf;
    }

    /**
     * Bundles what load needs: the stream provider that is handed to the manager, the stream to
     * read, and the name used both for the file and for the child lookup.
     */
    public static class Source {
	StreamProvider provider = null;
	InputStream  is       = null;
	String	 name	  = null;

	public Source(StreamProvider p, InputStream is, String f) {
	    this.provider = p;
	    this.is       = is;
	    this.name     = f;
	}

	public String             getName()     { return this.name;     }
	public StreamProvider getProvider() { return this.provider; }
	public InputStream        getStream()   { return this.is;       }
    }

    /**
     * Returns null when open or getChildByName throws FilesetException. An
     * IllegalArgumentException from FilesetManager.create, thrown when the context is null or
     * invalid, is not caught here and reaches the caller.
     */
    public Fileset load(Source ds) {
	FilesetManager manager = FilesetManager.create(this, ds.getProvider(), this.context);

	FilesetFile fileData = new FilesetFile(ds.getName());
	fileData.setData(readStream(ds.getStream()));

	Fileset rootFile  = null;
	Fileset targetSet = null;

	try {
	    // The one-argument FilesetFile constructor set the path to the same name, so the file
	    // name, the file path and the child lookup key all equal ds.getName().
	    targetSet = manager.open(fileData).getChildByName(ds.getName());
	}
	catch(FilesetException e) {
	    if(DebugConfig.DEBUG) {
		debug.logFatal(e);
	    }
	    targetSet = null;
	}

	return targetSet;
    }

    /**
     * Opening, request events and progress are all ignored; load relies only on the return values
     * of open and getChildByName.
     */
    @Override
    public void onFilesetOpened(FilesetHandle fileset, FilesetManager manager) {
    }

    @Override
    public void onRequestComplete(com.jalnetec.nb.NBRequest request) {
    }

    @Override
    public void onRequestCancelled(com.jalnetec.nb.NBRequest request) {
    }

    @Override
    public void onRequestTimedOut(com.jalnetec.nb.NBRequest request) {
    }

    @Override
    public void onRequestError(NBException e, com.jalnetec.nb.NBRequest request) {
    }

    @Override
    public void onRequestStart(com.jalnetec.nb.NBRequest request) {
    }

    @Override
    public void onRequestProgress(int download, com.jalnetec.nb.NBRequest request) {
    }

    @Override
    public boolean onFileRequest(FilesetFile fileRequest, FilesetManager manager) {
	return false; //(external file loading is not supported)
    }
}
