package com.jallatro.trafficcarma.data.account;

import com.jallatro.trafficcarma.data.DataObject;

/**
 * The OAuth client of one user, used to get and refresh its tokens.
 */
public class UserClient extends DataObject {
    private static final long serialVersionUID = 1L;

    public String clientId;
    public String clientSecret;
    public String email;
    public String username;
}
