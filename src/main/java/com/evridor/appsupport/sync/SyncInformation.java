package com.evridor.appsupport.sync;

import evridor.sdk.ResultEntry;
import evridor.sdk.ServerPlacesSource;

/**
 * SyncInfo class that contains information about the Sync.
 */
public class SyncInformation {
    /**
     * Every getter reads through to this source at call time and nothing is cached.
     */
    private ServerPlacesSource syncInfo;

    /**
     * Constructor.
     * @param serverPlacesSource Sync information from the server.
     */
    public SyncInformation(ServerPlacesSource serverPlacesSource) {
        // The source is stored as given. A null source fails on the first getter call.
        this.syncInfo = serverPlacesSource;
    }

    /**
     * Returns the current generation number.
     */
    public long getGeneration() {
        return syncInfo.getGeneration();
    }

    /**
     * Returns the ID.
     * @return ID
     */
    public long getId() {
        return syncInfo.getId();
    }

    /**
     * Returns the name of the sync source.
     * @return name
     */
    public String getName() {
        return syncInfo.getName();
    }

    /**
     * Returns the count of server places.
     * @return count of objects.
     */
    public int getServerPlacesCount() {
        return syncInfo.getServerPlacesCount();
    }

    /**
     * Returns the sync count.
     * @return count of objects.
     */
    public int getSyncCount() {
        return syncInfo.getSyncCount();
    }

    /**
     * Gets the sync item at the specified index.
     * @param index  Index of the item.
     * @return The sync item, or null if there is none.
     */
    public SyncItem getSyncItem(int index) {
        // Out-of-range handling belongs to getSyncEntryAt. A null entry gives null, and any other entry
        // is wrapped in a fresh SyncItem on each call.
        ResultEntry syncItemData = syncInfo.getSyncEntryAt(index);
        if (null == syncItemData) {
            return null;
        }
        return new SyncItem(syncItemData);
    }
}
