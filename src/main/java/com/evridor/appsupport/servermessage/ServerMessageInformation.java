package com.evridor.appsupport.servermessage;

/**
 * Contains one or more server side messages.
 */
public interface ServerMessageInformation {

    /**
     * Filters the messages based on given type.
     * @param messageType the type of messages to keep
     * @return the filtered messages.
     * The filtered message will contain only messages
     * of the specified type.
     */
    public ServerMessageInformation filter(int messageType);

    /**
     * Get one message.
     *
     * @param index  the message index
     * @return a server message
     */
    public ServerMessage getMessage(int index)
        throws IndexOutOfBoundsException;

    /**
     * Get the timestamp from the server side.
     *
     * @return the timestamp informed by the server
     */
    public long getTimestamp();

    /**
     * Check if the messages contain mandatory
     * ota messages.
     * @return true if it contains one or more mandatory ota messages
     */
    public boolean hasMandatoryOta();

    /**
     * Checks if the messages contain
     * a message of the specified type.
     * @param messageType the message type
     * @return true if the messages parsed contain the message, false otherwise
     */
    public boolean hasMessageOfType(int messageType);

    /**
     * Get the number of messages.
     *
     * @return number of messages
     */
    public int size();

    /**
     * Sort the server messages.
     * @param isAscending true for ascending order
     */
    public void sort(boolean isAscending);
}
