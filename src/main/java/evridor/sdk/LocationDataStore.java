/*
 * Declares, with no implementation, what a keyed location data store must offer. It covers reading
 * and checking items by DataItem key, per-name bounds, tiles and projection data, dataset
 * identifiers, and the lifecycle calls initialize and flush.
 */
package evridor.sdk;

import com.jalnetec.nb.data.DataItem;
import com.jalnetec.nb.data.DataSource;
import com.jalnetec.nb.data.ProjectionInfo;
import com.jalnetec.nb.data.TileBox;

/**
 * Abstract contract for keyed location data. Every member here is left to subclasses
 * (the enhanced data manager).
 */
public abstract class LocationDataStore
{
    public abstract void setDataVersion(DataItem key, String version);

    public abstract void fetchData(DataItem[] key);

    /**
     * The uniqueRead flag is passed on unchanged; what it does depends on the subclass.
     */
    public abstract byte[] read(DataItem key, boolean uniqueRead);

    public abstract boolean isCitySelected(String name);

    public abstract boolean hasData(DataItem key);

    public abstract TileBox getCityBounds(String name);

    public abstract TileBox[] getTiles(String name);

    public abstract ProjectionInfo getProjectionParameters(String name);

    public abstract boolean isCityDataPresent(String name);

    public abstract boolean isDataAvailable(DataItem key);

    public abstract String getItemFilePath(DataItem key);

    public abstract DataSource getDataItem(DataItem queryString);

    public abstract String getEcmDatasetId();

    public abstract String getMjoDatasetId();

    public abstract String getSarDatasetId();

    public abstract String getAuxDatasetId();

    public abstract String getRootDatasetId();

    public abstract void flush();

    public abstract void initialize();
}
