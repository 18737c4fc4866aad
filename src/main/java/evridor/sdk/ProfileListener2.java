package evridor.sdk;

import com.jalnetec.nb.BaseListener;

/**
 * Delivers a profile result as a ServiceError2 together with the NavigationRequest it belongs to.
 */
public interface ProfileListener2 extends BaseListener {
	void onProfile(ServiceError2 error, NavigationRequest navreq);
}
