package com.evridor.common.data;

import com.evridor.common.LTKObject;
import com.jalnetec.nb.search.PoiData;

/**
 * This class provides the extended information about the place. ExtendedPlaceData includes ad-name, site-name, 
 * site-url, description, phone, photo-url, rating, default-user-action, etc. Use the getDataValue function to get
 * the details (denoted by the final String) for the place.
 *
 */
public class ExtendedPlaceData implements LTKObject
{
    // property keys
    public static final String KEY_NAME = "name";
    public static final String KEY_THUMBNAIL_PHOTO_URL = "thumbnail-photo-url";
    
    public static final String KEY_HOTEL_CLASS = "hotel-class";
    public static final String KEY_HOTEL_RATE = "hotel-rate";
    public static final String KEY_REVIEW_COUNT = "review-count";
    
    public static final String	KEY_DESCRIPTION				= "description";
    /**
     * The singular and plural forms are separate keys, so look up both when either may be present.
     */
    public static final String	KEY_PAYMENT_ACCEPTED			= "payment accepted";
    public static final String	KEY_PAYMENTS_ACCEPTED			= "payments accepted";
    public static final String	KEY_HANDICAP_ACCESSIBLE			= "handicap accessible";
    public static final String	KEY_SERVICES					= "services";
    public static final String	KEY_ROOM_INFORMATION			= "room information";
    public static final String	KEY_WIFI						= "wifi";
    
    // ad keys
    public static final String KEY_ATTRIBUTION = "attribution";
    public static final String KEY_AD_NAME = "ad-name";
    public static final String KEY_SITE_URL = "site-url";
    public static final String KEY_SITE_NAME = "site-name";
    public static final String KEY_PHONE = "d-phone";
    public static final String KEY_PHOTO_URL = "photo-url";
    public static final String KEY_RATING = "rating";
    public static final String KEY_DEFAULT_USER_ACTION = "default-user-action";
    
    // ads action types
    public static final String ACTION_WEBURL = "WEBURL";
    public static final String ACTION_PHONE_CALL = "PHONE_CALL";
    public static final String ACTION_ROUTE = "ROUTE";
    public static final String ACTION_MAP = "MAP";
    public static final String ACTION_LANDING_PAGE = "LANDING_PAGE";
    
    // Common tab keys
    public static final String	KEY_CATEGORY					= "category";

	// Details Tab
	public static final String	KEY_FEATURE					= "feature";
	/**
	 * "feature" and "features" are distinct keys.
	 */
	public static final String	KEY_FEATURES				= "features";
	public static final String	KEY_HOURS_OF_OPERATION		= "hours-of-operation";
	

	// Deals Tab
	public static final String	KEY_OFFER_EXPIRATION_TIME	= "offer-expiration-date";
	/**
	 * The key text is "offer-expiration-date", although the constant name says TIME.
	 */
	public static final String	KEY_OFFER_TEXT				= "offer-text";
	public static final String	KEY_OFFER_DESCRIPTION		= "offer-description";
	public static final String	KEY_OFFER_NAME				= "offer-name";
	public static final String	KEY_OFFER_URL				= "offer-url";
	

	// Restaurant Menu Tab
	public static final String	KEY_MAIN_TEXT				= "main-text";
	

	// Groceries
	public static final String	KEY_SPECIAL_FEATURES		= "special-features";
	public static final String	KEY_PARKING					= "parking";
	public static final String	KEY_AMENITIES				= "amenities";
	

	// Restaurant
	public static final String	KEY_TIPS					= "tips";
	public static final String	KEY_PRICES					= "prices";
	public static final String	KEY_CUISINE					= "cuisine";
	public static final String	KEY_DRESS_CODE				= "dress-code";
	/**
	 * "cuisine" and "cuisines" are distinct keys.
	 */
	public static final String	KEY_CUISINES				= "cuisines";
	public static final String	KEY_SMOKING					= "smoking";
	public static final String	KEY_ATMOSPHERE				= "atmosphere";
	public static final String	KEY_SHUTTLE_SERVICE			= "shuttle-service";
	public static final String	KEY_RESERVATIONS			= "reservations";
	public static final String	KEY_PAYMENT_METHOD			= "payment-method";
	public static final String	KEY_ALCOHOL					= "alcohol";
	public static final String KEY_FAX = "fax";
	public static final String KEY_PRICE = "price";
	public static final String KEY_KIDSCORE = "kidscore";
	public static final String KEY_NEIGHBORHOODS = "neighborhoods";
	public static final String KEY_AGE = "age";
	
    /**
     * Every accessor delegates to this object.
     */
    private PoiData internal;

    /**
     * Constructor of the class with the internal PoiData Object.
     * 
     * @param object
     *            Input PoiData object
     */
    public ExtendedPlaceData(Object object)
    {
        // The argument must be a PoiData, or this cast throws ClassCastException.
        this.internal = (PoiData) object;
    }

    /**
     * Returns the average rating of the place.
     * 
     * @return Place rating
     */
    public float getAverageRating()
    {
        // The rating is returned as is, and hasRating() is not consulted here.
        return this.internal.getRating();
    }

    /**
     * Return the Key_Value Pair specified by the variable.
     * 
     * @param index
     *            Pair index
     * @return Pair
     * @throws IndexOutOfBoundsException 
     */
    public Pair getDataPair(int index) throws IndexOutOfBoundsException
    {
        // Each call wraps the pair at the given index in a new Pair.
        return new Pair(this.internal.getDataPair(index));
    }

    /**
     * Returns the total number of pairs in ExtendedPlaceData.
     * 
     * @return count
     */
    public int getDataPairCount()
    {
        return this.internal.getDataPairCount();
    }

    /**
     * Returns the value of the specified key.
     * 
     * @param key
     *            Key of the pair
     * @return String Value of the pair. Returns null if the key is not found.
     */
    public String getDataValue(String key)
    {
        return this.internal.getDataValue(key);
    }

    /**
     * Returns FormattedTextBlock of the ExtendedPlaceData.
     * 
     * @return FormattedTextBlock
     */
    public FormattedTextBlock getFormattedContent()
    {
        return new FormattedTextBlock(this.internal.getPoiDetails());
    }

    /**
     * Returns ID of ExtendedPlaceData.
     * 
     * @return String
     */
    public String getID()
    {
        return this.internal.getID();
    }

    /**
     * Returns Internal PoiData object.
     * 
     * @return Internal PoiData object
     */
    @Override
    public Object getInternalObject()
    {
        return this.internal;
    }

    /**
     * Returns total number of ratings for the place
     * 
     * @return count
     */
    public int getRatingsCount()
    {
        // The ratings count comes from the wrapped review count.
        return this.internal.getReviewCount();
    }

    /**
     * Returns tagline of ExtendedPlaceData.
     * 
     * @return tagline
     */
    public String getTagline()
    {
        return this.internal.getTagline();
    }

    /**
     * Returns whether the place has a rating.
     * 
     * @return boolean
     */
    public boolean hasRating()
    {
        return this.internal.hasRating();
    }

    /**
     * Returns the internal status variable.
     * 
     * @return true if Extended place data represents a enhanced POI.
     */
    public boolean isEnhancedPOI()
    {
        return this.internal.isEnhancedPOI();
    }
}
