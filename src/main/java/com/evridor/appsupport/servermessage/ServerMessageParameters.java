package com.evridor.appsupport.servermessage;

import evridor.sdk.LocationRequestParams;

/**
 * This class stores a timestamp and a digest value,
 * which are used as input to the server message request.
 */
public class ServerMessageParameters {

    private LocationRequestParams parameters;

    public ServerMessageParameters(long timestamp,
            String md5Digest) {
        parameters = new LocationRequestParams(timestamp, md5Digest);
    }

    /**
     * Package-private so only classes in this package can reach the SDK parameters.
     * ServerMessageRequest hands them to start.
     */
    LocationRequestParams getParameters() {
        return parameters;
    }

    /**
     * Sets whether a message notification is wanted.
     * @param wantMessageNotification true or false
     */
    public void setWantMessageNotification(boolean wantMessageNotification) {
        // Changes the same object later passed to the request, so it only has an effect if called
        // before startRequest.
        parameters.setWantMessageNotification(wantMessageNotification);
    }

}
