package com.evridor.appsupport.servermessage;

/**
 * The server's answer to a ServerMessageStatusRequest: the ids of revoked messages and whether new ones wait.
 */
public interface ServerMessageStatusInformation {
    String[] getRevokedMessageIDs();

    boolean isMessageIsPending();
}
