/*
 * Builds a search filter preset to the "all" result style, storing the chosen fuel type as a
 * "fuel-type" filter pair.
 */
package com.jalnetec.nb.search.fuel.internal;

import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.search.SearchFilter;

public class FuelSearchFilter extends SearchFilter {
	
	private static final String DEFAULT_RESULT_STYLE = "all";

	public FuelSearchFilter () {
		// The no-argument form uses "r" as the fuel type and then also sets source 0.
		this("r");
		setSource((byte) 0);
	}
	
	public FuelSearchFilter (String fuelType) {
		super();
		resultStyle = DEFAULT_RESULT_STYLE;
		setFuelType(fuelType);
	}
	
	public void setFuelType(String type) {
		setFilter(new Pair("fuel-type", type));
	}
}
