/*
 * Turns request status updates into UploadListener callbacks. Status 85 becomes uploadComplete
 * with error code 0, and every other status goes to AppRequestAdapter.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;

public class UploadStatusListener extends AppRequestAdapter {
	public UploadStatusListener(UploadListener uploadListener){
		super(uploadListener);
	}
	
	public void notifyUploadComplete(String uploadId, int errorCode, UploadRequest response){
		// The listener is inherited, and nothing is sent when it is null.
		if (listener != null) {
			((UploadListener) listener).uploadComplete(uploadId,errorCode, response);
		}
	}
	
	@Override
	public void onRequestStatusUpdate(com.jalnetec.nb.NBRequest request, int running,
			NBException e, int code, Object additionalData) {
		// status 85 reports a finished upload; the additional data is the upload id
		if (running == 85) {
			// Assumes the additional data is a String and the request an UploadRequest; otherwise
			// these casts throw ClassCastException.
			notifyUploadComplete((String)additionalData, 0, (UploadRequest) request);
		} else {
			super.onRequestStatusUpdate(request, running, e, code, additionalData);
		}
	}

}
