/*
 * A plain data holder: the public fields are filled by deserialization, and the class has no logic
 * of its own.
 */
package com.jallatro.trafficcarma.data.account;

import com.jallatro.trafficcarma.data.DataObject;

/**
 * OAuth token answered by /oauth/access_token.
 */
public class AccessToken extends DataObject {
    private static final long serialVersionUID = 1L;

    public String accessToken;
    public String refreshToken;
    public String tokenType;
}
