/*
 * Contract for an indexed list of AbstractNotice entries that can be filtered and tested by int
 * type, sorted, and timestamped.
 */
package evridor.sdk;

/**
 * A list of messages.
 *
 */
public interface MessageList2 {
    int size();

    boolean hasMandatoryOta();

    AbstractNotice getMessage(int index) throws IndexOutOfBoundsException;

    MessageList2 filterByType(int type);

    boolean hasMessageOfType(int type);

    void sort(boolean sort);

    long getTimestamp();
}
