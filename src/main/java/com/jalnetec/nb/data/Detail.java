package com.jalnetec.nb.data;

/**
 * A fuel price detail: the price, its units, the product, and whether it is the average or the
 * lowest price of the area.
 */
public class Detail {
    private ExchangeRate price;
    private String units;
    private FuelProduct fuelProduct;
    private boolean average;
    private boolean low;

    public ExchangeRate getPrice() { return price; }

    public void setPrice(ExchangeRate price) { this.price = price; }

    public String getUnits() { return units; }

    public void setUnits(String units) { this.units = units; }

    public FuelProduct getFuelProduct() { return fuelProduct; }

    public void setFuelProduct(FuelProduct fuelProduct) { this.fuelProduct = fuelProduct; }

    /** The product is the detail's category. */
    public FuelProduct getCategory() { return fuelProduct; }

    public boolean isAverage() { return average; }

    public void setAverage(boolean average) { this.average = average; }

    public boolean isLow() { return low; }

    public void setLow(boolean low) { this.low = low; }
}
