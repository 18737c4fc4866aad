/*
 * Declares read access to one point-of-interest search result: string-keyed data values, an
 * indexed list of Pair entries, an id, icon bytes, location details, rating and review count, and
 * two SearchExtras getters. The constants are plain Strings, so nothing checks a key passed to
 * getDataValue or getDataValues against this list, and a misspelt key still compiles.
 */
package com.jalnetec.nb.search;

import com.jalnetec.nb.data.EventLocation;
import com.jalnetec.nb.data.Pair;

import java.util.Vector;

public abstract interface PoiData
{
  /**
   * Action names are upper-case with underscores, unlike the lower-case KEY_ strings below.
   */
  public static final String ACTION_LANDING_PAGE = "LANDING_PAGE";
  public static final String ACTION_MAP = "MAP";
  public static final String ACTION_PHONE_CALL = "PHONE_CALL";
  public static final String ACTION_ROUTE = "ROUTE";
  public static final String ACTION_WEBURL = "WEBURL";
  public static final String KEY_AD_NAME = "ad-name";
  public static final String KEY_AGE = "age";
  public static final String KEY_ATTRIBUTION = "attribution";
  public static final String KEY_CATEGORY = "category";
  public static final String KEY_CUISINES = "cuisines";
  public static final String KEY_CUISINE = "cuisine";
  public static final String KEY_FEATURE = "feature";
  public static final String KEY_FEATURES = "features";
  public static final String KEY_DESCRIPTION = "description";
  public static final String KEY_FAX = "fax";
  public static final String KEY_HOURS_OF_OPERATION = "hours-of-operation";
  public static final String KEY_KIDSCORE = "kidscore";
  public static final String KEY_MAIN_TEXT = "main-text";
  public static final String KEY_NAME = "name";
  public static final String KEY_NEIGHBORHOODS = "neighborhoods";
  public static final String KEY_OFFER_DESCRIPTION = "offer-description";
  /**
   * The string ends in -date although the constant name says TIME; a lookup receives the string
   * value, not the constant name.
   */
  public static final String KEY_OFFER_EXPIRATION_TIME = "offer-expiration-date";
  public static final String KEY_OFFER_NAME = "offer-name";
  public static final String KEY_OFFER_TEXT = "offer-text";
  public static final String KEY_OFFER_URL = "offer-url";
  /**
   * The value is d-phone, not phone.
   */
  public static final String KEY_PHONE = "d-phone";
  public static final String KEY_PHOTO_URL = "photo-url";
  public static final String KEY_PRICE = "price";
  public static final String KEY_PRICES = "prices";
  public static final String KEY_RATING = "rating";
  public static final String KEY_REVIEW_COUNT = "review-count";
  public static final String KEY_SITE_NAME = "site-name";
  public static final String KEY_SITE_URL = "site-url";
  public static final String KEY_THUMBNAIL_PHOTO_URL = "thumbnail-photo-url";
  public static final String KEY_DEFAULT_USER_ACTION = "default-user-action";
  public static final String KEY_SMOKING = "smoking";
  public static final String KEY_ALCOHOL = "alcohol";
  public static final String KEY_DRESS_CODE = "dress-code";
  public static final String KEY_ATMOSPHERE = "atmosphere";
  public static final String KEY_PAYMENT_METHOD = "payment-method";
  public static final String KEY_PARKING = "parking";
  public static final String KEY_SERVICES = "services";
  public static final String KEY_AMENITIES = "amenities";
  public static final String KEY_HOTEL_RATE = "hotel-rate";
  public static final String KEY_HOTEL_CLASS = "hotel-class";
  public static final String KEY_RESERVATIONS = "reservations";
  public static final String KEY_SHUTTLE_SERVICE = "shuttle-service";
  public static final String KEY_SPECIAL_FEATURES = "special-features";
  /**
   * These four keys use spaces rather than hyphens, and KEY_PAYMENT_ACCEPTED and
   * KEY_PAYMENTS_ACCEPTED differ by a single s, so they are two separate keys.
   */
  public static final String KEY_PAYMENT_ACCEPTED = "payment accepted";
  public static final String KEY_WIFI = "wifi";
  public static final String KEY_HANDICAP_ACCESSIBLE = "handicap accessible";
  public static final String KEY_ROOM_INFORMATION = "room information";
  public static final String KEY_PAYMENTS_ACCEPTED = "payments accepted";
  public static final String KEY_TIPS = "tips";

  /**
   * Returns a raw Vector for a key, while getDataValue returns a single String; the element type
   * is not fixed here.
   */
  public abstract Vector getDataValues(String key);

  public abstract int getDataPairCount();

  public abstract String getDataValue(String key);

  public abstract String getID();

  public abstract byte[] getPremiumIcon();

  public abstract EventLocation getPoiDetails();

  public abstract String getTagline();

  /**
   * Valid indexes run from 0 to getDataPairCount() minus one; with a count of 3, index 3 is out of
   * range and may throw this unchecked exception.
   */
  public abstract Pair getDataPair(int index)
      throws IndexOutOfBoundsException;

  /**
   * Boxed Float, so the type allows null; hasRating is a separate boolean query.
   */
  public abstract Float getRating();

  /**
   * Boxed Integer, so the type allows null.
   */
  public abstract Integer getReviewCount();

  public abstract boolean hasRating();

  /**
   * isEnhanced and isEnhancedPOI are two separate methods; nothing here ties their results
   * together.
   */
  public abstract boolean isEnhanced();

  /**
   * getExtras and getExtrasPayload both return SearchExtras; the interface does not say whether
   * they return the same object.
   */
  public abstract SearchExtras getExtras();

  public abstract SearchExtras getExtrasPayload();

  public abstract boolean isPremiumPOI();

  public abstract boolean isEnhancedPOI();
}
