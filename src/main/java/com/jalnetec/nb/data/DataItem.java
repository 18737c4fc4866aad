package com.jalnetec.nb.data;

import java.util.Objects;

/**
 * One item of a downloadable data set: the data set's type and id, and the item's key in it.
 * Items with the same three values are equal.
 */
public class DataItem {
    private byte datasetType;
    private String datasetId;
    private String key;

    protected DataItem(byte datasetType, String datasetId, String key) {
        this.datasetType = datasetType;
        this.datasetId = datasetId;
        this.key = key;
    }

    public static DataItem create(byte datasetType, String datasetId) {
        return new DataItem(datasetType, datasetId, null);
    }

    public static DataItem create(byte datasetType, String datasetId, String key) {
        return new DataItem(datasetType, datasetId, key);
    }

    public byte getDatasetType() { return datasetType; }

    public String getDatasetId() { return datasetId; }

    public String getKey() { return key; }

    /** A whole dataset (no item key). */
    public boolean isDataset() { return key == null; }

    public boolean equals(Object o) {
        if (!(o instanceof DataItem)) return false;
        DataItem d = (DataItem) o;
        return datasetType == d.datasetType && Objects.equals(datasetId, d.datasetId) && Objects.equals(key, d.key);
    }

    public int hashCode() {
        return datasetType * 31 + (datasetId == null ? 0 : datasetId.hashCode()) + (key == null ? 0 : key.hashCode() * 7);
    }

    public String toString() {
        return datasetType + ":" + datasetId + (key == null ? "" : ":" + key);
    }
}
