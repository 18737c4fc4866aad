package evridor.sdk;

/**
 * One entry of a LogEntryList (SegmentList holds them); no member of it is read in this tree.
 */
public interface LogEntry {
}
