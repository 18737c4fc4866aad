package com.evridor.common.data;

import com.jalnetec.nb.data.Detail;

/**
 * A fuel station search result, with the cheapest regular-fuel price of the search when there is one.
 */
public class FuelPOI extends POI {
    private Detail cheapestGas;

    public FuelPOI(Object placeNearby) {
        super(placeNearby);
    }

    public void setCheapestGas(Detail cheapestGas) {
        this.cheapestGas = cheapestGas;
    }
}
