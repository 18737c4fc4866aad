/*
 * Indexed read access to a list of log entries, plus their count.
 */
package evridor.sdk;

public interface LogEntryList {
    LogEntry getItem(int itemPosition) throws IndexOutOfBoundsException;
    int size();
}
