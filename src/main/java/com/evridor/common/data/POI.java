package com.evridor.common.data;

import com.evridor.common.LTKObject;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;
import com.jalnetec.nb.data.Place2;
import com.jalnetec.nb.data.SearchResult;
import com.jalnetec.nb.search.OperatingHours;
import com.jalnetec.nb.search.PoiData;
import com.jalnetec.nb.search.SearchResultSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class contains the necessary data to define a POI. A POI contains a place, distance
 * and some possible additional information like hours of operation, photos, related searches,
 * etc.
 * 
 */
public class POI implements LTKObject {
    /**
     * The NavBuilder result that every getter here reads from.
     */
    private SearchResult internal;
    
    /**
     * Created on the first getSearchFilter call and then reused, so every later call returns the
     * same object.
     */
    private SearchFilter searchFilter;

    /**
     * Create an instance of <code>POI</code> with a <code>Place</code> and distance from the POI
     * to a certain position.
     * 
     * @param place place for the POI.
     * @param distance distance in meters from the POI to a certain location.
     */
    public POI(Place place, double distance) {
        // Rejected before the cast, so a null place fails with a clear message.
        if (place == null)
            throw new IllegalArgumentException("place is null");

        // The POI wraps the place's own Place2 object together with the distance.
        internal = new SearchResult((Place2) place.getInternalObject(), distance);
    }

    /**
     * Constructs a new <code>POI</code> with a given <code>SearchResult</code> object.
     * 
     * @param searchResult <code>SearchResult</code> for the Search Service.
     */
    public POI(Object searchResult) {
        // Any other type throws ClassCastException.
        internal = (SearchResult) searchResult;
    }

    /**
     * Get the distance between the POI and the center of the query in meters.
     * 
     * @return The distance between the POI and the center of the query in meters.
     */
    public double getDistance() {
        return internal.getDistance();
    }

    /**
     * Gets extended PlaceData for this POI.
     * 
     * @return The extended PlaceData.
     */
    public ExtendedPlaceData getExtendedPlaceData() {
        // The location part of the result carries the PoiData. A new wrapper is built on each
        // call.
        PoiData poiData = internal.getLocation();

        if (poiData != null) {
            return new ExtendedPlaceData(poiData);
        }

        return null;
    }

    /**
     * Get the hours of operation for a POI.
     * 
     * @return The hours of operation for a POI, or null if none are associated with this POI.
     */
    public HoursOfOperation getHoursOfOperation() {
        // A new HoursOfOperation is built on each call when hours exist.
        OperatingHours additionalInfo = internal.getAdditionalInfo();

        return additionalInfo != null ? new HoursOfOperation(additionalInfo) : null;
    }

    /**
     * Url of the POI image.
     * 
     * @return A <code>String</code> to the image. If there is no related image, null is returned.
     */
    public String getImageUrl() {
        SearchResultSet requestInfo = internal.getRequestInfo();

        // Reads only the attribute named exactly "photo-url". getPhotoUrls collects every key that
        // starts with that text.
        return requestInfo != null ? requestInfo.getAttribute("photo-url") : null;
    }

    /**
     * Get the internal object -- Navbuilder's search result.
     * 
     * @return The internal Navbuilder <code>SearchResult</code>.
     */
    public Object getInternalObject() {
        return internal;
    }

    /**
     * Photo URLs for this POI.
     * 
     * @return A list of <code>String</code>s that represent the photo URLs for this POI.
     */
    public List<String> getPhotoUrls() {
        // Never returns null. The list is empty when there is no request info or no matching key,
        // and the URLs follow the order of the item list.
        List<String> urls = new ArrayList<String>();

        SearchResultSet requestInfo = internal.getRequestInfo();
        ArrayList<?> attrKeys = requestInfo == null ? null : requestInfo.getItems();

        if (attrKeys != null && !attrKeys.isEmpty()) {

            for (int i = 0; i < attrKeys.size(); i++) {
                Object keyObj = attrKeys.get(i);

                // Only String items are treated as attribute keys. Other items are skipped.
                if (keyObj != null && keyObj instanceof String) {
                    String attrKey = (String) keyObj;

                    // Matches by prefix, so "photo-url" and any longer key that begins with it are
                    // both collected.
                    if (attrKey.startsWith("photo-url")) {
                        urls.add(requestInfo.getAttribute(attrKey));
                    }
                }
            }
        }

        return urls;
    }

    /**
     * Get the place for a POI.
     * 
     * @return The place for a POI.
     */
    public Place getPlace() {
        // A new Place wrapper around the current entity on each call.
        return new Place(internal.getEntity());
    }

    /**
     * Get premium attribution for the POI.
     * 
     * @return Get premium attribution for the POI or null if there are none associated with
     * this POI.
     */
    public String getPremiumAttribution() {
        if (internal != null && internal.getLocation() != null) {
            return internal.getLocation().getDataValue("attribution");
        } else {
            return null;
        }
    }

    /**
     * Get the average rating of a premium POI.
     * 
     * @return The average rating of a premium POI or null if there are no ratings
     * associated with this POI.
     */
    public Float getPremiumAverageRating() {
        if (internal != null && internal.getLocation() != null) {
            return internal.getLocation().getRating();
        } else {
            return null;
        }
    }

    /**
     * Get premium rating icon.
     * 
     * @return The premium rating icon.
     */
    public byte[] getPremiumIcon() {
        if (internal != null && internal.getLocation() != null) {
            return internal.getLocation().getPremiumIcon();
        } else {
            return null;
        }
    }

    /**
     * Get the provider ID of the premium POI.
     * 
     * @return The provider ID as a string. Null is returned if there are no providers for this POI.
     */
    public String getPremiumProviderId() {
        if (internal != null && internal.getLocation() != null
                && internal.getLocation().getExtras() != null) {
            return internal.getLocation().getExtras().getProviderId();
        } else {
            return null;
        }
    }

    /**
     * Get the rating count or the maximum rating count of a premium POI.
     * 
     * @return The rating count or the maximum rating count of a premium POI. Null is returned
     * if there are no ratings associated with this POI.
     */
    public Integer getPremiumRatingCount() {
        if (internal != null && internal.getLocation() != null) {
            return internal.getLocation().getReviewCount();
        } else {
            return null;
        }
    }

    /**
     * Get premium tagline that is issued by suppliers.
     * 
     * @return The premium tagline.
     */
    public String getPremiumTagline() {
        if (internal != null && internal.getLocation() != null) {
            return internal.getLocation().getTagline();
        } else {
            return null;
        }
    }

    /**
     * Get the URL of a premium POI.
     * 
     * @return The URL as a string. Null is returned if there are no URLs for this POI.
     */
    public String getPremiumURL() {
        if (internal != null && internal.getLocation() != null
                && internal.getLocation().getExtras() != null
                && internal.getLocation().getExtras().getUrl() != null) {
            // A new String is built from the extras URL on each call.
            return new String(internal.getLocation().getExtras().getUrl());
        } else {
            return null;
        }
    }

    /**
     * Get the related search specified by the index.
     * 
     * @param index The index for the related search items for the POI.
     * @return The <code>RelatedSearch</code> object that contains the data for the related search.
     */
    public RelatedSearch getRelatedSearch(int index) {
        // Entry and exit are logged with markers 0 and 1 around the call, but only while tracing
        // is enabled. The entry line carries the index.
        if (SdkConfig.traceEnabled)
            NbiEventLogger.logApiCall((byte) 0,
                    "POI.getRelatedSearch()", "" + index);

        // A new RelatedSearch wraps the NavBuilder item at the given index.
        RelatedSearch temp = new RelatedSearch(internal.getRelatedSearch(index));

        if (SdkConfig.traceEnabled)
            NbiEventLogger.logApiCall((byte) 1,
                    "POI.getRelatedSearch()", "");

        return temp;
    }

    /**
     * Get the number of related search items for the POI.
     * 
     * @return The number of related search items for the POI.
     */
    public int getRelatedSearchCount() {
        return internal.getRelatedSearchCount();
    }

    /**
     * Get the <code>SearchFilter</code> of the POI.
     * 
     * @return The <code>SearchFilter</code> of the POI.
     */
    public SearchFilter getSearchFilter() {
        com.jalnetec.nb.search.SearchFilter nbFilter = internal.getSearchFilter();

        // for the first time that user call this method
        if (searchFilter == null) {
            searchFilter = new SearchFilter();
        }

        // nothing to copy from the internal filter
        if (nbFilter == null)
            return searchFilter;

        // internal filter is changed, adjust ours to match
        int nbFilterSize = nbFilter.getFilterCount();
        // Runs on every call. Each internal pair and the result style are applied again to the
        // cached filter, so the cached filter follows the internal one.
        for (int i = 0; i < nbFilterSize; i++) {
            com.jalnetec.nb.data.Pair nbPair = nbFilter.getFilter(i);
            searchFilter.updateSearchPair(nbPair.getKey(), nbPair.getValue());

        }
        searchFilter.setResultStyle(nbFilter.getResultStyle());
        return searchFilter;
    }

    /**
     * Get the search information attached to the POI.
     *
     * @return The search information.
     */
    public Object getSearchInfo() {
        return internal.getSearchInfo();
    }

    /**
     * Url to a thumbnail image of the POI.
     * 
     * @return The URL to the thumbnail image or null if there is no thumbnail image.
     */
    public String getThumbnailImageUrl() {
        PoiData poiData = internal.getLocation();

        return poiData != null ? poiData.getDataValue("thumbnail-photo-url") : null;
    }

    /**
     * Get vendor content that is associated with this POI.
     * 
     * @return The vendor content or an empty list if no vendor content is associated with
     * this POI.
     */
    public List<VendorContent> getVendorContents() {
        List<VendorContent> vendorContents = new ArrayList<VendorContent>();

        // Each item is wrapped in order. The item list must be non-null.
        Iterator<?> it = internal.getItems().iterator();

        while (it.hasNext()) {
            vendorContents.add(new VendorContent(it.next()));
        }

        return vendorContents;
    }

    /**
     * Get the entertainment-specific vendor content that is associated with this POI. The
     * content describes entertainment offerings available at the POI.
     * 
     * @return The <code>VendorEntertainment</code> object or null if no vendor content is
     * associated with this POI.
     */
    public VendorEntertainment getVendorEntertainment() {
        VendorEntertainment entertainment = null;

        // Every item is cast to PoiVendor. If several items carry the entertainment vendor name,
        // the last one wins.
        for (Iterator<?> it = internal.getItems().iterator(); it.hasNext();) {
            com.jalnetec.nb.search.PoiVendor nbPoiVendor = (com.jalnetec.nb.search.PoiVendor) it
                    .next();

            if (VendorEntertainment.VANDER_NAME_ENT.equals(nbPoiVendor.getVendorName())) {
                entertainment = new VendorEntertainment(nbPoiVendor);
            }
        }

        return entertainment;
    }

    /**
     * Get the Trip Advisor-specific vendor content that is associated with this POI. The
     * content describes travel information about this POI.
     * 
     * @return The <code>VendorTripAdvisor</code> object or null if no vendor content is associated
     * with this POI.
     */
    public VendorTripAdvisor getVendorTripAdvisor() {
        VendorTripAdvisor tripAdvisor = null;

        // Every item is cast to PoiVendor. If several items carry the Trip Advisor vendor name,
        // the last one wins.
        for (Iterator<?> it = internal.getItems().iterator(); it.hasNext();) {
            com.jalnetec.nb.search.PoiVendor nbPoiVendor = (com.jalnetec.nb.search.PoiVendor) it
                    .next();

            if (VendorTripAdvisor.VANDER_NAME_TA.equals(nbPoiVendor.getVendorName())) {
                tripAdvisor = new VendorTripAdvisor(nbPoiVendor);
            }
        }

        return tripAdvisor;
    }

    /**
     * Check if the POI is a premium POI or not.
     * 
     * @return <code>true</code> if the POI is a premium POI. Otherwise, <code>false</code> will
     * be returned.
     */
    public boolean isPremiumPOI() {
        // A POI without location data is never premium.
        if (internal != null && internal.getLocation() != null) {
            return internal.getLocation().isPremiumPOI();
        }

        return false;
    }

    /**
     * Check if the POI is not mappable.
     * 
     * @return <code>true</code> if the POI is not mappable. Otherwise, <code>false</code> will be
     * returned.
     */
    public boolean isUnMappable() {
        // Without a wrapped result, false is returned.
        if (internal != null)
            return internal.isUnMappable();
        else
            return false;
    }

    public void setDistance(double d) {
        // Writes through to the wrapped result, so getDistance returns this value afterwards.
        internal.setDistance(d);
    }

    void setPlace(Place s) {
        // Package-private. Replaces the result's entity with the place's Place2 object, and the
        // argument must be non-null.
        internal.setEntity((Place2) s.getInternalObject());
    }
}
