/*
 * Keeps log entries in insertion order in a growable vector that starts with capacity one.
 */
package evridor.sdk;

import java.util.Vector;

public class SegmentList
    implements LogEntryList
{
    private Vector items;
    
    public SegmentList()
    {
        items = new Vector(1);
    }
    
    /**
     * Package-private, so only code in this package can fill the list.
     */
    void add(LogEntry segment)
    {
        items.addElement(segment);
    }
    
    @Override
    public LogEntry getItem(int i)
        throws IndexOutOfBoundsException
    {
        // An index below 0 or at least size() makes elementAt throw.
        return (LogEntry)items.elementAt(i);
    }
    
    @Override
    public int size()
    {
        return items.size();
    }
}
