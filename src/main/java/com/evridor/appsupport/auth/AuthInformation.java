package com.evridor.appsupport.auth;

import com.evridor.appsupport.servermessage.ServerMessage;
import com.evridor.common.LTKObject;

import java.util.Vector;

/**
 * The auth reply: status code, transaction id, the features granted and the server's messages.
 */
public interface AuthInformation extends LTKObject {
    ServerMessage getClientStoreMessage();
    Feature getFeature(int index);
    int getFeatureCount();
    Vector getFeatures();
    ServerMessage getMessage(int index);
    int getMessageCount();
    Vector getMessages();
    int getStatusCode();
    ServerMessage getSubscribedMessage();
    String getTransactionid();
}
