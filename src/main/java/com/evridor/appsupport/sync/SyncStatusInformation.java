package com.evridor.appsupport.sync;

import evridor.sdk.Syncable;

/**
 * SyncStatus.
 */
public class SyncStatusInformation {
    /**
     * The getters read through to this Syncable on each call. A null value fails on the first
     * getter.
     */
    private Syncable syncStatusData;

    /**
     * Constructor.
     * @param data  Instance of Sync status information.
     */
    public SyncStatusInformation(Syncable data) {
        this.syncStatusData = data;
    }

    /**
     * Returns the sync generation.
     * @return generation.
     */
    public long getSyncGeneration() {
        return syncStatusData.getSyncGeneration();
    }

    /**
     * Returns the sync name.
     * @return name.
     */
    public String getSyncName() {
        return syncStatusData.getSyncName();
    }
}
