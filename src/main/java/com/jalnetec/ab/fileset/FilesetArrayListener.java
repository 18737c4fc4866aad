/*
 * Callback that receives the array of files produced for a FilesetRequest.
 */
package com.jalnetec.ab.fileset;

public interface FilesetArrayListener extends com.jalnetec.nb.RequestListener {

	void onFilesReady(FilesetFile[] out, FilesetRequest fsRequest);
}
