/*
 * Adapts the SDK upload callback to a QALogUploadListener. When an upload completes, it clears
 * NavLogger and forwards the file name and success value, dropping the SDK request argument.
 */
package com.evridor.common.qa;

import com.evridor.common.LTKRequest;
import com.evridor.common.internal.AsyncRequestBase;

import evridor.sdk.NavLogger;
import evridor.sdk.UploadListener;
import evridor.sdk.UploadRequest;

public class QALogUploadListenerImpl extends AsyncRequestBase implements UploadListener{

	public QALogUploadListenerImpl(LTKRequest request, QALogUploadListener listener) {
		super(request, listener);
	}

	@Override
	public void uploadComplete(String fileName, int success, UploadRequest request) {
		NavLogger.clear();
		((QALogUploadListener)mListener).uploadComplete(fileName, success);		
	}
}
