/*
 * A fuel search request that installs a FuelSearchFilter on the base request, optionally with a
 * category, and passes fuel type and source settings on to that filter.
 */
package evridor.sdk;

import com.jalnetec.nb.search.SearchRequest2;
import com.jalnetec.nb.search.fuel.internal.FuelSearchFilter;

public class FuelSearch extends SearchRequest2 {
	public static final String FUEL_ALL = "a";
	public static final String FUEL_REGULAR = "r";
	public static final String FUEL_DIESEL = "d";
	public static final String FUEL_ETHANOL = "e";

	public FuelSearch(PositionInfo location, String key) {
		// The second argument becomes the scheme, and no category is set.
		this(location, key, null);
	}

	public FuelSearch(PositionInfo location, String scheme, String category) {
		super(location);
		this.scheme = scheme;
		super.searchFilter = new FuelSearchFilter();
		if (category != null) {
			super.searchFilter.setCategory(category);
		}
	}

	@Override
	public void setSource(byte s) {
		// The source is set on the request and its filter alike, so both carry the same value.
		super.setSource(s);
		super.searchFilter.setSource(s);
	}

	/**
	 * Both constructors install a FuelSearchFilter, and this cast relies on that.
	 */
	public void setFuelType(String fuelType) {
		((FuelSearchFilter) searchFilter).setFuelType(fuelType);
	}

}
