package com.evridor.common.data;

import java.util.Vector;

import evridor.sdk.ConfigPair;
import evridor.sdk.Coupon2;

/**
 * 
 * Coupon class contains the attributes of a coupon.
 * <p>
 * 
 */
public class Coupon{
	/**
	 * Only the Object constructor sets this field.
	 */
	private Coupon2 internal;
	/**
	 * This is a lazily built copy of the wrapped coupon's pairs. It stays null until getPair() is
	 * first called.
	 */
	private Vector<Pair> pairs;

	/**
	 * Constructs a coupon object.
	 * 
	 */
	public Coupon()
	{
		
	}
	
	/**
	 * Constructs a coupon object with a internal coupon object.
	 * 
	 * @param object
	 */
	public Coupon(Object object)
	{
		// The argument must be a Coupon2, or this cast throws ClassCastException.
		this.internal = (Coupon2)object;
	}
	
	/**
	 * Returns the URL of the barcode image if there is one to be displayed for the coupon.
	 * 
	 * @return a String containing the URL for the barcode image. Returns an empty string if there is none.
	 */
	public String getBarcodeURL()
	{
		// The text getters look their key up among the pairs, so an absent key gives an empty
		// string.
		return this.getValue("barcodeURL");
	}
	
	/**
	 * Returns the offer disclaimer, if there is one
	 * 
	 * @return String containing the disclaimer.
	 */
	public String getDisclaimer()
	{
		return this.getValue("disclaimer");
	}
	
	/**
	 * Returns the coupon expiry time.
	 *
	 * @return Long coupon expiry time
	 */
	public Long getExpiryTime()
	{
		// Unlike the pair-backed getters, this reads the wrapped coupon directly.
		return this.internal.getExpiryTime();
	}
	
	/**
	 * Returns an ID, if any, associated with the coupon.
	 * 
	 * @return String containing the coupon ID.
	 *
	 */
	public String getId()
	{
	    return this.internal.getId();
	}
	
	/**
	 * Returns the URL from which a logo image may be downloaded
	 *
	 * @return String containing the logo URL
	 */
	public String getLogoUrl()
	{
		return this.getValue("logo-url");
	}
	
	/**
	 * Returns the long form of the coupon text.
	 * <br>
	 * The long form of the text should be used if there is room
	 * to display it. Otherwise, use the short form of the coupon text.
	 * 
	 * @return String containing the long form of the coupon's text.
	 */
	public String getLongText()
	{
		return this.getValue("offerTextLong");
	}

	/**
	 * Returns the phone number that a user should call 
	 * at the merchant to redeem the coupon.
	 * 
	 * @return String containing the phone number. Returns an empty string if no number is explicitly associated with the coupon.
	 */
	public String getMerchantHotline()
	{
	    return this.getValue("merchantHotline");
	}
	
	/**
	 * Returns the name of the merchant where the person 
	 * should go to redeem the coupon.
	 * 
	 * @return String containing the merchant name. 
	 * Returns an empty string if no merchant name is explicitly associated with the coupon.
	 */
	public String getMerchantName()
	{
	    return this.getValue("merchantName");
	}
	
	/**
	 * Returns the line 1 of the address where the person
	 * should go to redeem the coupon.
	 * 
	 * @return String containing the address line 1. 
	 * Returns an empty string if no line 1 of address is explicitly associated with the coupon.
	 */
	public String getOfferAddressLine1()
    {
        return this.getValue("offerAddressLine1");
    }
	
	/**
	 * Returns the line 2 of the address where the person
	 * should go to redeem the coupon.
	 * 
	 * @return String containing the address line 2. 
	 * Returns an empty string if no line 2 of address is explicitly associated with the coupon.
	 */
	public String getOfferAddressLine2()
    {
        return this.getValue("offerAddressLine2");
    }
	
	/**
	 * Returns the qualifier text explaining the coupon, if there is one
	 * <br>
	 * Examples include:
	 * <br><blockquote>
	 * "10% off college students"<br>
	 * "Military discount available just inside door"<br>
	 * "Show discount card to cashier"<br>
	 * etc.
	 * 
	 * @return String containing the qualifier, may be an empty string.
	 */
	public String getOfferQualifier()
	{
		return this.getValue("offerQualifier");
	}

	/**
	 * Returns the additional key/value pairs associated with the coupon.
	 * 
	 * @return a Vector of <code>Pair</code> objects
	 */ 
	public Vector<Pair> getPair()
	{
		// The list is built once and cached, so later changes to the wrapped coupon's pairs are
		// not seen. The cached Vector itself is returned, so a caller's edits affect later
		// getValue() lookups.
		if (this.pairs == null)
		{
			pairs = new Vector<Pair>();
			Vector<ConfigPair> tmpPairs = this.internal.getPair();
			for (ConfigPair tmpPair : tmpPairs)
			{
				// Each ConfigPair becomes a new Pair with the same key and value.
				Pair pair = new Pair(tmpPair.getKey(), tmpPair.getValue());
				this.pairs.add(pair);
			}
		}
		
		return this.pairs;
	}
	
	/**
	 * Returns the redeemable times
	 *
	 * @return Long redeemable times
	 */
	public Long getRedeemable()
	{
		return this.internal.getRedeemable();
	}
	
	/**
	 * Returns a string provided for later tracking of the coupon, if one exists
	 *
	 * @return String containing the tracking code
	 */
	public String getTrackingCode()
	{
		return this.getValue("trackingCode");
	}
	
	/**
	 * Returns a UTC offset, if any, for this coupon
	 *
	 * @return String containing UTC offset information
	 */
	public String getUtcOffset()
	{
	    return this.internal.getUtcOffset();
	}
	
	/**
	 * Returns the validity qualifier text, if any, explaining any restrictions or 
	 * timeframes for when the coupon may be presented for redemption.
	 * <br>
	 * Examples include:
	 * <br><blockquote>
	 * "Not valid on weekends"<br>
	 * "Coupon may be used only once per customer"<br>
	 * etc.
	 * 
	 * @return String containing the validity qualifier, may be an empty string
	 */
	public String getValidQualifier()
	{
		return this.getValue("validQualifier");
	}
	
	/**
	 * Returns the validation code for coupon, if there is one
	 * 
	 * @return String containing the validation code. Returns an empty string if no validation code.
	 */
	public String getValidationCode()
	{
		return this.getValue("validationCode");	
	}
	
	/**
	 * Returns the value of the specified key.
	 * <br>
	 * 
	 * @param key The key of the information
	 * @return String The value of the information. Returns an empty string if it cannot find the key.
	 */
	public String getValue(String key)
	{
		// A null or empty key returns at once, without building the pair cache.
		if (key == null || key.isEmpty())
		{
			return "";
		}
		
		Vector<Pair> infos = this.getPair();
		// This is a linear scan, so with duplicate keys the first match wins.
		for (Pair info : infos)
		{
			if  (key.equals(info.getKey()))
			{
				return info.getValue();
			}
		}
		
		// A missing key gives an empty string rather than null.
		return "";
	}
}
