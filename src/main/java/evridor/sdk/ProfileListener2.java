/*
 * Request listener whose onProfile receives a ServiceError2 and a NavigationRequest.
 */
package evridor.sdk;

import com.jalnetec.nb.NBRequestListener;

public interface ProfileListener2 extends NBRequestListener {
	void onProfile(ServiceError2 error, NavigationRequest navreq);
}
