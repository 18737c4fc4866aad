/*
 * Factory and contract for fileset managers. The create method validates its arguments and returns
 * the implementation, whose open turns a FilesetFile into a FilesetHandle and whose submit takes a
 * batch of files.
 */
package com.jalnetec.ab.fileset;

import com.jalnetec.nb.LogBase;

import evridor.sdk.FilesetManagerImpl;

public abstract class FilesetManager implements com.jalnetec.nb.NBRequest {
	protected FilesetManager() {
	}

	public static FilesetManager create(FilesetListener nbListener,
			StreamProvider sPro, LogBase context)
			throws IllegalArgumentException {
		// The context is checked before the listener, so when both are bad the message names the
		// context. The stream provider is passed on without a check.
		if (!(context != null && context.isValid()))
			throw new IllegalArgumentException("Context either null or invalid");
		if (nbListener == null)
			throw new IllegalArgumentException("Listener cannot be null");
		return new FilesetManagerImpl(nbListener, sPro);
	}

	public abstract FilesetHandle open(FilesetFile fileData)
			throws FilesetException;

	public abstract void submit(FileBatch files) throws IllegalStateException;
}
