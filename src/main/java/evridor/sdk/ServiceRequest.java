/*
 * Factory base for requests that take a string-array query; create returns an AsyncRequest4 bound
 * to the listener.
 */
package evridor.sdk;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBRequest;

public abstract class ServiceRequest implements NBRequest {
	protected ServiceRequest() {}


	/**
	 * Factory to create a instance of ServiceRequest.
	 */
	public static ServiceRequest create(
			SyncListener2 listener, NBContext ctx) {
		// The context is only checked here and not passed on.
		if (listener == null || ctx == null || !ctx.isValid()) {
			throw new IllegalArgumentException("Invalid input parameter");
		}
		return new AsyncRequest4(listener);
	}


	public abstract void start(StringArrayHolder query) throws IllegalStateException;
}
