/*
 * Request listener that is told when a fileset opens and is asked whether to serve a file request.
 */
package com.jalnetec.ab.fileset;

public interface FilesetListener extends com.jalnetec.nb.RequestListener {
	public void onFilesetOpened(FilesetHandle fileSet, FilesetManager manager);
	public boolean onFileRequest(FilesetFile fileReq, FilesetManager manager);
}
