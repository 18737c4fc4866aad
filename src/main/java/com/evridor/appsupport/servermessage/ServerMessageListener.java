package com.evridor.appsupport.servermessage;

import com.evridor.common.LTKListener;

/**
 * Receives the server's messages (ServerMessageRequest) and their status (ServerMessageStatusRequest),
 * besides the common request callbacks.
 */
public interface ServerMessageListener extends LTKListener {
    void onMessage(ServerMessageInformation information);

    void onStatusUpdate(ServerMessageStatusInformation information);
}
