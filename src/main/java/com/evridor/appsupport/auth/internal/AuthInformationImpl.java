/*
 * Adapts an SDK AuthResult to the AuthInformation interface, wrapping its feature descriptors and
 * notices in new Feature and ServerMessage objects on each call. The result is held as given at
 * construction and never replaced. Most accessors treat a null result as empty, returning zero
 * counts, null collections or messages, and status 1, while the index-based getters read it
 * directly.
 */
package com.evridor.appsupport.auth.internal;

import com.evridor.appsupport.auth.AuthInformation;
import com.evridor.appsupport.auth.Feature;
import com.evridor.appsupport.servermessage.ServerMessage;

import java.util.Vector;

import evridor.sdk.AbstractNotice;
import evridor.sdk.AuthResult;
import evridor.sdk.ContentDescriptor;

public class AuthInformationImpl
    implements AuthInformation
{
    private AuthResult response;

    public AuthInformationImpl(Object internalObject)
    {
        // The cast throws ClassCastException for any non-null object that is not an AuthResult;
        // null is accepted and leaves the null-checking getters on their fallbacks.
        this.response = (AuthResult) internalObject;
    }

    @Override
    public ServerMessage getClientStoreMessage()
    {
        ServerMessage message = null;
        // The client store message comes from the result's primary message and is null when either
        // the result or that message is absent.
        if (response != null && response.getPrimaryMessage() != null) {
            message = new ServerMessage(response.getPrimaryMessage());
        }
        return message;
    }

    @Override
    public Feature getFeature(int index)
    {
        // There is no null check here, so a result must be present and the index must be below
        // getFeatureCount(), or elementAt throws.
        return new Feature((ContentDescriptor) response.getFeatures().elementAt(index));
    }

    @Override
    public int getFeatureCount()
    {
        return response != null ? response.getFeatures().size() : 0;
    }

    @Override
    public Vector getFeatures()
    {
        return response != null ? response.getFeatures() : null;
    }

    public Object getInternalObject()
    {
        return response;
    }

    @Override
    public ServerMessage getMessage(int index)
    {
        // Same precondition as getFeature: a result must be present and the index must be below
        // getMessageCount().
        return new ServerMessage((AbstractNotice) response.getMessages().elementAt(index));
    }

    @Override
    public int getMessageCount()
    {
        return response != null ? response.getMessages().size() : 0;
    }

    @Override
    public Vector getMessages()
    {
        return response != null ? response.getMessages() : null;
    }

    @Override
    public int getStatusCode()
    {
        // With no result the status falls back to 1.
        return response != null ? response.getStatusCode() : 1;
    }

    @Override
    public ServerMessage getSubscribedMessage()
    {
        ServerMessage message = null;
        // Mirrors getClientStoreMessage but reads the secondary message.
        if (response != null && response.getSecondaryMessage() != null) {
            message = new ServerMessage(response.getSecondaryMessage());
        }
        return message;
    }

    @Override
    public String getTransactionid()
    {
        return response != null ? response.getTransactionid() : null;
    }
}
