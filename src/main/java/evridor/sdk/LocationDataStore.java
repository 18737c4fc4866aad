package evridor.sdk;

import com.jalnetec.nb.data.DataItem;
import com.jalnetec.nb.data.DataNode;
import com.jalnetec.nb.data.ProjectionInfo;

/**
 * Abstract contract for keyed location data. Every member here is left to subclasses, so this
 * class adds no behaviour to DataStoreBase.
 */
public abstract class LocationDataStore extends DataStoreBase
{
    public abstract void put(DataItem key, String name);

    public abstract void removeAll(DataItem[] key);

    public abstract byte[] read(DataItem key, boolean uniqueRead);

    public abstract boolean containsName(String name);

    public abstract boolean remove(DataItem key);

    public abstract DataItem getItem(String name);

    public abstract DataItem[] getItems(String name);

    public abstract ProjectionInfo getProjection(String name);

    public abstract boolean hasProjection(String name);

    public abstract boolean contains(DataItem key);

    public abstract String getName(DataItem key);

    public abstract DataNode getNode(DataItem queryString);

    public abstract String getNameA();

    public abstract String getNameB();

    public abstract String getNameC();

    public abstract String getNameD();

    public abstract String getNameE();

    public abstract void flush();

    public abstract void close();
}
