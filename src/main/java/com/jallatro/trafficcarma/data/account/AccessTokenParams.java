package com.jallatro.trafficcarma.data.account;

/**
 * Form values of a password grant; TrafficCarmaService sends them as form fields.
 */
public class AccessTokenParams {
    public String email;
    public String password;
    public String clientId;
    public String clientSecret;
    public String grantType;
}
