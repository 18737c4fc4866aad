/*
 * Stores a context and listener through Upload; startRequest then registers the listener with the
 * context's native implementation and starts its QA log upload, and cancelRequest asks the same
 * implementation to cancel. Upload must succeed before startRequest or cancelRequest, because both
 * dereference the stored context.
 */
package com.evridor.common.qa;

import com.evridor.common.LTKContext;
import com.evridor.common.LTKObject;
import com.evridor.common.LTKRequest;
import com.evridor.common.internal.NBIContextImpl;

public class NativeQALogUploadRequest implements LTKObject, LTKRequest{
	
	private LTKContext context;
	private QALogUploadListener listener;
	
	public boolean Upload (LTKContext context, QALogUploadListener listener){
		if(null==context||null==listener) return false;
		this.listener=listener;
		this.context=context;
		return true;
	}
	public void cancelRequest() {
		NBIContextImpl contextImpl = (NBIContextImpl)context.getInternalObject();
		contextImpl.cancelQALogUpload();
		
	}
	public Object getInternalObject() {
		return null;
	}
	public boolean isRequestInProgress() {
		return false;
	}
	public void startRequest() {
		NBIContextImpl contextImpl = (NBIContextImpl)context.getInternalObject();
		// The listener is registered before the upload is started, so callbacks from the started
		// upload have a receiver.
		contextImpl.registerQALogUploadListner(listener);
		contextImpl.startQALogUpload();
	}

}
