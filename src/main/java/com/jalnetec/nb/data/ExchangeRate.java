package com.jalnetec.nb.data;

/**
 * Represent an exhange rate. If the base currency (the one you are exchanging) 
 * is 'USD' (US Dollars), and the foreign currency (the currency you want to 
 * convert into) is Canadian dollars, the actual values in this class would most
 * likely will be:
 * <ul>
 * <li>Currency = CAD</li> 
 * <li>Value = 1.18</li>
 * <li>Updated Time = whenever the rate was last updated for this currency.</li>
 * </ul>
 * <p>
 * Note the base currency is implied here, not represented anywhere.
 */
public class ExchangeRate {
    /**
     * Amount of the foreign currency per one unit of the implied base currency. At 1.18, 50 base
     * units convert to 59 units of the foreign currency.
     */
    private double value;
    private long   updatedTime;
    private String currency;

    public void setValue ( double value ) {
        this.value = value;
    }

    public void setUpdatedTime ( long updatedTime ) {
        this.updatedTime = updatedTime;
    }

    /**
     * This names only the foreign currency. Nothing here records or checks which base currency the
     * rate is against.
     */
    public void setCurrency ( String currency ) {
        this.currency = currency;
    }

    public String getCurrency() {
        return currency;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public double getValue() {
        return value;
    }
}
