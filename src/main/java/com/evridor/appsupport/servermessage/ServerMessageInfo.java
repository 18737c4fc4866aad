package com.evridor.appsupport.servermessage;

import evridor.sdk.NoticeAction;

/**
 * This class represents message information.
 */
public class ServerMessageInfo {

    /**
     * Both times are read from this object on each call, with no conversion here.
     */
    private NoticeAction info;

    public ServerMessageInfo(Object unit) {
        // An object of another type throws ClassCastException here. Null fails only on the first
        // getter.
        info = (NoticeAction) unit;
    }

    /**
     * Get the activation time from this message's content.
     *
     * @return the activation time
     */
    public long getActivationTime() {
        return info.getActivationTime();
    }

    /**
     * Get the expiration time from this message's content.
     *
     * @return the expiration time
     */
    public long getExpirationTime() {
        return info.getExpirationTime();
    }
}
