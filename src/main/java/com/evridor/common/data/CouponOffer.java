package com.evridor.common.data;

import com.evridor.common.LTKObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import evridor.sdk.ConfigPair;

/**
 * 
 * CouponOffer class contains the attributes of an offer.
 * <p>
 * 
 */
public class CouponOffer implements LTKObject
{
    /**
     * Only the Object constructor sets this field.
     */
    private evridor.sdk.CouponOffer internal;
    /**
     * This is a lazily built list of copied pairs. It stays null until getPairs() is first called.
     */
    private List<Pair> pairs;
    
    /**
     * Constructs a couponoffer object.
     * 
     */
    public CouponOffer()
    {
        
    }
    
    /**
     * Constructs a couponoffer object with a internal couponoffer object.
     * 
     * @param object
     */
    public CouponOffer(Object object)
    {
        // The argument must be the SDK CouponOffer type, or this cast throws ClassCastException.
        this.internal = (evridor.sdk.CouponOffer)object;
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
     * Returns the ltk offer ID
     *
     * @return String containing the ltk offer ID
     */
    public String getId()
    {
        return this.internal.getId();
    }

    /**
     * Returns the internal object
     *
     * @return Object the internal object
     */
    @Override
    public Object getInternalObject()
    {
        // This returns the same object that was passed to the constructor.
        return this.internal;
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
     * Returns the qualifier text explaining the coupon, if there is one.
     * <br>
     * Examples include:
     * <br><blockquote>
     * "10% off college students"<br>
     * "Military discount available just inside door"<br>
     * "Show discount card to cashier"<br>
     * etc.
     * 
     * @return String containing the qualifier,<br> Returns an empty string if no qualifier is explicitly associated with the coupon.
     */
    public String getOfferQualifier()
    {
        return this.getValue("offerQualifier");
    }
    
    /**
     * Returns the additional key/value pairs associated with the coupon.
     * 
     * @return a list of <code>Pair</code> objects
     */ 
    public List<Pair> getPairs()
    {
        // The list is built once and cached, so later changes to the wrapped offer's pairs are not
        // seen. The returned list is the cached one, so a caller's edits affect later getValue()
        // lookups.
        if (this.pairs == null)
        {
            this.pairs = new ArrayList<Pair>();
            Vector<ConfigPair> tmpPairs = this.internal.getPairs();
            for (ConfigPair tmpPair : tmpPairs)
            {
                Pair pair = new Pair(tmpPair.getKey(), tmpPair.getValue());
                this.pairs.add(pair);
            }
        }
        
        return this.pairs;
    }
    
    /**
     * Returns redeemable times.
     * 
     * @return Long redeemable times
     */
    public Long getRedeemable()
    {
        return this.internal.getRedeemable();
    }
    
    /**
     * Returns the short form of the coupon text.
     * <br>
     * The short form of the text should be used only if there is not 
     * enough room to display the long form of the coupon text.
     * 
     * @return String containing the short form of the coupon's text.
     */
    public String getText()
    {
        return this.getValue("offerValueText");
    }
    
    /**
     * Returns the transaction cookie associated with the couponoffer
     * 
     * @return TransactionCookie object
     */
    public TransactionCookie getTransactionCookie()
    {
        // Each call builds a new TransactionCookie from the provider id and the string form of the
        // wrapped cookie's value.
        return new TransactionCookie(this.internal.getTransactionCookie().getProviderId(), new String(this.internal.getTransactionCookie().getState()));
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
     * Returns the value of the specified key.
     * <br>
     * 
     * @param key The key of the information
     * @return String The value of the information. Returns an empty string if it cannot find the key.
     */
    public String getValue(String key)
    {
        // A null or empty key returns an empty string without building the pair cache.
        if (key == null || key.isEmpty())
        {
            return "";
        }
        
        List<Pair> infos = this.getPairs();
        for (Pair info : infos)
        {
            // When keys are duplicated, the first matching pair wins. A missing key gives an empty
            // string rather than null.
            if (key.equals(info.getKey()))
            {
                return info.getValue();
            }
        }
        
        return "";
    }
    
    /**
     * Sets the number of redeemable.
     * 
     * @param times redeemable times
     */
    public void setRedeemable(Long times)
    {
        // This writes through to the wrapped offer. The cached pairs are separate copies and are
        // not touched.
        this.internal.setRedeemable(times);
    }
}
