package com.evridor.appsupport.sync;

import com.evridor.common.data.Place;

import evridor.sdk.ResultEntry;

/**
 * Contains information about a synchronized item.
 * The client can get details of each item associated with a sync request.
 */
public class SyncItem {
    private ResultEntry syncItemData;

    /**
     * Constructor.
     * @param syncItemData  ResultEntry contains information of this sync item.
     */
    public SyncItem(ResultEntry syncItemData) {
        this.syncItemData = syncItemData;
    }

    /**
     * Returns the ID of the Entry.
     * @return ID.
     */
    public String getId() {
        return syncItemData.getId();
    }

    /**
     * Gets the place message info.
     */
    public SyncPlaceMessageInfo getPlaceMessageInfo() {
        // The parent is wrapped anew on each call, and a missing parent gives null. Callers must
        // check both accessors for null.
        return ((syncItemData.getParent() == null) ? null : new SyncPlaceMessageInfo(
                                                                        syncItemData.getParent()));
    }

    /**
     * Gets the entry object.
     */
    public Place getSyncPlace() {
        // A missing source gives null rather than an empty Place.
        return ((null == syncItemData.getSource()) ? null : new Place(syncItemData.getSource()));
    }
}
