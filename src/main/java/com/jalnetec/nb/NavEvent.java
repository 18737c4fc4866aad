package com.jalnetec.nb;

/**
 * What an identity reply told the session: a server error (code, description) or the client guid.
 */
public class NavEvent {
    private String code;
    private String description;
    private byte[] clientGuid;

    public NavEvent(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public NavEvent(byte[] clientGuid) {
        this.clientGuid = clientGuid;
    }
}
