package com.evridor.appsupport.auth;

import com.evridor.common.LTKListener;

/**
 * Receives the server's answer to an AuthRequest, besides the common request callbacks.
 */
public interface AuthListener extends LTKListener {
    void onAuth(AuthInformation information, AuthRequest request);
}
