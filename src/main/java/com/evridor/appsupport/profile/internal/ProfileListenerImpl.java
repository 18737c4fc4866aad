/*
 * Adapts the SDK profile callback to the application ProfileListener. When the SDK reports a
 * result, it wraps the result in a ProfileInformationImpl and hands it to the listener together
 * with the original request. The navigation request argument is ignored.
 */
package com.evridor.appsupport.profile.internal;

import com.evridor.appsupport.profile.ProfileListener;
import com.evridor.appsupport.profile.ProfileRequest;
import com.evridor.common.internal.AsyncRequestBase;

import evridor.sdk.NavigationRequest;
import evridor.sdk.ProfileListener2;
import evridor.sdk.ServiceError2;

/**
 * Internal implementation of the profile listener interface.
 */
public class ProfileListenerImpl extends AsyncRequestBase
implements ProfileListener2 {

    public ProfileListenerImpl(ProfileRequest request,
            ProfileListener listener) {
        super(request, listener);
    }

    /**
     * This casts the inherited mListener and mRequest back to the types given to the constructor.
     */
    @Override
    public void onProfile(ServiceError2 profileInfo,
            NavigationRequest navRequest) {
        ((ProfileListener) mListener).onProfile(
                new ProfileInformationImpl(profileInfo),
                (ProfileRequest) mRequest);
    }
}
