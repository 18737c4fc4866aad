package com.evridor.appsupport.profile;

import com.evridor.common.LTKListener;

/**
 * Receives the server's answer to a ProfileRequest, besides the common request callbacks.
 */
public interface ProfileListener extends LTKListener {
    void onProfile(ProfileInformation information, ProfileRequest request);
}
