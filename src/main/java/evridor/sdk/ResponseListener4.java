package evridor.sdk;

import com.jalnetec.nb.NbListener;

/**
 * Receives the DelegatingRoute of a response, in addition to the NbListener callbacks.
 */
public interface ResponseListener4 extends NbListener {
	void onResponse(DelegatingRoute delegatingRoute);
}
