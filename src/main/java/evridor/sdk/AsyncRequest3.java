/*
 * Abstract request that callers submit, dispatch and cancel. The create methods check the listener
 * and the context, then return a MdnRequestHandler.
 */
package evridor.sdk;

import com.jalnetec.nb.LogBase;

public abstract class AsyncRequest3 {

	protected AsyncRequest3() {
	}

	public static AsyncRequest3 create(LogBase context,
			RequestListener2 listener) {
		if (listener == null) {
			throw new IllegalArgumentException("listener is null");
		}
		if ((context == null) || (!(context.isValid()))) {
			throw new IllegalArgumentException(
					"context is null or invalid");
		}
		return new MdnRequestHandler(context, listener);
	}

	/**
	 * Takes its context from the NavContext singleton and then applies the same checks.
	 */
	public static AsyncRequest3 create(RequestListener2 listener) {
		return create(NavContext.getInstance().getContext(),  listener);
	}

	public abstract void submit(ServiceRequest2 request);

	public abstract boolean dispatch(String name,
			MessageInfo info);

	public abstract void cancelRequest();
}
