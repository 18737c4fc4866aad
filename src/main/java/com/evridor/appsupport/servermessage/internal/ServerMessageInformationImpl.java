/*
 * Exposes an SDK `MessageList2` through the `ServerMessageInformation` interface by passing each
 * query and `sort` straight to the wrapped list. `filter` returns a new wrapper around the
 * filtered list, and `getMessage` builds a new `ServerMessage` for each non-null entry.
 */
package com.evridor.appsupport.servermessage.internal;

import com.evridor.appsupport.servermessage.ServerMessage;
import com.evridor.appsupport.servermessage.ServerMessageInformation;

import evridor.sdk.MessageList2;

/**
 * @see ServerMessageInformation
 */
public class ServerMessageInformationImpl implements ServerMessageInformation {
    private MessageList2 serverMessageInfo;

    /**
     * Constructs the server information instance.
     * @param messageInfo  the actual server message object
     */
    public ServerMessageInformationImpl(Object messageInfo) {
        // The cast throws `ClassCastException` when the argument is not a `MessageList2`; a null
        // argument passes the cast, and every later call then fails with `NullPointerException`.
        this.serverMessageInfo = (MessageList2) messageInfo;
    }

    /**
     * @see ServerMessageInformation#filter(int).
     */
    @Override
    public ServerMessageInformation filter(int messageType) {
        MessageList2 internalInfo = serverMessageInfo.filterByType(messageType);
        // A null from `filterByType` is passed on as null instead of an empty wrapper, so callers
        // must check for it.
        if (null == internalInfo) {
            return null;
        }
        return new ServerMessageInformationImpl(internalInfo);
    }

    /**
     * Returns the wrapped internal message list.
     */
    public Object getInternalObject() {
        return serverMessageInfo;
    }

    /**
     * @see ServerMessageInformation#getMessage(int)
     */
    @Override
    public ServerMessage getMessage(int index) throws IndexOutOfBoundsException {
        // The entry is fetched twice, and the wrapper is built from the second fetch; what happens
        // for an index out of range depends on `MessageList2.getMessage`.
        if (null != serverMessageInfo.getMessage(index)) {
            return new ServerMessage(serverMessageInfo.getMessage(index));
        }
        return null;
    }

    /**
     * @see ServerMessageInformation#getTimestamp()
     */
    @Override
    public long getTimestamp() {
        return serverMessageInfo.getTimestamp();
    }

    /**
     * @see ServerMessageInformation#hasMandatoryOta()
     */
    @Override
    public boolean hasMandatoryOta() {
        return serverMessageInfo.hasMandatoryOta();
    }

    /**
     * @see ServerMessageInformation#hasMessageOfType(int)
     */
    @Override
    public boolean hasMessageOfType(int type) {
        return serverMessageInfo.hasMessageOfType(type);
    }

    /**
     * @see ServerMessageInformation#size()
     */
    @Override
    public int size() {
        return serverMessageInfo.size();
    }

    /**
     * @see ServerMessageInformation#sort(boolean).
     */
    @Override
    public void sort(boolean descending) {
        // Reorders the wrapped list itself and returns nothing, so later calls on this wrapper
        // read the list after the sort.
        serverMessageInfo.sort(descending);
    }
}
