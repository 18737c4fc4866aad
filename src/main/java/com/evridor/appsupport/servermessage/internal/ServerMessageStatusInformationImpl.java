package com.evridor.appsupport.servermessage.internal;

import com.evridor.appsupport.servermessage.ServerMessageStatusInformation;

import evridor.sdk.RevokedMessages;

/**
 * @see ServerMessageStatusInformation
 */
public class ServerMessageStatusInformationImpl implements ServerMessageStatusInformation {
    private RevokedMessages serverMessageStatusInfo;

    /**
     * Constructor of server message status information.
     * @param statusInfo  server message status information data
     */
    public ServerMessageStatusInformationImpl(Object statusInfo) {
        // The cast is unchecked. A non-RevokedMessages argument throws ClassCastException here,
        // but null is accepted and fails only when a getter is called.
        this.serverMessageStatusInfo = (RevokedMessages) statusInfo;
    }

    /**
     * Returns the wrapped internal status object.
     */
    public Object getInternalObject() {
        return serverMessageStatusInfo;
    }

    /**
     * @see ServerMessageStatusInformation#getRevokedMessageIDs()
     */
    @Override
    public String[] getRevokedMessageIDs() {
        // The array is passed on as returned and no copy is made here.
        return serverMessageStatusInfo.getRevokedMessageIDs();
    }

    /**
     * @see ServerMessageStatusInformation#isMessageIsPending()
     */
    @Override
    public boolean isMessageIsPending() {
        return serverMessageStatusInfo.isMessageIsPending();
    }
}
