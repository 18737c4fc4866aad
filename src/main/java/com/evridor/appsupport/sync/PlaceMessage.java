package com.evridor.appsupport.sync;

import com.evridor.common.data.Place;

import evridor.sdk.Banner;

/**
 * Defines methods to access placeMessage data returned by the Sync Service.
 */

public class PlaceMessage {
    private Banner placeMessageData;

    /**
     * Constructor PlaceMessage.
     * @param internalData Internal data object.
     */
    public PlaceMessage(Banner internalData) {
        // No null check is made here, so a null Banner fails on the first getter call.
        this.placeMessageData = internalData;
    }

    /**
     * Returns the banner ID.
     * @return BannerID.
     */
    public String getBannerID() {
        return placeMessageData.getBannerID();
    }

    /**
     * Returns the place message.
     * @return The place message.
     */
    public String getMessage() {
        return placeMessageData.getMessage();
    }

    /**
     * Returns the place object.
     * @return The place object.
     */
    public Place getPlace() {
        // A new Place is built on every call, so repeated calls give distinct objects. Missing
        // data gives null, not an empty Place.
        return ((placeMessageData.getData() == null) ? null : new Place(placeMessageData.getData()));
    }

    /**
     * Returns the signature associated with this PlaceMessage.
     */
    public String getSignature() {
        return placeMessageData.getSignature();
    }
}
