/*
 * Base of NB requests that relays the engine's status callbacks to the app's NBRequestListener,
 * passing itself as the request. Cancel, error and timeout each clear requestInProgress before
 * notifying the listener; progress only forwards the status.
 */
package evridor.sdk;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequestListener;

public abstract class AbstractNbRequest implements com.jalnetec.nb.NBRequest, RequestStatusListener {
	protected NBRequestListener listener;
	protected boolean requestInProgress;

	public AbstractNbRequest(NBRequestListener l, NBContext context) {
		// Rejects a null listener, a null context or one whose isValid() is false; the context is
		// only checked here and is not kept.
		if((l == null) || (context == null) || (context.isValid() == false)) {
			throw new IllegalArgumentException("Input parameter(s) are invalid");
		}

		listener = l;
	}

	@Override
	public void onRequestCancelled(LocationRequestCallback source) {
		requestInProgress = false;
		listener.onRequestCancelled(this);
	}

	@Override
	public void onRequestProgress(LocationRequestCallback source, int status) {
		listener.onRequestProgress(status, this);
	}

	@Override
	public void onRequestError(LocationRequestCallback source, NBException exception) {
		requestInProgress = false;
		listener.onRequestError(exception, this);
	}

	@Override
	public void onRequestTimedOut(LocationRequestCallback source) {
		requestInProgress = false;
		listener.onRequestTimedOut(this);
	}
	
	@Override
	public boolean isRequestInProgress() {
		return this.requestInProgress;
	}

	public void release() {
		
	}
}
