/*
 * Wraps an array of sync records and returns the same array reference it was given.
 */
package evridor.sdk;

public class ItemArray
    implements SyncTypes
{

    private SyncRecord items[];

    public ItemArray(SyncRecord records[])
    {
        items = records;
    }

    public SyncRecord[] getItems()
    {
        return items;
    }
}
